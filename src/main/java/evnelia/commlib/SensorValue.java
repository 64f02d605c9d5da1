package evnelia.commlib;

/**
 * Sensor values that may be read or written.
 */
public enum SensorValue {
    /**
     * Thermopile sensor resistance (float)
     */
    sensor_resistance,
    /**
     * Calibration factors to calculate the temperature compensation for dependence
     * of the sensitivity on the temperature.
     */
    temperature_polynome_coefficients,
    /**
     * Configuration flags (unsigned integer).
     */
    configuration_flags,
    /**
     * Analog output range (unsigned integer).
     */
    analog_output_range,
    /**
     * Limits of the analog output (array of unsigned integers).
     */
    analog_output_limits,
    /**
     * Modbus device address (unsigned integer).
     */
    device_address,
    /**
     * All serial settings: baud rate, data bits, parity and stop bits. See {@link
     * SerialSettings#get}
     */
    serial_settings,
    /**
     * The baud rate the sensor will use/uses on the RS485 interface (unsigned
     * integer).
     */
    serial_baud_rate,
    /**
     * The type of parity the sensor will use/uses on the RS485 interface
     * (integer).
     */
    serial_baud_parity,
    /**
     * The number of stop bits the sensor will use/uses on the RS485 interface
     * (unsigned integer).
     */
    serial_baud_stop_bits,

    /**
     * Irradiance (float): The highest level of compensations (compensating for
     * the influence of sensor temperature)
     */
    irradiance,
    /**
     * Sensor temperature (float), read from an internal PT100 sensor
     */
    temperature,
    /**
     * Irradiance, uncompensated (float)
     */
    uncompensated_irradiance,
    /**
     * Irradiance: temperature compensated statistics (min, max, avg, std) as an
     * array of 4 signed integers
     */
    compensated_irradiance_stats,
    /**
     * Sensor temperature: internal statistics (min, max, avg, std) as an array of
     * 4 signed integers
     */
    internal_temperature_stats,
    /**
     * Irradiance: uncompensated statistics (min, max, avg, std) as an array of 4
     * signed integers
     */
    uncompensated_irradiance_stats,
    /**
     * Temperature compensated irradiance * scaling factor (signed integer)
     */
    temperature_compensated_irradiance_int,
    /**
     * Uncompensated irradiance * scaling factor (signed integer)
     */
    uncompensated_irradiance_int,
    /**
     * Instrument temperature * scaling factor (signed integer)
     */
    instrument_temperature_int,
    /**
     * Scaling factor of irradiance and uncompensated irradiance (unsigned
     * integer)
     */
    scaling_factor_irradiance,
    /**
     * Scaling factor of instrument temperature (unsigned integer)
     */
    scaling_factor_temperature,

    /**
     * Device type (unsigned short)
     */
    product_model,
    /**
     * This is also reached through from() by the legacy name product_type.
     */
    type,
    /**
     * Evnelia serial number (unsigned integer)
     */
    serial_number,
    /**
     * Firmware version (array of 5 bytes): major / minor / patch / build /
     * revision
     */
    firmware_version,
    /**
     * Device type/main board PCB serial number in one word
     */
    product_version,
    /**
     * ADCMCU PCB board serial (array of 10 bytes)
     */
    adcmcu_pcb_serial_number,
    /**
     * MCUSNS PCB board serial (array of 10 bytes)
     */
    mcusns_pcb_serial_number,
    /**
     * PSUCOM PCB board serial (array of 10 bytes)
     */
    psucom_pcb_serial_number,
    /**
     * Customer serial (array of 10 bytes)
     */
    customer_serial_number,
    /**
     * Calibration label info (array of 2 bytes): pcb serial 1-4th bytes
     */
    pcb_serial_number_1,
    /**
     * Calibration label info (array of 2 bytes): pcb serial 5-6th bytes
     */
    pcb_serial_number_2,
    /**
     * Calibration label info (array of 2 bytes): pcb serial 7-8th bytes
     */
    pcb_serial_number_3,
    /**
     * Calibration label info (array of 2 bytes): pcb serial 9-10th bytes
     */
    pcb_serial_number_4,
    /**
     * Calibration label info (array of 2 bytes): calibration_date: 1-2th bytes
     */
    pcb_serial_number_5,
    /**
     * Calibration label info (array of 2 bytes): calibration date 3-4th bytes
     */
    pcb_serial_number_6,
    /**
     * Calibration label info (array of 2 bytes): calibration date 5-6th bytes
     */
    pcb_serial_number_7,
    /**
     * Calibration label info (array of 2 bytes): firmware major ver 1th byte,
     * sensitivity 2-4th byte
     */
    pcb_serial_number_8,
    /**
     * Calibration label info (array of 2 bytes): sensitivity 5-6th byte
     */
    pcb_serial_number_9,
    /**
     * Calibration label info (array of 2 bytes): sensitivity 7-8th byte, CRC16
     * 9-10th bytes
     */
    pcb_serial_number_10,
    /**
     * Raw ADC word (float)
     */
    raw_adc_word,
    /**
     * Currently selected ADC channel (unsigned integer)
     */
    adc_channel,

