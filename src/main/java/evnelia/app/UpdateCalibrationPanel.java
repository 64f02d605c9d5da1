package evnelia.app;

import evnelia.commlib.Sensor;
import evnelia.front_back_end_communication.SetSensorValues;
import evnelia.utils.HelperMethods;

import java.awt.GridLayout;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Window that takes a new calibration date and sensitivity for a sensor and stores them, with
 * the previous ones going into the sensor's calibration history.
 */
public class UpdateCalibrationPanel extends MyJFrame {

    private final Sensor sensor;

    final JTextField newCalibrationDate = new JTextField(10);
    final JTextField newSensitivity = new JTextField(10);
    final JButton updateBtn = new JButton("Update calibration details");

    /**
     * The current date and the formatted sensitivity are only shown; the caller reads them from
     * the sensor.
     */
    public UpdateCalibrationPanel(Sensor sensor, String currCalibrationDate, String currSensitivityFormatted, String sensorType, String serialNumber) {
        super(false);
        this.sensor = sensor;
        setTitle("Update Calibration Details");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel panel = new JPanel(new GridLayout(0, 2, 10, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        panel.add(new JLabel("Update calibration details for"));
        panel.add(new JLabel(sensorType + " " + serialNumber));
        panel.add(new JLabel("Current calibration date:"));
        panel.add(new JLabel(currCalibrationDate));
        panel.add(new JLabel("Current sensitivity [µV/(W/m²)]:"));
        panel.add(new JLabel(currSensitivityFormatted));
        panel.add(new JLabel("New calibration date [yyyy-mm-dd]:"));
        panel.add(newCalibrationDate);
        panel.add(new JLabel("New sensitivity [µV/(W/m²)]:"));
        panel.add(newSensitivity);
        panel.add(new JLabel());
        panel.add(updateBtn);
        updateBtn.addActionListener(evt -> updateCalibration());
        getContentPane().add(panel);
        pack();
        setWindowCentered();
    }

    /**
     * Stores the new details when the date is a yyyy-mm-dd date and the sensitivity a number;
     * otherwise it says what is wrong and writes nothing.
     */
    private void updateCalibration() {
        String date = newCalibrationDate.getText().trim();
        float sensitivity;
        try {
            LocalDate.parse(date);
            sensitivity = Float.parseFloat(newSensitivity.getText());
        } catch (DateTimeParseException | NumberFormatException ex) {
            HelperMethods.showMessage("Error Parsing Input", "Please provide the date as yyyy-mm-dd and a numeric sensitivity.", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        SetSensorValues.updateCalibrationHistory(sensor, date, sensitivity);
        dispose();
    }
}
