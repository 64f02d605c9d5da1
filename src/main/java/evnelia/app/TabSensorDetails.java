/*
 * Shows one sensor, picked by index in the combo box, whose order matches UserInterfaceManager's
 * sensor entries. Picking a sensor runs updateValuesOnce on a SwingWorker, which fills the
 * details, communication settings, live measurements and controls through
 * SetComponentsToSensorValues; null empties and disables them. updateValues refreshes only the
 * live measurements of the selected sensor, and serialSettingsChanged refreshes only its settings.
 * The buttons and check boxes look up getSelectedSensor when clicked and pass it to
 * SetSensorValues, SensorOperations, UpdateSerialSettingsPanel or FileAccess. The static helpers
 * take all their inputs as arguments and are package-visible.
 */
package evnelia.app;

import evnelia.app.models.LevelGraph;
import evnelia.app.models.SensorEntry;
import evnelia.commlib.HuksSensor;
import evnelia.commlib.ModbusSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.front_back_end_communication.SensorOperations;
import evnelia.front_back_end_communication.SetComponentsToSensorValues;
import evnelia.front_back_end_communication.SetSensorValues;
import evnelia.utils.Constants;
import evnelia.utils.FileAccess;
import evnelia.utils.HelperMethods;
import evnelia.utils.Vector3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The sensor details tab: details, communication settings and live measurements of the sensor
 * chosen in its combo box, with the heater and fan switches, their power-on defaults, changing
 * the address and serial settings, restarting the sensor and exporting a sensor details report.
 * Fields that a sensor lacks show "---" and are disabled.
 */
public class TabSensorDetails extends JPanel {

    /**
     * Item i stands for sensor entry i; sensorAt and getSelectedSensor rely on this order.
     */
    private final JComboBox<String> sensorListComboBox = new JComboBox<>();

    // Details
    final JLabel typeLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel serialNumberLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel partSerialNumbersLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel firmwareVersionLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel productVersionLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel calibrationDateLabel = new JLabel(Constants.NO_SENSOR);

    // Communication settings
    final JLabel deviceAddressLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel baudRateLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel parityLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel dataBitsLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel stopBitsLabel = new JLabel(Constants.NO_SENSOR);

    // Live measurements
    final JLabel irradianceLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel temperatureLabel = new JLabel(Constants.NO_SENSOR);
    /**
     * The heater and fan buttons both show the current state and switch it when clicked, if the
     * sensor can write that value.
     */
    final JButton heaterButton = new JButton(Constants.NO_SENSOR);
    final JButton fanButton = new JButton(Constants.NO_SENSOR);
    final JLabel pressureLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel humidityLabel = new JLabel(Constants.NO_SENSOR);
    /**
     * No action listener is added to this button; it only shows the recirculating ventilation
     * heating state, coloured like the heater and fan.
     */
    final JButton rvhStateButton = new JButton(Constants.NO_SENSOR);
    final JLabel tiltLabel = new JLabel(Constants.NO_SENSOR);
    /**
     * Drawn from the acceleration vector; it is reset to a zero vector and disabled when the
     * sensor has none.
     */
    final LevelGraph levelGraph = new LevelGraph();

    // Power-on defaults
    final JCheckBox heaterDefaultCheckBox = new JCheckBox("Heater on at power-on");
    /**
     * Clicking one of these check boxes writes that default to the selected sensor through
     * SetSensorValues.
     */
    final JCheckBox fanDefaultCheckBox = new JCheckBox("Fan on at power-on");

    /**
     * These three buttons are enabled and disabled only by setControls.
     */
    private final JButton changeSettingsButton = new JButton("Change settings");
    private final JButton restartButton = new JButton("Restart sensor");
    private final JButton exportReportButton = new JButton("Export report");

    /** Shows the sensor picked in the combo box. */
    private final ActionListener sensorPicked = e -> updateInBackground(this::updateValuesOnce, getSelectedSensor());

