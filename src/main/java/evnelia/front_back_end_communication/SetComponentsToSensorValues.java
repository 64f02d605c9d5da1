/*
 * Copies values already read from a Sensor into Swing widgets: labels, text fields, buttons, combo
 * boxes, a JTable and a LevelGraph. Most setters first ask hasReadValue, then fetch through
 * Sensor.getValue or GetSensorValues. They show "---" when the value was never read and "ERR" when
 * fetching it throws, and labels and fields are usually disabled in both cases. HuksSensor
 * instances take separate branches for heater and fan state, calibration history and temperature
 * coefficients. Combo box selections and the HUKS calibration table reach the widgets through
 * SwingUtilities.invokeLater, while the other setters change their widget in the calling thread.
 */
package evnelia.front_back_end_communication;

import evnelia.app.UserInterfaceManager;
import evnelia.app.models.LevelGraph;
import evnelia.commlib.HuksSensor;
import evnelia.commlib.HuksSensorStates.HeaterDutyCyclePercentage;
import evnelia.commlib.HuksSensorStates.RvhState;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.SerialSettings;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.utils.Constants;
import evnelia.utils.DateAndTimeUtils;
import evnelia.utils.HelperMethods;
import evnelia.utils.Vector3;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.tuple.Pair;

import static evnelia.app.UserInterfaceManager.sensorOperationsVerbose;
import static evnelia.commlib.SensorValue.heater_duty_cycle;
import static evnelia.commlib.SensorValue.leak_indication;
import static evnelia.commlib.SensorValue.rvh_mode;
import static evnelia.commlib.SensorValue.temperature_polynome_coefficients;
import static evnelia.utils.HelperMethods.decimalNotationFormatted;
import static evnelia.utils.HelperMethods.scientificNotationFormatted;

/**
 * Stateless collection of static setters; the only shared input is the static
 * sensorOperationsVerbose flag, which decides whether failures are printed through
 * HelperMethods.print or System.out.
 */
public class SetComponentsToSensorValues {

    /**
     * Three outcomes: an unread value gives a disabled "---", a failed fetch gives a disabled
     * "ERR", and success shows asString() enabled. NullPointerException is caught too, so a null
     * Value from getValue also ends as "ERR".
     */
    public static void setStringValue(JLabel label, Sensor sensor, SensorValue valueId) {
        if (sensor.hasReadValue(valueId)) {
            try {
                label.setText(sensor.getValue(valueId).asString());
                label.setEnabled(true);
            } catch (CommunicationException | NullPointerException e) {
                label.setText("ERR");
                label.setEnabled(false);
            }
        } else {
            label.setText("---");
            label.setEnabled(false);
        }
    }

    /**
     * Same three-way pattern as setStringValue, but the raw string is fetched through
     * GetSensorValues and reformatted by DateAndTimeUtils.parseStringToReportString before
     * display.
     */
    public static void setCalibrationDate(JLabel label, Sensor sensor) {
        SensorValue valueId = SensorValue.calibration_date;
        if (sensor.hasReadValue(valueId)) {
            try {
                String date = GetSensorValues.getValueAsString(sensor, valueId);
                label.setText(DateAndTimeUtils.parseStringToReportString(date));
                label.setEnabled(true);
            } catch (CommunicationException | NullPointerException e) {
                label.setText("ERR");
                label.setEnabled(false);
            }
        } else {
            label.setText("---");
            label.setEnabled(false);
        }
    }

    /**
     * The label's enabled state always follows the flag from getFloatValue, so a label disabled by
     * an earlier "---" or "ERR" is enabled again once a value arrives.
     */
    public static void setFloatValue(JLabel label, Sensor sensor, SensorValue valueId, int decimalPlaces) {
        Pair<String,Boolean> result = getFloatValue(sensor, valueId, decimalPlaces);
        label.setText(result.getLeft());
        label.setEnabled(result.getRight());
    }

