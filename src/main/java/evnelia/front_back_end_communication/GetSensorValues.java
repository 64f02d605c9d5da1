/*
 * Static helpers that read values from a Sensor and turn them into what the front end shows: raw
 * Sensor.Value objects, strings, numbers, serial settings, calibration history tables and sets of
 * serial numbers. Most methods pass straight to Sensor.getValue or hasReadValue and let
 * CommunicationException reach the caller. A few catch it and return a fallback instead, such as
 * "ERR", false, the default working mode or null. The kind of sensor is found with instanceof
 * checks, so HuksSensor, ADCSensor, VirtualSensor and ModbusSensor each take their own reading
 * path. No state is kept between calls; getWorkingMode and isInMaintenanceMode share the class
 * lock.
 */
package evnelia.front_back_end_communication;

import evnelia.app.UserInterfaceManager;
import evnelia.commlib.ADCSensor;
import evnelia.commlib.HuksSensor;
import evnelia.commlib.ModbusHwInterface;
import evnelia.commlib.ModbusSensor;
import evnelia.commlib.PVSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.SerialSettings;
import evnelia.commlib.VirtualSensor;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.utils.Constants;
import evnelia.utils.DateAndTimeUtils;
import evnelia.utils.HelperMethods;

import java.util.Arrays;

public class GetSensorValues {

    public static Sensor.Value getValue(Sensor sensor, SensorValue valueId) throws CommunicationException {
        return sensor.getValue(valueId);
    }

    /**
     * forceRead is handed unchanged to Sensor.getValue; the two-argument overload above leaves
     * that choice to the sensor.
     */
    public static Sensor.Value getValue(Sensor sensor, SensorValue valueId, boolean forceRead) throws CommunicationException {
        return sensor.getValue(valueId, forceRead);
    }

    /**
     * The asType result comes back as a plain Object, so the caller must know which type the value
     * holds and cast it.
     */
    public static Object getValueAsType(Sensor sensor, SensorValue valueId) throws CommunicationException {
        return sensor.getValue(valueId).asType();
    }

    public static String getSerialNumber(Sensor sensor) {

        // Kept only when the read throws CommunicationException; a sensor with no readable
        // serial_number gets "Unknown" from getValueAsString instead.
        String serialNumber = "ERR";
        try {
            serialNumber = getValueAsString(sensor, SensorValue.serial_number);
        } catch (CommunicationException ex) {
            if (UserInterfaceManager.sensorOperationsVerbose) {
                System.out.println("Error reading from sensor: " + ex.getMessage());
            }
        }
        return serialNumber;
    }

    /**
     * A HuksSensor keeps baud rate, parity and stop bits in three separate values, each read as a
     * long and narrowed to int, with data bits fixed at 8. Other sensors hold a single
     * serial_settings value whose asType result is returned directly. Any failed read reaches the
     * caller.
     */
    public static SerialSettings getSerialSettings(Sensor sensor) throws CommunicationException {
        if (sensor instanceof HuksSensor) {
            int baudRate = (int) (getValue(sensor, SensorValue.serial_baud_rate)).asLong();
            int baudParity = (int) (getValue(sensor, SensorValue.serial_baud_parity)).asLong();
            int baudStopBits = (int) (getValue(sensor, SensorValue.serial_baud_stop_bits)).asLong();
            return new SerialSettings(baudRate, 8, baudParity, baudStopBits);
        }
        return sensor.getValue(SensorValue.serial_settings).asType();
    }

    public static String getValueAsString(Sensor sensor, SensorValue valueId, boolean forceRead) throws CommunicationException {
        // hasReadValue is checked first, so a sensor without this value gives "Unknown" and no
        // read is made; only a failing read of a value the sensor does have throws.
        if (sensor.hasReadValue(valueId)) {
            return sensor.getValue(valueId, forceRead).asString();
        } else {
            return "Unknown";
        }
    }

    public static String getValueAsString(Sensor sensor, SensorValue valueId) throws CommunicationException {
        return getValueAsString(sensor, valueId, false);
    }

    public static float getValueAsFloat(Sensor sensor, SensorValue valueId) throws CommunicationException {
        return sensor.getValue(valueId).asFloat();
    }

    public static long getValueAsLong(Sensor sensor, SensorValue valueId, boolean forceRead) throws CommunicationException {
        return sensor.getValue(valueId, forceRead).asLong();
    }

    public static long getValueAsLong(Sensor sensor, SensorValue valueId) throws CommunicationException {
        return sensor.getValue(valueId).asLong();
    }

    public static int getValueAsInt(Sensor sensor, SensorValue valueId, boolean forceRead) throws CommunicationException {
        return sensor.getValue(valueId, forceRead).asInt();
    }

    public static int getValueAsInt(Sensor sensor, SensorValue valueId) throws CommunicationException {
        return sensor.getValue(valueId).asInt();
    }