    public TabSensorDetails() {
        super(new BorderLayout());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Sensor:"));
        top.add(sensorListComboBox);

        JPanel left = new JPanel();
        left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
        left.add(section("Details",
                "Sensor type:", typeLabel,
                "Serial number:", serialNumberLabel,
                "Part serial numbers:", partSerialNumbersLabel,
                "Firmware version:", firmwareVersionLabel,
                "Product version:", productVersionLabel,
                "Calibration date:", calibrationDateLabel));
        left.add(section("Communication settings",
                "Device address:", deviceAddressLabel,
                "Baud rate:", baudRateLabel,
                "Parity:", parityLabel,
                "Data bits:", dataBitsLabel,
                "Stop bits:", stopBitsLabel));
        left.add(Box.createVerticalGlue());

        JPanel right = new JPanel();
        right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
        right.add(section("Live measurements",
                "Irradiance:", irradianceLabel,
                "Temperature:", temperatureLabel,
                "Heater:", heaterButton,
                "Fan:", fanButton,
                "Pressure:", pressureLabel,
                "Humidity:", humidityLabel,
                "Recirculating ventilation heating:", rvhStateButton,
                "Tilt [\u00b0]:", tiltLabel));
        JPanel levelAndDefaults = new JPanel(new FlowLayout(FlowLayout.LEFT));
        levelAndDefaults.add(levelGraph);
        JPanel defaults = new JPanel(new GridLayout(0, 1));
        defaults.setBorder(BorderFactory.createTitledBorder("Power-on defaults"));
        defaults.add(heaterDefaultCheckBox);
        defaults.add(fanDefaultCheckBox);
        levelAndDefaults.add(defaults);
        right.add(levelAndDefaults);
        right.add(Box.createVerticalGlue());

        JPanel center = new JPanel(new GridLayout(1, 2, 10, 0));
        center.add(left);
        center.add(right);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(changeSettingsButton);
        buttons.add(restartButton);
        buttons.add(exportReportButton);

        add(top, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        // The listener is the sensorPicked field rather than a new lambda, so
        // selectWithoutListener can remove and re-add this same instance.
        sensorListComboBox.addActionListener(sensorPicked);
        // The shared state colours give a button's text its background colour. On these enabled
        // buttons the text is drawn black or white instead, whichever stands out from the state.
        for (JButton button : new JButton[]{heaterButton, fanButton, rvhStateButton}) {
            // Setting the foreground inside this listener fires it once more, but with an
            // unchanged colour, so no further change event follows and the loop ends there.
            button.addPropertyChangeListener("foreground", e -> {
                Color back = button.getBackground();
                // The weights 299, 587 and 114 add up to 1000, so 128000 is the middle of the 0 to
                // 255000 scale. Red (255,0,0) gives 76245 and white text, while yellow (255,255,0)
                // gives 225930 and black text.
                button.setForeground(back.getRed() * 299 + back.getGreen() * 587 + back.getBlue() * 114 > 128000 ? Color.BLACK : Color.WHITE);
            });
        }
        heaterButton.addActionListener(e -> switchHeaterFan(heaterButton, SensorValue.heater_status));
        fanButton.addActionListener(e -> switchHeaterFan(fanButton, SensorValue.fan_status));
        heaterDefaultCheckBox.addActionListener(e -> setPowerOnDefault(heaterDefaultCheckBox, SensorValue.enable_heater_at_poweron));
        fanDefaultCheckBox.addActionListener(e -> setPowerOnDefault(fanDefaultCheckBox, SensorValue.enable_fan_at_poweron));
        changeSettingsButton.addActionListener(e -> openChangeSettings());
        restartButton.addActionListener(e -> restartSensor());
        exportReportButton.addActionListener(e -> chooseReportFile());
        // Starts the tab empty and disabled until a sensor is picked.
        updateValuesOnce(null);
    }

    /**
     * A titled panel of label-component rows.
     */
    static JPanel section(String title, Object... rows) {
        // With two columns, each label-component pair fills one row. The arguments must alternate
        // String and Component; an odd count fails with ArrayIndexOutOfBoundsException and a wrong
        // type fails with ClassCastException.
        JPanel panel = new JPanel(new GridLayout(0, 2, 10, 4));
        panel.setBorder(BorderFactory.createTitledBorder(title));
        for (int i = 0; i < rows.length; i += 2) {
            panel.add(new JLabel((String) rows[i]));
            panel.add((Component) rows[i + 1]);
        }
        return panel;
    }

    /**
     * The sensor of the entry at a combo box index, or null. The combo boxes list the connected
     * sensors in the order of the sensor entries.
     */
    static Sensor sensorAt(List<SensorEntry> sensorEntries, int index) {
        // Covers a missing list, the -1 of an empty combo box or no selection, and an index past
        // the entries.
        if (sensorEntries == null || index < 0 || index >= sensorEntries.size()) {
            return null;
        }
        return sensorEntries.get(index).getSensor();
    }

    public JComboBox<String> getSensorListComboBox() {
        return sensorListComboBox;
    }

    public Sensor getSelectedSensor() {
        return sensorAt(UserInterfaceManager.getSensorEntries(), sensorListComboBox.getSelectedIndex());
    }

    /**
     * Selects the sensor at the index without a second update: the caller
     * (UserInterface.setSelectedSensor) shows its details, settings and live measurements.
     */
    public void setSelectedSensor(int index) {
        selectWithoutListener(sensorListComboBox, sensorPicked, index);
        // Refreshes only the power-on defaults and buttons, which read little, so the caller's
        // update is not repeated.
        setControls(getSelectedSensor());
    }

    /**
     * Selects the combo box index without telling the listener, whose update the caller does.
     */
    static void selectWithoutListener(JComboBox<String> comboBox, ActionListener listener, int index) {
        // An out-of-range index leaves the selection and listener as they are.
        if (index >= 0 && index < comboBox.getItemCount()) {
            // setSelectedIndex fires an action event, and without this removal that event would
            // start a second background read of the same sensor.
            comboBox.removeActionListener(listener);
            comboBox.setSelectedIndex(index);
            comboBox.addActionListener(listener);
        }
    }

    /**
     * Shows the sensor through the update off the event thread, since reading it takes a while.
     */
    static void updateInBackground(Consumer<Sensor> update, Sensor sensor) {
        // Runs the update on a worker thread and returns no result; an exception thrown by the
        // update stays inside the worker, since nothing calls get().
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                update.accept(sensor);
                return null;
            }
        }.execute();
    }

    /**
     * Shows everything of the given sensor; null empties the tab.
     */
    public void updateValuesOnce(Sensor sensor) {
        if (sensor == null) {
            for (JLabel label : new JLabel[]{typeLabel, serialNumberLabel, partSerialNumbersLabel, firmwareVersionLabel,
                    productVersionLabel, calibrationDateLabel, deviceAddressLabel, baudRateLabel, parityLabel, dataBitsLabel,
                    stopBitsLabel, irradianceLabel, temperatureLabel, pressureLabel, humidityLabel, tiltLabel}) {
                label.setText(Constants.NO_SENSOR);
                label.setEnabled(false);
            }
            for (JButton button : new JButton[]{heaterButton, fanButton, rvhStateButton}) {
                // All three buttons get the NO_SENSOR colour and text.
                SetComponentsToSensorValues.setButtonState(button, Constants.NO_SENSOR_COLOR, Constants.NO_SENSOR);
                button.setEnabled(false);
            }
            // A zero vector draws the level graph with no tilt.
            levelGraph.updateTilt(new Vector3());
            levelGraph.setEnabled(false);
        } else {
            setSensorDetails(sensor);
            setCommunicationSettings(sensor);
            setLiveMeasurements(sensor);
        }
        // Runs in both branches, so a null sensor unchecks and disables the defaults and buttons
        // too.
        setControls(sensor);
    }

    /**
     * The power-on defaults and the buttons that act on the sensor.
     */
    private void setControls(Sensor sensor) {
        setPowerOnDefaults(sensor);
        // Only a ModbusSensor enables the settings button, matching the ModbusSensor that
        // UpdateSerialSettingsPanel takes; the instanceof test is also false for null.
        changeSettingsButton.setEnabled(sensor instanceof ModbusSensor);
        restartButton.setEnabled(sensor != null);
        exportReportButton.setEnabled(sensor != null);
    }

    /**
     * Refreshes the live measurements of the selected sensor.
     */
    public void updateValues(ArrayList<SensorEntry> sensorEntries) {
        // Maps the selected index into the entries passed in, not the manager's list; without a
        // selection nothing changes.
        Sensor sensor = sensorAt(sensorEntries, sensorListComboBox.getSelectedIndex());
        if (sensor != null) {
            setLiveMeasurements(sensor);
        }
    }

    public void setSensorDetails(Sensor sensor) {
        // The type label is enabled as soon as any sensor is shown.
        typeLabel.setText(HelperMethods.getSensorName(sensor));
        typeLabel.setEnabled(true);
        SetComponentsToSensorValues.setStringValue(serialNumberLabel, sensor, SensorValue.serial_number);
        SetComponentsToSensorValues.setStringValue(firmwareVersionLabel, sensor, SensorValue.firmware_version);
        SetComponentsToSensorValues.setStringValue(productVersionLabel, sensor, SensorValue.product_version);
        SetComponentsToSensorValues.setCalibrationDate(calibrationDateLabel, sensor);

        StringBuilder parts = new StringBuilder();
        // Joins the part serial numbers with ", ", and a null or empty one shows as NO_SENSOR:
        // "A1", null and "B2" give "A1, " + NO_SENSOR + ", B2". No parts gives an empty label.
        for (Object serialNumber : GetSensorValues.getSerialNumbers(sensor)) {
            String text = (serialNumber == null || serialNumber.toString().isEmpty()) ? Constants.NO_SENSOR : serialNumber.toString();
            parts.append(parts.length() == 0 ? "" : ", ").append(text);
        }
        partSerialNumbersLabel.setText(parts.toString());
        partSerialNumbersLabel.setEnabled(true);
    }

    public void setCommunicationSettings(Sensor sensor) {
        SetComponentsToSensorValues.setLongValue(deviceAddressLabel, sensor, SensorValue.device_address);
        // setSerialSettings only disables the labels, when the settings cannot be shown.
        for (JLabel label : new JLabel[]{baudRateLabel, parityLabel, stopBitsLabel, dataBitsLabel}) {
            label.setEnabled(true);
        }
        // Stop bits are passed before data bits, following this method's parameter order.
        SetComponentsToSensorValues.setSerialSettings(sensor, baudRateLabel, parityLabel, stopBitsLabel, dataBitsLabel);
    }

    /**
     * Shows the new communication settings when they belong to the sensor on show.
     */
    public void serialSettingsChanged(Sensor sensor) {
        // Settings changed on any other sensor leave the tab as it is; a null sensor is ignored.
        if (sensor != null && sensor.equals(getSelectedSensor())) {
            setCommunicationSettings(sensor);
        }
    }

    private void setLiveMeasurements(Sensor sensor) {
        // As in SensorEntry, only a HUKS sensor's values get their units here.
        boolean huks = sensor instanceof HuksSensor;
        SetComponentsToSensorValues.setFloatValueWithUnits(irradianceLabel, sensor, SensorValue.irradiance, 2, huks ? Constants.IRRADIANCE_NO_BRACKET : null);
        SetComponentsToSensorValues.setFloatValueWithUnits(temperatureLabel, sensor, SensorValue.temperature, 2, huks ? Constants.TEMPERATURE_NO_BRACKET : null);
        SetComponentsToSensorValues.setFloatValueWithUnits(pressureLabel, sensor, SensorValue.pressure, 1, huks ? "mbar" : null);
        SetComponentsToSensorValues.setFloatValueWithUnits(humidityLabel, sensor, SensorValue.internal_humidity, 1, huks ? "%" : null);
        // Shows the tilt relative to the z axis in its own format.
        SetComponentsToSensorValues.setTiltValue(tiltLabel, sensor, SensorValue.tilt_wrt_z_axis);

        SetComponentsToSensorValues.setHeaterFanStatusToValue(heaterButton, sensor, SensorValue.heater_status);
        // The button stays clickable only where the sensor can write the status, whatever state is
        // shown.
        heaterButton.setEnabled(sensor.hasWriteValue(SensorValue.heater_status));
        SetComponentsToSensorValues.setHeaterFanStatusToValue(fanButton, sensor, SensorValue.fan_status);
        fanButton.setEnabled(sensor.hasWriteValue(SensorValue.fan_status));

        // The rvh button is enabled and coloured only when rvh_mode can be read.
        boolean hasRvh = sensor.hasReadValue(SensorValue.rvh_mode);
        if (hasRvh) {
            SetComponentsToSensorValues.setRecirculatingVentilationHeatingStateToValue(rvhStateButton, sensor);
        } else {
            SetComponentsToSensorValues.setButtonState(rvhStateButton, Constants.NO_SENSOR_COLOR, Constants.NO_SENSOR);
        }
        rvhStateButton.setEnabled(hasRvh);

        // The graph needs the acceleration vector; otherwise it is reset and disabled like the
        // null case.
        if (sensor.hasReadValue(SensorValue.acceleration_vector)) {
            SetComponentsToSensorValues.setLevelGraph(sensor, levelGraph);
        } else {
            levelGraph.updateTilt(new Vector3());
            levelGraph.setEnabled(false);
        }
    }

    /**
     * ADC sensors keep the defaults as bits of their configuration flags, HUKS sensors as values of
     * their own.
     */
    private void setPowerOnDefaults(Sensor sensor) {
        setPowerOnDefault(heaterDefaultCheckBox, sensor, SensorValue.heater_status, SensorValue.enable_heater_at_poweron);
        setPowerOnDefault(fanDefaultCheckBox, sensor, SensorValue.fan_status, SensorValue.enable_fan_at_poweron);
    }

    /**
     * A HUKS sensor needs a writable power-on value and reads it directly, and a
     * CommunicationException leaves the box disabled and unchecked. Any other non-null sensor
     * needs a readable status and writable configuration_flags, and
     * GetSensorValues.isHeaterFanDefaultOn gives its state. A null sensor leaves the box disabled
     * and unchecked.
     */
    private void setPowerOnDefault(JCheckBox checkBox, Sensor sensor, SensorValue status, SensorValue powerOnValue) {
        boolean available = false;
        boolean on = false;
        if (sensor instanceof HuksSensor) {
            available = sensor.hasWriteValue(powerOnValue);
            try {
                // Short-circuiting skips the read when the value cannot be written or read.
                on = available && sensor.hasReadValue(powerOnValue) && sensor.getValue(powerOnValue).asBoolean();
            } catch (CommunicationException ex) {
                available = false;
            }
        } else if (sensor != null) {
            available = sensor.hasReadValue(status) && sensor.hasWriteValue(SensorValue.configuration_flags);
            on = available && GetSensorValues.isHeaterFanDefaultOn(sensor, powerOnValue);
        }
        checkBox.setSelected(on);
        checkBox.setEnabled(available);
    }

    /**
     * The click overload writes the check box's new state to the sensor selected when it was
     * clicked.
     */
    private void setPowerOnDefault(JCheckBox checkBox, SensorValue powerOnValue) {
        Sensor sensor = getSelectedSensor();
        if (sensor != null) {
            SetSensorValues.setHeaterFanDefault(checkBox, sensor, powerOnValue);
        }
    }

    private void switchHeaterFan(JButton button, SensorValue valueId) {
        // The sensor is looked up when clicked, so it is the one shown now; nothing happens
        // without a selection.
        Sensor sensor = getSelectedSensor();
        if (sensor == null) {
            return;
        }
        // The wait panel's title says "Switching fan" for fan_status and "Switching heater" for
        // every other value.
        WaitPanel waitPanel = new WaitPanel(UserInterfaceManager.getUI(), "Switching " + (valueId == SensorValue.fan_status ? "fan" : "heater"),
                "Please wait...");
        SetSensorValues.changeBooleanHeaterFanOnOff(button, sensor, valueId, waitPanel);
        // A HUKS sensor refreshes the button itself once its new state is read back.
        if (!(sensor instanceof HuksSensor)) {
            SetComponentsToSensorValues.setHeaterFanStatusToValue(button, sensor, valueId);
        }
    }

    private void openChangeSettings() {
        Sensor sensor = getSelectedSensor();
        if (sensor instanceof ModbusSensor) {
            UpdateSerialSettingsPanel panel = new UpdateSerialSettingsPanel((ModbusSensor) sensor);
            panel.setVisible(true);
        }
    }

    /**
     * Restarts the sensor, unless it is connected using the default modbus map.
     */
    private void restartSensor() {
        Sensor sensor = getSelectedSensor();
        if (sensor == null) {
            return;
        }
        if (sensor instanceof HuksSensor && ((HuksSensor) sensor).isUsingDefaultMap()) {
            HelperMethods.showMessage("Not Possible due to Default Modbus Map",
                    "This sensor is connected using the 'Advanced > Connection Settings > Default modbus map'\n" +
                            "option. Connect the sensor without this option enabled to be able to restart the sensor.",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The wait panel is not kept on top of other windows during the restart.
        WaitPanel waitPanel = new WaitPanel(UserInterfaceManager.getUI(), "Restarting sensor...", "Please do not disconnect the sensor now!");
        waitPanel.setAlwaysOnTop(false);
        SensorOperations.restartSensor(sensor, waitPanel, true);
    }

    private void chooseReportFile() {
        // The suggested name is "Sensor details " plus the sensor's serial number plus ".txt".
        chooseReportFile(this, getSelectedSensor(), "Sensor details ", this::exportReport);
    }

    /**
     * Asks for the .txt file of a report on the sensor, named from the prefix and its serial
     * number, and hands it to the export, adding ".txt" when the name has no extension.
     */
    static void chooseReportFile(Component parent, Sensor sensor, String namePrefix, BiConsumer<Sensor, File> export) {
        if (sensor == null) {
            return;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Text files (*.txt)", "txt"));
        // Suggests a name built from the prefix, the serial number and ".txt"; the user can change
        // it.
        chooser.setSelectedFile(new File(namePrefix + GetSensorValues.getSerialNumber(sensor) + ".txt"));
        if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            // A name with any dot is kept as typed: "report" becomes "report.txt", but
            // "report.log" and "v1.2 report" stay as they are.
            export.accept(sensor, file.getName().contains(".") ? file : new File(file.getPath() + ".txt"));
        }
    }

    /**
     * Writes the sensor details report of the sensor to the file.
     */
    void exportReport(Sensor sensor, File file) {
        // The file's name is passed as the report's first argument.
        FileAccess.createSensorDetailsReport(file.getName(), sensor, file);
    }
}