    /**
     * The text is always replaced, but the field is only enabled or disabled when
     * setDisabledUponError is true; otherwise it keeps its current enabled state even while
     * showing "ERR" or "---".
     */
    public static void setFloatValue(JTextField textField, Sensor sensor, SensorValue valueId, int decimalPlaces, boolean setDisabledUponError) {
        Pair<String,Boolean> result = getFloatValue(sensor, valueId, decimalPlaces);
        textField.setText(result.getLeft());
        if (setDisabledUponError) {
            textField.setEnabled(result.getRight());
        }
    }

    /**
     * Shared by both setFloatValue overloads: it returns the display text together with the
     * enabled flag, so each caller chooses how to apply the flag. On success the float goes to
     * decimalNotationFormatted with decimalPlaces; on failure the pair is ("ERR", false), and on
     * an unread value it is ("---", false).
     */
    private static Pair<String, Boolean> getFloatValue(Sensor sensor, SensorValue valueId, int decimalPlaces) {
        if (sensor.hasReadValue(valueId)) {
            try {
                return Pair.of(decimalNotationFormatted(sensor.getValue(valueId).asFloat(), decimalPlaces), true);
            } catch (CommunicationException | NullPointerException e) {
                return Pair.of("ERR", false);
            }
        } else {
            return Pair.of("---", false);
        }
    }

    /**
     * The units text follows the number after a single space; passing null units uses the units
     * field of the Value read from the sensor instead.
     */
    public static void setFloatValueWithUnits(JLabel label, Sensor sensor, SensorValue valueId, int decimalPlaces, String units) {
        if (sensor.hasReadValue(valueId)) {
            try {
                Sensor.Value v = sensor.getValue(valueId);
                // Only the local parameter is replaced, so the caller's argument is unaffected and
                // the next call again falls back to the sensor's units.
                if (units == null) {
                    units = v.units;
                }
                label.setText(HelperMethods.decimalNotationFormatted(v.asFloat(), decimalPlaces) + " " + units);
                label.setEnabled(true);
            } catch (CommunicationException | NullPointerException e) {
                label.setText("ERR");
                label.setEnabled(false);
            }
        } else {
            label.setText("---");
            label.setEnabled(false);
        }
    }

    /**
     * Integer counterpart of setFloatValue for labels: asLong is shown through Long.toString with
     * no grouping or units.
     */
    public static void setLongValue(JLabel label, Sensor sensor, SensorValue valueId) {
        if (sensor.hasReadValue(valueId)) {
            try {
                label.setText(Long.toString(sensor.getValue(valueId).asLong()));
                label.setEnabled(true);
            } catch (CommunicationException | NullPointerException e) {
                label.setText("ERR");
                label.setEnabled(false);
            }
        } else {
            label.setText("---");
            label.setEnabled(false);
        }
    }

    /**
     * Unlike the float text-field overload, this one always sets the enabled state: true on
     * success, false for "---" and "ERR".
     */
    public static void setLongValue(JTextField textField, Sensor sensor, SensorValue valueId) {
        if (sensor.hasReadValue(valueId)) {
            try {
                textField.setText(Long.toString(sensor.getValue(valueId).asLong()));
                textField.setEnabled(true);
            } catch (CommunicationException | NullPointerException e) {
                textField.setText("ERR");
                textField.setEnabled(false);
            }
        } else {
            textField.setText("---");
            textField.setEnabled(false);
        }
    }

    //  Sets the text and colour of a button
    public static void setButtonState(JButton button, Color color, String buttonText) {
        // Background and foreground both get the one colour passed in; every button setter in this
        // class goes through here, so a change applies to all of them.
        button.setBackground(color);
        button.setForeground(color);
        button.setText(buttonText);
    }

    //  Sets the text and colour of a label
    private static void setLabel(JLabel label, Color color, String text) {
        label.setBackground(color);
        label.setForeground(color);
        label.setText(text);
    }

