/*
 * Lets the user view and change the reference and reference range of a sensor's tilt or rotation
 * indication in one window. The constructor picks which pair of sensor values to use from the tilt
 * flag, reads their current values into labels, copies that text into the entry fields, lays out
 * the grid and shows the window. Pressing the button parses both fields and writes the reference,
 * then the range; the window closes and confirms only when both writes report success.
 */
package evnelia.app;

import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.front_back_end_communication.SetComponentsToSensorValues;
import evnelia.front_back_end_communication.SetSensorValues;
import evnelia.utils.HelperMethods;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Window that sets the reference and the reference range of a sensor's tilt or rotation
 * indication. Building it also shows it.
 */
public class UpdateTiltRotationIndicationPanel extends MyJFrame {

    private final Sensor sensor;
    /**
     * Chosen once in the constructor, so the update writes to the same pair that the labels show.
     */
    private final SensorValue referenceValue;
    private final SensorValue rangeValue;

    final JTextField newReference = new JTextField(8);
    final JTextField newRange = new JTextField(8);
    final JButton updateBtn = new JButton("Update reference");

    /**
     * tilt selects the tilt reference and range; false selects those of the rotation.
     */
    public UpdateTiltRotationIndicationPanel(Sensor sensor, String sensorType, String serialNumber, boolean tilt) {
        super(false);
        this.sensor = sensor;
        this.referenceValue = tilt ? SensorValue.tilt_reference : SensorValue.rotation_reference;
        this.rangeValue = tilt ? SensorValue.tilt_reference_range : SensorValue.rotation_reference_range;
        String name = tilt ? "Tilt" : "Rotation";
        setTitle("Update " + name + " Reference");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JLabel currReference = new JLabel();
        JLabel currRange = new JLabel();
        SetComponentsToSensorValues.setFloatValue(currReference, sensor, referenceValue, 1);
        SetComponentsToSensorValues.setFloatValue(currRange, sensor, rangeValue, 1);
        // Starting the fields from the labels' text lets the user change just one of the two
        // values.
        newReference.setText(currReference.getText());
        newRange.setText(currRange.getText());

        JPanel panel = new JPanel(new GridLayout(0, 2, 10, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        panel.add(new JLabel(name + " reference for"));
        panel.add(new JLabel(sensorType + " " + serialNumber));
        panel.add(new JLabel("Current reference [°]:"));
        panel.add(currReference);
        panel.add(new JLabel("Current reference range [°]:"));
        panel.add(currRange);
        panel.add(new JLabel("New reference [°]:"));
        panel.add(newReference);
        panel.add(new JLabel("New reference range [°]:"));
        panel.add(newRange);
        panel.add(new JLabel());
        panel.add(updateBtn);
        updateBtn.addActionListener(evt -> updateReference());
        getContentPane().add(panel);
        pack();
        setWindowCentered();
        setVisible(true);
    }

    /**
     * Writes the new reference and range when both are numbers, and closes the window once both
     * writes succeed.
     */
    private void updateReference() {
        float reference;
        float range;
        try {
            // Both fields are parsed before any write, so bad text in either one writes nothing to
            // the sensor.
            reference = Float.parseFloat(newReference.getText());
            range = Float.parseFloat(newRange.getText());
        } catch (NumberFormatException ex) {
            HelperMethods.showMessage("Error Parsing Input", "Please provide a numeric reference and reference range.", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The && short-circuits: the range is written only if the reference write succeeded, and
        // if the range write then fails the new reference stays on the sensor.
        if (SetSensorValues.setSensorValue(sensor, referenceValue, reference) && SetSensorValues.setSensorValue(sensor, rangeValue, range)) {
            // The window closes before the confirmation appears, so the message is not shown over
            // the form.
            dispose();
            HelperMethods.showMessage("Reference Updated", "The reference is now " + reference + " and its range " + range + ".", JOptionPane.INFORMATION_MESSAGE);
        } else {
            // Also reached when the reference was written but the range was not.
            HelperMethods.showMessage("Error Occurred", "The reference could not be updated.", JOptionPane.ERROR_MESSAGE);
        }
    }
}
