package evnelia.commlib;

import evnelia.commlib.SensorFactory.Characteristics;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.utils.Angle;
import evnelia.utils.Vector3;

import java.util.ArrayList;
import java.util.List;

import static evnelia.commlib.SensorFactory.Characteristics.ANALOG_OUTPUT_0_1_V;
import static evnelia.commlib.SensorFactory.Characteristics.ANALOG_OUTPUT_4_20_MA;
import static evnelia.commlib.SensorFactory.Characteristics.FAN;
import static evnelia.commlib.SensorFactory.Characteristics.HEATER;
import static evnelia.commlib.SensorFactory.Characteristics.HUMIDITY;
import static evnelia.commlib.SensorFactory.Characteristics.LOW_COST_PCB;
import static evnelia.commlib.SensorFactory.Characteristics.PRESSURE;
import static evnelia.commlib.SensorFactory.Characteristics.TILT;
import static evnelia.commlib.SensorFactory.adcSensorCharacteristics;

/**
 * General interface for all supported sensors. This class contains abstract representations of sensor functionality.
 * This interface allows very nonspecific entities, still bound to an implementation-freedom.
 * So two properties have been created to deal with two formats of datasheets:</br>
 * "updateable: the device knows when it will be changed. One can for example update the parameter before each reading, if needed. e.g. sensitivity.</br>
 * independent: the device will change independently. One should not try to update it. e.g. temperature or humidity.</br>
 * Addendum:</br>
 * Registers can also update continuously, like the ADC. Better to use a blocking instead of non-blocking logic. allow multiple reads.
 *
 * Each sensor should implement its own addCommonValueDefs
 */
public abstract class Sensor {

    /**
     * Type of the sensor. Don't get confused with the Type enum! Those refer to an actual sensor model, whereas this string may
     * refer to the generalized sensor type, such as SR05_D1A3, but should never make a difference between different calibration values etc.
     * todo: rename to "model"
     */
    public String type;

    /**
     * Default device address where sensors can be accessed on the modbus network.
     */
    public static int DEFAULT_DEVICE_ADDRESS = 1;

    public enum Type {
        SR300_D1,
        SRSING,
        SR200_D1,
        SR100_D1,
        SR30_M2_D1,
        SR30_LB_D1,
        SR30_C_D1,
        SR20_D2,
        SR05_D1A3,
        SR15_D1,
        SR05_LB_D1A3,
        SR05_D2A2,
        SR05_JDA_D2A2,
        SR15_D2A2,
        SR05_DA1,
        SR05_DA2,
        SR20_D1,
        SR22_D2,
        SR25_D1,
        SR25_D2,
        SR30_D1,
        DR30_D1,
        SR05_JDA_D1A3,
        SR05_D1A3_PV,
        SI_RS485TC_T_MB,
        GENERIC_MODBUS_RTU,
        VIRTUAL_SR300_D1;

        /**
         * Convert sensor type string to Type enum representation.
         * Assumes that the definition of {@link #isKnownSensorType} is identical to the one in this method.
         *
         * @param type String representation of the sensor model, eg "SR300-D1" or "SR15-D1"
         * @return Type representation of name
         * @throws IllegalArgumentException if no match can be found for the type string
         */
        public static Type from(String type) {
            return from(type, true);
        }