    /**
     * Static synchronized, so it shares the GetSensorValues class lock with isInMaintenanceMode. A
     * communication or argument error leaves Constants.DEFAULT_WORKING_MODE as the result, and the
     * error is printed only when sensorOperationsVerbose is set.
     */
    public static synchronized int getWorkingMode(ADCSensor sensor) {

        int workingMode = Constants.DEFAULT_WORKING_MODE;
        try {
            workingMode = sensor.getWorkingMode();
        } catch (CommunicationException | IllegalArgumentException e) {
            if (UserInterfaceManager.sensorOperationsVerbose) {
                System.out.println("Error while retrieving working mode: " + e.getLocalizedMessage());
            }
        }
        return workingMode;
    }

    public static synchronized boolean isInMaintenanceMode(HuksSensor sensor) {
        try {
            int maintenanceModeState = getValueAsInt(sensor, SensorValue.maintenance_mode);
            // Only the exact value 7261 counts as maintenance mode; any other value, or a failed
            // read, gives false.
            return (maintenanceModeState == 7261);

        } catch (CommunicationException ignore) {
            return false;
        }
    }

    /**
     * Both paths give rows of {date, sensitivity} strings. A HuksSensor is read entry by entry,
     * while any other sensor returns one calibration_history value.
     */
    public static String[][] getCalibrationHistory(Sensor sensor) throws CommunicationException {
        if (sensor instanceof HuksSensor) {
            return getCalibrationHistoryHuksSensor(sensor);
        } else {
            return getCalibrationHistoryOtherSensors(sensor);
        }
    }

    private static String[][] getCalibrationHistoryHuksSensor(Sensor sensor) {
        // Any row the loop below does not reach stays null.
        String[][] result = new String[HuksSensor.NUMBER_OF_HISTORY_REGISTERS][2];
        int i = 0;

        while (i < HuksSensor.NUMBER_OF_HISTORY_REGISTERS) {
            // Entry names count from 1, so row i reads the values with suffix i+1; row 0, for
            // example, reads irradiance_sensitivity_history_1 and
            // irradiance_calibration_date_history_1.
            int calibrationNumber = i + 1;

            String calibrationSensitivity = "irradiance_sensitivity_history_" + calibrationNumber;
            String calibrationDate = "irradiance_calibration_date_history_" + calibrationNumber;

            SensorValue sensitivityValueId = SensorValue.from(calibrationSensitivity);
            SensorValue dateValueId = SensorValue.from(calibrationDate);

            // The loop stops at the first entry whose sensitivity or date is not readable. If
            // entries 1 and 2 exist but entry 3 does not, rows 0 and 1 are filled and the rest
            // stay null.
            if (!sensor.hasReadValue(sensitivityValueId) || !sensor.hasReadValue(dateValueId)) {
                break;
            }

            try {
                float sensitivity = sensor.getValue(sensitivityValueId).asFloat();

                String date = sensor.getValue(dateValueId).asString();
                String prettyDate = DateAndTimeUtils.parseStringToReportString(date);

                // When the date formats to "---", the sensitivity column shows "---" as well;
                // otherwise the sensitivity is formatted with 3 as the digit argument.
                result[i][1] = prettyDate.equals("---") ? "---" : HelperMethods.decimalNotationFormatted(sensitivity, 3);
                result[i][0] = prettyDate;

                // i moves on only after a whole row is written, and a CommunicationException
                // breaks out of the loop, so the loop always ends.
                i++;
            } catch (CommunicationException ex) {
                break;
            }
        }

        return result;
    }

    private static String[][] getCalibrationHistoryOtherSensors(Sensor sensor) throws CommunicationException {
        // A failed read reaches the caller here; unlike the HuksSensor path, it is not caught.
        Sensor.CalibrationHistoryEntry[] history = sensor.getValue(SensorValue.calibration_history).asType();

        // The table is fixed at five rows, each prefilled with " ---" (note the leading space), so
        // unused rows show a placeholder rather than null.
        String[][] result = new String[5][2];

        for (Object[] row : result) {
            Arrays.fill(row, " ---");
        }

        // Entries fill the rows in order from row 0, with sensitivity formatted using 2 as the
        // digit argument.
        for (int i = 0; i < history.length; i++) {
            result[i][0] = DateAndTimeUtils.parseStringToReportString(history[i].date);
            result[i][1] = HelperMethods.decimalNotationFormatted(history[i].sensitivity, 2);
        }

        return result;
    }

    /**
     * Only an ADCSensor can give true. enable_fan_at_poweron selects the fan-default bit, and any
     * other SensorValue selects the heater-default bit.
     */
    public static boolean isHeaterFanDefaultOn(Sensor sensor, SensorValue value) {

        if (sensor instanceof ADCSensor) {
            int configFlag = (value.equals(SensorValue.enable_fan_at_poweron)) ? ModbusHwInterface.StatusRegisterBit.ADC_CFBIT_fan_default_on : ModbusHwInterface.StatusRegisterBit.ADC_CFBIT_heater_default_on;
            return isHeaterFanDefaultOnAdcSensor(sensor, configFlag);
        } else {
            return false;
        }
    }

