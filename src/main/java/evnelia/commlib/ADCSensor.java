/*
 * Defines the values of an ADC sensor on top of the register map of its ADCHwInterface, naming
 * each source as "reg/<id>" or "coil/<id>" after the ids given there. addCommonValueDefs covers
 * what every ADC sensor has. Each optional-part method first adds that part's registers to the
 * hardware interface and then defines the values that read or write them. Read converters get the
 * raw register values in the order their ids are listed, and write converters return them in that
 * same order. The working mode and restart go through the same hardware interface.
 */
package evnelia.commlib;

import evnelia.commlib.exceptions.CommunicationException;
import evnelia.utils.Vector3;

import java.util.List;

/**
 * ADC sensor, standard or PV-reference, on an {@link ADCHwInterface}. Every ADC sensor gets the
 * common value definitions; the sensor type adds those of its optional parts.
 */
public class ADCSensor extends ModbusSensor {

    /** Value written to the restart register to restart the sensor. */
    public static final long RESTART_VALUE = 1;

    public ADCSensor(String type, HwInterface hwInterface) {
        super(type, hwInterface);
    }

    /**
     * The cast throws ClassCastException if the sensor was built on any other HwInterface, so
     * every optional-part method and getSupportedSerialSettings depend on being given an
     * ADCHwInterface.
     */
    private ADCHwInterface adcHwInterface() {
        return (ADCHwInterface) hwInterface;
    }

    /**
     * Identity, serial settings, measurement, calibration and self-check values.
     */
    public void addCommonValueDefs() {
        addValueReadDef(SensorValue.device_address, "device address", "", "reg/modbus_address");
        addValueWriteDef(SensorValue.device_address, "device address", "", "reg/modbus_address");
        // The register holds a settings id, which arrives as a Long and is narrowed to int for the
        // converter; writing turns the SerialSettings back into its id, widened to long.
        addValueReadDef(SensorValue.serial_settings, "serial settings", "", "reg/serial_settings",
                paramVals -> ModbusHwInterface.SerialSettingsConverter.toSerialSettings((int) (long) (Long) paramVals[0]));
        addValueWriteDef(SensorValue.serial_settings, "serial settings", "", "reg/serial_settings",
                value -> (long) ModbusHwInterface.SerialSettingsConverter.toId((SerialSettings) value));
        addValueReadDef(SensorValue.type, "type", "", "reg/sensor_type");
        addValueReadDef(SensorValue.serial_number, "serial number", "", "reg/serial_number");
        addValueReadDef(SensorValue.firmware_version, "firmware version", "", "reg/firmware_version");
        addValueReadDef(SensorValue.product_version, "product version", "", "reg/product_version");
        addValueReadDef(SensorValue.irradiance, "irradiance", "W/m\u00b2", "reg/irradiance");
        addValueReadDef(SensorValue.temperature, "temperature", "\u00b0C", "reg/temperature");
        addValueReadDef(SensorValue.sensitivity, "sensitivity", "\u00b5V/(W/m\u00b2)", "reg/sensitivity");
        addValueWriteDef(SensorValue.sensitivity, "sensitivity", "\u00b5V/(W/m\u00b2)", "reg/sensitivity");
        addValueReadDef(SensorValue.calibration_date, "calibration date", "yyyy-mm-dd", "reg/sensor_calibration_date");
        addValueWriteDef(SensorValue.calibration_date, "calibration date", "yyyy-mm-dd", "reg/sensor_calibration_date");
        addCalibrationHistoryValueDefs();
        addValueReadDef(SensorValue.sensor_resistance, "sensor resistance", "\u03a9", "reg/resistor_value");
        // The three coefficient registers are read together and returned as one float array in the
        // order A, B, C.
        addValueReadDef(SensorValue.temperature_polynome_coefficients, "temperature polynome coefficients", "",
                new String[]{"reg/polynome_coefficient_A", "reg/polynome_coefficient_B", "reg/polynome_coefficient_C"},
                paramVals -> new float[]{(Float) paramVals[0], (Float) paramVals[1], (Float) paramVals[2]});
        // The raw flag word is wrapped in a StatusRegisterBit for reading; writing sends that
        // object's flags field back unchanged.
        addValueReadDef(SensorValue.configuration_flags, "configuration flags", "", "reg/config_supports_flags",
                paramVals -> new ModbusHwInterface.StatusRegisterBit((Long) paramVals[0]));
        addValueWriteDef(SensorValue.configuration_flags, "configuration flags", "", "reg/config_supports_flags",
                value -> ((ModbusHwInterface.StatusRegisterBit) value).flags);
        addValueWriteDef(SensorValue.restart_sensor, "restart sensor", "", "reg/restart_sensor");
        // This is a coil, not a register, so writing it triggers the self check rather than
        // storing a value.
        addValueWriteDef(SensorValue.determine_thermopile_resistance, "self check thermopile", "activate",
                "coil/self_check_thermopile");
    }