        /**
         * Try to get the type implementation for a type identifier. Can be used even when identifying cal-file names.
         *
         * @param type String representation of the sensor model, eg "SR300-D1" or "SR15-D1"
         * @param recursiveSearch should recursively search for a matching type
         * @return Type representation of name
         * @throws IllegalArgumentException if no match can be found for the type string
         */
        private static Type from(String type, boolean recursiveSearch) {
            // Matching is exact and case-sensitive. Each string here must equal the one getName
            // returns, so that from(t.getName()) gives back t. A null type throws
            // NullPointerException from the switch, not IllegalArgumentException.
            switch (type) {
                case "SR05-DA1":
                    return SR05_DA1;
                case "SR05-DA2":
                    return SR05_DA2;
                case "SR05-D1A3":
                    return SR05_D1A3;
                case "SR05-JDA-D1A3":
                    return SR05_JDA_D1A3;
                case "SR05-D1A3-PV":
                    return SR05_D1A3_PV;
                case "SR05-D2A2":
                    return SR05_D2A2;
                case "SR05-JDA-D2A2":
                    return SR05_JDA_D2A2;
                case "SR05-LB-D1A3":
                    return SR05_LB_D1A3;
                case "SR15-D1":
                    return SR15_D1;
                case "SR15-D2A2":
                    return SR15_D2A2;
                case "SR20-D1":
                    return SR20_D1;
                case "SR20-D2":
                    return SR20_D2;
                case "SR22-D2":
                    return SR22_D2;
                case "SR25-D1":
                    return SR25_D1;
                case "SR25-D2":
                    return SR25_D2;
                case "SR30-D1":
                    return SR30_D1;
                case "SR30-M2-D1":
                    return SR30_M2_D1;
                case "SR30-LB-D1":
                    return SR30_LB_D1;
                case "SR30-C-D1":
                    return SR30_C_D1;
                case "DR30-D1":
                    return DR30_D1;
                case "Si-RS485TC-T-MB":
                    return SI_RS485TC_T_MB;
                case "Virtual SR300-D1":
                    return VIRTUAL_SR300_D1;
                // HUKS specific sensors follow
                case "SR100-D1":
                    return SR100_D1;
                case "SR200-D1":
                    return SR200_D1;
                case "SR300-D1":
                    return SR300_D1;
                case "SRSING":
                    return SRSING;
                case "Generic Modbus RTU":
                    return GENERIC_MODBUS_RTU;
            }

            // Only the public entry turns the prefix search on, and tryParseTypeFromSubstring
            // calls back with it off, so this fallback runs once per call. Trailing characters are
            // dropped one at a time, so the longest known prefix wins: "SR05-D1A3-PVX" resolves to
            // SR05_D1A3_PV, not SR05_D1A3.
            if (recursiveSearch && type.length() > 0) {
                return tryParseTypeFromSubstring(type.substring(0, type.length() - 1), type);
            }

            // An empty string reaches here even with the search on, and gets its own message. With
            // the search off, any unmatched text ends here.
            throw new IllegalArgumentException("".equals(type)? "Type is empty" : "Unknown type provided: " + type);
        }

        /**
         * Recursively reduces the length of an unknown type and checks if it matches a known type.
         * Used for when the type name has modifiers attached, eg. "-rev.B". This should only be used
         * for finding a type. For displaying / logging purposes, the original type name should be
         * used.
         *
         * Throws an {@link IllegalArgumentException} exception if no match can be found for the
         * parsed unknown type or if the parsed unknown type is empty.
         *
         * @param substringType the (sub-)string of the originalType to reduce the length of
         * @param originalType the full originalType that hasn't been parsed
         * @return the Type that matches a truncated version of originalType
         */
        private static Type tryParseTypeFromSubstring(String substringType, String originalType) throws IllegalArgumentException {

            // Reached when every prefix has failed. Recursion depth equals the input length, one
            // frame per dropped character. For example, "X" becomes "" at once and throws with the
            // original "X" in the message.
            if (substringType.length() == 0) {
                throw new IllegalArgumentException("Unknown type provided: " + originalType);
            } else if (isKnownSensorType(substringType, false)) {
                return from(substringType, false);
            }

            return tryParseTypeFromSubstring(substringType.substring(0, substringType.length() - 1), originalType);
        }

        /**
         * Determine whether two sensors can re-type in order to compare calibration data.
         *
         * @param firstType The first sensor type to check
         * @param secondType The second sensor type to check
         * @return whether the first sensor can connect as the second
         */
        public static boolean canTypeConnectAsOtherType(Type firstType, Type secondType) {
            // There are three compatibility groups: both PV-reference, both HUKS, or both plain
            // ADC. SR05_D1A3_PV counts as ADC as well as PV, so the third clause excludes PV types
            // explicitly; without that, it could pair with a standard ADC type. The test is
            // symmetric in its two arguments.
            return (firstType.isADCPVSensor() && secondType.isADCPVSensor()) ||
                    (firstType.isHuksSensor() && secondType.isHuksSensor()) ||
                    (!firstType.isADCPVSensor() && !secondType.isADCPVSensor() && firstType.isADCSensor() && secondType.isADCSensor());
        }