    /**
     * On a non-editable combo box, a name that is not in the list leaves the selection unchanged.
     * The selection is made on the event thread, since the sensor is read on a worker thread.
     */
    private static void setComboBoxList(JComboBox list, String name) {
        SwingUtilities.invokeLater(() -> list.setSelectedItem(name));
    }

    /**
     * A HuksSensor reports this value as a numeric state handled by the HUKS branch. Any other
     * sensor reads it as a boolean: true shows a green "ON" and false a red "OFF".
     */
    public static void setHeaterFanStatusToValue(JButton button, Sensor sensor, SensorValue valueId) {
        if (sensor instanceof HuksSensor) {
            setHeaterFanStatusHuksSensorToValues(button, sensor, valueId);
        } else{
            if (sensor.hasReadValue(valueId)) {
                try {
                    boolean isOn = sensor.getValue(valueId).asBoolean();
                    if (isOn) {
                        setButtonState(button, Constants.GREEN_ON_COLOR, "ON");
                    } else {
                        setButtonState(button, Constants.RED_OFF_COLOR, "OFF");
                    }
                } catch (CommunicationException | NullPointerException e) {
                    setButtonState(button, Constants.NO_SENSOR_COLOR, "ERR");
                }
            } else {
                setButtonState(button, Constants.NO_SENSOR_COLOR, "---");
            }
        }
    }

    /**
     * Maps the integer state: 0 is a red "OFF", 1 a green "ON", 2 a green "Starting" and 3 an
     * "Error". Any other number shows "Invalid" and is logged with its value. Only
     * CommunicationException is handled here; an unread value shows "Unavailable".
     */
    private static void setHeaterFanStatusHuksSensorToValues(JButton button, Sensor sensor, SensorValue valueId) {
        try {
            if (sensor.hasReadValue(valueId)) {
                int state = GetSensorValues.getValueAsInt(sensor, valueId);
                switch (state) {
                    case 0 -> setButtonState(button, Constants.RED_OFF_COLOR, "OFF");
                    case 1 -> setButtonState(button, Constants.GREEN_ON_COLOR, "ON");
                    case 2 -> setButtonState(button, Constants.GREEN_ON_COLOR, "Starting");
                    case 3 -> {
                            setButtonState(button,Constants.NO_SENSOR_COLOR, "Error");
                            // State 3 is a state the sensor itself reports, so the button shows
                            // "Error" rather than the "ERR" used for a failed read.
                            HelperMethods.print("Error for reading in register with valueId " + valueId, sensorOperationsVerbose);
                        }
                    default -> {
                        setButtonState(button, Constants.NO_SENSOR_COLOR, "Invalid");
                        HelperMethods.print("Illegal "+ valueId +" state retrieved: " + state,sensorOperationsVerbose);
                    }
                }
            } else {
                setButtonState(button, Constants.NO_SENSOR_COLOR, "Unavailable");
            }
        } catch (CommunicationException ex) {
            HelperMethods.print("Exception occured: " + ex.getLocalizedMessage(), sensorOperationsVerbose);
            setButtonState(button,Constants.NO_SENSOR_COLOR,"ERR");
        }
    }

    /**
     * The led_mode state 0 shows a red "OFF" and 1 a green "ON". States 2 to 4 ("Auto",
     * "Identify", "Maintenance") all use NO_SENSOR_COLOR, and any other number shows "Invalid" and
     * is logged.
     */
    public static void setLedStateToValue(JButton button, Sensor sensor) {
        SensorValue valueId = SensorValue.led_mode;
        try {
            if (sensor.hasReadValue(valueId)) {
                int state = GetSensorValues.getValueAsInt(sensor, valueId);
                switch (state) {
                    case 0 -> setButtonState(button, Constants.RED_OFF_COLOR, "OFF");
                    case 1 -> setButtonState(button, Constants.GREEN_ON_COLOR, "ON");
                    case 2 -> setButtonState(button, Constants.NO_SENSOR_COLOR, "Auto");
                    case 3 -> setButtonState(button, Constants.NO_SENSOR_COLOR, "Identify");
                    case 4 -> setButtonState(button, Constants.NO_SENSOR_COLOR, "Maintenance");
                    default -> {
                        setButtonState(button, Constants.NO_SENSOR_COLOR, "Invalid");
                        HelperMethods.print("Illegal "+ valueId +" state retrieved: " + state,sensorOperationsVerbose);
                    }
                }
            } else {
                setButtonState(button, Constants.NO_SENSOR_COLOR, "Unavailable");
            }
        } catch (CommunicationException ex) {
            HelperMethods.print("Exception occured: " + ex.getLocalizedMessage(), sensorOperationsVerbose);
            setButtonState(button,Constants.NO_SENSOR_COLOR,"ERR");
        }
    }

