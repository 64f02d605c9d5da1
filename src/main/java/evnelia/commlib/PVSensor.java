package evnelia.commlib;

/**
 * PV-reference sensor: an ADC sensor on the PV-reference register map
 * ({@link ADCHwInterface.Type#PV_REFERENCE}).
 */
public class PVSensor extends ADCSensor {

    public PVSensor(String type, HwInterface hwInterface) {
        super(type, hwInterface);
    }
}
