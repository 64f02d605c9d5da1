/*
 * Simulates a sensor with no hardware behind it. Every reading comes from an in-memory
 * offlineValueMap that is filled with fixed sample data. The constructor first registers the value
 * definitions, then writes the sample values through writevirtualValue, which calls the overridden
 * setValue. Both getValue and setValue touch only that map, so reads return whatever was last
 * stored there and writes to ids without a definition are dropped. The overridden value operations
 * are synchronized on the instance, so access to the map through them is serialised.
 */
package evnelia.commlib;

import evnelia.app.UserInterfaceManager;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.utils.HelperMethods;
import evnelia.utils.Vector3;

import java.util.List;

/**
 * Reuses the HuksSRSensor base with the VIRTUAL_SR300_D1 type. The private fields hold the sample
 * readings, and within this class the hardware interface is used only by
 * getSupportedSerialSettings.
 */
public class VirtualSensor extends HuksSRSensor {

	/** Sensor software version. */
	public static String FIRMWARE_VERSION = "0.4.0";

	/** Default serial settings of the virtual sensor. */
	private final SerialSettings virtualSs = ModbusHwInterface.SerialSettingsConverter.getDefaultSettings();

	/** Virtual sensor irradiance in W/m2 */
	private final float virtualIrradiance = 0.89f;

	/** Virtual sensor sensitivity in µV/(W/m2) */
	private final float virtualSensitivity = 11.2f;

	/** Virtual sensor calibration date */
	private final String virtualCalibrationDate = "2023-07-23";
	
	/** Virtual sensor pressure in mbar */
	private final float virtualPressure = 1003;

	/** Virtual sensor fan speed in RPM */
	private final long virtualFanSpeedRPM = 7_900;

	/** Virtual sensor heater current in mA */
	private final long virtualHeaterCurrent = 0;

	/** Virtual sensor fan current in mA */
	private final long virtualFanCurrent = 1_000;

	/** Virtual sensor firmware version */
	private final String virtualFirmwareVersion = "1.3.0";

	/** Virtual sensor product version */
	private final String virtualProductVersion = "2.0.0";
	
	/** Virtual sensor product model */
	private final String virtualProductModel = Type.VIRTUAL_SR300_D1.getName();

	/** Virtual sensor pruduct type */
	private final String virtualProducType = "pyranometer";
	
	/** Virtual sensor resistance in Ohm */
	private final float virtualSensorResistance = 12;

	/** Virtual sensor serial number */
	private final String virtualSerialNumber = Integer.toString(HelperMethods.getRandomSerialNumber());

	/** Virtual sensor temperature in °C*/
	private final float virtualTemperature = 24.75f;

	/** Virtual sensor heater state */
	private final int virtualHeaterState = 1;

	/** Virtual sensor heater duty cycle in % */
	private final long virtualHeaterDutyCycle = 100;

	/** Virtual sensor fan state */
	private final int virtualFanState = 1;

	/** Virtual sensor RVH mode */
	private final long virtualRVHMode = 1;

	/** Virtual sensor internal humidity in % */
	private final float virtualInternalHumidity = 5.6f;

	/** Virtual sensor internal humidity temperature in °C */
	private final float virtualInternalHumidityTemp = 22.3f;

	/** Virtual sensor type */
	private final String virtualType = Type.VIRTUAL_SR300_D1.getName();

	/** Virtual sensor acceleration vector */
	private final Vector3 virtualAccelerationVector = new Vector3(0.05, 0.1, 2.0);

	/** Virtual sensor temperature polynome coefficients */
	private final float[] virtualTemperaturePolynomeCoefficients = new float[] { 2.134f, 1.744f, 0.5489f };

	/**
	 * The instance field initializers, including the random serial number, run after the super
	 * call returns and before the two setup calls below, so every sample field is already set when
	 * it is written.
	 */
	public VirtualSensor(HwInterface hwi) {
		super(Type.VIRTUAL_SR300_D1, hwi, FIRMWARE_VERSION);

		// Runs before writevirtualValues because setValue stores a value only for an id already
		// present in offlineValueMap; any id without a definition at that point would be skipped
		// without notice.
		addOfflineValueDefs();
		writevirtualValues();
	}

