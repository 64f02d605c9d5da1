package evnelia.commlib;

import evnelia.commlib.Sensor.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static evnelia.commlib.SensorFactory.Characteristics.*;

/**
 * Creates the correct Sensor implementation given different constructor parameters.
 */
public class SensorFactory {

    /**
     * List of all possible characteristics that a sensor may have. This is used to get a general description of the
     * characteristics of sensors before they're initialized.
     */
    public static enum Characteristics {
        HEATER,
        FAN,
        TILT,
        PRESSURE,
        HUMIDITY,
        ANALOG_OUTPUT_4_20_MA,
        ANALOG_OUTPUT_0_1_V,
        LOW_COST_PCB,
    }

    /**
     * put with no characteristics stores an empty list, which differs from a type with no entry at
     * all: get returns an empty list for the first and null for the second. Each stored list is
     * fixed-size.
     */
    public static class CharacteristicsMap extends LinkedHashMap<Type, List<Characteristics>> {
        public List<Characteristics> put(Type key, Characteristics... characteristics) {
            return super.put(key, Arrays.asList(characteristics));
        }
    }

    /**
     * Built once when the class loads. Sensor.Type reads it when creating ADC sensors.
     */
    public final static Map<Type, List<Characteristics>> adcSensorCharacteristics = generateADCSensorCharacteristics();

    /**
     * Map between Sensor Type and the properties possessed by that type. Any unspecified value is assumed to be false.
     */
    private static Map<Type, List<Characteristics>> generateADCSensorCharacteristics() {
        CharacteristicsMap chars = new CharacteristicsMap();

        chars.put(Type.SR05_DA1, ANALOG_OUTPUT_0_1_V, LOW_COST_PCB);
        chars.put(Type.SR05_DA2, ANALOG_OUTPUT_4_20_MA, LOW_COST_PCB);
        chars.put(Type.SR05_D1A3, ANALOG_OUTPUT_0_1_V, LOW_COST_PCB);
        chars.put(Type.SR05_JDA_D1A3, ANALOG_OUTPUT_0_1_V, LOW_COST_PCB);
        chars.put(Type.SR05_D1A3_PV, ANALOG_OUTPUT_0_1_V, LOW_COST_PCB);
        chars.put(Type.SR05_D2A2, ANALOG_OUTPUT_4_20_MA, LOW_COST_PCB);
        chars.put(Type.SR05_JDA_D2A2, ANALOG_OUTPUT_4_20_MA, LOW_COST_PCB);
        chars.put(Type.SR05_LB_D1A3, ANALOG_OUTPUT_0_1_V, LOW_COST_PCB);
        chars.put(Type.SR15_D1, LOW_COST_PCB);
        chars.put(Type.SR15_D2A2, ANALOG_OUTPUT_4_20_MA, LOW_COST_PCB);
        chars.put(Type.SR20_D1);
        chars.put(Type.SR20_D2, ANALOG_OUTPUT_4_20_MA);
        chars.put(Type.SR22_D2, ANALOG_OUTPUT_4_20_MA);
        chars.put(Type.SR25_D1);
        chars.put(Type.SR25_D2, ANALOG_OUTPUT_4_20_MA);
        chars.put(Type.SR30_D1, HEATER, FAN, TILT, PRESSURE, HUMIDITY);
        chars.put(Type.SR30_M2_D1, HEATER, FAN, TILT, PRESSURE, HUMIDITY);
        chars.put(Type.SR30_LB_D1, HEATER, FAN, TILT, PRESSURE, HUMIDITY);
        chars.put(Type.SR30_C_D1, HEATER, FAN, TILT, PRESSURE, HUMIDITY);
        chars.put(Type.DR30_D1, HEATER, TILT, PRESSURE, HUMIDITY);
        chars.put(Type.SI_RS485TC_T_MB);
        // createSensor builds VirtualSensor before consulting this table, so this entry is seen
        // only by direct lookups.
        chars.put(Type.VIRTUAL_SR300_D1, HEATER, FAN, TILT, PRESSURE, HUMIDITY);

        // Read-only view in insertion order, so the table cannot be changed after initialisation.
        return Collections.unmodifiableMap(chars);
    }

    /**
     * Construct a new instance of the appropriate sensor subclass using a combination of the type and device.
     *
     * @param huksFirmwareVersion Firmware version of the device. Only used for HUKS sensor types.
     * @return the sensor object that corresponds to the provided type and device, and other parameters.
     * @throws IllegalArgumentException if the sensor type is unrecognized.
     */
    public static Sensor constructSensor(String type, String huksFirmwareVersion) {
        // Uses the prefix search, so "SR05-D1A3-rev.B" builds an SR05_D1A3 sensor. A null type
        // throws NullPointerException.
        return Type.from(type).createSensor(huksFirmwareVersion);
    }
}