    /**
     * The history is read and written as a whole, as an array with one entry per history slot,
     * most recent first.
     */
    private void addCalibrationHistoryValueDefs() {
        int length = ADCHwInterface.CALIBRATION_HISTORY_LENGTH;
        // Dates and sensitivities are interleaved, date first. With a length of 5 this gives 10
        // ids: index 0 is history_1's date, index 1 its sensitivity, and so on up to index 9,
        // sensitivity_history_5.
        String[] paramIds = new String[2 * length];
        for (int i = 0; i < length; i++) {
            paramIds[2 * i] = "reg/sensor_calibration_history_" + (i + 1);
            paramIds[2 * i + 1] = "reg/sensitivity_history_" + (i + 1);
        }
        addValueReadDef(SensorValue.calibration_history, "calibration history", "[yyyy-mm-dd]", paramIds, paramVals -> {
            CalibrationHistoryEntry[] history = new CalibrationHistoryEntry[length];
            for (int i = 0; i < length; i++) {
                // Entry i takes the pair at 2i and 2i+1, so the read order of paramIds must stay
                // interleaved for the casts to String and Float to match.
                history[i] = new CalibrationHistoryEntry((String) paramVals[2 * i], (Float) paramVals[2 * i + 1]);
            }
            return history;
        });
        addValueWriteDef(SensorValue.calibration_history, "calibration history", "[yyyy-mm-dd]", paramIds, value -> {
            // The array passed in must hold at least CALIBRATION_HISTORY_LENGTH entries; a shorter
            // array throws ArrayIndexOutOfBoundsException, and a null entry throws
            // NullPointerException.
            CalibrationHistoryEntry[] history = (CalibrationHistoryEntry[]) value;
            Object[] paramVals = new Object[2 * length];
            for (int i = 0; i < length; i++) {
                paramVals[2 * i] = history[i].date;
                paramVals[2 * i + 1] = history[i].sensitivity;
            }
            return paramVals;
        });
    }

    /** Heater state (true is on) and current. */
    public void addHeaterValueDefs() {
        adcHwInterface().addHeaterRegisters();
        addValueReadDef(SensorValue.heater_status, "heater status", "on/off", "reg/heater_status");
        addValueWriteDef(SensorValue.heater_status, "heater status", "on/off", "reg/heater_status");
        addValueReadDef(SensorValue.heater_current, "heater current", "mA", "reg/heater_current_in_mA");
    }

    /** Fan state (true is on), speed and current. */
    public void addFanValueDefs() {
        adcHwInterface().addFanRegisters();
        addValueReadDef(SensorValue.fan_status, "fan status", "on/off", "reg/fan_status");
        addValueWriteDef(SensorValue.fan_status, "fan status", "on/off", "reg/fan_status");
        addValueReadDef(SensorValue.fan_speed, "fan speed", "rpm", "reg/fan_speed_RPM");
        addValueReadDef(SensorValue.fan_current, "fan current", "mA", "reg/fan_current_in_mA");
    }