        /**
         * Type to human-readable type. HUKS devices return actual type specifier instead.
         *
         * @return String representation of name
         */
        public String getName() {
            // Every constant needs a case here, matching its string in from. The default branch
            // throws only for a constant added without one.
            switch (this) {
                case SR300_D1:
                    return "SR300-D1";
                case SRSING:
                    return "SRSING";
                case SR200_D1:
                    return "SR200-D1";
                case SR100_D1:
                    return "SR100-D1";
                case SR30_M2_D1:
                    return "SR30-M2-D1";
                case SR30_LB_D1:
                    return "SR30-LB-D1";
                case SR30_C_D1:
                    return "SR30-C-D1";
                case SR20_D2:
                    return "SR20-D2";
                case SR05_D1A3:
                    return "SR05-D1A3";
                case SR15_D1:
                    return "SR15-D1";
                case SR05_LB_D1A3:
                    return "SR05-LB-D1A3";
                case SR05_D2A2:
                    return "SR05-D2A2";
                case SR05_JDA_D2A2:
                    return "SR05-JDA-D2A2";
                case SR15_D2A2:
                    return "SR15-D2A2";
                case SR05_DA1:
                    return "SR05-DA1";
                case SR05_DA2:
                    return "SR05-DA2";
                case SR20_D1:
                    return "SR20-D1";
                case SR22_D2:
                    return "SR22-D2";
                case SR25_D1:
                    return "SR25-D1";
                case SR25_D2:
                    return "SR25-D2";
                case SR30_D1:
                    return "SR30-D1";
                case DR30_D1:
                    return "DR30-D1";
                case SR05_JDA_D1A3:
                    return "SR05-JDA-D1A3";
                case SR05_D1A3_PV:
                    return "SR05-D1A3-PV";
                case SI_RS485TC_T_MB:
                    return "Si-RS485TC-T-MB";
                case GENERIC_MODBUS_RTU:
                    return "Generic Modbus RTU";
                case VIRTUAL_SR300_D1:
                    return "Virtual SR300-D1";
                default:
                    throw new IllegalArgumentException("Getting name for sensor " + toString() + " not implemented yet");

            }
        }

        public static boolean isKnownSensorType(String type) {
            return isKnownSensorType(type, false);
        }

