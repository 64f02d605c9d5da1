package evnelia.commlib;

/**
 * A sensor's connection: the bus it is on, its device address and its hardware interface.
 */
public class ModbusConnection {

    public final ModbusBus bus;
    public final int devAddress;
    public final ModbusSensor sensor;
    public final ModbusHwInterface hwi;

    public ModbusConnection(ModbusBus bus, int devAddress, ModbusSensor sensor, ModbusHwInterface hwi) {
        this.bus = bus;
        this.devAddress = devAddress;
        this.sensor = sensor;
        this.hwi = hwi;
    }
}
