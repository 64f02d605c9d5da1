package evnelia.app;

import evnelia.app.models.SensorEntry;
import evnelia.commlib.HuksSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.front_back_end_communication.SetComponentsToSensorValues;
import evnelia.utils.Constants;
import evnelia.utils.FileAccess;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The calibration details tab: sensitivity, calibration date, temperature coefficients and the
 * calibration history of the sensor chosen in its combo box, and the calibration report export.
 */
public class TabCalibrationDetails extends JPanel {

    private static final String[] HISTORY_COLUMNS = {"Calibration date", "Sensitivity [\u03bcV/(W/m\u00b2)]"};

    private final JComboBox<String> sensorListComboBox = new JComboBox<>();
    final JLabel sensitivityLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel calibrationDateLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel coefficientALabel = new JLabel(Constants.NO_SENSOR);
    final JLabel coefficientBLabel = new JLabel(Constants.NO_SENSOR);
    final JLabel coefficientCLabel = new JLabel(Constants.NO_SENSOR);
    final JTable historyTable = new JTable();
    private final JButton exportReportButton = new JButton("Export report");

    /** The sensor whose details are on show, so that the auto-update only follows a new choice. */
    private Sensor shownSensor;

    /** Shows the sensor picked in the combo box. */
    private final ActionListener sensorPicked = e -> TabSensorDetails.updateInBackground(this::updateValuesOnce, getSelectedSensor());

    public TabCalibrationDetails() {
        super(new BorderLayout());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Sensor:"));
        top.add(sensorListComboBox);

        JPanel center = new JPanel(new BorderLayout());
        center.add(TabSensorDetails.section("Characterisation",
                "Sensitivity:", sensitivityLabel,
                "Calibration date:", calibrationDateLabel,
                "Coefficient a [1/\u00b0C\u00b2]:", coefficientALabel,
                "Coefficient b [1/\u00b0C]:", coefficientBLabel,
                "Coefficient c:", coefficientCLabel), BorderLayout.NORTH);
        center.add(new JScrollPane(historyTable), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(exportReportButton);

        add(top, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        sensorListComboBox.addActionListener(sensorPicked);
        exportReportButton.addActionListener(e -> chooseReportFile());
        updateValuesOnce(null);
    }

    public JComboBox<String> getSensorListComboBox() {
        return sensorListComboBox;
    }

    public Sensor getSelectedSensor() {
        return TabSensorDetails.sensorAt(UserInterfaceManager.getSensorEntries(), sensorListComboBox.getSelectedIndex());
    }

    /**
     * Selects the sensor at the index without an update: the caller (UserInterface.setSelectedSensor)
     * runs updateValuesOnce itself.
     */
    public void setSelectedSensor(int index) {
        TabSensorDetails.selectWithoutListener(sensorListComboBox, sensorPicked, index);
    }

    /**
     * Shows the calibration details of the given sensor; null empties the tab. The history has
     * 32 rows for a HUKS sensor (filled in the background) and 5 for the others.
     */
    public void updateValuesOnce(Sensor sensor) {
        shownSensor = sensor;
        for (JLabel label : new JLabel[]{sensitivityLabel, calibrationDateLabel, coefficientALabel, coefficientBLabel, coefficientCLabel}) {
            label.setText(Constants.NO_SENSOR);
            label.setEnabled(false);
        }
        String[][] emptyHistory = new String[5][2];
        for (String[] row : emptyHistory) {
            Arrays.fill(row, Constants.NO_SENSOR);
        }
        historyTable.setModel(new DefaultTableModel(emptyHistory, HISTORY_COLUMNS));
        exportReportButton.setEnabled(sensor != null);
        if (sensor == null) {
            return;
        }
        SetComponentsToSensorValues.setFloatValueWithUnits(sensitivityLabel, sensor, SensorValue.sensitivity, 2,
                sensor instanceof HuksSensor ? "\u03bcV/(W/m\u00b2)" : null);
        SetComponentsToSensorValues.setCalibrationDate(calibrationDateLabel, sensor);
        SetComponentsToSensorValues.setCoefficients(sensor, coefficientALabel, coefficientBLabel, coefficientCLabel);
        SetComponentsToSensorValues.setCalibrationHistory(sensor, historyTable);
    }

    /**
     * Follows the combo box when its sensor changed, e.g. after a sensor was removed.
     */
    public void updateValues(ArrayList<SensorEntry> sensorEntries) {
        Sensor sensor = TabSensorDetails.sensorAt(sensorEntries, sensorListComboBox.getSelectedIndex());
        if (sensor != shownSensor) {
            updateValuesOnce(sensor);
        }
    }

    private void chooseReportFile() {
        TabSensorDetails.chooseReportFile(this, getSelectedSensor(), "Calibration details ", this::exportReport);
    }

    /**
     * Writes the calibration details report of the sensor to the file.
     */
    void exportReport(Sensor sensor, File file) {
        FileAccess.createCalibrationDetailsReport(file.getName(), sensor, file);
    }
}
