package evnelia.app.models;

import evnelia.utils.Constants;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * One row of the data logging tab: a sensor that is being logged and the last values written for
 * it. A row made with an empty name stays blank.
 */
public class SensorBeingLogged extends javax.swing.JPanel {

    private final JLabel sensorName = new JLabel();
    private final JLabel lastValues = new JLabel();

    public SensorBeingLogged(String name) {
        setLayout(new FlowLayout(FlowLayout.LEFT, 12, 6));
        setBackground(name.isEmpty() ? Color.WHITE : Constants.DEFAULT_BG_COLOR);
        sensorName.setFont(new Font("Verdana", Font.BOLD, 12));
        sensorName.setForeground(new Color(100, 100, 100));
        sensorName.setText(name);
        lastValues.setFont(new Font("Verdana", Font.PLAIN, 12));
        add(sensorName);
        add(lastValues);
    }

    /**
     * Shows the given text as the last values of this sensor, in the given colour.
     */
    public void setLastValues(String text, Color colour) {
        lastValues.setForeground(colour);
        lastValues.setText(text);
    }
}