    /**
     * PT100 temperature-compensated thermopile voltage (float)
     */
    temperature_compensated_thermopile_voltage,
    /**
     * PT100 uncompensated thermopile voltage (float)
     */
    uncompensated_thermopile_voltage,
    /**
     * Irradiance calibration: sensitivity (uV/W/m2)
     */
    sensitivity,
    /**
     * Irradiance calibration: date of calibration (32 bit)
     */
    calibration_date,
    /**
     * Irradiance calibration: the name of the calibration traceability (up to 16
     * ASCII chars)
     */
    irradiance_calibration_traceability,
    /**
     * PT100 calibration: thermopile voltage calibration factor (float)
     */
    thermopile_voltage_calibration_factor,
    /**
     * Temperature-related irradiance (sensitivity) calibration parameter A; A, B
     * and C are considered temperature-dependant parameters (float)
     */
    irradiance_temperature_compensation_a,
    /**
     * @see #irradiance_temperature_compensation_a
     */
    irradiance_temperature_compensation_b,
    /**
     * @see #irradiance_temperature_compensation_a
     */
    irradiance_temperature_compensation_c,
    /**
     * Store the currently set calibration data in the calibration history at a
     * given index (0-31).
     */
    store_irradiance_calibration,
    /**
     * Writing any value to this register will erase the calibration history in
     * the firmware, allowing for new calibration data to be stored
     */
    clear_calibration_history,
    /**
     * Sensitivity history: array of 32 positive floats - contains sensitivity
     * values
     */
    calibration_sensitivity_history,
    /**
     * Calibration history: an array of 32 positive shorts containing the dates of
     * calibration
     */
    calibration_date_history,
    /**
     * Calibration history read: an array of 448 bytes: date of calibration (2
     * bytes), irradiance sensitivity (4 bytes), calibration traceability (10
     * bytes)
     */
    calibration_history,

    /**
     * The calibration history is exposed as 32 numbered triplets, one date, sensitivity and
     * traceability per slot, numbered 1 to 32. Constants keep declaration order, so inserting one
     * anywhere shifts ordinal() for every constant after it.
     */
    irradiance_calibration_date_history_1,

    irradiance_sensitivity_history_1,

    irradiance_calibration_traceability_history_1,

    irradiance_calibration_date_history_2,

    irradiance_sensitivity_history_2,

    irradiance_calibration_traceability_history_2,

    irradiance_calibration_date_history_3,

    irradiance_sensitivity_history_3,

    irradiance_calibration_traceability_history_3,

    irradiance_calibration_date_history_4,

    irradiance_sensitivity_history_4,

    irradiance_calibration_traceability_history_4,

    irradiance_calibration_date_history_5,

    irradiance_sensitivity_history_5,

    irradiance_calibration_traceability_history_5,

    irradiance_calibration_date_history_6,

    irradiance_sensitivity_history_6,

    irradiance_calibration_traceability_history_6,

    irradiance_calibration_date_history_7,

    irradiance_sensitivity_history_7,

    irradiance_calibration_traceability_history_7,

    irradiance_calibration_date_history_8,

    irradiance_sensitivity_history_8,

    irradiance_calibration_traceability_history_8,

    irradiance_calibration_date_history_9,

    irradiance_sensitivity_history_9,

    irradiance_calibration_traceability_history_9,

    irradiance_calibration_date_history_10,

    irradiance_sensitivity_history_10,

    irradiance_calibration_traceability_history_10,

    irradiance_calibration_date_history_11,

    irradiance_sensitivity_history_11,

    irradiance_calibration_traceability_history_11,