	/**
	 * Returns the shared SerialSettings.DEFAULT_SS constant. This is a separate source from
	 * virtualSs, which comes from the Modbus converter's defaults and is only stored as the
	 * serial_settings value.
	 */
	@Override
	public SerialSettings getDefaultSerialSettings() {
		return SerialSettings.DEFAULT_SS;
	}

	/**
	 * Add Valuedefs for virtual sensor.
	 */
	private void addOfflineValueDefs() {
		// Each call pairs a SensorValue id with a label, a unit string and either one register
		// path or an array of paths, as with the five calibration history slots. Seven ids defined
		// here get no value from writevirtualValues: device address, both calibration histories,
		// sensor resistance, restart, configuration flags and the thermopile self check. They keep
		// whatever their definition starts with.
		addOfflineValueDef(SensorValue.device_address, "device address", "", "reg/modbus_address");
		addOfflineValueDef(SensorValue.calibration_date, "calibration date", "yyyy-mm-dd", "reg/sensor_calibration_date");
		addOfflineValueDef(SensorValue.calibration_history, "calibration history", "[yyyy-mm-dd]",
				new String[] { "reg/sensor_calibration_history_1", "reg/sensor_calibration_history_2",
						"reg/sensor_calibration_history_3", "reg/sensor_calibration_history_4",
						"reg/sensor_calibration_history_5" });
		addOfflineValueDef(SensorValue.sensitivity, "sensititivy", "µV/(W/m²)", "reg/sensitivity");
		addOfflineValueDef(SensorValue.calibration_sensitivity_history, "sensitivity history", "[µV/(W/m²)]",
				new String[] { "reg/sensitivity_history_1", "reg/sensitivity_history_2", "reg/sensitivity_history_3",
						"reg/sensitivity_history_4", "reg/sensitivity_history_5" });
		addOfflineValueDef(SensorValue.fan_speed, "fan speed", "rpm", "reg/fan_speed_RPM");
		addOfflineValueDef(SensorValue.fan_status, "fan status", "on/off", "reg/fan_status");
		addOfflineValueDef(SensorValue.fan_current, "fan current", "mA", "reg/fan_current_in_mA");
		addOfflineValueDef(SensorValue.firmware_version, "firmware version", "", "reg/firmware_version");
		addOfflineValueDef(SensorValue.product_version, "hardware version", "", "reg/product_version");
		addOfflineValueDef(SensorValue.product_model, "product model", "", "reg/product_model");
		addOfflineValueDef(SensorValue.heater_current, "heater current", "mA", "reg/heater_current_in_mA");
		addOfflineValueDef(SensorValue.heater_status, "heater status", "on/off", "reg/heater_status");
		addOfflineValueDef(SensorValue.internal_humidity, "internal humidity", "%", "reg/humidity");
		addOfflineValueDef(SensorValue.internal_humidity_temperature, "internal humidity temperature", "°C",
				"reg/humidity_temperature");

		addOfflineValueDef(SensorValue.irradiance, "irradiance", "W/m²", "reg/irradiance");

		addOfflineValueDef(SensorValue.pressure, "pressure", "mbar", "reg/pressure");

		addOfflineValueDef(SensorValue.sensor_resistance, "sensor resistance", "Ω", "reg/resistor_value");

		addOfflineValueDef(SensorValue.serial_number, "serial number", "", "reg/serial_number");
		addOfflineValueDef(SensorValue.serial_settings, "sensor settings", "<baud rate, data bits, parity, stop bits>",
				"reg/serial_settings");
		addOfflineValueDef(SensorValue.temperature, "temperature", "°C", "reg/temperature");
		addOfflineValueDef(SensorValue.tilt_wrt_z_axis, "tilt angle w.r.t. z-axis", "°", "reg/tilt_Z");
		addOfflineValueDef(SensorValue.type, "type", "", "reg/product_type");

		addOfflineValueDef(SensorValue.acceleration_vector, "acceleration vector", "", "reg/acceleration_vector");
		addOfflineValueDef(SensorValue.temperature_polynome_coefficients, "temperature polynome coefficients", "",
				new String[] { "reg/polynome_coefficient_A", "reg/polynome_coefficient_B",
						"reg/polynome_coefficient_C" });
		// Gets no initial value; restart() later stores true into this entry, and the definition
		// is what lets that write land.
		addOfflineValueDef(SensorValue.restart_sensor, "restart sensor", "", "reg/restart_sensor");

		addOfflineValueDef(SensorValue.configuration_flags, "configuration flags", "", "reg/config_supports_flags");

		// The only definition that uses a coil/ path instead of a reg/ path.
		addOfflineValueDef(SensorValue.determine_thermopile_resistance, "self check thermopile", "activate",
				"coil/self_check_thermopile");

		addOfflineValueDef(SensorValue.rvh_mode, "rvh mode", "", "reg/rvh_mode");
		addOfflineValueDef(SensorValue.rotation, "rotation", "", "reg/rotation");
		addOfflineValueDef(SensorValue.clear_calibration_history, "clear calibration history", "",
				"reg/clear_calibration_history");

		addOfflineValueDef(SensorValue.adcmcu_pcb_serial_number, "", "", "reg/adcmcu_pcb_serial_number");
		addOfflineValueDef(SensorValue.mcusns_pcb_serial_number, "", "", "reg/mcusns_pcb_serial_number");
		addOfflineValueDef(SensorValue.leak_indication, "leak indication", "", "reg/leak_indication");
		addOfflineValueDef(SensorValue.leak_detection_reference, "internal leak detection ratio reference", "",
				"reg/internal_pressure_temperature_ratio_reference");
		addOfflineValueDef(SensorValue.leak_detection, "internal leak detection ratio", "",
				"reg/internal_pressure_temperature_ratio");

		addOfflineValueDef(SensorValue.device_status_1, "device status 1", "", "reg/device_status_1");
		addOfflineValueDef(SensorValue.device_status_2, "device status 2", "", "reg/device_status_2");
		addOfflineValueDef(SensorValue.led_mode, "led mode", "", "reg/led_mode");
		addOfflineValueDef(SensorValue.uptime_counter, "sensor uptime counter", "", "reg/uptime_counter");
		addOfflineValueDef(SensorValue.heater_duty_cycle, "heater duty cycle", "", "reg/heater_duty_cycle");

		addOfflineValueDef(SensorValue.serial_baud_rate, "baud rate", "", "reg/serial_baud_rate");
		addOfflineValueDef(SensorValue.serial_baud_stop_bits, "stop bits", "", "reg/serial_baud_stop_bits");
		addOfflineValueDef(SensorValue.serial_baud_parity, "parity", "", "reg/serial_baud_parity");
		
		// These history, compensation and resistance ids carry empty labels and units. Their
		// sample values are written at the end of writevirtualValues.
		addOfflineValueDef(SensorValue.irradiance_calibration_date_history_1, "", "", "reg/irradiance_calibration_date_history_1");
		addOfflineValueDef(SensorValue.irradiance_sensitivity_history_1, "", "", "reg/irradiance_sensitivity_history_1");
		addOfflineValueDef(SensorValue.irradiance_calibration_date_history_2, "", "", "reg/irradiance_calibration_date_history_2");
		addOfflineValueDef(SensorValue.irradiance_sensitivity_history_2, "", "", "reg/irradiance_sensitivity_history_2");
		addOfflineValueDef(SensorValue.irradiance_temperature_compensation_a, "", "", "reg/irradiance_temperature_compensation_a");
		addOfflineValueDef(SensorValue.irradiance_temperature_compensation_b, "", "", "reg/irradiance_temperature_compensation_b");
		addOfflineValueDef(SensorValue.irradiance_temperature_compensation_c, "", "", "reg/irradiance_temperature_compensation_c");
		addOfflineValueDef(SensorValue.thermopile_resistance, "", "", "reg/thermopile_resistance");
		addOfflineValueDef(SensorValue.uptime_counter, "", "", "reg/uptime_counter");
		addOfflineValueDef(SensorValue.maintenance_mode, "", "", "reg/maintenance_mode");
}