        /**
         * Any exception from the lookup counts as unknown, including the NullPointerException from
         * a null string, so null returns false.
         */
        public static boolean isKnownSensorType(String type, boolean recursiveSearch) {
            try {
                from(type, recursiveSearch);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Returns true if the sensor is not a Evnelia sensor
         */
        public boolean isNonEvneliaSensor() {
            switch (this) {
                case SI_RS485TC_T_MB:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns true for sensors that are produced as OEM modules and never as fully configured sensors.
         */
        public boolean isOEMSensor() {
            switch (this) {
                case SR05_JDA_D1A3:
                case SR05_JDA_D2A2:
                case SR05_LB_D1A3:
                case SR30_LB_D1:
                case SR30_C_D1:
                case SRSING:
                case SR05_D1A3_PV:
                case SI_RS485TC_T_MB:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns true for all supported sensors, by default identical to isKnownSensorType but can be overriden
         */
        protected boolean isKnownEvneliaSensor() {
            return isADCSensor() || isADCPVSensor() || isHuksSensor();
        }

        /** Returns true if the sensor is an analog sensor */
        public boolean isADCSensor() {
            // HUKS types, including GENERIC_MODBUS_RTU and VIRTUAL_SR300_D1, are excluded first.
            // Every other type except SI_RS485TC_T_MB is ADC, so a new non-HUKS constant is ADC by
            // default. SR05_D1A3_PV is both ADC and PV.
            if (isHuksSensor()) {
                return false;
            }

            switch (this) {
                case SI_RS485TC_T_MB:
                    return false;
                default:
                    return true;
            }
        }

        /** Returns true if the sensor is an analog sensor with PV voltage reference supply */
        public boolean isADCPVSensor() {
            switch (this) {
                case SR05_D1A3_PV:
                case SI_RS485TC_T_MB:
                    return true;
                default:
                    return false;
            }
        }

        /** Returns true if the sensor is a Evnelia sensor */
        public boolean isHuksSensor() {
            // There is no default branch, so anything not listed falls through to false.
            switch (this) {
                case SR300_D1:
                case SRSING:
                case SR200_D1:
                case SR100_D1:
                case GENERIC_MODBUS_RTU:
                case VIRTUAL_SR300_D1:
                    return true;
            }
            return false;
        }

        /**
         * Looks up the ADC characteristics table, which holds entries only for the types listed in
         * SensorFactory. A type without an entry has no low-cost PCB.
         */
        public boolean hasADCLowCostPcb() {
            List<Characteristics> characteristics = adcSensorCharacteristics.getOrDefault(this, List.of());
            return characteristics.contains(LOW_COST_PCB);
        }

        private HwInterface getHwInterface() {
            // The PV check must come before the plain ADC check because SR05_D1A3_PV passes both.
            // SI_RS485TC_T_MB passes only the PV check.
            if (isADCPVSensor()) {
                return new ADCHwInterface(ADCHwInterface.Type.PV_REFERENCE);
            } else if (isADCSensor()) {
                return new ADCHwInterface(ADCHwInterface.Type.STANDARD);
            } else if (isHuksSensor()) {
                return new HuksHwInterface();
            }
            throw new IllegalArgumentException("No HwInterface could not be found for " + getName());
        }

        /** Creates a sensor associated with this Type using the HUKS firmware version from the params.
         * @return Sensor (or subclass) with the provided type.
         * @throws IllegalArgumentException if sensor can't be identified
         */
        public Sensor createSensor(String huksFirmwareVersion) {
            // Order matters here. VIRTUAL_SR300_D1 and GENERIC_MODBUS_RTU are both HUKS types, so
            // they are handled before the general HUKS branch. PV types come before plain ADC, so
            // SR05_D1A3_PV gets only the common value definitions and not the analog output ones
            // from its characteristics entry.
            if (this == VIRTUAL_SR300_D1) {
                return new VirtualSensor(getHwInterface());
            } else if (isADCPVSensor()) {
                ADCSensor sensor = new ADCSensor(this.getName(), getHwInterface());
                sensor.addCommonValueDefs();
                return sensor;
            } else if (isADCSensor()) {
                return createAdcSensor();
            } else if (this == GENERIC_MODBUS_RTU) {
                return new HuksGenericSensor(this.getHwInterface());
            } else if (isHuksSensor()) {
                // The firmware version argument is used only in this branch.
                return new HuksSRSensor(this, this.getHwInterface(), huksFirmwareVersion);
            } else {
                throw new IllegalArgumentException("No sensor could be created. Unidentified sensor type: " + this.getName());
            }
        }

        /**
         * Common value definitions come first. A type with no entry in the characteristics table
         * gets only those. Each listed characteristic adds its own set; for example, SR30_D1 adds
         * heater, fan, tilt, pressure and humidity definitions.
         */
        private Sensor createAdcSensor() {
            ADCSensor sensor = new ADCSensor(getName(), getHwInterface());
            List<Characteristics> characteristics = adcSensorCharacteristics.get(this);
            sensor.addCommonValueDefs();
            if (characteristics != null) {
                if (characteristics.contains(HEATER)) {
                    sensor.addHeaterValueDefs();
                }
                if (characteristics.contains(FAN)) {
                    sensor.addFanValueDefs();
                }
                if (characteristics.contains(TILT)) {
                    sensor.addTiltValueDefs();
                }
                if (characteristics.contains(PRESSURE)) {
                    sensor.addPressureValueDefs();
                }
                if (characteristics.contains(HUMIDITY)) {
                    sensor.addHumidityValueDefs();
                }
                if (characteristics.contains(ANALOG_OUTPUT_0_1_V)) {
                    // The output range is passed as {low, high} with its unit: 0 to 1 V here, 4 to
                    // 20 mA below.
                    sensor.addAnalogOutputValueDefs(new float[]{0f, 1f}, "V");
                }
                if (characteristics.contains(ANALOG_OUTPUT_4_20_MA)) {
                    sensor.addAnalogOutputValueDefs(new float[]{4f, 20f}, "mA");
                }
            }
            return sensor;
        }

        /** @return An array containing all sensor types that are identified as HUKS sensors. */
        public static ArrayList<Type> allHuksSensors() {
            // Built fresh on each call, in declaration order, so callers may modify the returned
            // list.
            ArrayList<Type> allHuksSensors = new ArrayList<Type>();
            for (Type type : values()) {
                if (type.isHuksSensor()) {
                    allHuksSensors.add(type);
                }
            }
            return allHuksSensors;
        }
    }

    /**
     * Holds one reading; all fields are final. The as* accessors are plain casts, so the caller
     * must know the stored type. A mismatch throws ClassCastException, and a null value throws
     * NullPointerException on unboxing.
     */
    public static class Value {
        /** The value specified */
        public final SensorValue sensorValue;
        /** The name of the value. Usually same as the sensor value toString but may indicate in/out. */
        public final String name;
        /** The data of the value. Type might not be enforced and may depend on register type! */
        public final Object value;
        /** Human readable units of the data. */
        public final String units;

        public Value(SensorValue sensorValue, String name, Object value, String units) {
            this.sensorValue = sensorValue;
            this.name = name;
            this.value = value;
            this.units = units;
        }

        @Override
        public String toString() {
            // units must be non-null. An empty string prints the value alone, e.g. "12.5" instead
            // of "12.5 W/m2".
            if (units.length() > 0) {
                return value.toString() + " " + units;
            } else {
                return value.toString();
            }
        }

        /** @return Value as float.*/
        public float asFloat() {
            return (Float) value;
        }

        /** @return Value as integer.*/
        public int asInt() {
            // A Long goes through its decimal text; one outside the int range makes parseInt throw
            // NumberFormatException. Any other type, including Float, throws
            // IllegalArgumentException.
            if (value instanceof Long) {
                return Integer.parseInt(value.toString());
            }
            else if (value instanceof Integer) {
                return (Integer) value;
            }
            
            throw new IllegalArgumentException("Value cannot be cast to Integer");
        }

        /** @return Value as long. */
        public long asLong() {
            return (Long) value;
        }

        /** @return Value as String. */
        public String asString() {
            return (String) value;
        }

        /** @return Value as boolean. */
        public boolean asBoolean() {
            return (Boolean) value;
        }

        /** @return Value as EvneLia Angle. */
        public Angle asAngle() {
            return (Angle) value;
        }

        /** @return Value as Vector. */
        public Vector3 asVector3() {
            return (Vector3) value;
        }

        /** @return Value cast to another type. */
        public <T> T asType() {
            // This cast is unchecked, so a wrong T is not caught here but where the caller first
            // uses the result as T.
            return (T) value;
        }
    }

    public HwInterface hwInterface;

    /**
     * Construct a new sensor with the specified device. By default does not do any initialization of values yet.
     */
    public Sensor(String type, HwInterface hwInterface) {
        this.type = type;
        this.hwInterface = hwInterface;
    }

    public String getType() {
        return type;
    }

    /**
     * Get the unique identifier of the sensor.
     * @return Identifier if found, "Unknown" if not
     */
    public String getIdentifier() {
        // Reads serial_number at its normal cache level, so this may go to the bus. Only
        // CommunicationException maps to "Unknown"; any other exception propagates.
        try {
            return getValue(SensorValue.serial_number).asString();
        } catch (CommunicationException ce) {
            return "Unknown";
        }
    }

    /** @return The default communication serial settings for the sensor. */
    public abstract SerialSettings getDefaultSerialSettings();

    /** @return An array containing all available reading values. Can include values that are guaranteed to fail*/
    public abstract List<SensorValue> availableReadValues();

    /** @return An array containing all available writing values. Can include values that are guaranteed to fail*/
    public abstract List<SensorValue> availableWriteValues();

    /** @return True if the sensor can read the provided value, or false if not.*/
    public abstract boolean hasReadValue(SensorValue value);

    /** @return True if the sensor can write the provided value, or false if not.*/
    public abstract boolean hasWriteValue(SensorValue value);

    /**
     * Read a value from the hardware interface. Blocks until release.
     *
     * @param sensorValue The value requested
     * @return The resulting data
     * @throws CommunicationException If the read noticed any access errors.
     */
    public Value getValue(SensorValue sensorValue) throws CommunicationException {
        return getValue(sensorValue, getCacheLevel(sensorValue));
    }


    /**
     * Read a value from the hardware interface. Blocks until release.
     *
     * @param sensorValue The value requested
     * @param forceRead When true, reads the value synchronously from the sensor.
     * @return The resulting data
     * @throws CommunicationException If the read noticed any access errors.
     */
    public Value getValue(SensorValue sensorValue, boolean forceRead) throws CommunicationException {
        // Cache level 0 bypasses the cache; otherwise the per-value default applies.
        int cacheLevel = forceRead ? CacheLevel.LIVE : getCacheLevel(sensorValue);
        return getValue(sensorValue, cacheLevel);
    }

    /**
     * Read a value from the hardware interface. Blocks until release if non-minimal cacheLevel is provided.
     *
     * @param sensorValue The value requested
     * @param cacheLevel The level of cache read from, represents time-to-live in milliseconds. Zero for ignoring the cache (minimal delay)
     * @return The resulting data
     * @throws CommunicationException If the read noticed any access errors.
     */
    public abstract Value getValue(SensorValue sensorValue, int cacheLevel) throws CommunicationException;

    private int getCacheLevel(SensorValue sensorValue) {
        // HUKS sensors take the time-to-live from their register definition; all others take it
        // from the ADC table.
        if (this instanceof HuksSensor) {
            return HuksRegisters.getRegister(sensorValue).getCacheLevel();
        } else {
            return CacheLevel.getCacheLevelADCSensors(sensorValue);
        }
    }

    /**
     * The units the value is measured in. If the value has no units, returns the string "".
     *
     * @param sensorValue The value to check the units of
     * @return The units of the value.
     */
    public abstract String getValueUnits(SensorValue sensorValue);

    /**
     * Write a value to the hardware interface.
     *
     * @param sensorValue The value to write
     * @throws CommunicationException If the write noticed any access errors.
     */
    public abstract void setValue(SensorValue sensorValue, Object value) throws CommunicationException;

    /**
     * Restart the device if possible
     *
     * @throws CommunicationException If the setValue noticed any access errors.
     */
    public abstract void restart() throws CommunicationException;


    /** @return The name of the equipment attached to the bus this sensor is on */
    public String getBusName() {
        return hwInterface.getBusName();
    }

    /** Clear the internal value cache */
    public void clearCache() {
        hwInterface.clearCache();
    }

    /**
     * Interface for objects that are to receive sensor events from a sensor proxy
     * todo consider moving this to be sensorobserver, the standard name for passive listerners in java
     */
    public interface SensorEventListener {

        /**
         * Called by a proxy when an event
         * has occurred that is to be passed
         * along to listeners
         *
         * @param se The event that has occurred
         * @return True if the event should be propagated, false else.
         */
        public boolean sensorEventFired(Sensor s, SensorEvent se);
    }

    /**
     * Sensor event types representing changes in connection status.
     * Can be fired by a @see Sensor object to all the listeners currently registered with it.
     */
    public static enum SensorEvent {
        CONNECTED,
        DISCONNECTED,
        MOVED
    }


    protected List<SensorEventListener> eventListeners = new ArrayList<SensorEventListener>();

    /**
     * Adds an event listener to this sensor
     *
     * @param eventListener The class listening for events
     */
    public void addEventListener(SensorEventListener eventListener) {
        // The same listener may be added twice and is then called twice per event. remove drops
        // one occurrence.
        eventListeners.add(eventListener);
    }

    /** Deregisters an event listener from this sensor */
    public void removeEventListener(SensorEventListener eventListener) {
        eventListeners.remove(eventListener);
    }


    /**
     * Call this method from any subclass when an event has occurred that is to be handled in listeners
     *
     * @param se The event that is fired
     * @return True if not blocked by any listeners, false if not
     */
    protected boolean fireEvent(SensorEvent se) {
        boolean notBlocked = true;
        // Every listener is notified even after one blocks, and the result is false if any
        // listener returned false. Listeners run in registration order. Adding or removing one
        // from inside a callback makes this loop throw ConcurrentModificationException.
        for (SensorEventListener el : eventListeners) {
            boolean thisNotBlocked = el.sensorEventFired(this, se);
            if (thisNotBlocked == false) {
                notBlocked = false;
            }
        }
        return notBlocked;
    }

    /**
     * Override the standard equals test method to handle new Sensor objects on known sensors
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Sensor) {
            Sensor otherS = (Sensor) obj;
            // Equality compares type and serial number, so it may read from both sensors over the
            // bus. When neither serial can be read, both report "Unknown", and sensors of the same
            // type then compare equal.
            return otherS.type.equals(this.type) &&
                    otherS.getIdentifier().equals(this.getIdentifier());
        }

        return false;
    }

    /** Wrapper class that contains a a line of calibration history. */
    public static class CalibrationHistoryEntry {
        public String date;
        public float sensitivity;

        public CalibrationHistoryEntry(String date, float sensitivity){
            this.date = date;
            this.sensitivity = sensitivity;
        }

        @Override
        public String toString() {
            // %f always prints six decimals in the default locale, so 2.5 becomes "2.500000",
            // possibly with a comma as separator.
            return String.format("%s : %f", date, sensitivity);
        }
    }
}
