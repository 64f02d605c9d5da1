package evnelia.commlib;

import java.util.List;

/**
 * HUKS device of unknown model (an empty or unknown product model), connected as a generic Modbus
 * RTU sensor. It gets only the registers common to all HUKS devices: the serial settings, the
 * device address, the restart and the identity.
 */
public class HuksGenericSensor extends HuksSensor {

    public HuksGenericSensor(HwInterface hwInterface) {
        super(Sensor.Type.GENERIC_MODBUS_RTU, hwInterface);
        addGroup(new String[]{"device_address", "serial_baud_rate", "serial_baud_parity", "serial_baud_stop_bits",
                        "restart_sensor"},
                new int[]{0, 1, 2, 3, 4});
        addGroup(new String[]{"serial_number", "product_model", "firmware_version"},
                new int[]{16, HuksHwInterface.PRODUCT_MODEL_ADDRESS, HuksHwInterface.FIRMWARE_VERSION_ADDRESS});
    }

    @Override
    public List<SerialSettings> getSupportedSerialSettings() {
        return ModbusHwInterface.SerialSettingsConverter.getHuksSupportedSerialSettings();
    }
}