	/**
	 * Write virtual value to "current value cache" of sensor object.
	 * 
	 * @param sensorValue Sensor value register for virtual value.
	 * @param value       Virtual sensor value.
	 */
	public void writevirtualValue(SensorValue sensorValue, Object value) {
		// A CommunicationException from setValue is swallowed here, so seeding one value never
		// stops the remaining writes. The value and id name are printed only when
		// UserInterfaceManager.sensorOperationsVerbose is set.
		try {
			this.setValue(sensorValue, value);
		} catch (CommunicationException e) {
			if (UserInterfaceManager.sensorOperationsVerbose) {
				System.out.println("Could not write value " + value.toString() + " to valueID " + sensorValue.name());
			}
		}
	}

	/**
	 * Write all virtual values to "current value cache" of sensor object by
	 * calling writevirtualValue for all Sensorvalues.
	 */
	private void writevirtualValues() {
		// setValue stores the object exactly as passed, so the boxed type chosen here is what each
		// entry holds. For example, fan_speed gets a Long from virtualFanSpeedRPM, fan_status an
		// Integer from virtualFanState, and irradiance a Float from virtualIrradiance. Code
		// reading an entry must expect that type.
		this.writevirtualValue(SensorValue.calibration_date, virtualCalibrationDate);
		this.writevirtualValue(SensorValue.sensitivity, virtualSensitivity);
		this.writevirtualValue(SensorValue.fan_speed, virtualFanSpeedRPM);
		this.writevirtualValue(SensorValue.fan_status, virtualFanState);
		this.writevirtualValue(SensorValue.fan_current, virtualFanCurrent);
		this.writevirtualValue(SensorValue.firmware_version, virtualFirmwareVersion);
		this.writevirtualValue(SensorValue.product_model, virtualProductModel);
		this.writevirtualValue(SensorValue.product_version, virtualProductVersion);
		this.writevirtualValue(SensorValue.heater_current, virtualHeaterCurrent);
		this.writevirtualValue(SensorValue.heater_status, virtualHeaterState);
		this.writevirtualValue(SensorValue.internal_humidity, virtualInternalHumidity);
		this.writevirtualValue(SensorValue.internal_humidity_temperature, virtualInternalHumidityTemp);
		this.writevirtualValue(SensorValue.irradiance, virtualIrradiance);
		this.writevirtualValue(SensorValue.pressure, virtualPressure);
		// Each instance gets its own serial number. It is drawn once at construction by
		// HelperMethods.getRandomSerialNumber and stored as a decimal string.
		this.writevirtualValue(SensorValue.serial_number, virtualSerialNumber);
		// Stores the SerialSettings object itself. The separate baud rate, parity and stop bit ids
		// further down are written as independent Long literals and are not derived from this
		// object.
		this.writevirtualValue(SensorValue.serial_settings, virtualSs);
		this.writevirtualValue(SensorValue.temperature, virtualTemperature);
		// Tilt here and rotation further down are Float literals written directly rather than kept
		// in fields.
		this.writevirtualValue(SensorValue.tilt_wrt_z_axis, 0.36f);
		this.writevirtualValue(SensorValue.type, virtualType);
		this.writevirtualValue(SensorValue.acceleration_vector, virtualAccelerationVector);
		this.writevirtualValue(SensorValue.temperature_polynome_coefficients, virtualTemperaturePolynomeCoefficients);
		this.writevirtualValue(SensorValue.rvh_mode, virtualRVHMode);
		this.writevirtualValue(SensorValue.rotation, 5.4f);
		// Stored as an Integer, unlike the Long literals used for the baud settings.
		this.writevirtualValue(SensorValue.clear_calibration_history, 0);
		this.writevirtualValue(SensorValue.adcmcu_pcb_serial_number, "43420");
		this.writevirtualValue(SensorValue.mcusns_pcb_serial_number, "90915");
		this.writevirtualValue(SensorValue.leak_indication, 2);
		this.writevirtualValue(SensorValue.leak_detection_reference, 3.52f);
		this.writevirtualValue(SensorValue.leak_detection, 3.45f);
		// Both device status ids hold StatusRegisterBit wrappers built from fixed long values, so
		// readers get the wrapper object rather than a bare number.
		this.writevirtualValue(SensorValue.device_status_1, new ModbusHwInterface.StatusRegisterBit(31L));
		this.writevirtualValue(SensorValue.device_status_2, new ModbusHwInterface.StatusRegisterBit(299L));
		this.writevirtualValue(SensorValue.led_mode, 4);
		this.writevirtualValue(SensorValue.uptime_counter, 123L);
		this.writevirtualValue(SensorValue.heater_duty_cycle, virtualHeaterDutyCycle);
		this.writevirtualValue(SensorValue.serial_baud_rate, 19200L);
		this.writevirtualValue(SensorValue.serial_baud_parity, 2L);
		this.writevirtualValue(SensorValue.serial_baud_stop_bits, 1L);
		
		// Sample dates and sensitivities for the two irradiance history slots. They are kept
		// exactly as these String and Float literals, with no conversion from the sensitivity
		// field above.
		this.writevirtualValue(SensorValue.irradiance_calibration_date_history_1, "2023-04-18");
		this.writevirtualValue(SensorValue.irradiance_sensitivity_history_1, 0.00001134f);
		this.writevirtualValue(SensorValue.irradiance_calibration_date_history_2, "2024-05-05");
		this.writevirtualValue(SensorValue.irradiance_sensitivity_history_2, 0.000010979999f);
		this.writevirtualValue(SensorValue.irradiance_temperature_compensation_a, 0.1f);
		this.writevirtualValue(SensorValue.irradiance_temperature_compensation_b, 3.2f);
		this.writevirtualValue(SensorValue.irradiance_temperature_compensation_c, 0f);
		this.writevirtualValue(SensorValue.thermopile_resistance, 12f);
		this.writevirtualValue(SensorValue.maintenance_mode, 0);
	}