    /**
     * The state comes from getRecirculatingVentilationHeatingState, which returns -1 for unread or
     * failed values. A state rejected by RvhState.isValidState, possibly including that -1, is
     * logged and replaced by the name of state 5. The selection itself happens later on the event
     * thread through setComboBoxList.
     */
    public static void setRecirculatingVentilationHeatingStateToValue(JComboBox comboBoxList, Sensor sensor) {
        int state = getRecirculatingVentilationHeatingState(sensor);
        if (RvhState.isValidState(state)) {
            setComboBoxList(comboBoxList, RvhState.getName(state));
        } else {
            HelperMethods.print("Illegal "+ rvh_mode +" state retrieved: " + state,sensorOperationsVerbose);
            // The fallback selection is the name RvhState gives to state 5, so an unreadable or
            // illegal mode still leaves the list on a defined entry.
            setComboBoxList(comboBoxList, RvhState.getName(5));
        }
    }

    /**
     * States 1 to 3 are shown by their RvhState name in NO_SENSOR_COLOR, and states 4 and 5 in the
     * red colour. Anything else shows a red "Unknown" and is logged. For example, an unread mode
     * yields -1, which falls to that default case.
     */
    public static void setRecirculatingVentilationHeatingStateToValue(JButton button, Sensor sensor) {
        int state = getRecirculatingVentilationHeatingState(sensor);
        switch (state) {
            case 1, 2, 3 ->
                    setButtonState(button, Constants.NO_SENSOR_COLOR, RvhState.getName(state));
            case 4, 5 ->
                    setButtonState(button, Constants.RED_OFF_COLOR, RvhState.getName(state));
            default -> {
                HelperMethods.print("Illegal "+ rvh_mode +" state retrieved: " + state,sensorOperationsVerbose);
                setButtonState(button, Constants.RED_OFF_COLOR, "Unknown");
            }
        }
    }

    /**
     * Returns -1 both when rvh_mode was never read and when fetching it throws
     * CommunicationException, so callers cannot tell these two cases apart. The exception is only
     * printed when verbose.
     */
    private static int getRecirculatingVentilationHeatingState(Sensor sensor) {
        SensorValue valueId = rvh_mode;
        try {
            if (!sensor.hasReadValue(valueId)) return -1;
            return GetSensorValues.getValueAsInt(sensor, valueId);
        } catch (CommunicationException ex) {
            HelperMethods.print("Exception occured: " + ex.getLocalizedMessage(), sensorOperationsVerbose);
            return -1;
        }
    }