    public static boolean isHeaterFanDefaultOnAdcSensor(Sensor sensor, int configFlag) {
        try {
            // configuration_flags is read as a StatusRegisterBit and the requested bit is
            // returned. A communication or argument error is printed when verbose and gives false.
            ModbusHwInterface.StatusRegisterBit configFlags = sensor.getValue(SensorValue.configuration_flags).asType();
            return configFlags.getBitValue(configFlag);
        } catch (CommunicationException | IllegalArgumentException e) {
            HelperMethods.print("Error occured while getting heater or fan default: " + e.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
            return false;
        }
    }

    public static boolean hasAnalogueOutputSettings(Sensor sensor) {

        return sensor.hasReadValue(SensorValue.analog_output_limits);
    }

    public static boolean hasReadValue(Sensor sensor, SensorValue valueId) {
        return sensor.hasReadValue(valueId);
    }

    public static boolean hasWriteValue(Sensor sensor, SensorValue valueId) {
        return sensor.hasWriteValue(valueId);
    }

    /**
     * True when the sensor can read either fan speed or heater current.
     */
    public static boolean hasHeaterOrFan(Sensor sensor) {
        return sensor.hasReadValue(SensorValue.fan_speed) || sensor.hasReadValue(SensorValue.heater_current);
    }

    public static boolean shouldDisplayLiveMeasurementsElaborate(Sensor sensor) {
        return sensor.hasReadValue(SensorValue.heater_current)
                || sensor.hasReadValue(SensorValue.fan_speed)
                || sensor.hasReadValue(SensorValue.pressure)
                || sensor.hasReadValue(SensorValue.tilt_wrt_z_axis);
    }

    public static boolean shouldDisplaySensorDetailsElaborate(Sensor sensor) {
        return sensor.hasReadValue(SensorValue.rvh_mode)
                || sensor.hasReadValue(SensorValue.fan_speed)
                || sensor.hasReadValue(SensorValue.heater_current);
    }

    /**
     * The four slots keep a fixed order. A VirtualSensor gets fixed strings, and a HuksSensor gets
     * Sensor.Value objects for its three PCB numbers and its customer number. Any other sensor is
     * cast to ModbusSensor and read by register name, so a sensor of another type throws
     * ClassCastException. A failed read leaves null in its slot.
     */
    public static Object[] getSerialNumbers(Sensor sensor) {
        Object[] result = new Object[4];

        if (sensor instanceof VirtualSensor) {
            result[0] = "7154";
            result[1] = "54156";
            result[2] = "103";
            result[3] = "214002";
        } else if (sensor instanceof HuksSensor) {
            result[0] = getValueForSerialNumber(sensor, SensorValue.adcmcu_pcb_serial_number);
            result[1] = getValueForSerialNumber(sensor, SensorValue.mcusns_pcb_serial_number);
            result[2] = getValueForSerialNumber(sensor, SensorValue.psucom_pcb_serial_number);
            result[3] = getValueForSerialNumber(sensor, SensorValue.customer_serial_number);
        } else {
            ModbusSensor modbusSensor = (ModbusSensor) sensor;
            result[0] = readSensorParameter(modbusSensor, "reg", "ADC_PCB_serial_number", 0);
            result[1] = readSensorParameter(modbusSensor, "reg", "core_serial_number", 0);
            result[2] = readSensorParameter(modbusSensor, "reg", "outer_dome_serial_number", 0);
            result[3] = readSensorParameter(modbusSensor, "reg", "inner_dome_serial_number", 0);
        }

        return result;
    }

    /**
     * Returns the Sensor.Value object itself rather than a string. A communication or argument
     * error gives null.
     */
    private static Object getValueForSerialNumber(Sensor sensor, SensorValue value) {
        try {
            return getValue(sensor, value);
        } catch (CommunicationException | IllegalArgumentException ex) {
            // value unavailable: report it as null
        }
        return null;
    }

    /**
     * Reads a "reg" parameter by name with the given cache level (0 at each call above) and gives
     * null if the read fails with CommunicationException.
     */
    private static Object readSensorParameter(ModbusSensor modbusSensor, String paramType, String paramId, int cacheLevel) {
        try {
            return modbusSensor.readParameter(paramType, paramId, cacheLevel);
        } catch (CommunicationException e) {
            return null;
        }
    }

    private static Object readSensorParameter(PVSensor pvSensor, String paramType, String paramId, int cacheLevel) {
        try {
            return pvSensor.readParameter(paramType, paramId, cacheLevel);
        } catch (CommunicationException e) {
            return null;
        }
    }

    /**
     * A HuksSensor gives tilt as a plain float, shown with 2 as the digit argument. Other sensors
     * give an angle, which is converted to degrees and shown with 1.
     */
    static String getTiltValue(Sensor sensor, SensorValue valueId) throws CommunicationException {
        if (sensor instanceof HuksSensor) {
            return HelperMethods.decimalNotationFormatted(sensor.getValue(valueId).asFloat(), 2);
        } else {
            return HelperMethods.decimalNotationFormatted(sensor.getValue(valueId).asAngle().toDegrees(), 1);
        }
    }
}
