/*
 * Reads and writes named registers and coils of one device on a Modbus bus. Subclasses declare
 * each register or coil with its bus address, data type, cache level and access level, and callers
 * then use it by name. Each call looks up the definition, asks ConnectionManager for this
 * instance's connection, and calls its bus with the connection's device address. Reads keep the
 * last value per name in a cache, and writes drop that entry. Nested helpers answer access-level
 * questions, decode status-register flag words into named bits with display names and icons, and
 * map numeric Modbus serial-setting IDs to SerialSettings.
 */
package evnelia.commlib;

import evnelia.commlib.exceptions.CommunicationException;
import evnelia.commlib.exceptions.ModbusBusException;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The synchronized methods lock this instance, so cache updates and bus calls made through them
 * for one device run one at a time; readRegister(String) and getBusName do not take the lock
 * themselves.
 */
public abstract class ModbusHwInterface extends HwInterface {
    /**
     * Each query reads letters in the constant's name, 'R' for readable and 'W' for writable, plus
     * explicit cases; the result is that every level except HIDE is readable, and only
     * PW_PROTECTED, RWRW and RW__ are writable.
     */
    public static enum RegisterAccessLevel {
        /**
         * Password protected write register
         */
        PW_PROTECTED,
        /**
         * Its name has neither an R nor a W, so all four read/write and password queries return
         * false for it.
         */
        HIDE,
        /**
         * Read/Write register
         */
        RWRW,
        /**
         * Read only
         */
        R_R_,
        /**
         * Its name contains a W, but isWriteRegister excludes it explicitly, so it behaves as
         * read-only.
         */
        RWR_,
        /**
         * Register only for maintenance mode
         */
        RW__,
        /**
         * Password protected read, only for maintenance mode
         */
        R___;

        /**
         * Returns true if the register is a Read register
         */
        public boolean isReadRegister() {
            // Matches every constant except HIDE; PW_PROTECTED already matches by the R in its
            // name.
            return this.toString().contains("R") || this.equals(PW_PROTECTED);
        }

        /**
         * Returns true if the register is a Write register
         */
        public boolean isWriteRegister() {
            // This check has to come before the letter test, because the name RWR_ contains a W
            // and would otherwise count as writable.
            if (this == RWR_) {
                return false;
            } else {
                return this.toString().contains("W") || this.equals(PW_PROTECTED);
            }
        }