    /**
     * The leak_indication state 0 shows "Disabled", 1 a red "Leak Detected" and 2 a green "No
     * Leak". Other numbers show "Invalid" and are logged, an unread value shows "Unavailable" and
     * a failed fetch shows "ERR".
     */
    public static void setLeakIndicationStateToValue(JButton button, Sensor sensor) {
        SensorValue valueId = leak_indication;
        try {
            if (sensor.hasReadValue(valueId)) {
                int state = GetSensorValues.getValueAsInt(sensor, valueId);
                switch (state) {
                    case 0 -> setButtonState(button, Constants.NO_SENSOR_COLOR, "Disabled");
                    case 1 -> setButtonState(button, Constants.RED_OFF_COLOR, "Leak Detected");
                    case 2 -> setButtonState(button, Constants.GREEN_ON_COLOR, "No Leak");
                    default -> {
                        setButtonState(button, Constants.NO_SENSOR_COLOR, "Invalid");
                        HelperMethods.print("Illegal "+ valueId +" state retrieved: " + state,sensorOperationsVerbose);
                    }
                }
            } else {
                setButtonState(button, Constants.NO_SENSOR_COLOR, "Unavailable");
            }
        } catch (CommunicationException ex) {
            HelperMethods.print("Exception occured: " + ex.getLocalizedMessage(), sensorOperationsVerbose);
            setButtonState(button,Constants.NO_SENSOR_COLOR,"ERR");
        }
    }

    /**
     * The duty cycle is turned into the item text by appending "%", so 50 selects "50%"; whether
     * that text matches an item is left to the combo box. An unread value leaves the list
     * untouched.
     */
    public static void setHeaterDutyCycleToValue(JComboBox itemList, Sensor sensor) {
        SensorValue valueId = heater_duty_cycle;
        try {
            if (sensor.hasReadValue(valueId)) {
                int state = GetSensorValues.getValueAsInt(sensor, valueId);
                String percentage = state + "%";
                setComboBoxList(itemList, percentage);
            }
        } catch (CommunicationException ex) {
            HelperMethods.print("Exception occured: " + ex.getLocalizedMessage(), sensorOperationsVerbose);
            // On a failed read the list is moved to the name HeaterDutyCyclePercentage gives for
            // 100.
            setComboBoxList(itemList,HeaterDutyCyclePercentage.getName(100));
        }
    }

    /**
     * The button is only updated once the indication register has been read. The reference range
     * register is then fetched without its own hasReadValue check, and a reference of exactly 0
     * shows "Disabled" instead of the flag. When the indication register is unread, the button
     * keeps its previous state.
     */
    public static void setTiltRotationIndication(Sensor sensor, JButton indicationState, SensorValue indicationRegister, SensorValue referenceRangeRegister) {
        try {
            if (sensor.hasReadValue(indicationRegister)) {
                float reference = GetSensorValues.getValueAsFloat(sensor,referenceRangeRegister);
                if (reference != 0) {
                    boolean outOfRange = sensor.getValue(indicationRegister).asBoolean();
                    Color color = outOfRange ? Constants.RED_OFF_COLOR : Constants.GREEN_ON_COLOR;
                    // The flag is inverted for display: true gives a red "No" and false a green
                    // "Yes".
                    String yesOrNo = outOfRange ? "No" : "Yes";
                    setButtonState(indicationState,color, yesOrNo);
                }  else {
                    setButtonState(indicationState,Constants.NO_SENSOR_COLOR, "Disabled");
                }
            }
        } catch (CommunicationException ex) {
            HelperMethods.print("Exception occured: " + ex.getLocalizedMessage(), sensorOperationsVerbose);
            setButtonState(indicationState,Constants.NO_SENSOR_COLOR,"ERR");
        }
    }

    /**
     * As in setTiltRotationIndication, the flag is shown inverted: a true
     * internal_high_humidity_indicator gives a red "No", false a green "Yes", and an unread value
     * shows "Unavailable".
     */
    public static void setHighHumidityStatus(JButton button, Sensor sensor) {
        try {
            SensorValue valueId = SensorValue.internal_high_humidity_indicator;
            if (sensor.hasReadValue(valueId)) {
                boolean humidityTooHigh = sensor.getValue(valueId).asBoolean();
                Color color = humidityTooHigh ? Constants.RED_OFF_COLOR : Constants.GREEN_ON_COLOR;
                String yesOrNo = humidityTooHigh ? "No" : "Yes";
                setButtonState(button,color, yesOrNo);
            } else {
                setButtonState(button,Constants.NO_SENSOR_COLOR,"Unavailable");
            }
        } catch (CommunicationException ex) {
            HelperMethods.print("Exception occured: " + ex.getLocalizedMessage(), sensorOperationsVerbose);
            setButtonState(button,Constants.NO_SENSOR_COLOR,"ERR");
        }
    }

