package evnelia.commlib;

import evnelia.commlib.exceptions.CommunicationException;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the virtual sensors by device address, as ConnectionManager keeps the Modbus sensors.
 * Each virtual sensor is built on an ADC hardware interface that no bus backs.
 */
public class VirtualConnectionManager {

    private static VirtualConnectionManager instance;

    private final Map<Integer, VirtualSensor> virtualSensors = new HashMap<>();

    public static synchronized VirtualConnectionManager getInstance() {
        if (instance == null) {
            instance = new VirtualConnectionManager();
        }
        return instance;
    }

    private VirtualConnectionManager() {
    }

    /**
     * Connect a new virtual sensor at the given device address.
     *
     * @return The sensor, or null when a virtual sensor is connected at that address already
     */
    public synchronized VirtualSensor connectVirtualbusSensor(int devAddress) throws CommunicationException {
        if (isAddressPresent(devAddress)) {
            return null;
        }
        VirtualSensor sensor = new VirtualSensor(new ADCHwInterface(ADCHwInterface.Type.STANDARD));
        sensor.setValue(SensorValue.device_address, (long) devAddress);
        virtualSensors.put(devAddress, sensor);
        sensor.fireEvent(Sensor.SensorEvent.CONNECTED);
        return sensor;
    }

    /**
     * Disconnect a virtual sensor; the DISCONNECTED event is fired if it was connected.
     */
    public synchronized void disconnectVirtualbusSensor(VirtualSensor sensor) {
        if (virtualSensors.values().remove(sensor)) {
            sensor.fireEvent(Sensor.SensorEvent.DISCONNECTED);
        }
    }

    /**
     * Move a virtual sensor to another device address, which its device_address then holds.
     */
    public synchronized void moveVirtualbusSensor(VirtualSensor sensor, int newDevAddress) {
        virtualSensors.values().remove(sensor);
        virtualSensors.put(newDevAddress, sensor);
        try {
            sensor.setValue(SensorValue.device_address, (long) newDevAddress);
        } catch (CommunicationException e) {
            // a virtual sensor stores its values in memory and does not throw
        }
        sensor.fireEvent(Sensor.SensorEvent.MOVED);
    }

    public synchronized boolean isAddressPresent(int devAddress) {
        return virtualSensors.containsKey(devAddress);
    }

    /** @return Whether this exact sensor is connected here. */
    public synchronized boolean isSensorAlive(Sensor sensor) {
        return virtualSensors.containsValue(sensor);
    }
}
