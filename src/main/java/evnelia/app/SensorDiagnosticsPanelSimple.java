/*
 * Builds a small diagnostics window for one sensor. The constructor lays out the Swing components,
 * writes the given type and serial number into the header labels, shows the window and sets up the
 * status register list. updateValues then re-reads resistance, uptime, the high-humidity state and
 * the status registers from the inherited sensor and writes them into those components through
 * SetComponentsToSensorValues. The resistance check button passes the sensor, this window and a
 * WaitPanel to SensorOperations.performResistanceCheck, with a callback that writes the result
 * into the same resistance label that updateValues fills. initComponents must run before any
 * component field is used, since each one is null until then.
 */
package evnelia.app;

import evnelia.commlib.HuksSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.front_back_end_communication.SensorOperations;
import evnelia.front_back_end_communication.SetComponentsToSensorValues;

/**
 * The sensor read by updateValues and by the check button is not declared here; it is the one
 * handed to the base class by the super call.
 */
public class SensorDiagnosticsPanelSimple extends SensorDiagnosticsBasePanel {

    public SensorDiagnosticsPanelSimple(Sensor sensor, String sensorType, String serialNumber) {
        super(sensor);
        // Creates every component field; the label writes, the close-operation setting and
        // initOwnComponents below all depend on this having run first.
        initComponents();
        // Overwrites the initial "SR20" and "2345" text that initComponents gave the two header
        // labels.
        lblSensorTypeDiagnostics.setText(sensorType);
        lblSerialDiagnostics.setText(serialNumber);
        setWindowCentered();
        // Must come after initComponents, which sets EXIT_ON_CLOSE; afterwards, closing this
        // window hides it rather than exiting the application.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // Runs last because it makes the window visible, so the header labels already hold the
        // passed-in type and serial number when it appears.
        initOwnComponents();
    }

    private void initOwnComponents() {
        // The window is shown here, before setResizable(false) and the status list setup that
        // follow.
        this.setVisible(true);
        this.requestFocus();
        this.setResizable(false);
        this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // Passes the status register list, still holding its one-entry "---" model, to the
        // base-class setup.
        setUpStatusRegisterList(statusRegList);
    }

