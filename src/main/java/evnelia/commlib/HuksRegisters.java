/*
 * Builds once, when the class loads, an EnumMap from each SensorValue that HUKS sensors hold to a
 * Register with its data type, cache level, access level and optional converters. getRegister
 * answers from that map and makes a hidden UINT16 register at level LIVE for any other value.
 * Register names equal the SensorValue names, so getSingleParameterId gives "reg/" plus that name.
 * Only the baud rate and the two device status registers carry converters; every other entry has
 * null for both.
 */
package evnelia.commlib;

import evnelia.commlib.ModbusHwInterface.RegisterAccessLevel;

import java.util.EnumMap;
import java.util.Map;

import static evnelia.commlib.CacheLevel.FIXED;
import static evnelia.commlib.CacheLevel.LIVE;
import static evnelia.commlib.CacheLevel.SETTINGS;
import static evnelia.commlib.ModbusHwInterface.RegisterAccessLevel.HIDE;
import static evnelia.commlib.ModbusHwInterface.RegisterAccessLevel.PW_PROTECTED;
import static evnelia.commlib.ModbusHwInterface.RegisterAccessLevel.RWRW;
import static evnelia.commlib.ModbusHwInterface.RegisterAccessLevel.R_R_;

/**
 * Data type, cache level and access of the HUKS registers, one register per SensorValue and named
 * after it. The addresses are set by the sensor (see HuksSRSensor). Values without a HUKS
 * register get a hidden register, so every SensorValue has a cache level.
 */
public class HuksRegisters {

    /**
     * Filled once by the static initializer; after that it is only read by getRegister and never
     * changed.
     */
    private static final Map<SensorValue, Register> registers = generateRegisters();

    /** One HUKS register. */
    public static class Register {
        private final String name;
        private final Data.Type dataType;
        private final int cacheLevel;
        private final RegisterAccessLevel accessLevel;
        private final ModbusSensor.ValueReadConverter valueReadConverter;
        private final ModbusSensor.ValueWriteConverter valueWriteConverter;

        /**
         * Package-private, so registers are made only by this class's map and by the fallback in
         * getRegister.
         */
        Register(String name, Data.Type dataType, int cacheLevel, RegisterAccessLevel accessLevel,
                 ModbusSensor.ValueReadConverter valueReadConverter, ModbusSensor.ValueWriteConverter valueWriteConverter) {
            this.name = name;
            this.dataType = dataType;
            this.cacheLevel = cacheLevel;
            this.accessLevel = accessLevel;
            this.valueReadConverter = valueReadConverter;
            this.valueWriteConverter = valueWriteConverter;
        }

        public String getName() {
            return name;
        }

        public Data.Type getDataType() {
            return dataType;
        }

        public int getCacheLevel() {
            return cacheLevel;
        }

        public RegisterAccessLevel getAccessLevel() {
            return accessLevel;
        }

        /** @return The parameter id of the register, e.g. "reg/irradiance". */
        public String getSingleParameterId() {
            // The parameter id is derived from the name alone, so two registers of the same
            // SensorValue share one id.
            return "reg/" + name;
        }

        /** @return The converter from the register value to the sensor value, or null. */
        public ModbusSensor.ValueReadConverter getValueReadConverter() {
            return valueReadConverter;
        }

        /** @return The converter from the sensor value to the register value, or null. */
        public ModbusSensor.ValueWriteConverter getValueWriteConverter() {
            return valueWriteConverter;
        }
    }

    /**
     * @param sensorValue Any sensor value
     * @return Its register; a hidden UINT16 register for values that HUKS sensors don't hold
     */
    public static Register getRegister(SensorValue sensorValue) {
        Register register = registers.get(sensorValue);
        // The fallback is built anew on each call and not stored, so two calls for an unmapped
        // value give distinct objects. LIVE means a read is never answered from the cache, and
        // HIDE marks it as a register HUKS sensors don't hold.
        return register != null ? register : new Register(sensorValue.name(), Data.Type.UINT16, LIVE, HIDE, null, null);
    }