    irradiance_calibration_date_history_12,

    irradiance_sensitivity_history_12,

    irradiance_calibration_traceability_history_12,

    irradiance_calibration_date_history_13,

    irradiance_sensitivity_history_13,

    irradiance_calibration_traceability_history_13,

    irradiance_calibration_date_history_14,

    irradiance_sensitivity_history_14,

    irradiance_calibration_traceability_history_14,

    irradiance_calibration_date_history_15,

    irradiance_sensitivity_history_15,

    irradiance_calibration_traceability_history_15,

    irradiance_calibration_date_history_16,

    irradiance_sensitivity_history_16,

    irradiance_calibration_traceability_history_16,

    irradiance_calibration_date_history_17,

    irradiance_sensitivity_history_17,

    irradiance_calibration_traceability_history_17,

    irradiance_calibration_date_history_18,

    irradiance_sensitivity_history_18,

    irradiance_calibration_traceability_history_18,

    irradiance_calibration_date_history_19,

    irradiance_sensitivity_history_19,

    irradiance_calibration_traceability_history_19,

    irradiance_calibration_date_history_20,

    irradiance_sensitivity_history_20,

    irradiance_calibration_traceability_history_20,

    irradiance_calibration_date_history_21,

    irradiance_sensitivity_history_21,

    irradiance_calibration_traceability_history_21,

    irradiance_calibration_date_history_22,

    irradiance_sensitivity_history_22,

    irradiance_calibration_traceability_history_22,

    irradiance_calibration_date_history_23,

    irradiance_sensitivity_history_23,

    irradiance_calibration_traceability_history_23,

    irradiance_calibration_date_history_24,

    irradiance_sensitivity_history_24,

    irradiance_calibration_traceability_history_24,

    irradiance_calibration_date_history_25,

    irradiance_sensitivity_history_25,

    irradiance_calibration_traceability_history_25,

    irradiance_calibration_date_history_26,

    irradiance_sensitivity_history_26,

    irradiance_calibration_traceability_history_26,

    irradiance_calibration_date_history_27,

    irradiance_sensitivity_history_27,

    irradiance_calibration_traceability_history_27,

    irradiance_calibration_date_history_28,

    irradiance_sensitivity_history_28,

    irradiance_calibration_traceability_history_28,

    irradiance_calibration_date_history_29,

    irradiance_sensitivity_history_29,

    irradiance_calibration_traceability_history_29,

    irradiance_calibration_date_history_30,

    irradiance_sensitivity_history_30,

    irradiance_calibration_traceability_history_30,

    irradiance_calibration_date_history_31,

    irradiance_sensitivity_history_31,

    irradiance_calibration_traceability_history_31,

    irradiance_calibration_date_history_32,

    irradiance_sensitivity_history_32,

    irradiance_calibration_traceability_history_32,
    /**
     * Measured thermopile resistance (float)
     */
    thermopile_resistance,
    /**
     * Thermopile resistance measurement: determine thermopile actual resistance
     * from shunt resistor nominal value and actual voltages (bool)
     */
    determine_thermopile_resistance,
    /**
     * Thermopile resistance measurement: resistance of shunt resistor (float)
     */
    thermopile_shunt_resistor_value,
    /**
     * Thermopile resistance measurement: current sensing resistor value (float)
     */
    thermopile_current_sensing_resistor_value,
    /**
     * Thermopile resistance measurement: perform measurement at startup (when it
     * is enabled) (bool)
     */
    determine_thermopile_resistance_at_startup,

    /**
     * state of fan relay (bool)
     */
    fan_status,
    /**
     * fan current (float)
     */
    fan_current,
    /**
     * Fan speed (RPM) (uint16) SF60X Xtra
     */
    fan_speed,
    /**
     * Fan current lower limit (float)
     */
    fan_current_lower_limit,
    /**
     * Fan current upper limit (float)
     */
    fan_current_upper_limit,
    /**
     * Fan speed lower limit (RPM) (uint16) SF60X Xtra
     */
    fan_speed_lower_limit,
    /**
     * fan under-current indicator (bool)
     */
    fan_under_current,
    /**
     * Fan overcurrent indicator (bool)
     */
    fan_over_current,
    /**
     * Set automatic fan control enable/disable status at power on (bool)
     */
    enable_fan_at_poweron,