    @Override
    public void updateValues() {
        // Instances of HuksSensor read their resistance under thermopile_resistance; every other
        // sensor reads it under sensor_resistance.
        SensorValue resistanceValue = sensor instanceof HuksSensor ? SensorValue.thermopile_resistance : SensorValue.sensor_resistance;
        // The trailing 1 fills the same slot that the resistance-check callback passes on as
        // places.
        SetComponentsToSensorValues.setFloatValue(resistance, sensor, resistanceValue, 1);

        // Checked again on every call rather than once at construction, so the button is clickable
        // only while the sensor reports a write value for determine_thermopile_resistance.
        performResistanceCheckButton.setEnabled(sensor.hasWriteValue(SensorValue.determine_thermopile_resistance));
        SetComponentsToSensorValues.setUptimeCounter(uptimeCounter, sensor);
        SetComponentsToSensorValues.setHighHumidityStatus(highHumidityIndicator, sensor);
        // Installs a new model from getStatusRegisters on each call, replacing the "---" model set
        // in initComponents.
        statusRegList.setModel(getStatusRegisters());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        sensorDiagnosticsPanel = new javax.swing.JPanel();
        performResistanceCheckButton = new javax.swing.JButton();
        lblResistanceUnits = new javax.swing.JLabel();
        lblCurrResistance = new javax.swing.JLabel();
        lblSerialDiagnostics = new javax.swing.JLabel();
        lblSensorTypeDiagnostics = new javax.swing.JLabel();
        lblDiagnosticsHeader = new javax.swing.JLabel();
        resistance = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        statusRegList = new javax.swing.JList<>();
        lblUptimeCounter = new javax.swing.JLabel();
        uptimeCounter = new javax.swing.JLabel();
        lblHumidityWithinRange = new javax.swing.JLabel();
        highHumidityIndicator = new javax.swing.JButton();

        // Later overridden by the HIDE_ON_CLOSE setting in the constructor.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Sensor Diagnostics");

        // The 620 by 216 preferred size set here is superseded by the 377 by 412 size that the
        // outer layout requests for this panel.
        sensorDiagnosticsPanel.setBackground(new java.awt.Color(255, 255, 255));
        sensorDiagnosticsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        sensorDiagnosticsPanel.setPreferredSize(new java.awt.Dimension(620, 216));

        performResistanceCheckButton.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        performResistanceCheckButton.setText("Perform Resistance Check");
        // A click goes to performResistanceCheckButtonActionPerformed, which does nothing while no
        // sensor is set.
        performResistanceCheckButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                performResistanceCheckButtonActionPerformed(evt);
            }
        });

        lblResistanceUnits.setForeground(new java.awt.Color(102, 102, 102));
        lblResistanceUnits.setText("[Ω]");

        lblCurrResistance.setForeground(new java.awt.Color(102, 102, 102));
        lblCurrResistance.setText("Resistance:");

        lblSerialDiagnostics.setFont(new java.awt.Font("Verdana", 0, 13)); // NOI18N
        lblSerialDiagnostics.setForeground(new java.awt.Color(0, 96, 191));
        lblSerialDiagnostics.setText("2345");

        lblSensorTypeDiagnostics.setFont(new java.awt.Font("Verdana", 1, 13)); // NOI18N
        lblSensorTypeDiagnostics.setForeground(new java.awt.Color(0, 96, 191));
        lblSensorTypeDiagnostics.setText("SR20");

        lblDiagnosticsHeader.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        lblDiagnosticsHeader.setText("Diagnostics for");

        resistance.setForeground(new java.awt.Color(102, 102, 102));
        // Shown until updateValues or a resistance check writes a formatted reading.
        resistance.setText("0.0");

        jScrollPane1.setBackground(new java.awt.Color(255, 255, 255));
        // The title is centred on the border, and the list inside scrolls once the registers
        // outgrow the visible area.
        jScrollPane1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Status Registers", javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Verdana", 0, 11), new java.awt.Color(0, 96, 191))); // NOI18N

        statusRegList.setBackground(new java.awt.Color(255, 255, 255));
        statusRegList.setBorder(null);
        // One-entry "---" model, kept until updateValues calls setModel with the real registers.
        statusRegList.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "---" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        jScrollPane1.setViewportView(statusRegList);

        lblUptimeCounter.setForeground(new java.awt.Color(102, 102, 102));
        lblUptimeCounter.setText("Uptime counter:");

        uptimeCounter.setForeground(new java.awt.Color(102, 102, 102));
        uptimeCounter.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // Trailing alignment right-aligns the counter within the fixed 112-pixel width it gets in
        // the horizontal layout.
        uptimeCounter.setText("---");

        lblHumidityWithinRange.setForeground(new java.awt.Color(102, 102, 102));
        lblHumidityWithinRange.setText("Humidity within range:");

        // A disabled button with black text and background, starting at "---"; no listener is
        // added to it, so it acts as a display only.
        highHumidityIndicator.setBackground(new java.awt.Color(0, 0, 0));
        highHumidityIndicator.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        highHumidityIndicator.setForeground(new java.awt.Color(0, 0, 0));
        highHumidityIndicator.setText("---");
        highHumidityIndicator.setEnabled(false);

        javax.swing.GroupLayout sensorDiagnosticsPanelLayout = new javax.swing.GroupLayout(sensorDiagnosticsPanel);
        sensorDiagnosticsPanel.setLayout(sensorDiagnosticsPanelLayout);
        // All rows sit in one leading-aligned column 15 pixels in. The false flag keeps that
        // column at its preferred width, and children with a Short.MAX_VALUE maximum, such as the
        // check button, stretch to fill it. The humidity indicator and uptime counter each get a
        // fixed 112 pixels, and the uptime row uses a fixed 142-pixel gap between its label and
        // value.
        sensorDiagnosticsPanelLayout.setHorizontalGroup(
            sensorDiagnosticsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sensorDiagnosticsPanelLayout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(sensorDiagnosticsPanelLayout.createSequentialGroup()
                        .addComponent(lblHumidityWithinRange)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(highHumidityIndicator, javax.swing.GroupLayout.PREFERRED_SIZE, 112, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(sensorDiagnosticsPanelLayout.createSequentialGroup()
                        .addComponent(lblUptimeCounter)
                        .addGap(142, 142, 142)
                        .addComponent(uptimeCounter, javax.swing.GroupLayout.PREFERRED_SIZE, 112, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(lblCurrResistance)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, sensorDiagnosticsPanelLayout.createSequentialGroup()
                        .addComponent(resistance)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(lblResistanceUnits))
                    .addGroup(sensorDiagnosticsPanelLayout.createSequentialGroup()
                        .addComponent(lblDiagnosticsHeader)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblSensorTypeDiagnostics)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblSerialDiagnostics))
                    .addComponent(performResistanceCheckButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1))
                .addContainerGap(22, Short.MAX_VALUE))
        );
        // Labels in each row share a baseline. Only the status scroll pane can grow (preferred
        // 217, no upper bound), so any extra window height goes to the register list.
        sensorDiagnosticsPanelLayout.setVerticalGroup(
            sensorDiagnosticsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, sensorDiagnosticsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblDiagnosticsHeader)
                    .addComponent(lblSensorTypeDiagnostics)
                    .addComponent(lblSerialDiagnostics))
                .addGap(26, 26, 26)
                .addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblCurrResistance)
                    .addComponent(lblResistanceUnits)
                    .addComponent(resistance))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(performResistanceCheckButton)
                .addGap(26, 26, 26)
                .addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblUptimeCounter)
                    .addComponent(uptimeCounter))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblHumidityWithinRange)
                    .addComponent(highHumidityIndicator, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel is requested at 377 wide and 412 tall, in place of its own preferred size, and
        // may grow without limit in both directions.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(sensorDiagnosticsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(sensorDiagnosticsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
        );

        // Sizes the window from the preferred sizes given in the two layouts above.
        pack();
    }// </editor-fold>                        

    private void performResistanceCheckButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        // With no sensor set, the click is ignored and no wait panel appears.
        if (sensor != null) {
            // Owned by this window; it carries the warning not to disconnect the sensor while the
            // check runs.
            WaitPanel wp = new WaitPanel(this, "Performing resistance check...", "Please do not disconnect the sensor now!");
            wp.setAlwaysOnTop(false);
            // The callback receives the sensor, the value key and the place count from
            // performResistanceCheck and writes through the same helper that updateValues uses, so
            // both paths format the resistance label the same way.
            SensorOperations.performResistanceCheck(sensor, this, wp, (s, value, places) -> SetComponentsToSensorValues.setFloatValue(resistance, s, value, places));
        }
    }                                                    

    // Variables declaration - do not modify                     
    private javax.swing.JButton highHumidityIndicator;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblDiagnosticsHeader;
    private javax.swing.JLabel lblCurrResistance;
    private javax.swing.JLabel lblHumidityWithinRange;
    private javax.swing.JLabel lblResistanceUnits;
    private javax.swing.JLabel lblSensorTypeDiagnostics;
    private javax.swing.JLabel lblSerialDiagnostics;
    private javax.swing.JLabel lblUptimeCounter;
    private javax.swing.JButton performResistanceCheckButton;
    /**
     * Public, unlike most components here; both updateValues and the resistance check callback
     * write to it.
     */
    public javax.swing.JLabel resistance;
    private javax.swing.JPanel sensorDiagnosticsPanel;
    /**
     * Holds String entries; its model is replaced on every updateValues call.
     */
    private javax.swing.JList<String> statusRegList;
    /**
     * Public like resistance; updateValues fills it through setUptimeCounter.
     */
    public javax.swing.JLabel uptimeCounter;
    // End of variables declaration                   
}