    /**
     * The text comes straight from GetSensorValues.getTiltValue, with the same "---" and "ERR"
     * fallbacks and enabled handling as the other label setters.
     */
    public static void setTiltValue(JLabel label, Sensor sensor, SensorValue valueId) {
        if (sensor.hasReadValue(valueId)) {
            try {
                label.setText(GetSensorValues.getTiltValue(sensor, valueId));
                label.setEnabled(true);
            } catch (CommunicationException | NullPointerException e) {
                label.setText("ERR");
                label.setEnabled(false);
            }
        } else {
            label.setText("---");
            label.setEnabled(false);
        }
    }

    /**
     * Unlike the label setters, an unread acceleration_vector leaves the graph untouched. A failed
     * fetch resets the tilt to the zero vector and disables the graph.
     */
    public static void setLevelGraph(Sensor sensor, LevelGraph levelGraph) {
        if (sensor.hasReadValue(SensorValue.acceleration_vector)) {
            try {
                levelGraph.updateTilt(sensor.getValue(SensorValue.acceleration_vector).asVector3());
                levelGraph.setEnabled(true);
            } catch (CommunicationException | NullPointerException e) {
                levelGraph.updateTilt(new Vector3(0, 0, 0)); //reset to default
                levelGraph.setEnabled(false);
            }
        }
    }

    /**
     * The labels show "---" only when neither the combined serial_settings value nor all three of
     * baud rate, parity and stop bits have been read; either source lets
     * GetSensorValues.getSerialSettings build the settings. For example, with serial_settings
     * unread and stop bits unread, the labels show "---" even if baud rate and parity are known.
     * Data bits take no part in this check.
     */
    public static void setSerialSettings(Sensor sensor, JLabel baudrate, JLabel parity, JLabel stopBits, JLabel dataBits) {
        if (!sensor.hasReadValue(SensorValue.serial_settings) &&
                !(sensor.hasReadValue(SensorValue.serial_baud_rate) && sensor.hasReadValue(SensorValue.serial_baud_parity) && sensor.hasReadValue(SensorValue.serial_baud_stop_bits))) {
            setLabels(new JLabel[]{baudrate, parity, stopBits, dataBits}, "---", false);
        } else {
            try {
                SerialSettings ss = GetSensorValues.getSerialSettings(sensor);
                baudrate.setText(Integer.toString(ss.baudRate));
                parity.setText(ss.prettyParityString());
                // Chooses the singular form only for exactly one stop bit: 1 gives "1 stop bit",
                // while 2 gives "2 stop bits".
                if (ss.stopBits == 1) {
                    stopBits.setText(Integer.toString(ss.stopBits) + " stop bit");
                } else {
                    stopBits.setText(Integer.toString(ss.stopBits) + " stop bits");
                }
                dataBits.setText(Integer.toString(ss.dataBits) + " data bits");
            } catch (CommunicationException | NullPointerException e) {
                setLabels(new JLabel[]{baudrate, parity, stopBits, dataBits}, "ERR", false);
            }
        }
    }

    /**
     * Applies one text and one enabled flag to every label in the array; it is used for the
     * grouped "---" and "ERR" states.
     */
    private static void setLabels(JLabel[] labels, String text, boolean enabled) {
        for (JLabel label : labels) {
            label.setText(text);
            label.setEnabled(enabled);
        }
    }