    /**
     * The acceleration vector in g, and the tilt: its angle with the Z axis.
     */
    public void addTiltValueDefs() {
        adcHwInterface().addTiltRegisters();
        String[] accelerometer = {
                "reg/accelerometer_x_compensated",
                "reg/accelerometer_y_compensated",
                "reg/accelerometer_z_compensated"
        };
        // Both the vector and the tilt angle read the same three accelerometer registers and build
        // the vector through toVector.
        addValueReadDef(SensorValue.acceleration_vector, "acceleration vector", "g", accelerometer,
                ADCSensor::toVector);
        addValueReadDef(SensorValue.tilt_wrt_z_axis, "tilt angle w.r.t. z-axis", "\u00b0", accelerometer,
                paramVals -> Vector3.angleWithZAxis(toVector(paramVals)));
    }

    private static Vector3 toVector(Object[] paramVals) {
        // The three parameters must be Floats in x, y, z order, matching the accelerometer id
        // array.
        return new Vector3((Float) paramVals[0], (Float) paramVals[1], (Float) paramVals[2]);
    }

    public void addPressureValueDefs() {
        adcHwInterface().addPressureRegisters();
        addValueReadDef(SensorValue.pressure, "pressure", "hPa", "reg/pressure");
    }

    public void addHumidityValueDefs() {
        adcHwInterface().addHumidityRegisters();
        addValueReadDef(SensorValue.internal_humidity, "internal humidity", "%", "reg/humidity");
        addValueReadDef(SensorValue.internal_humidity_temperature, "internal humidity temperature", "\u00b0C",
                "reg/humidity_temperature");
    }

    /**
     * The analog output: its fixed range (e.g. {4, 20} mA) and the irradiance limits {low, high}
     * in W/m² that map onto that range.
     *
     * @param range The {low, high} output range
     * @param units The units of the range, e.g. "V" or "mA"
     */
    public void addAnalogOutputValueDefs(float[] range, String units) {
        adcHwInterface().addAnalogOutputRegisters();
        // The range is known in advance, so it is an offline value with no registers. It gets its
        // value here by direct assignment, which stores the caller's array itself.
        addOfflineValueDef(SensorValue.analog_output_range, "analog output range", units, new String[0]);
        offlineValueMap.get(SensorValue.analog_output_range).value = range;
        String[] limits = {"reg/analog_output_limit_low", "reg/analog_output_limit_high"};
        // Each limit register is unsigned 16-bit and is read as a Long; together they are returned
        // as {low, high}.
        addValueReadDef(SensorValue.analog_output_limits, "analog output limits", "W/m\u00b2", limits,
                paramVals -> new long[]{(Long) paramVals[0], (Long) paramVals[1]});
    }

    /**
     * @return The working mode of the sensor: 1 for normal operation, 3 while connected to this
     * program.
     */
    public int getWorkingMode() throws CommunicationException {
        // The register value arrives as a boxed Long and is unboxed and narrowed to int.
        return (int) (long) (Long) ((ModbusHwInterface) hwInterface).readRegister("working_mode", CacheLevel.LIVE);
    }

    /**
     * Unlocks the working mode with the password and writes the new mode.
     */
    public void setWorkingMode(String password, int workingMode) throws CommunicationException {
        ModbusHwInterface hwi = (ModbusHwInterface) hwInterface;
        // The password is written first, since the mode write relies on the unlock it gives;
        // reversing the two writes would send the mode while still locked.
        hwi.writeRegister("access_password", password);
        hwi.writeRegister("working_mode", (long) workingMode);
    }

    @Override
    public List<SerialSettings> getSupportedSerialSettings() {
        return adcHwInterface().getSupportedSerialSettings();
    }

    @Override
    public synchronized void restart() throws CommunicationException {
        // This goes through the restart_sensor write definition made in addCommonValueDefs. It is
        // synchronized on this sensor, so two restart calls on it never run at the same time.
        setValue(SensorValue.restart_sensor, RESTART_VALUE);
    }
}
