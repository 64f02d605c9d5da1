package evnelia.commlib;

/**
 * Register addresses of the PV-reference ADC sensors. Their register map is
 * ADCHwInterface(Type.PV_REFERENCE).
 */
public class PVHwInterface {

    /** Address of the sensor type (STRING_ADC) of PV-reference sensors. */
    public static final int SENSOR_TYPE_ADDRESS = 4100;
}