	/**
	 * Printable bus name.
	 * 
	 * @return "---".
	 */
	@Override
	public String getBusName() {
		return "---";
	}

	/**
	 * Casts hwInterface to ADCHwInterface, so a VirtualSensor built with any other HwInterface
	 * throws ClassCastException when this is called. The returned list comes entirely from that
	 * interface.
	 */
	@Override
	public List<SerialSettings> getSupportedSerialSettings() {
		return ((ADCHwInterface) hwInterface).getSupportedSerialSettings();
	}

	/* Virtual Sensor Value Operations */

	@Override
	public synchronized void restart() throws CommunicationException {
		// There is no device to restart: storing true into the restart_sensor entry is the whole
		// effect. The entry then reads back as true until something writes it again.
		this.setValue(SensorValue.restart_sensor, true);
	}

	@Override
	public synchronized Value getValue(SensorValue sensorValue, int cacheLevel) throws CommunicationException {
		// cacheLevel is ignored because every value lives in offlineValueMap. A defined id is
		// returned through its definition's toValue conversion.
		if (offlineValueMap.containsKey(sensorValue)) {
			return offlineValueMap.get(sensorValue).toValue();
		}
		// An id that was never passed to addOfflineValueDef yields a placeholder Value carrying
		// the enum name and "---" instead of an exception.
		return new Value(sensorValue, sensorValue.name(), "---", "");
	}

	@Override
	public synchronized void setValue(SensorValue id, Object value) throws CommunicationException {
		// A write to an id without a definition is dropped and nothing is thrown, so a caller
		// cannot tell a stored value from an ignored one.
		if (offlineValueMap.containsKey(id)) {
			offlineValueMap.get(id).value = value;
		}
	}

	/**
	 * Working mode of the virtual sensor.
	 * 
	 * @return always 1.
	 */
	public int getWorkingMode() {
		// Constant result; no sensor state is read.
		return 1;
	}

}
