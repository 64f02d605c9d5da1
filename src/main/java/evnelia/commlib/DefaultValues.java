package evnelia.commlib;

/**
 * Default values for run-time / default settings for connecting devices etc.
 */
public class DefaultValues {
    /**
     * Used by ConnectionManagerTest when opening a Modbus bus on the first available port.
     */
    public static final SerialSettings DEFAULT_SERIAL_SETTINGS = SerialSettings.get(19200, 8, 2, 1);
    public static final String PORT_NAME = "COM1";
}
