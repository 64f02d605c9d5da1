/*
 * Shows a sensor's stored leak detection reference next to an editable proposed value and writes
 * the confirmed value back to the sensor. The constructor builds and lays out the widgets in
 * initComponents, then fills in the sensor type and serial labels, then calls updateValues.
 * updateValues reads the stored reference and the measured leak detection ratio on a SwingWorker
 * thread into the two value components. When the button is pressed, the field text is parsed and a
 * password check is run. The value is then written to the sensor, after which the window closes
 * and a result dialog is shown.
 */
package evnelia.app;

import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.front_back_end_communication.SetComponentsToSensorValues;
import evnelia.utils.HelperMethods;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

public class UpdateLeakDetectionPanel extends MyJFrame {

    /**
     * Final, yet assigned only after initComponents; it is read later by the background read in
     * updateValues and by the button handler.
     */
    private final Sensor sensor;
    private JButton calibrateToNewValueBtn;
    private JLabel currentInternalPressureTempRatioLbl;
    private JLabel currentInternalPressureTempRefUnits;
    /**
     * Shows the reference currently stored on the sensor; it is public, unlike the other widgets,
     * and is filled from the background worker.
     */
    public JLabel currentLeakDetectionReference;
    private JLabel explanationLbl1;
    private JLabel explanationLbl2;
    private JLabel explanationLbl3;
    private JLabel lblSensorTypeUpdateLeakDetection;
    private JLabel lblSerialUpdateLeakDetection;
    private JLabel lblUpdateLeakDetectionFor;
    private JLabel newInternalPressureTempRatioLbl;
    private JLabel newInternalPressureTempRefUnits;
    /**
     * The value the user may edit before calibrating; its text is parsed as a float when the
     * button is pressed.
     */
    private JTextField newLeakDetectionReference;
    private JPanel mainPanel;

    public UpdateLeakDetectionPanel(Sensor sensor, String sensorType, String sensorSerialNumber) {
        super(false);
        // Must run first, because every widget field is null until initComponents creates it, so
        // the setText calls below depend on it.
        initComponents();
        this.sensor = sensor;
        this.lblSensorTypeUpdateLeakDetection.setText(sensorType);
        this.lblSerialUpdateLeakDetection.setText(sensorSerialNumber);
        setWindowCentered();

        // Replaces the EXIT_ON_CLOSE set inside initComponents, so closing this window only
        // disposes it instead of ending the whole application.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // refresh all values
        updateValues();
    }