    /**
     * state of heater relay (bool)
     */
    heater_status,
    /**
     * duty cycle of heater relay (float)
     */
    heater_duty_cycle,
    /**
     * Heater current (float)
     */
    heater_current,
    /**
     * The lower limit of heater current (float)
     */
    heater_current_lower_limit,
    /**
     * The upper limit of heater current (float)
     */
    heater_current_upper_limit,
    /**
     * Heater under-current indicator (valid values are 0 (not under), 1 (under))
     */
    heater_under_current,
    /**
     * Heater overcurrent indicator (valid values are 0 (not over), 1 (over))
     */
    heater_over_current,
    /**
     * Set automatic heater control enable/disable status at power on (bool)
     */
    enable_heater_at_poweron,

    /**
     * Tilt: angle with respect to the Z axis expressed in radians (float)
     */
    tilt_wrt_z_axis,
    /**
     * Rotation: angle around Z axis expressed in radians (float)
     */
    rotation,
    /**
     * Acceleration vector (array of 3 signed fixed point numbers representing m/s^2)
     */
    acceleration_vector,

    /**
     * Raw accelerometer data around X axis (signed long)
     */
    accelerometer_x_raw,
    /**
     * Raw accelerometer data around Y axis (signed long)
     */
    accelerometer_y_raw,
    /**
     * Raw accelerometer data around Z axis (signed long)
     */
    accelerometer_z_raw,
    /**
     * x'', y'', z'', Temperature-compensated first order filtered (acceleration
     * precursor) values in units of G ((u)float)
     */
    accelerometer_x_temperature_compensated,
    /**
     * @see #accelerometer_x_temperature_compensated
     */
    accelerometer_y_temperature_compensated,
    /**
     * @see #accelerometer_x_temperature_compensated
     */
    accelerometer_z_temperature_compensated,
    /**
     * x''', y''', z''', Temperature-Compensated filtered and offset-gain
     * calibrated values ((float) G)
     */
    accelerometer_x_gain_offset_temperature_compensated,
    /**
     * @see #accelerometer_x_gain_offset_temperature_compensated
     */
    accelerometer_y_gain_offset_temperature_compensated,
    /**
     * @see #accelerometer_x_gain_offset_temperature_compensated
     */
    accelerometer_z_gain_offset_temperature_compensated,
    /**
     * The acceleration vector x'''', y'''' and z'''' in units of G ((float) G)
     */
    accelerometer_x_compensated,
    /**
     * @see #accelerometer_x_compensated
     */
    accelerometer_y_compensated,
    /**
     * @see #accelerometer_x_compensated
     */
    accelerometer_z_compensated,
    /**
     * x1, y1 and z1 temperature balance factors in units of S(T)/S0 ((float)
     * 1/&deg;C)
     */
    accelerometer_temperature_coefficient_x,
    /**
     * @see #accelerometer_temperature_coefficient_x
     */
    accelerometer_temperature_coefficient_y,
    /**
     * @see #accelerometer_temperature_coefficient_x
     */
    accelerometer_temperature_coefficient_z,
    /**
     * Temperature reference for temperature-dependent accelerometer calibration
     * ((float) &deg;C)
     */
    accelerometer_reference_temperature,
    /**
     * Offset x, y and z defined in units of G ((float) G)
     */
    accelerometer_offset_x,
    /**
     * @see #accelerometer_offset_x
     */
    accelerometer_offset_y,
    /**
     * @see #accelerometer_offset_x
     */
    accelerometer_offset_z,
    /**
     * Gain x, y and z defined in units of 1/G ((float) 1/G)
     */
    accelerometer_gain_x,
    /**
     * @see #accelerometer_gain_x
     */
    accelerometer_gain_y,
    /**
     * @see #accelerometer_gain_x
     */
    accelerometer_gain_z,
    /**
     * XX, XY and XZ elements of the transformation matrix ((float))
     */
    accelerometer_matrix_xx,
    /**
     * @see #accelerometer_matrix_xx
     */
    accelerometer_matrix_xy,
    /**
     * @see #accelerometer_matrix_xx
     */
    accelerometer_matrix_xz,
    /**
     * YX, YY and YZ elements of the transformation matrix ((float))
     */
    accelerometer_matrix_yx,
    /**
     * @see #accelerometer_matrix_yx
     */
    accelerometer_matrix_yy,
    /**
     * @see #accelerometer_matrix_yx
     */
    accelerometer_matrix_yz,
    /**
     * ZX, ZY and ZZ elements of the transformation matrix ((float))
     */
    accelerometer_matrix_zx,
    /**
     * @see #accelerometer_matrix_zx
     */
    accelerometer_matrix_zy,
    /**
     * @see #accelerometer_matrix_zx
     */
    accelerometer_matrix_zz,
    /**
     * The accelerometer temperature ((float) &deg;C)
     */
    accelerometer_temperature,
    /**
     * Reference value for tilt indicator (float)
     */
    tilt_reference,
    /**
     * Reference value for rotation indicator (float)
     */
    rotation_reference,
    /**
     * Tilt range (in percents) for tolerated deviation from reference tilt
     * (float)
     */
    tilt_reference_range,
    /**
     * Rotation range (in percents) for tolerated deviation from reference
     * rotation (float)
     */
    rotation_reference_range,
    /**
     * Tilt indicator: the measured tilt value that is within the reference range
     * (float)
     */
    tilt_indicator,
    /**
     * Rotation indicator: the measured rotation value that is within the
     * reference range (float)
     */
    rotation_indicator,
    /**
     * Tilt: internal statistics (min, max, avg, std ) of tilt with respect to
     * the Z axis expressed in radians as an array of 4 floats
     */
    tilt_stats,
    /**
     * Rotation: internal statistics (min, max, avg, std) of rotation around Z
     * axis expressed in radians as an array of 4 floats
     */
    rotation_stats,

