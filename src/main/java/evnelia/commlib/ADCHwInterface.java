package evnelia.commlib;

import java.util.List;

import static evnelia.commlib.CacheLevel.FIXED;
import static evnelia.commlib.CacheLevel.LIVE;
import static evnelia.commlib.CacheLevel.SETTINGS;
import static evnelia.commlib.ModbusHwInterface.RegisterAccessLevel.PW_PROTECTED;
import static evnelia.commlib.ModbusHwInterface.RegisterAccessLevel.RWRW;
import static evnelia.commlib.ModbusHwInterface.RegisterAccessLevel.R_R_;

/**
 * Register map of the ADC sensors. The common registers are defined on construction; the
 * registers of optional parts (heater, fan, tilt, pressure, humidity, analog output) are added by
 * the sensor that has them. PV-reference sensors keep the same map except for the first
 * registers: their serial settings id is at 4097 and their sensor type at
 * {@link PVHwInterface#SENSOR_TYPE_ADDRESS}.
 */
public class ADCHwInterface extends ModbusHwInterface {

    /** Address of the sensor type (STRING_ADC) of standard ADC sensors. */
    public static final int SENSOR_TYPE_ADDRESS = 8;

    /** Address of the serial settings id of PV-reference sensors. */
    public static final int PV_SERIAL_SETTINGS_ADDRESS = 4097;

    /** Number of calibration history entries kept by the sensor. */
    public static final int CALIBRATION_HISTORY_LENGTH = 5;

    public static enum Type {
        STANDARD,
        PV_REFERENCE
    }

    private final Type type;

    public ADCHwInterface(Type type) {
        this.type = type;
        boolean pv = type == Type.PV_REFERENCE;
        addRegisterDef("modbus_address", 0, Data.Type.UINT16, SETTINGS, RWRW);
        addRegisterDef("serial_settings", pv ? PV_SERIAL_SETTINGS_ADDRESS : 1, Data.Type.UINT16, SETTINGS, RWRW);
        addRegisterDef("working_mode", pv ? 1 : 2, Data.Type.UINT16, LIVE, RWRW);
        addRegisterDef("restart_sensor", pv ? 2 : 3, Data.Type.UINT16, LIVE, RWRW);
        addRegisterDef("config_supports_flags", pv ? 3 : 4, Data.Type.UINT16, SETTINGS, PW_PROTECTED);
        addRegisterDef("sensor_type", pv ? PVHwInterface.SENSOR_TYPE_ADDRESS : SENSOR_TYPE_ADDRESS, Data.Type.STRING8_ADC, FIXED, PW_PROTECTED);
        addRegisterDef("serial_number", 16, Data.Type.STRING8_ADC, FIXED, R_R_);
        addRegisterDef("firmware_version", 24, Data.Type.STRING8_ADC, FIXED, R_R_);
        addRegisterDef("product_version", 32, Data.Type.STRING8_ADC, FIXED, R_R_);
        addRegisterDef("irradiance", 40, Data.Type.FLOAT32, LIVE, R_R_);
        addRegisterDef("temperature", 42, Data.Type.FLOAT32, LIVE, R_R_);
        addRegisterDef("sensitivity", 44, Data.Type.FLOAT32, FIXED, PW_PROTECTED);
        addRegisterDef("sensor_calibration_date", 46, Data.Type.STRING8_ADC, FIXED, PW_PROTECTED);
        addRegisterDef("resistor_value", 54, Data.Type.FLOAT32, LIVE, R_R_);
        addRegisterDef("polynome_coefficient_A", 56, Data.Type.FLOAT32, FIXED, PW_PROTECTED);
        addRegisterDef("polynome_coefficient_B", 58, Data.Type.FLOAT32, FIXED, PW_PROTECTED);
        addRegisterDef("polynome_coefficient_C", 60, Data.Type.FLOAT32, FIXED, PW_PROTECTED);
        addRegisterDef("ADC_PCB_serial_number", 64, Data.Type.STRING8_ADC, FIXED, R_R_);
        addRegisterDef("core_serial_number", 72, Data.Type.STRING8_ADC, FIXED, R_R_);
        addRegisterDef("outer_dome_serial_number", 80, Data.Type.STRING8_ADC, FIXED, R_R_);
        addRegisterDef("inner_dome_serial_number", 88, Data.Type.STRING8_ADC, FIXED, R_R_);
        addRegisterDef("access_password", 96, Data.Type.STRING32, LIVE, PW_PROTECTED);
        // Entry n (1-based): date at 200 + 10 (n - 1), sensitivity 8 registers further
        for (int n = 1; n <= CALIBRATION_HISTORY_LENGTH; n++) {
            addRegisterDef("sensor_calibration_history_" + n, 190 + 10 * n, Data.Type.STRING8_ADC, FIXED, PW_PROTECTED);
            addRegisterDef("sensitivity_history_" + n, 198 + 10 * n, Data.Type.FLOAT32, FIXED, PW_PROTECTED);
        }
        addCoilDef("self_check_thermopile", 0, LIVE);
    }

    void addHeaterRegisters() {
        addRegisterDef("heater_status", 112, Data.Type.BOOL, LIVE, RWRW);
        addRegisterDef("heater_current_in_mA", 113, Data.Type.UINT16, LIVE, R_R_);
    }

    void addFanRegisters() {
        addRegisterDef("fan_status", 114, Data.Type.BOOL, LIVE, RWRW);
        addRegisterDef("fan_speed_RPM", 115, Data.Type.UINT16, LIVE, R_R_);
        addRegisterDef("fan_current_in_mA", 116, Data.Type.UINT16, LIVE, R_R_);
    }

    /** The compensated accelerometer values, in units of g. */
    void addTiltRegisters() {
        addRegisterDef("accelerometer_x_compensated", 118, Data.Type.FLOAT32, LIVE, R_R_);
        addRegisterDef("accelerometer_y_compensated", 120, Data.Type.FLOAT32, LIVE, R_R_);
        addRegisterDef("accelerometer_z_compensated", 122, Data.Type.FLOAT32, LIVE, R_R_);
    }

    void addPressureRegisters() {
        addRegisterDef("pressure", 124, Data.Type.FLOAT32, LIVE, R_R_);
    }

    void addHumidityRegisters() {
        addRegisterDef("humidity", 126, Data.Type.FLOAT32, LIVE, R_R_);
        addRegisterDef("humidity_temperature", 128, Data.Type.FLOAT32, LIVE, R_R_);
    }

    /** Irradiance (W/m²) at the low and the high end of the analog output. */
    void addAnalogOutputRegisters() {
        addRegisterDef("analog_output_limit_low", 62, Data.Type.UINT16, SETTINGS, PW_PROTECTED);
        addRegisterDef("analog_output_limit_high", 63, Data.Type.UINT16, SETTINGS, PW_PROTECTED);
    }

    /** @return The serial settings that sensors on this interface support. */
    public List<SerialSettings> getSupportedSerialSettings() {
        if (type == Type.PV_REFERENCE) {
            return SerialSettingsConverter.getADCPVSupportedSerialSettings();
        }
        return SerialSettingsConverter.getADCSupportedSerialSettings();
    }
}