    /**
     * Returns at once; the sensor reads happen on a worker thread, so the widgets keep their
     * initial "0.0" and "-" text until the reads complete, and calling it again re-reads both
     * values.
     */
    public void updateValues() {
        // launch updates in BgWorker
        SwingWorker swingWorker = new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                // read the current reference and the measured leak detection ratio
                SetComponentsToSensorValues.setFloatValue(currentLeakDetectionReference, sensor, SensorValue.leak_detection_reference, 2);
                SetComponentsToSensorValues.setFloatValue(newLeakDetectionReference, sensor, SensorValue.leak_detection, 2, false);
                // No done() override reads this result, so the returned value has no effect.
                return true;
            }

        };
        // If the button is clicked before the worker has filled the field, the text is still "-",
        // which fails Float.parseFloat and produces the input error dialog.
        swingWorker.execute();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // All widgets are created first, then styled, then placed by the two GroupLayouts below.
        mainPanel = new JPanel();
        lblSerialUpdateLeakDetection = new JLabel();
        lblSensorTypeUpdateLeakDetection = new JLabel();
        lblUpdateLeakDetectionFor = new JLabel();
        newInternalPressureTempRatioLbl = new JLabel();
        newLeakDetectionReference = new JTextField();
        newInternalPressureTempRefUnits = new JLabel();
        calibrateToNewValueBtn = new JButton();
        explanationLbl1 = new JLabel();
        currentLeakDetectionReference = new JLabel();
        currentInternalPressureTempRefUnits = new JLabel();
        currentInternalPressureTempRatioLbl = new JLabel();
        explanationLbl2 = new JLabel();
        explanationLbl3 = new JLabel();

        // Overwritten by the constructor with DISPOSE_ON_CLOSE once initComponents returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Calibrate Leak Detection");

        mainPanel.setBackground(new java.awt.Color(255, 255, 255));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        mainPanel.setPreferredSize(new java.awt.Dimension(620, 216));

        lblSerialUpdateLeakDetection.setFont(new Font("Verdana", 0, 13)); // NOI18N
        lblSerialUpdateLeakDetection.setForeground(new java.awt.Color(0, 96, 191));
        // Overwritten in the constructor with the serial number passed in.
        lblSerialUpdateLeakDetection.setText("2345");

        lblSensorTypeUpdateLeakDetection.setFont(new Font("Verdana", 1, 13)); // NOI18N
        lblSensorTypeUpdateLeakDetection.setForeground(new java.awt.Color(0, 96, 191));
        // Overwritten in the constructor with the sensor type passed in.
        lblSensorTypeUpdateLeakDetection.setText("SR20");

        lblUpdateLeakDetectionFor.setFont(new Font("Verdana", 0, 11)); // NOI18N
        lblUpdateLeakDetectionFor.setText("Calibrate Leak Detection for");

        newInternalPressureTempRatioLbl.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
        newInternalPressureTempRatioLbl.setForeground(new java.awt.Color(102, 102, 102));
        newInternalPressureTempRatioLbl.setText("New leak detection reference:");

        // Shown until updateValues fills the field; "-" alone is not a valid float.
        newLeakDetectionReference.setText("-");

        newInternalPressureTempRefUnits.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
        newInternalPressureTempRefUnits.setForeground(new java.awt.Color(102, 102, 102));
        newInternalPressureTempRefUnits.setHorizontalAlignment(SwingConstants.TRAILING);
        newInternalPressureTempRefUnits.setText("[hPa/K]");

        calibrateToNewValueBtn.setText("Calibrate to new value");
        // The listener only forwards the event to calibrateToNewValueBtnActionPerformed.
        calibrateToNewValueBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                calibrateToNewValueBtnActionPerformed(evt);
            }
        });

        explanationLbl1.setForeground(new java.awt.Color(102, 102, 102));
        explanationLbl1.setText("The new leak detection (pressure/temperature) reference is calculated using the read");

        currentLeakDetectionReference.setForeground(new java.awt.Color(102, 102, 102));
        currentLeakDetectionReference.setHorizontalAlignment(SwingConstants.TRAILING);
        // Shown until the background read replaces it with the stored reference.
        currentLeakDetectionReference.setText("0.0");

        currentInternalPressureTempRefUnits.setForeground(new java.awt.Color(102, 102, 102));
        currentInternalPressureTempRefUnits.setHorizontalAlignment(SwingConstants.TRAILING);
        currentInternalPressureTempRefUnits.setText("[hPa/K]");

        currentInternalPressureTempRatioLbl.setForeground(new java.awt.Color(102, 102, 102));
        currentInternalPressureTempRatioLbl.setText("Current leak detection reference:");

        explanationLbl2.setForeground(new java.awt.Color(102, 102, 102));
        explanationLbl2.setText("out value for the actual current leak detection (pressure/temperature) ratio.");

        explanationLbl3.setForeground(new java.awt.Color(102, 102, 102));
        explanationLbl3.setText("You can still adjust this new value below.");

        // Horizontally, everything sits 15 pixels from the left edge; the header row of three
        // labels stretches to the right border, and below it the explanation lines, the two value
        // rows and the button share one column. That column ends with an elastic gap of up to 70
        // pixels.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                .addGap(15, 15, 15)
                                .addGroup(mainPanelLayout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(mainPanelLayout.createSequentialGroup()
                                                .addComponent(lblUpdateLeakDetectionFor)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(lblSensorTypeUpdateLeakDetection)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(lblSerialUpdateLeakDetection)
                                                .addContainerGap(-1, Short.MAX_VALUE))
                                        .addGroup(mainPanelLayout.createSequentialGroup()
                                                .addGroup(mainPanelLayout.createParallelGroup(Alignment.LEADING)
                                                        .addComponent(explanationLbl3, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(explanationLbl2, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE)
                                                        .addGroup(mainPanelLayout.createParallelGroup(Alignment.TRAILING, false)
                                                                .addComponent(calibrateToNewValueBtn, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addGroup(mainPanelLayout.createSequentialGroup()
                                                                        .addComponent(newInternalPressureTempRatioLbl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(newLeakDetectionReference, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(newInternalPressureTempRefUnits, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))
                                                                .addGroup(mainPanelLayout.createSequentialGroup()
                                                                        .addComponent(currentInternalPressureTempRatioLbl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addGap(18, 18, 18)
                                                                        .addComponent(currentLeakDetectionReference, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(currentInternalPressureTempRefUnits, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))
                                                                .addComponent(explanationLbl1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                                .addGap(0, 70, Short.MAX_VALUE)))
                                ));
        // Vertically, the order runs: header row, an 18-pixel gap, the three explanation lines, 30
        // pixels, the current-value row, 18 pixels, the new-value row, 18 pixels, the button, and
        // an elastic bottom gap of at least 28. The rows align on text baseline.
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(mainPanelLayout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(lblUpdateLeakDetectionFor)
                                        .addComponent(lblSensorTypeUpdateLeakDetection)
                                        .addComponent(lblSerialUpdateLeakDetection))
                                .addGap(18, 18, 18)
                                .addComponent(explanationLbl1)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(explanationLbl2)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(explanationLbl3)
                                .addGap(30, 30, 30)
                                .addGroup(mainPanelLayout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(currentInternalPressureTempRefUnits)
                                        .addComponent(currentLeakDetectionReference)
                                        .addComponent(currentInternalPressureTempRatioLbl))
                                .addGap(18, 18, 18)
                                .addGroup(mainPanelLayout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(newInternalPressureTempRatioLbl)
                                        .addComponent(newInternalPressureTempRefUnits)
                                        .addComponent(newLeakDetectionReference, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addComponent(calibrateToNewValueBtn)
                                .addContainerGap(28, Short.MAX_VALUE))
                );

        // The content pane holds only mainPanel, fixed at 535 by 256 because minimum, preferred
        // and maximum are all pinned; this takes precedence over the 620 by 216 preferred size set
        // on mainPanel.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, 535, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, 256, GroupLayout.PREFERRED_SIZE)
        );

        // Sizes the frame from the layout's preferred sizes; the constructor centres the window
        // only after this has run.
        pack();
    }

    /**
     * Parses first, then asks for the password, then writes; an invalid number therefore never
     * reaches the password prompt, and a failed or cancelled password check does nothing, leaving
     * the window open.
     */
    private void calibrateToNewValueBtnActionPerformed(ActionEvent evt) {
        try {
            // Float.parseFloat trims surrounding whitespace and accepts forms such as "1.5", " 2 "
            // or "3e-1"; no range check is made here, so any parsable value goes to the sensor.
            float newValue = Float.parseFloat(this.newLeakDetectionReference.getText());
            // The write happens only when checkPassword returns true; any other outcome silently
            // ends the handler.
            if (HelperMethods.checkPassword()) {
                try {
                    // If this throws CommunicationException, the dispose and the success dialog
                    // below are skipped, so the window stays open for another try.
                    this.sensor.setValue(SensorValue.leak_detection_reference, newValue);
                    // Closed before the confirmation so the dialog appears without this window
                    // behind it.
                    this.dispose();
                    // The message reports the parsed float, so an input of "2" shows as "2.0".
                    HelperMethods.showMessage("Successfully Updated Ratio", "The internal leak detection ratio reference has been\nupdated to " + newValue, JOptionPane.INFORMATION_MESSAGE);
                } catch (CommunicationException ex) {
                    // getLocalizedMessage of the communication error is appended to the dialog
                    // text.
                    HelperMethods.showMessage("Error Updating Leak Detection Calibration", "Exception occured while trying to update internal pressure temperature ratio reference:\n" + ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        } catch (NumberFormatException ex) {
            // The rejected text is echoed inside the HTML-formatted message in bold red; this path
            // is also taken while the field still shows the initial "-".
            HelperMethods.showMessage("Error Parsing Input", "<html>Invalid input: <b><font color=#ff0000>" + this.newLeakDetectionReference.getText() + "</font></b><br><br>Please provide a numeric input for the new internal<br>leak detection ratio reference.", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
