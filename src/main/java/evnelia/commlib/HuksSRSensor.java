package evnelia.commlib;

import java.util.List;

/**
 * HUKS pyranometer (SR300-D1, SR200-D1, SR100-D1, SRSING). On a {@link HuksHwInterface} it sets
 * up its register map in groups; on any other interface (the virtual sensor) it has none.
 */
public class HuksSRSensor extends HuksSensor {

    /**
     * @param huksFirmwareVersion Firmware version read from the device. The register map below is
     * the one of every firmware version that this program knows, so it is not consulted.
     */
    public HuksSRSensor(Sensor.Type type, HwInterface hwInterface, String huksFirmwareVersion) {
        super(type, hwInterface);
        if (hwInterface instanceof HuksHwInterface) {
            addRegisterGroups();
        }
    }

    private void addRegisterGroups() {
        // setup
        addGroup(new String[]{"device_address", "serial_baud_rate", "serial_baud_parity", "serial_baud_stop_bits",
                        "restart_sensor", "maintenance_mode", "led_mode", "rvh_mode"},
                new int[]{0, 1, 2, 3, 4, 5, 6, 7});
        // identity, STRING32 registers of 16 addresses each
        addGroup(new String[]{"serial_number", "product_version", "type", "adcmcu_pcb_serial_number",
                        "mcusns_pcb_serial_number", "psucom_pcb_serial_number", "customer_serial_number",
                        "product_model", "firmware_version"},
                new int[]{16, 32, 48, 64, 80, 96, 112, HuksHwInterface.PRODUCT_MODEL_ADDRESS,
                        HuksHwInterface.FIRMWARE_VERSION_ADDRESS});
        // measurements; the compensated accelerometer registers also add acceleration_vector
        addGroup(new String[]{"irradiance", "temperature", "tilt_wrt_z_axis", "rotation",
                        "accelerometer_x_compensated", "accelerometer_y_compensated", "accelerometer_z_compensated",
                        "internal_humidity", "internal_humidity_temperature", "pressure",
                        "internal_high_humidity_indicator", "device_status_1", "device_status_2", "uptime_counter"},
                new int[]{200, 202, 204, 206, 208, 210, 212, 214, 216, 218, 220, 221, 222, 224});
        // heater and fan
        addGroup(new String[]{"heater_status", "heater_current", "heater_duty_cycle", "enable_heater_at_poweron",
                        "fan_status", "fan_speed", "fan_current", "enable_fan_at_poweron"},
                new int[]{230, 231, 232, 233, 234, 235, 236, 237});
        // tilt and rotation indication, leak detection
        addGroup(new String[]{"tilt_reference", "tilt_reference_range", "tilt_indicator",
                        "rotation_reference", "rotation_reference_range", "rotation_indicator",
                        "leak_detection", "leak_detection_reference", "leak_indication"},
                new int[]{240, 242, 244, 246, 248, 250, 252, 254, 256});
        // calibration
        addGroup(new String[]{"sensitivity", "calibration_date", "irradiance_temperature_compensation_a",
                        "irradiance_temperature_compensation_b", "irradiance_temperature_compensation_c",
                        "thermopile_resistance", "determine_thermopile_resistance", "store_irradiance_calibration",
                        "clear_calibration_history"},
                new int[]{260, 262, 278, 280, 282, 284, 286, 287, 288});
        // calibration history: entry n has its date at 300 + 18 (n - 1) and its sensitivity 16 further
        String[] history = new String[2 * NUMBER_OF_HISTORY_REGISTERS];
        int[] historyAddresses = new int[history.length];
        for (int i = 0; i < NUMBER_OF_HISTORY_REGISTERS; i++) {
            history[2 * i] = "irradiance_calibration_date_history_" + (i + 1);
            history[2 * i + 1] = "irradiance_sensitivity_history_" + (i + 1);
            historyAddresses[2 * i] = 300 + 18 * i;
            historyAddresses[2 * i + 1] = 316 + 18 * i;
        }
        addGroup(history, historyAddresses);
    }

    @Override
    public List<SerialSettings> getSupportedSerialSettings() {
        return ModbusHwInterface.SerialSettingsConverter.getHuksSupportedSerialSettings();
    }
}
