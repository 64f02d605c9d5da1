package evnelia.commlib;

/**
 * Register map of the PV-reference ADC sensors: the ADC map with the serial settings id and the
 * sensor type at their PV-reference addresses.
 */
public class PVHwInterface extends ADCHwInterface {

    /** Address of the sensor type (STRING_ADC) of PV-reference sensors. */
    public static final int SENSOR_TYPE_ADDRESS = 4100;

    public PVHwInterface() {
        super(Type.PV_REFERENCE);
    }
}