    private static void add(Map<SensorValue, Register> map, SensorValue sv, Data.Type dataType, int cacheLevel, RegisterAccessLevel access) {
        // A later put for the same SensorValue replaces the earlier entry, so each value keeps the
        // last register added for it.
        map.put(sv, new Register(sv.name(), dataType, cacheLevel, access, null, null));
    }

    private static Map<SensorValue, Register> generateRegisters() {
        // EnumMap keeps the entries in SensorValue declaration order and rejects null keys.
        Map<SensorValue, Register> map = new EnumMap<>(SensorValue.class);
        final Data.Type U16 = Data.Type.UINT16;
        final Data.Type F32 = Data.Type.FLOAT32;
        final Data.Type S32 = Data.Type.STRING32;
        final Data.Type BOOL = Data.Type.BOOL;

        // Setup. The baud rate register holds the baud rate divided by HuksSensor.BAUD_RATE_SCALING.
        add(map, SensorValue.device_address, U16, SETTINGS, RWRW);
        // The read converter casts the raw register value to Long, so any other boxed type throws
        // ClassCastException, and multiplies it by the scaling. The write converter divides with
        // long division, so a rate that is not a multiple of the scaling is truncated. With a
        // scaling of S, a register holding 96 reads as 96·S, and writing 96·S plus anything
        // smaller than S stores 96 again.
        map.put(SensorValue.serial_baud_rate, new Register(SensorValue.serial_baud_rate.name(), U16, SETTINGS, RWRW,
                paramVals -> (Long) paramVals[0] * HuksSensor.BAUD_RATE_SCALING,
                value -> ((Number) value).longValue() / HuksSensor.BAUD_RATE_SCALING));
        add(map, SensorValue.serial_baud_parity, U16, SETTINGS, RWRW);
        add(map, SensorValue.serial_baud_stop_bits, U16, SETTINGS, RWRW);
        add(map, SensorValue.restart_sensor, U16, LIVE, RWRW);
        add(map, SensorValue.maintenance_mode, U16, LIVE, RWRW);
        add(map, SensorValue.led_mode, U16, LIVE, RWRW);
        add(map, SensorValue.rvh_mode, U16, LIVE, RWRW);

        // Identity
        for (SensorValue sv : new SensorValue[]{SensorValue.serial_number, SensorValue.product_version, SensorValue.type,
                SensorValue.adcmcu_pcb_serial_number, SensorValue.mcusns_pcb_serial_number, SensorValue.psucom_pcb_serial_number,
                SensorValue.customer_serial_number, SensorValue.product_model, SensorValue.firmware_version}) {
            // All nine identity values share one shape: STRING32, FIXED so they are cached after
            // the first read, and read-only for both access levels.
            add(map, sv, S32, FIXED, R_R_);
        }

        // Measurements. The accelerometer registers hold raw counts (see Vector3.fromRawInput).
        for (SensorValue sv : new SensorValue[]{SensorValue.irradiance, SensorValue.temperature, SensorValue.tilt_wrt_z_axis,
                SensorValue.rotation, SensorValue.accelerometer_x_compensated, SensorValue.accelerometer_y_compensated,
                SensorValue.accelerometer_z_compensated, SensorValue.internal_humidity, SensorValue.internal_humidity_temperature,
                SensorValue.pressure, SensorValue.leak_detection, SensorValue.thermopile_resistance}) {
            // FLOAT32 values span two registers each, which matches the step of 2 between the
            // measurement addresses in HuksSRSensor.
            add(map, sv, F32, LIVE, R_R_);
        }
        add(map, SensorValue.internal_high_humidity_indicator, BOOL, LIVE, R_R_);
        // The raw 16-bit status word is wrapped in a StatusRegisterBit on read; a null write
        // converter leaves nothing to convert on write.
        map.put(SensorValue.device_status_1, new Register(SensorValue.device_status_1.name(), U16, LIVE, R_R_,
                paramVals -> new ModbusHwInterface.StatusRegisterBit((Long) paramVals[0]), null));
        map.put(SensorValue.device_status_2, new Register(SensorValue.device_status_2.name(), U16, LIVE, R_R_,
                paramVals -> new ModbusHwInterface.StatusRegisterBit((Long) paramVals[0]), null));
        // The uptime counter is the only UINT32 register here.
        add(map, SensorValue.uptime_counter, Data.Type.UINT32, LIVE, R_R_);

        // Heater and fan: states 0 off, 1 on, 2 starting, 3 error
        add(map, SensorValue.heater_status, U16, LIVE, RWRW);
        add(map, SensorValue.heater_current, U16, LIVE, R_R_);
        // The duty cycle is SETTINGS, so after one read it is served from the cache until it is
        // written or the cache is cleared.
        add(map, SensorValue.heater_duty_cycle, U16, SETTINGS, RWRW);
        add(map, SensorValue.enable_heater_at_poweron, BOOL, SETTINGS, RWRW);
        add(map, SensorValue.fan_status, U16, LIVE, RWRW);
        add(map, SensorValue.fan_speed, U16, LIVE, R_R_);
        add(map, SensorValue.fan_current, U16, LIVE, R_R_);
        add(map, SensorValue.enable_fan_at_poweron, BOOL, SETTINGS, RWRW);

        // Tilt and rotation indication, leak detection
        add(map, SensorValue.tilt_reference, F32, SETTINGS, RWRW);
        add(map, SensorValue.tilt_reference_range, F32, SETTINGS, RWRW);
        add(map, SensorValue.tilt_indicator, BOOL, LIVE, R_R_);
        add(map, SensorValue.rotation_reference, F32, SETTINGS, RWRW);
        add(map, SensorValue.rotation_reference_range, F32, SETTINGS, RWRW);
        add(map, SensorValue.rotation_indicator, BOOL, LIVE, R_R_);
        add(map, SensorValue.leak_detection_reference, F32, SETTINGS, PW_PROTECTED);
        add(map, SensorValue.leak_indication, U16, LIVE, RWRW);

        // Calibration
        add(map, SensorValue.sensitivity, F32, FIXED, PW_PROTECTED);
        add(map, SensorValue.calibration_date, S32, FIXED, PW_PROTECTED);
        add(map, SensorValue.irradiance_temperature_compensation_a, F32, FIXED, PW_PROTECTED);
        add(map, SensorValue.irradiance_temperature_compensation_b, F32, FIXED, PW_PROTECTED);
        add(map, SensorValue.irradiance_temperature_compensation_c, F32, FIXED, PW_PROTECTED);
        add(map, SensorValue.determine_thermopile_resistance, BOOL, LIVE, RWRW);
        add(map, SensorValue.store_irradiance_calibration, BOOL, LIVE, PW_PROTECTED);
        add(map, SensorValue.clear_calibration_history, U16, LIVE, PW_PROTECTED);
        // n runs from 1 through NUMBER_OF_HISTORY_REGISTERS inclusive. The names built here must
        // match those that HuksSRSensor builds from i + 1 for its groups. For example, n = 1 gives
        // irradiance_calibration_date_history_1 and irradiance_sensitivity_history_1.
        for (int n = 1; n <= HuksSensor.NUMBER_OF_HISTORY_REGISTERS; n++) {
            add(map, SensorValue.from("irradiance_calibration_date_history_" + n), S32, FIXED, R_R_);
            add(map, SensorValue.from("irradiance_sensitivity_history_" + n), F32, FIXED, R_R_);
        }
        // The returned map is not wrapped as unmodifiable; it stays unchanged only because the
        // field is private and no method of this class writes to it.
        return map;
    }
}
