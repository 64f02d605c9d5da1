package evnelia.commlib;

/**
 * Register map of the HUKS sensors. The sensor sets up its registers in groups through
 * HuksSensor.addGroup, with the data type, cache level and access of each register from
 * {@link HuksRegisters}.
 */
public class HuksHwInterface extends ModbusHwInterface {

    /** Address of the product model (STRING32). */
    public static final int PRODUCT_MODEL_ADDRESS = 144;

    /** Address of the firmware version (STRING32). */
    public static final int FIRMWARE_VERSION_ADDRESS = 176;
}