    /**
     * Internal humidity (float)
     */
    internal_humidity,
    /**
     * Internal relative humidity: internal statistics (min, max, avg, std ) as
     * an array of 4 signed integers
     */
    internal_relative_humidity_stats,
    /**
     * Internal humidity sensor temperature (float)
     */
    internal_humidity_temperature,
    /**
     * Internal relative humidity indicator: the indicator is set to 2 if
     * humidity is higher than this threshold (unsigned short)
     */
    internal_high_humidity_threshold,
    /**
     * Internal relative humidity indicator (unsigned short)
     */
    internal_high_humidity_indicator,

    /**
     * Internal pressure (float)
     */
    pressure,
    /**
     * Internal pressure: internal statistics (min, max, avg, std ) as an array
     * of 4 signed integers
     */
    internal_pressure_stats,
    /**
     * Internal pressure reported with the temperature (float)
     */
    internal_pressure_temperature,

    /**
     * Leak detection value (float)
     */
    leak_detection,
    /**
     * Leak detection reference value (float)
     */
    leak_detection_reference,
    /**
     * Leak detection sensor intensity drop tolerance range in percents (float)
     */
    leak_detection_reference_range,
    /**
     * Leak indication (int): 1 = drop in intensity beyond set range; 0 = OK (no
     * water detected)
     */
    leak_indication,

    /**
     * LED mode control for SF60X Xtra (unsigned short): 0 = LEDs off by
     * indicator and state 1 = use the indicator 2 = use the device state 3 = use
     * both the indicator and the state 4 = LEDs on
     */
    led_mode,

    rvh_mode,

    /**
     * maintenance mode: 1 = on; 0 = off
     */
    maintenance_mode,

    /**
     * Soft-reboot for ADC MCU
     */
    restart_sensor,

