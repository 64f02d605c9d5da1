package evnelia.app;

import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.front_back_end_communication.SetComponentsToSensorValues;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Window that shows a sensor's leak indication, its leak detection (pressure/temperature) ratio
 * and the reference of that ratio. It opens UpdateLeakDetectionPanel to calibrate the reference.
 */
public class LeakDetectionPanel extends MyJFrame {

    private final Sensor sensor;
    private final String sensorType;
    private final String serialNumber;

    final JButton leakIndicationState = new JButton("---");
    final JLabel leakDetectionRatio = new JLabel("---");
    final JLabel leakDetectionReference = new JLabel("---");
    final JButton calibrateBtn = new JButton("Calibrate leak detection");

    /**
     * sensorType and serialNumber fill the heading and are handed on to the calibration window.
     */
    public LeakDetectionPanel(Sensor sensor, String sensorType, String serialNumber) {
        super(false);
        this.sensor = sensor;
        this.sensorType = sensorType;
        this.serialNumber = serialNumber;
        setTitle("Leak Detection");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel panel = new JPanel(new GridLayout(0, 2, 10, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        panel.add(new JLabel("Leak detection for"));
        panel.add(new JLabel(sensorType + " " + serialNumber));
        panel.add(new JLabel("Leak indication:"));
        panel.add(leakIndicationState);
        panel.add(new JLabel("Leak detection ratio [hPa/K]:"));
        panel.add(leakDetectionRatio);
        panel.add(new JLabel("Leak detection reference [hPa/K]:"));
        panel.add(leakDetectionReference);
        panel.add(new JLabel());
        panel.add(calibrateBtn);
        calibrateBtn.addActionListener(evt -> openUpdateLeakDetectionPanel());
        getContentPane().add(panel);
        pack();
        setWindowCentered();
        updateValues();
    }

    /**
     * Reads the indication, ratio and reference from the sensor and shows them.
     */
    public void updateValues() {
        SetComponentsToSensorValues.setLeakIndicationStateToValue(leakIndicationState, sensor);
        SetComponentsToSensorValues.setFloatValue(leakDetectionRatio, sensor, SensorValue.leak_detection, 2);
        SetComponentsToSensorValues.setFloatValue(leakDetectionReference, sensor, SensorValue.leak_detection_reference, 2);
    }

    private void openUpdateLeakDetectionPanel() {
        new UpdateLeakDetectionPanel(sensor, sensorType, serialNumber).setVisible(true);
    }
}
