package evnelia.commlib;

/**
 * The hardware side of a sensor: how its values are reached on a bus.
 */
public abstract class HwInterface {

    /**
     * @return the name of the bus the sensor is connected on, e.g. "/dev/ttyUSB0" or "COM4"
     */
    public abstract String getBusName();

    /**
     * Clears all cached values, so the next reads communicate with the device
     */
    public abstract void clearCache();
}
