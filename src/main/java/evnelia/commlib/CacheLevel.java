package evnelia.commlib;

/**
 * Cache levels of sensor values and registers. A read at a level above zero that is at least the
 * register's own level is answered from the cache when a value is cached (see
 * ModbusHwInterface.readRegister); level 0 always reads the bus.
 */
public class CacheLevel {

    /** Measurements and states that change by themselves: always read from the sensor. */
    public static final int LIVE = 0;

    /** Settings that change only when written: cached until written or the cache is cleared. */
    public static final int SETTINGS = 1;

    /** Identity and calibration data: cached until written or the cache is cleared. */
    public static final int FIXED = 2;

    /**
     * Cache level for reading a value of a non-HUKS sensor.
     *
     * @param sensorValue The value to read
     * @return The cache level to read it with
     */
    public static int getCacheLevelADCSensors(SensorValue sensorValue) {
        switch (sensorValue) {
            case type:
            case serial_number:
            case firmware_version:
            case product_version:
            case sensitivity:
            case calibration_date:
            case calibration_history:
            case temperature_polynome_coefficients:
            case analog_output_range:
                return FIXED;
            case device_address:
            case serial_settings:
            case configuration_flags:
            case analog_output_limits:
                return SETTINGS;
            default:
                return LIVE;
        }
    }
}