        /**
         * Returns true if writing the register is password protected.
         */
        public boolean isWritePasswordProtected(){
            // Non-writable levels (HIDE, R_R_, RWR_, R___) return false here, before the switch is
            // reached.
            if(!isWriteRegister()){
                return false;
            }
            // Among the writable levels, PW_PROTECTED and RW__ need a password and RWRW does not.
            switch (this){
                case PW_PROTECTED:
                case RW__:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns true if reading the register is password protected.
         */
        public boolean isReadPasswordProtected() {
            // HIDE is the only level stopped by this guard, since every other level is readable.
            if (!isReadRegister()) {
                return false;
            }
            // Only RW__ and R___ need a password to read; these are the same two levels that
            // isMaintenanceModeRegister reports.
            switch (this) {
                case RW__:
                case R___:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isMaintenanceModeRegister(){
            return this == RW__ || this == R___;
        }
    }

    /**
     * Internal storage class for all needed features of a Modbus register
     */
    public class RegisterDefinition {

        public final String regId; //The key and how registers are referred to
        public final int regAddress; //Address on modbus
        public final Data.Type type; //Information necessary for encoding and decoding
        public final int cacheLevel; //Cached value is only used when reading with a cache level of at least this value
        /**
         * readRegister and writeRegister below do not check this value before using the bus.
         */
        public final RegisterAccessLevel regAccessLevel;

        /**
         * A non-static inner class, so each instance is bound to the enclosing interface;
         * addRegisterDef creates them.
         */
        public RegisterDefinition(String regId, int regAddress, Data.Type type, int cacheLevel, RegisterAccessLevel regAccessLevel) {
            this.regId = regId;
            this.regAddress = regAddress;
            this.type = type;
            this.cacheLevel = cacheLevel;
            this.regAccessLevel = regAccessLevel;
        }
    }

    /**
     * Holds no data type, because coil reads and writes pass only the address to the bus; the
     * fields stay public and mutable, unlike RegisterDefinition.
     */
    public class CoilDefinition {

        public String coilId;
        public int coilAddress;
        /**
         * readCoil compares against this with a strict greater-than, unlike the register cache
         * rule.
         */
        public int cacheLevel;

        public CoilDefinition(String coilId, int coilAddress, int cacheLevel) {
            this.coilId = coilId;
            this.coilAddress = coilAddress;
            this.cacheLevel = cacheLevel;
        }

    }

    /**
     * Wraps one flag word; the bit numbers from AdcmcuValue.getBit, McusnsValue.getBit or the
     * ADC_CFBIT constants are the indexes passed to getBitValue and setBitValue.
     */
    public static class StatusRegisterBit {

        /**
         * Bit n of this long is bit n in BitSet numbering, that is (flags >> n) & 1.
         */
        public long flags;

        /**
         * These constants are bit indexes 0 to 9 for getBitValue and setBitValue.
         */
        public static final int ADC_CFBIT_i2c_humidity_sensor_SI7020 = 0;
        public static final int ADC_CFBIT_i2c_temperature_sensor_MAX31725 = 1;
        public static final int ADC_CFBIT_i2c_accelerometer_MMA8451Q = 2;
        public static final int ADC_CFBIT_i2c_pressure_sensor_LPS331AP = 3;
        public static final int ADC_CFBIT_PWM_1_volt_output = 4;
        public static final int ADC_CFBIT_ADuCM36x_4_to_20_mA = 5;
        public static final int ADC_CFBIT_PWM_4_to_20_mA_output = 6;
        public static final int ADC_CFBIT_heater_default_on = 7;
        public static final int ADC_CFBIT_fan_default_on = 8;
        public static final int ADC_CFBIT_is_pyrgeometer = 9;

        /**
         * Lets callers treat bits of both status enums alike when showing a name, an icon and a
         * bit number.
         */
        public static interface Value {

            String getName();
            String getActiveIconPath();
            int getBit();
            Value[] getValues();

            /**
             * Matches the display text returned by getName, not the constant name, and checks
             * AdcmcuValue before McusnsValue; for example "Fan speed low" returns
             * McusnsValue.fanSpeedLow. The match is case-sensitive, and any other text, including
             * null, ends in IllegalArgumentException.
             */
            public static Value from(String statusRegName) {
                for (AdcmcuValue v : AdcmcuValue.values()) {
                    if (v.getName().equals(statusRegName)) {
                        return v;
                    }
                }
                for(McusnsValue v : McusnsValue.values()) {
                    if(v.getName().equals(statusRegName)) {
                        return v;
                    }
                }
                throw new IllegalArgumentException("Unknown status register name provided: " + statusRegName);
            }
        }

        /**
         * Uses bits 0 and 2 to 9; no constant here maps to bit 1.
         */
        public static enum AdcmcuValue implements Value {
            newDataAvailable,
            calibrationSuccessful,
            calibrationHistoryCleared, //Persistent bit
            calibrationHistoryFull,
            thermopileResistanceOutOfBounds,
            adcCommunicationError,
            tempSensorCommunicationError,
            humiditySensorCommunicationError,
            relativeHumidityHigh;

            @Override
            public int getBit() {
                // Every constant has a case, so the default branch runs only for a constant added
                // without one.
                switch (this) {
                    case newDataAvailable:
                        return 0;
                    case calibrationSuccessful:
                        return 2;
                    case calibrationHistoryCleared:
                        return 3;
                    case calibrationHistoryFull:
                        return 4;
                    case thermopileResistanceOutOfBounds:
                        return 5;
                    case adcCommunicationError:
                        return 6;
                    case tempSensorCommunicationError:
                        return 7;
                    case humiditySensorCommunicationError:
                        return 8;
                    case relativeHumidityHigh:
                        return 9;
                    default:
                        throw new IllegalArgumentException("Unknown bit enum provided:" + this);
                }
            }

            @Override
            public String getName() {
                switch (this) {
                    case newDataAvailable:
                        return "New data available";
                    case calibrationSuccessful:
                        return "Calibration successful";
                    case calibrationHistoryCleared:
                        return "Calibration history cleared, persistent";
                    case calibrationHistoryFull:
                        return "Calibration history full";
                    case thermopileResistanceOutOfBounds:
                        return "Thermopile resistance out-of-bounds";
                    case adcCommunicationError:
                        return "ADC comm error";
                    case tempSensorCommunicationError:
                        return "Temperature sensor comm error";
                    case humiditySensorCommunicationError:
                        return "Humidity sensor comm error";
                    case relativeHumidityHigh:
                        return "Relative humidity high";
                    default:
                        throw new IllegalArgumentException("Unknown bit enum provided:" + this);
                }
            }

            @Override
            public AdcmcuValue[] getValues() {
                // Returns all constants of the enum whatever constant it is called on; Java's
                // values() gives a new array on each call.
                return AdcmcuValue.values();
            }

            @Override
            public String getActiveIconPath() {
                // The first three bits report normal events and get the okay icon; every other bit
                // gets the error icon.
                switch(this) {
                    case newDataAvailable:
                    case calibrationSuccessful:
                    case calibrationHistoryCleared:
                        return "/evnelia/register_active_okay.png";
                    case calibrationHistoryFull:
                    case thermopileResistanceOutOfBounds:
                    case adcCommunicationError:
                    case tempSensorCommunicationError:
                    case humiditySensorCommunicationError:
                    case relativeHumidityHigh:
                        return "/evnelia/register_active_error.png";
                    default:
                        throw new IllegalArgumentException("Unknown bit enum provided:" + this);
                }
            }
        }

        /**
         * Uses bits 0 to 2, 4 to 11 and 15; bits 3 and 12 to 14 have no constant.
         */
        public static enum McusnsValue implements Value {
            fanUndercurrent,
            fanOvercurrent,
            fanSpeedLow,
            heaterUndercurrent,
            heaterOverCurrent,
            leakIndication,
            maintenanceModeActive,
            defaultSettingsModeActive,
            accelerometerCommunicationError,
            pressureSensorCommunicationError,
            rvhError,
            adcmcuTCommunicationError;

            @Override
            public int getBit() {
                switch (this) {
                    case fanUndercurrent:
                        return 0;
                    case fanOvercurrent:
                        return 1;
                    case fanSpeedLow:
                        return 2;
                    case heaterUndercurrent:
                        return 4;
                    case heaterOverCurrent:
                        return 5;
                    case leakIndication:
                        return 6;
                    case maintenanceModeActive:
                        return 7;
                    case defaultSettingsModeActive:
                        return 8;
                    case accelerometerCommunicationError:
                        return 9;
                    case pressureSensorCommunicationError:
                        return 10;
                    case rvhError:
                        return 11;
                    case adcmcuTCommunicationError:
                        return 15;
                    default:
                        throw new IllegalArgumentException("Unknown bit enum provided:" + this);
                }
            }

            @Override
            public String getName() {
                switch (this) {
                    case fanUndercurrent:
                        return "Fan undercurrent";
                    case fanOvercurrent:
                        return "Fan overcurrent";
                    case fanSpeedLow:
                        return "Fan speed low";
                    case heaterUndercurrent:
                        return "Heater undercurrent";
                    case heaterOverCurrent:
                        return "Heater overcurrent";
                    case leakIndication:
                        return "Leak indication";
                    case maintenanceModeActive:
                        return "Maintenance mode active";
                    case defaultSettingsModeActive:
                        return "Default settings mode active";
                    case accelerometerCommunicationError:
                        return "Accelerometer comm error";
                    case pressureSensorCommunicationError:
                        return "Pressure sensor comm error";
                    case rvhError:
                        return "RVH error";
                    case adcmcuTCommunicationError:
                        return "ADCMCU-T comm error";
                    default:
                        throw new IllegalArgumentException("Unknown bit enum provided:" + this);
                }
            }

            @Override
            public McusnsValue[] getValues() {
                return McusnsValue.values();
            }

            @Override
            public String getActiveIconPath() {
                // Only the two mode bits get the okay icon; every other bit gets the error icon.
                switch (this) {
                    case fanUndercurrent:
                    case fanOvercurrent:
                    case fanSpeedLow:
                    case heaterUndercurrent:
                    case heaterOverCurrent:
                    case leakIndication:
                    case accelerometerCommunicationError:
                    case pressureSensorCommunicationError:
                    case rvhError:
                    case adcmcuTCommunicationError:
                        return "/evnelia/register_active_error.png";
                    case maintenanceModeActive:
                    case defaultSettingsModeActive:
                        return "/evnelia/register_active_okay.png";
                    default:
                        throw new IllegalArgumentException("Unknown bit enum provided:" + this);
                }
            }
        }

        /**
         * Keeps the word as given; for example flags 5 (binary 101) means bits 0 and 2 are set.
         */
        public StatusRegisterBit(long flags) {
            this.flags = flags;
        }

        /**
         * Bit 0 is the least significant bit of flags; with flags 5, bits 0 and 2 read true and
         * bit 1 reads false. Indexes of 64 and above read false, and a negative index makes BitSet
         * throw IndexOutOfBoundsException.
         */
        public boolean getBitValue(int bit) {
            BitSet bs = BitSet.valueOf(new long[]{this.flags});
            return bs.get(bit);
        }

        /**
         * For example flags 5 with setBitValue(0, false) leaves flags 4, and setBitValue(1, true)
         * on 5 gives 7.
         */
        public void setBitValue(int bit, boolean value) {
            BitSet bs = BitSet.valueOf(new long[]{this.flags});
            bs.set(bit, value);
            // flags is rebuilt from the modified BitSet so the change persists. The BitSet itself
            // is discarded; an empty one has no words.
            this.flags = bs.isEmpty() ? 0 : bs.toLongArray()[0];
        }
    }

    /**
     * Internal converter between SerialSettings objects and Modbus serial setting IDs. All settings use Data Bits = 8.
     * Parity is encoded following (value_0 = no parity, value_1 = odd parity, value_2 = even parity). Stop bits are either 1 or 2.
     */
    public static class SerialSettingsConverter {

        /**
         * Built once when the class is initialized; after that it is only read by the lookups
         * below.
         */
        private static final Map<Integer, SerialSettings> ssMap = generateSerialSettingsMap();

        /**
         * Generates the map of all supported SerialSettings and their encoding modbus serial IDs
         */
        private static Map<Integer, SerialSettings> generateSerialSettingsMap() {
            // Each baud rate takes three consecutive IDs in the order none, even, odd, and each
            // 2-stop-bit ID is the matching 1-stop-bit ID plus 18; for example 19200 baud with
            // even parity is ID 5 with 1 stop bit and ID 23 with 2.
            Map<Integer, SerialSettings> map = new HashMap();
            final int BITS = 8; // Data bits do not vary
            final int PAR_N = 0;
            final int PAR_E = 2;
            final int PAR_O = 1;
            final int SB_1 = 1; //Stop bits 1
            final int SB_2 = 2; //Stop bits 2

            //Stop bit = 1
            addSerialSetting(map, 1, 9600, BITS, PAR_N, SB_1);
            addSerialSetting(map, 2, 9600, BITS, PAR_E, SB_1);
            addSerialSetting(map, 3, 9600, BITS, PAR_O, SB_1);
            addSerialSetting(map, 4, 19200, BITS, PAR_N, SB_1);
            addSerialSetting(map, 5, 19200, BITS, PAR_E, SB_1);
            addSerialSetting(map, 6, 19200, BITS, PAR_O, SB_1);
            addSerialSetting(map, 7, 38400, BITS, PAR_N, SB_1);
            addSerialSetting(map, 8, 38400, BITS, PAR_E, SB_1);
            addSerialSetting(map, 9, 38400, BITS, PAR_O, SB_1);
            addSerialSetting(map, 10, 115200, BITS, PAR_N, SB_1);
            addSerialSetting(map, 11, 115200, BITS, PAR_E, SB_1);
            addSerialSetting(map, 12, 115200, BITS, PAR_O, SB_1);
            // The baud rates are not in ascending order: 9600 to 115200 take IDs 1 to 12, and 1200
            // and 2400 follow at 13 to 18.
            addSerialSetting(map, 13, 1200, BITS, PAR_N, SB_1);
            addSerialSetting(map, 14, 1200, BITS, PAR_E, SB_1);
            addSerialSetting(map, 15, 1200, BITS, PAR_O, SB_1);
            addSerialSetting(map, 16, 2400, BITS, PAR_N, SB_1);
            addSerialSetting(map, 17, 2400, BITS, PAR_E, SB_1);
            addSerialSetting(map, 18, 2400, BITS, PAR_O, SB_1);

            //Stop bit = 2
            addSerialSetting(map, 19, 9600, BITS, PAR_N, SB_2);
            addSerialSetting(map, 20, 9600, BITS, PAR_E, SB_2);
            addSerialSetting(map, 21, 9600, BITS, PAR_O, SB_2);
            addSerialSetting(map, 22, 19200, BITS, PAR_N, SB_2);
            addSerialSetting(map, 23, 19200, BITS, PAR_E, SB_2);
            addSerialSetting(map, 24, 19200, BITS, PAR_O, SB_2);
            addSerialSetting(map, 25, 38400, BITS, PAR_N, SB_2);
            addSerialSetting(map, 26, 38400, BITS, PAR_E, SB_2);
            addSerialSetting(map, 27, 38400, BITS, PAR_O, SB_2);
            addSerialSetting(map, 28, 115200, BITS, PAR_N, SB_2);
            addSerialSetting(map, 29, 115200, BITS, PAR_E, SB_2);
            addSerialSetting(map, 30, 115200, BITS, PAR_O, SB_2);
            addSerialSetting(map, 31, 1200, BITS, PAR_N, SB_2);
            addSerialSetting(map, 32, 1200, BITS, PAR_E, SB_2);
            addSerialSetting(map, 33, 1200, BITS, PAR_O, SB_2);
            addSerialSetting(map, 34, 2400, BITS, PAR_N, SB_2);
            addSerialSetting(map, 35, 2400, BITS, PAR_E, SB_2);
            addSerialSetting(map, 36, 2400, BITS, PAR_O, SB_2);

            return map;
        }

        /**
         * put would replace an earlier setting with the same ID, but each ID from 1 to 36 is used
         * once.
         */
        private static void addSerialSetting(Map<Integer, SerialSettings> map, int ssId, SerialSettings ss) {
            map.put(ssId, ss);
        }

        /**
         * toId finds entries by SerialSettings.equals, so each setting here must be built with the
         * same field values callers pass in.
         */
        private static void addSerialSetting(Map<Integer, SerialSettings> map, int ssId, int baudRate, int dataBits, int parity, int stopBits) {
            addSerialSetting(map, ssId, new SerialSettings(baudRate, dataBits, parity, stopBits));
        }

        /**
         * Encodes SerialSettings into its Modbus serial setting ID
         */
        public static int toId(SerialSettings ss) {
            // Linear scan of the 36 entries in HashMap order; they are built from distinct baud,
            // parity and stop-bit combinations, so the order does not affect the result. For
            // example 19200 baud, 8 data bits, even parity and 1 stop bit returns 5.
            Iterator it = ssMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, SerialSettings> entry = (Map.Entry<Integer, SerialSettings>) it.next();
                if (entry.getValue().equals(ss)) {
                    return entry.getKey();
                }
            }
            // Reached for any combination missing from the table, such as 4800 baud or 7 data
            // bits.
            throw new IllegalArgumentException("Unsupported serial settings: " + ss.toString());
        }

        /**
         * Returns the serial settings by Modbus serial setting ID
         */
        public static SerialSettings toSerialSettings(int ssId) {
            // IDs outside 1 to 36, including 0 and negatives, are rejected here rather than
            // returning null.
            if (!ssMap.containsKey(ssId)) {
                throw new IllegalArgumentException("Unsupported serial settings ID: " + ssId);
            }
            return ssMap.get(ssId);
        }

        /**
         * Returns the default serial settings - 19200 baud, 8 data bits, 1 stop bit, even parity
         */
        public static SerialSettings getDefaultSettings() {
            // ID 5 in the table built above.
            return toSerialSettings(5);
        }

        /**
         * Returns list of SerialSettings objects which are supported by ADCMCUT on Modbus. This list is from ID 1 to ID 12.
         */
        static List<SerialSettings> getADCSupportedSerialSettings() {
            // IDs 1 to 12 in ascending order, covering 9600, 19200, 38400 and 115200 baud with
            // each parity and 1 stop bit; each call builds a new list.
            return IntStream.rangeClosed(1, 12).mapToObj(n -> toSerialSettings(n)).collect(Collectors.toList());

        }

        /**
         * Returns list of SerialSettings objects which are supported by HUKS on Modbus. Supported serial settings are same as for ADCMCUT.
         */
        static List<SerialSettings> getHuksSupportedSerialSettings() {
            // Delegates, so each call also returns a new list with the same twelve settings in the
            // same order.
            return getADCSupportedSerialSettings();
        }

        /**
         * Returns list of SerialSettings objects which are supported by PV ADCMCUT on Modbus. This list is from ID 1 to ID 18,
         * plus the settings with no parity and 2 stop bits.
         */
        static List<SerialSettings> getADCPVSupportedSerialSettings() {
            // The result keeps the order of this ID list: IDs 1 to 18 first, then the 2-stop-bit
            // entries.
            List<Integer> supportedSettings = new ArrayList<>();
            IntStream.rangeClosed(1, 12).forEachOrdered(supportedSettings::add);
            IntStream.rangeClosed(13, 18).forEachOrdered(supportedSettings::add);
            // 19, 22, 25, 28, 31 and 34 are the first, no-parity ID of each baud-rate triple in
            // the 2-stop-bit half, one per baud rate.
            supportedSettings.add(19);
            supportedSettings.add(22);
            supportedSettings.add(25);
            supportedSettings.add(28);
            supportedSettings.add(31);
            supportedSettings.add(34);

            return supportedSettings.stream().map(n -> toSerialSettings(n)).collect(Collectors.toList());
        }
    }

    /**
     * LinkedHashMap keeps definition order for callers that iterate getRegisterDefinitionMap.
     */
    protected Map<String, RegisterDefinition> registerMap = new LinkedHashMap<>();
    protected Map<String, CoilDefinition> coilMap = new LinkedHashMap<>();
    /**
     * Keyed by register ID with the value as the bus returned it; writeRegister and clearCache
     * remove entries.
     */
    protected Map<String, Object> registerCache = new HashMap<>();  //Holds only the last read value per register
    protected Map<String, Object> coilCache = new HashMap<>();  //Holds only the last read value per coil

    /**
     * Returns the map itself, not a copy, so changes made through it change the definitions that
     * reads and writes use.
     */
    public Map<String, RegisterDefinition> getRegisterDefinitionMap() {
        return registerMap;
    }

    /**
     * Removing before putting moves a redefined ID to the end of the iteration order; a plain put
     * on an existing key would keep its old position.
     */
    private void addRegisterDef(RegisterDefinition rd) {
        registerMap.remove(rd.regId);
        registerMap.put(rd.regId, rd);
    }

    protected void addRegisterDef(String id, int regAddress, Data.Type type, int cacheLevel, RegisterAccessLevel regAccessLevel) {
        addRegisterDef(new RegisterDefinition(id, regAddress, type, cacheLevel, regAccessLevel));
    }

    /**
     * Any cached value stays in registerCache, but readRegister fails the definition lookup first,
     * so it is not returned.
     */
    protected void removeRegisterDef(String id) {
        registerMap.remove(id);
    }

    /**
     * A plain put, so a redefined coil replaces the old definition but keeps its original position
     * in coilMap.
     */
    private void addCoilDef(CoilDefinition cd) {
        coilMap.put(cd.coilId, cd);
    }

    protected void addCoilDef(String id, int coilAddress, int cacheLevel) {
        addCoilDef(new CoilDefinition(id, coilAddress, cacheLevel));
    }

    /**
     * Clears all cached data, so the next reads communicate with the device
     */
    @Override
    public synchronized void clearCache() {
        // Runs under the same lock as the synchronized reads, so a read in progress finishes and
        // caches its value before both caches are emptied.
        registerCache.clear();
        coilCache.clear();
    }

    @Override
    public String getBusName() {
        // The connection is looked up on each call, not kept in a field.
        return ConnectionManager.getInstance().getConnection(this).bus.getName();
    }

    /**
     * Answers from the cache only when the caller's level is positive, at least the register's own
     * level, and a value is cached. For a register defined with level 2, a call with level 1
     * always reads the device, while a call with 2 or 3 returns the cached value once one exists;
     * level 0 always reads the device.
     */
    public synchronized Object readRegister(String regId, int cacheLevel) throws CommunicationException {
        RegisterDefinition rd = getRegisterDefinition(regId);

        if (cacheLevel > 0 && cacheLevel >= rd.cacheLevel && registerCache.containsKey(regId)) {
            return registerCache.get(regId); //Register is found in cache, do not communicate, but return the cached value
        }

        // A successful bus read replaces the cached value, so later cached reads return the newest
        // value.
        ModbusConnection mbc = ConnectionManager.getInstance().getConnection(this);
        if (mbc != null && mbc.bus != null) {
            Object regVal = mbc.bus.readRegister(mbc.devAddress, rd.regAddress, rd.type);
            registerCache.put(regId, regVal);
            return regVal;
        }
        // Thrown when ConnectionManager has no connection for this instance or the connection has
        // no bus; the cache is left unchanged.
        throw new ModbusBusException("ModbusConnection for modbusHwInterface could not be found.");
    }

    /**
     * Uses the register's own level as the caller level: a register defined with level 0 is always
     * read from the device, and one with a positive level is served from cache once read. An
     * undefined ID throws IllegalArgumentException here, before any bus access.
     */
    public Object readRegister(String regId) throws CommunicationException {
        RegisterDefinition rd = getRegisterDefinition(regId);

        return readRegister(regId, rd.cacheLevel);
    }

    /**
     * Shared lookup that turns an unknown ID into an IllegalArgumentException naming the ID.
     */
    private RegisterDefinition getRegisterDefinition(String regId) {
        RegisterDefinition rd = registerMap.get(regId);
        if (rd == null) {
            throw new IllegalArgumentException("Undefined register: " + regId);
        }
        return rd;
    }

    public synchronized Object readCoil(String coilId, int cacheLevel) throws CommunicationException {
        CoilDefinition cd = coilMap.get(coilId);

        // The comparison is strict: with a coil defined at level 1, a call with level 1 reads the
        // device and a call with level 2 uses the cache. A coil defined at level 0 is served from
        // cache for any caller level of 1 or more.
        if (cacheLevel > cd.cacheLevel && coilCache.containsKey(coilId)) {
            return coilCache.get(coilId); //Coil is found in cache, do not communicate, but return the cached value
        }

        ModbusConnection mbc = ConnectionManager.getInstance().getConnection(this);
        if (mbc == null || mbc.bus == null) {
            throw new ModbusBusException("ModbusConnection for modbusHwInterface could not be found.");
        }
        // The new value replaces the cached one even if an older value was cached.
        Object coilVal = mbc.bus.readCoil(mbc.devAddress, cd.coilAddress);
        coilCache.put(coilId, coilVal);
        return coilVal;
    }

    /**
     * Writes the encoded value through the bus using the definition's address and type.
     */
    public synchronized void writeRegister(String regId, Object value) throws CommunicationException {
        RegisterDefinition rd = registerMap.get(regId);
        ModbusConnection mbc = ConnectionManager.getInstance().getConnection(this);
        // The bus write happens only when a connection exists for this instance.
        if(mbc != null) {
            mbc.bus.writeRegister(mbc.devAddress, rd.regAddress, rd.type, value);
        }
        // Runs whether or not a connection was found, so the next cached read goes to the device;
        // if the bus write throws, this line is not reached and the old cached value stays.
        registerCache.remove(regId); //Clear from cache, so it gets reloaded
    }

    public synchronized void writeCoil(String coilId, Object value) throws CommunicationException {
        CoilDefinition cd = coilMap.get(coilId);

        ModbusConnection mbc = ConnectionManager.getInstance().getConnection(this);
        if (mbc != null) {
            // Only the coil address and the value are passed to the bus, with no data type.
            mbc.bus.writeCoil(mbc.devAddress, cd.coilAddress, value);
        }

        // As with registers, this line is skipped if the bus write throws, and the old cached
        // value stays.
        coilCache.remove(coilId); //Clear from cache, so it gets loaded next time
    }

    /**
     * Passes the sub-function, request bytes and expected response byte count to the bus
     * unchanged, with this device's address; no cache is read or changed, and the lock makes it
     * wait for other synchronized calls on this interface.
     */
    public synchronized byte[] queryDiagnostic(int subFunction, byte[] requestData, int responseDataBytes) throws CommunicationException {
        ModbusConnection mbc = ConnectionManager.getInstance().getConnection(this);
        return mbc.bus.queryDiagnostic(mbc.devAddress, subFunction, requestData, responseDataBytes);
    }

    /**
     * Like queryDiagnostic, but sends a caller-chosen function code; the returned bytes come
     * straight from the bus and are not cached.
     */
    public synchronized byte[] queryCustomFunction(int functionCode, byte[] requestData, int responseDataBytes) throws CommunicationException {
        ModbusConnection mbc = ConnectionManager.getInstance().getConnection(this);
        return mbc.bus.queryCustomFunction(mbc.devAddress, functionCode, requestData, responseDataBytes);
    }

}
