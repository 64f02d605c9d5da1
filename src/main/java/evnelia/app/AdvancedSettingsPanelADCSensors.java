/*
 * Opens a settings window for one sensor with two power-on default check boxes and a restart
 * button, and shows it from the constructor. Each check box is tied to a pair of SensorValue
 * entries. The status value decides whether the box is visible. The power-on default value is read
 * to set the box and is written back through SetSensorValues whenever the user toggles it. The
 * restart button hands the sensor to SensorOperations together with a WaitPanel owned by this
 * window.
 */
package evnelia.app;

import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.front_back_end_communication.SensorOperations;
import evnelia.front_back_end_communication.SetSensorValues;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Window for the advanced settings of an ADC sensor: whether the heater and the fan are on at
 * power-on, and restarting the sensor. Building it also shows it.
 */
public class AdvancedSettingsPanelADCSensors extends MyJFrame {

    private final Sensor sensor;

    final JCheckBox heaterDefaultCheckBox = new JCheckBox("Heater on at power-on");
    final JCheckBox fanDefaultCheckBox = new JCheckBox("Fan on at power-on");
    final JButton restartSensorBtn = new JButton("Restart sensor");

    public AdvancedSettingsPanelADCSensors(Sensor sensor, String sensorType, String serialNumber) {
        // false makes the window non-resizable.
        super(false);
        this.sensor = sensor;
        setTitle("Sensor Settings");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Only a sensor with a heater or a fan gets its power-on default.
        setUpDefaultCheckBox(heaterDefaultCheckBox, SensorValue.heater_status, SensorValue.enable_heater_at_poweron);
        // The fan box follows the same rule as the heater box: shown only if the sensor reports
        // fan_status.
        setUpDefaultCheckBox(fanDefaultCheckBox, SensorValue.fan_status, SensorValue.enable_fan_at_poweron);
        restartSensorBtn.addActionListener(evt -> restartSensor());

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        panel.add(new JLabel("Sensor settings for " + sensorType + " " + serialNumber));
        panel.add(heaterDefaultCheckBox);
        panel.add(fanDefaultCheckBox);
        panel.add(restartSensorBtn);
        getContentPane().add(panel);
        // pack comes before centring so that setWindowCentered works with the final window size.
        pack();
        setWindowCentered();
        setVisible(true);
    }

    /**
     * The box is set from the sensor and gets its listener even when hidden; only its visibility
     * depends on whether the sensor reports the status value.
     */
    private void setUpDefaultCheckBox(JCheckBox checkBox, SensorValue state, SensorValue defaultValue) {
        checkBox.setVisible(sensor.hasReadValue(state));
        checkBox.setSelected(GetSensorValues.isHeaterFanDefaultOn(sensor, defaultValue));
        checkBox.addActionListener(evt -> SetSensorValues.setHeaterFanDefault(checkBox, sensor, defaultValue));
    }

    private void restartSensor() {
        WaitPanel wp = new WaitPanel(this, "Restarting sensor...", "Please do not disconnect the sensor now!");
        // The wait panel is parented to this settings window rather than the main window, and is
        // not forced above other windows.
        wp.setAlwaysOnTop(false);
        SensorOperations.restartSensor(sensor, wp, true);
    }
}