    /**
     * For a HuksSensor the history is read on a SwingWorker background thread, and its done() does
     * nothing because the HUKS method hands the model to the event thread itself. Other sensors
     * are handled in the calling thread, which also sets the table model directly.
     */
    public static void setCalibrationHistory(Sensor sensor, JTable table) {
        if (sensor instanceof HuksSensor) {
            SwingWorker worker = new SwingWorker<Boolean, Void>() {
                @Override
                public Boolean doInBackground() {
                    setCalibrationHistoryHuksSensor((HuksSensor) sensor,table);
                    return true;
                }

                @Override
                public void done() {
                }
            };
            worker.execute();
            HelperMethods.printStackTraceSwingWorker(worker);
        } else {
            setCalibrationHistoryOtherSensors(sensor,table);
        }
    }

    /**
     * Builds one row per numbered history register pair, such as
     * "irradiance_sensitivity_history_1" with "irradiance_calibration_date_history_1". It stops at
     * the first pair that is unread or throws. For example, if pairs 1 and 2 are read and date 3
     * is not, rows 0 and 1 are filled and the loop ends at i = 2, leaving later rows as
     * generateEmptyTableModel made them. The model needs at least NUMBER_OF_HISTORY_REGISTERS
     * rows.
     */
    private static void setCalibrationHistoryHuksSensor(HuksSensor sensor, JTable table) {
        Object[][] model = HelperMethods.generateEmptyTableModel();
        for (int i = 0; i < HuksSensor.NUMBER_OF_HISTORY_REGISTERS; ++i) {
            int calibrationNumber = i + 1;
            String calibrationSensitivity = "irradiance_sensitivity_history_" + calibrationNumber;
            String calibrationDate = "irradiance_calibration_date_history_" + calibrationNumber;
            SensorValue sensitivityValueId = SensorValue.from(calibrationSensitivity);
            SensorValue dateValueId = SensorValue.from(calibrationDate);

            if (!sensor.hasReadValue(sensitivityValueId) || !sensor.hasReadValue(dateValueId)) {
                break;
            }
            try {
                float sensitivity = sensor.getValue(sensitivityValueId).asFloat();
                String date = sensor.getValue(dateValueId).asString();
                String prettyDate = DateAndTimeUtils.parseStringToReportString(date);
                // When the formatted date comes back as "---", the sensitivity is blanked to "---"
                // as well, so a row never shows a sensitivity without a date.
                model[i][1] = prettyDate.equals("---") ? "---" : HelperMethods.decimalNotationFormatted(sensitivity, 2);
                model[i][0] = prettyDate;
            } catch (CommunicationException ex) {
                // stop at the first entry that cannot be read
                break;
            }
        }
        // The worker thread hands the finished model to the event thread.
        SwingUtilities.invokeLater(() -> table.setModel(new DefaultTableModel(model,
                new String[]{"Calibration date", "Sensitivity [\u03bcV/(W/m\u00b2)]"}
        )));
    }

