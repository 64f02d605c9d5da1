package evnelia.app;

import evnelia.commlib.ModbusSensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.SerialSettings;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.front_back_end_communication.SetSensorValues;
import evnelia.utils.HelperMethods;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * Window in which the user gives a sensor a new device address and new serial settings. Applying
 * hands them to {@link SetSensorValues#updateSettings}, which asks for confirmation, refuses
 * settings the sensor does not support and closes this window once every change succeeded.
 */
public class UpdateSerialSettingsPanel extends JFrame {

    /** The baud rates that the Modbus serial-settings IDs encode. */
    private static final Integer[] BAUD_RATES = {1200, 2400, 9600, 19200, 38400, 115200};
    /** Parity names in the order of their ids 0, 1 and 2. */
    private static final String[] PARITIES = {"None", "Odd", "Even"};
    /** Data bits do not vary between the sensors. */
    private static final int DATA_BITS = 8;

    private final ModbusSensor sensor;

    final JSpinner addressSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 247, 1));
    final JComboBox<Integer> baudRateComboBox = new JComboBox<>(BAUD_RATES);
    final JComboBox<String> parityComboBox = new JComboBox<>(PARITIES);
    final JComboBox<Integer> stopBitsComboBox = new JComboBox<>(new Integer[]{1, 2});
    private final JButton applyButton = new JButton("Apply");

    /**
     * Builds the window and fills it with the sensor's current address and serial settings.
     */
    public UpdateSerialSettingsPanel(ModbusSensor sensor) {
        this.sensor = sensor;
        setTitle("Change Settings - " + HelperMethods.getSensorName(sensor) + " " + GetSensorValues.getSerialNumber(sensor));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel fields = new JPanel(new GridLayout(0, 2, 10, 6));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Device address:"));
        fields.add(addressSpinner);
        fields.add(new JLabel("Baud rate:"));
        fields.add(baudRateComboBox);
        fields.add(new JLabel("Parity:"));
        fields.add(parityComboBox);
        fields.add(new JLabel("Data bits:"));
        fields.add(new JLabel(Integer.toString(DATA_BITS)));
        fields.add(new JLabel("Stop bits:"));
        fields.add(stopBitsComboBox);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dispose());
        applyButton.addActionListener(e -> applyInBackground());
        JPanel buttons = new JPanel();
        buttons.add(applyButton);
        buttons.add(cancelButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        showCurrentSettings();
        pack();
        setLocationRelativeTo(null);
    }

    private void showCurrentSettings() {
        try {
            addressSpinner.setValue((int) GetSensorValues.getValueAsLong(sensor, SensorValue.device_address));
            SerialSettings ss = GetSensorValues.getSerialSettings(sensor);
            baudRateComboBox.setSelectedItem(ss.baudRate);
            parityComboBox.setSelectedIndex(ss.parity);
            stopBitsComboBox.setSelectedItem(ss.stopBits);
        } catch (CommunicationException | IllegalArgumentException | NullPointerException ex) {
            HelperMethods.print("Could not read the current settings: " + ex.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
        }
    }

    /**
     * Applies the chosen address and serial settings to the sensor. This talks to the sensor and
     * waits for its restart, so it must not run on the event thread.
     */
    void apply() {
        SerialSettings newSS = new SerialSettings((Integer) baudRateComboBox.getSelectedItem(), DATA_BITS,
                parityComboBox.getSelectedIndex(), (Integer) stopBitsComboBox.getSelectedItem());
        SetSensorValues.updateSettings(newSS, (Integer) addressSpinner.getValue(), sensor, this);
    }

    private void applyInBackground() {
        applyButton.setEnabled(false);
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                apply();
                return null;
            }

            @Override
            protected void done() {
                applyButton.setEnabled(true);
            }
        };
        worker.execute();
    }
}