    /**
     * device status indicator 1 the value is a product of the following variables:
     * <ul>
     * <li>heater_itest_indicator</li>
     * <li>tilt_indicator</li>
     * <li>rotation_indicator</li>
     * <li>high_frequency_communication_indicator*</li>
     * <li>leak_indication*</li>
     * </ul>
     * The indicated values are multiplied by indicator-dependent factors:
     * <ul>
     * <li>heater_itest_indicator: 2</li>
     * <li>tilt_indicator: 4</li>
     * <li>rotation_indicator: 8</li>
     * <li>high_frequency_communication_indicator*: 16</li>
     * <li>leak_indication*: 32</li>
     * </ul>
     * For most instruments, the default value should be 0. Any other value would
     * warn about the indicated anomaly. For example, the red LED of SF10X Xtra
     * blinks 3 times if the returned value is 24
     *
     * * - reserved for future use, still 0 in the current firmware
     */
    device_status_1,
    /**
     * device status indicator 2 (low uint16 byte)
     * the value is a product of the following indicators:
     * <ul>
     * <li>working_over_temperature_mcu_adc</li>
     * <li>working_over_temperature_mcu_ns</li>
     * <li>noise_detected_on_modbus bit A</li>
     * <li>noise_detected_on_modbus bit B</li>
     * <li>noise_detected_on_modbus_start_stop</li>
     * <li>acceleration_indicator*</li>
     * <li>internal_humidity_indicator*</li>
     * <li>pressure_indicator*</li>
     * </ul>
     * Each of those indicators has its corresponding value which comprise this
     * integer:
     * <ul>
     * <li>adc OT: indicates device over-temperature: ~ 60 - 65 dC - 1</li>
     * <li>ns OT: indicates device over-temperature: ~ 60 - 65 dC - 2</li>
     * <li>noise bit a: in case of electromagnetic disturbations in vicinity of
     * the device - 4</li>
     * <li>noise bit b: in case of electromagnetic disturbations in vicinity of
     * the device - 8</li>
     * <li>noise start stop: in case of electromagnetic disturbations in vicinity
     * of the device - 16</li>
     * <li>acceleration*: indicates tilt higher than 20 degrees with respect to
     * the Z axis pointing upwards - 32</li>
     * <li>internal humidity*: when internal relative humidity >= 0.5 RH,
     * indicates that a chemical desiccant replacement is recommended - 64</li>
     * <li>pressure: indicates that the internal pressure is higher than 1/2 atm,
     * with respect to the pressure during assembly) - 128</li>
     * </ul>
     */
    device_status_2,

    /**
     * device uptime, read in seconds
     */
    uptime_counter,

    /**
     * various internal MCU assert counters
     */
    mcusns_assert_counter,
    /**
     * This shares the description above, which Javadoc attaches to mcusns_assert_counter only.
     */
    adcmcu_assert_counter,

    /**
     * execute: assign id_new (new address) to the device that currently has id g
     */
    alias_address,

    /**
     * reserved - it seems to return constant value.
     */
    original_address,

    /**
     * erase user device address
     */
    erase_aliases;

    /**
     * Parse string value to the matching `SensorValue`. Some legacy register
     * names are mapped to their current counterparts.
     *
     * @param registerName named value from the register
     * @return parsed `SensorValue`
     * @throws IllegalArgumentException if no matching value exists
     */
    public static SensorValue from(String registerName) {
        // Matching ignores case because the name is lowercased before both the alias switch and
        // valueOf, so "IRRADIANCE" and "Irradiance" both give irradiance. A null name fails here
        // with NullPointerException rather than the documented IllegalArgumentException.
        switch (registerName.toLowerCase()) {
            // Legacy names are checked before the constant names. None of these aliases is spelled
            // like a constant today, but a constant added with an alias's spelling would be
            // unreachable through from(), since the alias always wins.
            case "modbus_address":
                return SensorValue.device_address;
            case "soft_reboot":
                return SensorValue.restart_sensor;
            case "temperature_compensated_irradiance":
                return SensorValue.irradiance;
            case "instrument_temperature":
                return SensorValue.temperature;
            case "product_type":
                return SensorValue.type;
            case "irradiance_sensitivity":
                return SensorValue.sensitivity;
            case "irradiance_calibration_date":
                return SensorValue.calibration_date;
            case "fan_state":
                return SensorValue.fan_status;
            case "heater_state":
                return SensorValue.heater_status;
            case "tilt_Z":
                return SensorValue.tilt_wrt_z_axis;
            case "internal_relative_humidity":
                return SensorValue.internal_humidity;
            case "internal_pressure":
                return SensorValue.pressure;
            // Several legacy names lead to tilt_wrt_z_axis: both "tilt" and "tilt_z" map to it.
            case "tilt":
                return SensorValue.tilt_wrt_z_axis;
            case "tilt_z":
                return SensorValue.tilt_wrt_z_axis;
            default:
                try {
                    // valueOf needs the exact declared name, so this fallback relies on every
                    // constant being declared in lowercase. A constant containing an uppercase
                    // letter could never be found through from().
                    return SensorValue.valueOf(registerName.toLowerCase());
                } catch (IllegalArgumentException ex) {
                    // The message quotes the name exactly as the caller passed it, before
                    // lowercasing. The IllegalArgumentException from valueOf is replaced by this
                    // one and not attached as its cause.
                    throw new IllegalArgumentException("No value found for " + registerName);

                }
        }
    }

}