    /**
     * Reads the whole history as one array of CalibrationHistoryEntry, with no hasReadValue check.
     * Each entry fills one of five fixed rows, and unused rows keep " ---" with a leading space.
     * Any handled exception is only printed when verbose, and the table then keeps its previous
     * model.
     */
    private static void setCalibrationHistoryOtherSensors(Sensor sensor, JTable table) {
        try {
            Sensor.CalibrationHistoryEntry[] history = sensor.getValue(SensorValue.calibration_history).asType();
            // The table is fixed at five rows, so the history array must have at most five entries
            // for the copy loop to stay in bounds.
            Object[][] model = new String[5][2];
            for (Object[] row : model) {
                Arrays.fill(row, " ---");
            }
            for (int i = 0; i < history.length; i++) {
                model[i][0] = DateAndTimeUtils.parseStringToReportString(history[i].date);
                model[i][1] = decimalNotationFormatted(history[i].sensitivity, 2);
            }
            table.setModel(new DefaultTableModel(model,
                    new String[]{"Calibration date", "Sensitivity [\u03bcV/(W/m\u00b2)]"}
            ));
        } catch (CommunicationException | NullPointerException | IllegalArgumentException ex) {
            if (sensorOperationsVerbose) {
                System.out.println("Error while updating values for calibration table: " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * A HuksSensor stores the three temperature-compensation coefficients in separate registers,
     * while other sensors supply one polynomial coefficient array.
     */
    public static void setCoefficients(Sensor sensor , JLabel coeffA, JLabel coeffB, JLabel coeffC) {
        if (sensor instanceof HuksSensor) {
            setCoefficientsHuksSensor(sensor,coeffA,coeffB,coeffC);
        } else {
            setCoefficientsAdcSensor(sensor,coeffA,coeffB,coeffC);
        }
    }

    private static void setCoefficientsHuksSensor(Sensor sensor, JLabel coeffA, JLabel coeffB, JLabel coeffC) {
        setCoefficientHuksSensor(sensor,coeffA,SensorValue.irradiance_temperature_compensation_a);
        setCoefficientHuksSensor(sensor,coeffB,SensorValue.irradiance_temperature_compensation_b);
        setCoefficientHuksSensor(sensor,coeffC,SensorValue.irradiance_temperature_compensation_c);
    }

    /**
     * An unread register leaves the label unchanged. A failed read shows a disabled "---", not
     * "ERR", and is logged only when verbose.
     */
    private static void setCoefficientHuksSensor(Sensor sensor, JLabel coeffLabel, SensorValue valueId) {
        if (sensor.hasReadValue(valueId)) {
            try {
                float coefficient = GetSensorValues.getValueAsFloat(sensor, valueId);
                // The coefficient is shown through scientificNotationFormatted with 4 as its
                // precision argument.
                coeffLabel.setText(HelperMethods.scientificNotationFormatted(coefficient, 4));
                coeffLabel.setEnabled(true);
            } catch (CommunicationException | NullPointerException ex) {
                HelperMethods.print("Error while updating coefficient value " + valueId+ ": " + ex.getLocalizedMessage(), sensorOperationsVerbose);
                setLabels(new JLabel[]{coeffLabel}, "---", false);
            }
        }
    }

    /**
     * Array indices 0, 1 and 2 fill labels A, B and C in that order. An unread array or a failed
     * fetch turns all three labels into a disabled "---".
     */
    private static void setCoefficientsAdcSensor(Sensor sensor, JLabel coeffA, JLabel coeffB, JLabel coeffC) {
        if (sensor.hasReadValue(temperature_polynome_coefficients)) {
            try {
                float[] polCfs = sensor.getValue(temperature_polynome_coefficients).asType();
                coeffA.setText(scientificNotationFormatted(polCfs[0], 4));
                coeffB.setText(scientificNotationFormatted(polCfs[1], 4));
                coeffC.setText(scientificNotationFormatted(polCfs[2], 4));
                coeffA.setEnabled(true);
                coeffB.setEnabled(true);
                coeffC.setEnabled(true);
            } catch (CommunicationException | NullPointerException ex) {
                if (sensorOperationsVerbose) {
                    System.out.println("Error while updating coefficient values: " + ex.getLocalizedMessage());
                }
                setLabels(new JLabel[]{coeffA, coeffB, coeffC}, "---", false);
            }
        } else {
            setLabels(new JLabel[]{coeffA, coeffB, coeffC}, "---", false);
        }
    }

    /**
     * Shows the counter as a whole number of seconds with an " s" suffix, so 3600 shows "3600 s".
     * The label's enabled state is never changed here.
     */
    public static void setUptimeCounter(JLabel uptimeCounter, Sensor sensor) {
        if (sensor.hasReadValue(SensorValue.uptime_counter)) {
            try {
                long uptime = GetSensorValues.getValueAsLong(sensor, SensorValue.uptime_counter);
                uptimeCounter.setText(uptime + " s");
            } catch (CommunicationException ex) {
                HelperMethods.print("Error getting uptime counter: " + ex.getLocalizedMessage(), sensorOperationsVerbose);
                uptimeCounter.setText("ERR");
            }
        } else {
            uptimeCounter.setText("---");
        }
    }

}
