/*
 * Shows a Swing window for one sensor where the user picks a recirculating ventilation heating
 * (RVH) mode and a heater duty cycle, or restarts the device. The constructor builds the generated
 * layout, fills the mode list from RvhState, hides rows the sensor cannot read, and starts a
 * SwingWorker that loads the current values into the combo boxes. Each user selection is mapped
 * back to an integer state, checked, and written through SetSensorValues. A mode change also
 * enables or disables the duty-cycle box through RvhState. All handlers share the sensor field, so
 * it must be set before initOwnComponents runs.
 */
package evnelia.app;

import evnelia.commlib.HuksSensor;
import evnelia.commlib.HuksSensorStates.HeaterDutyCyclePercentage;
import evnelia.commlib.HuksSensorStates.RvhState;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.front_back_end_communication.SensorOperations;
import evnelia.front_back_end_communication.SetComponentsToSensorValues;
import evnelia.front_back_end_communication.SetSensorValues;
import evnelia.utils.HelperMethods;

import java.awt.event.ItemEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * Window for the advanced settings of a sensor: recirculating ventilation
 * heating mode, heater duty cycle and restarting the sensor.
 */
public class AdvancedSettingsPanelHuksSensor extends MyJFrame {

    /**
     * Set once in the constructor and read by every handler and by the background loader; the
     * restart handler tolerates null, but initOwnComponents calls methods on it directly.
     */
    private final Sensor sensor;

    

    
    /**
     * Creates new form AdvancedSettingsPanel
     */
    public AdvancedSettingsPanelHuksSensor(Sensor sensor, String sensorType, String serialNumber) {
        // initComponents must run first because every later line here uses the components it
        // creates.
        super(false);
        initComponents();
        
        // These replace the placeholder texts that the generated code puts into both header
        // labels.
        this.lblSensorTypeAdvancedSettings.setText(sensorType);
        this.lblSerialAdvancedSettings.setText(serialNumber);
        // Assigned before initOwnComponents, which queries the sensor's readable and writable
        // values and would fail on a null field if this came later.
        this.sensor = sensor;
        setWindowCentered();

        // Runs after the window has been packed and centered, so the visibility changes here take
        // effect on an already laid-out frame.
        initOwnComponents();

        // Must follow initComponents, which sets EXIT_ON_CLOSE; without this override, closing
        // this settings window would end the whole application instead of only disposing the
        // frame.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }
    
    /**
     * Replaces the design-time combo box contents with the real RVH states, hides the RVH and
     * duty-cycle rows the sensor cannot read, and enables restart only if the sensor can write
     * that value, then starts the first load of values.
     */
    private void initOwnComponents()
    {
        // Recirculating Heating Mode All Values
        String[] valuesRvhMode =  RvhState.getAllValidStatesAsStringArray().toArray(new String[0]);
        // The collection of valid state names is copied into an array because DefaultComboBoxModel
        // takes an array, replacing the single placeholder entry from initComponents.
        rvhModeComboBox.setModel(new DefaultComboBoxModel<>(valuesRvhMode));

        // Label and combo box are hidden together so a row never appears half-shown; the restart
        // button below is only disabled, not hidden.
        rvhModeComboBox.setVisible(sensor.hasReadValue(SensorValue.rvh_mode));
        rvhLabel.setVisible(sensor.hasReadValue(SensorValue.rvh_mode));
        heaterDutyCycleComboBox.setVisible(sensor.hasReadValue(SensorValue.heater_duty_cycle));
        heaterDutyCycleLabel.setVisible(sensor.hasReadValue(SensorValue.heater_duty_cycle));

        restartSensorBtn.setEnabled(sensor.hasWriteValue(SensorValue.restart_sensor));
        updateValuesOnce();
    }
    
    /**
     * Reads the sensor's current RVH mode and duty cycle into the combo boxes off the event
     * thread, so the constructor and the restart handler return without waiting for the sensor.
     */
    private void updateValuesOnce() {
        SwingWorker worker = new SwingWorker<Boolean, Void>() {
            @Override
            public Boolean doInBackground() {
                // Each value is loaded only if the sensor reports it as readable, matching the
                // rows made visible in initOwnComponents.
                if (sensor.hasReadValue(SensorValue.rvh_mode))
                    SetComponentsToSensorValues.setRecirculatingVentilationHeatingStateToValue(rvhModeComboBox, sensor);

                // The enabled state of the duty-cycle box is only updated when that box is shown
                // at all.
                if (sensor.hasReadValue(SensorValue.heater_duty_cycle))
                {
                    //set duty cycle
                    SetComponentsToSensorValues.setHeaterDutyCycleToValue(heaterDutyCycleComboBox, sensor);

                    //set enabled status
                    SwingUtilities.invokeLater(() -> {
                        String selected = (String) rvhModeComboBox.getSelectedItem();
                        // This reads the RVH combo box, whose selection the first step queued on
                        // the event thread before this. The duty cycle's enabled state therefore
                        // follows the sensor's mode only if that step runs first. If rvh_mode is
                        // not readable, the combo box keeps its first model entry.
                        int state = RvhState.from(selected);
                        // An unrecognized mode label leaves the duty-cycle box's enabled state as
                        // it was.
                        if (RvhState.isValidState(state)) {
                        
                            boolean heaterDutyCycleAvailable = RvhState.isHeaterDutyCycleAvailable(state);
                            heaterDutyCycleComboBox.setEnabled(heaterDutyCycleAvailable);
                        }
                    });
                }

                return true;
            }

            // not used
            @Override
            public void done() {
            }
        };
        // Schedules doInBackground on a worker thread; results reach the UI only through the calls
        // inside it, not through done.
        worker.execute();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    // Created and styled here like the other components.
    lblCurrResistance = new javax.swing.JLabel();
    advancedSettingsPanel = new javax.swing.JPanel();
    restartSensorBtn = new javax.swing.JButton();
    lblAdvancedSettingsText = new javax.swing.JLabel();
    lblSensorTypeAdvancedSettings = new javax.swing.JLabel();
    lblSerialAdvancedSettings = new javax.swing.JLabel();
    rvhLabel = new javax.swing.JLabel();
    heaterDutyCycleLabel = new javax.swing.JLabel();
    rvhModeComboBox = new javax.swing.JComboBox<>();
    heaterDutyCycleComboBox = new javax.swing.JComboBox<>();

    lblCurrResistance.setForeground(new java.awt.Color(102, 102, 102));
    lblCurrResistance.setText("Resistance:");

    // Overridden to DISPOSE_ON_CLOSE by the constructor after this method returns.
    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    setTitle("Sensor Settings");

    advancedSettingsPanel.setBackground(new java.awt.Color(255, 255, 255));
    advancedSettingsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    advancedSettingsPanel.setPreferredSize(new java.awt.Dimension(620, 216));

    restartSensorBtn.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
    restartSensorBtn.setText("Restart sensor");
    restartSensorBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        restartSensorBtnActionPerformed(evt);
      }
    });

    lblAdvancedSettingsText.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
    lblAdvancedSettingsText.setText("Sensor settings for");

    lblSensorTypeAdvancedSettings.setFont(new java.awt.Font("Verdana", 1, 13)); // NOI18N
    lblSensorTypeAdvancedSettings.setForeground(new java.awt.Color(0, 96, 191));
    lblSensorTypeAdvancedSettings.setText("SR300-D1");

    lblSerialAdvancedSettings.setFont(new java.awt.Font("Verdana", 0, 13)); // NOI18N
    lblSerialAdvancedSettings.setForeground(new java.awt.Color(0, 96, 191));
    lblSerialAdvancedSettings.setText("2345");

    rvhLabel.setForeground(new java.awt.Color(102, 102, 102));
    rvhLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    rvhLabel.setText("Recirculating Ventilation Heating Mode:");

    heaterDutyCycleLabel.setForeground(new java.awt.Color(102, 102, 102));
    heaterDutyCycleLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    heaterDutyCycleLabel.setText("Heater Duty Cycle:");

    // Placeholder model; initOwnComponents replaces it with every valid RvhState label.
    rvhModeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Dew & Frost Mitigation" }));
    rvhModeComboBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        rvhModeComboBoxItemStateChanged(evt);
      }
    });

    // Ten fixed labels from 10% to 100% in steps of 10; each is turned into a state by
    // HeaterDutyCyclePercentage.from when selected.
    heaterDutyCycleComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%" }));
    heaterDutyCycleComboBox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        heaterDutyCycleComboBoxItemStateChanged(evt);
      }
    });

    javax.swing.GroupLayout advancedSettingsPanelLayout = new javax.swing.GroupLayout(advancedSettingsPanel);
    advancedSettingsPanel.setLayout(advancedSettingsPanelLayout);
    // Horizontally, the two row labels share one right-aligned column whose width is fixed by the
    // wider label, and each combo box sits 18 pixels to its right; the header row and the
    // full-width restart button span both columns.
    advancedSettingsPanelLayout.setHorizontalGroup(
      advancedSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(advancedSettingsPanelLayout.createSequentialGroup()
        .addGap(15, 15, 15)
        .addGroup(advancedSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(advancedSettingsPanelLayout.createSequentialGroup()
            .addComponent(lblAdvancedSettingsText)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(lblSensorTypeAdvancedSettings)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(lblSerialAdvancedSettings)
            .addGap(0, 0, Short.MAX_VALUE))
          .addComponent(restartSensorBtn, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addGroup(advancedSettingsPanelLayout.createSequentialGroup()
            .addGroup(advancedSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
              .addComponent(heaterDutyCycleLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .addComponent(rvhLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(advancedSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(advancedSettingsPanelLayout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addComponent(rvhModeComboBox, 0, 190, Short.MAX_VALUE))
              .addGroup(advancedSettingsPanelLayout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addComponent(heaterDutyCycleComboBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
        .addGap(15, 15, 15))
    );
    // Vertically, the order is header, RVH row, duty-cycle row, then the restart button, with the
    // extra space left below the button.
    advancedSettingsPanelLayout.setVerticalGroup(
      advancedSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, advancedSettingsPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(advancedSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(lblAdvancedSettingsText)
          .addComponent(lblSensorTypeAdvancedSettings)
          .addComponent(lblSerialAdvancedSettings))
        .addGap(19, 19, 19)
        .addGroup(advancedSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(rvhLabel)
          .addComponent(rvhModeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addGap(18, 18, 18)
        .addGroup(advancedSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(heaterDutyCycleLabel)
          .addComponent(heaterDutyCycleComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addGap(26, 26, 26)
        .addComponent(restartSensorBtn)
        .addContainerGap(20, Short.MAX_VALUE))
    );

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // The white settings panel fills the whole content pane, with a preferred width of 449 and
    // height of 172.
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(advancedSettingsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(advancedSettingsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
    );

    // Sizes the frame to its layout's preferred size; this happens before the constructor's
    // setWindowCentered call.
    pack();
  }// </editor-fold>//GEN-END:initComponents

    /**
     * Restarts the sensor, unless it is connected using the default modbus map
     */
    private void restartSensorBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_restartSensorBtnActionPerformed
        // A null sensor makes the button do nothing.
        if (this.sensor != null) {
            // Only a HuksSensor can report a default map, so any other sensor type goes straight
            // to the restart branch.
            if (this.sensor instanceof HuksSensor && ((HuksSensor)this.sensor).isUsingDefaultMap()) {
                //default map in use, notify user
                HelperMethods.showMessage("Not Possible due to Default Modbus Map",
                                          "This sensor is connected using the 'Advanced > Connection Settings > Default modbus map'\n" +
                                              "option. Connect the sensor without this option enabled to be able to restart the sensor.",
                                          JOptionPane.INFORMATION_MESSAGE);
            } else {
                // The wait panel is passed to restartSensor, which receives it together with the
                // sensor and the flag true.
                WaitPanel wp = new WaitPanel(this, "Restarting sensor...", "Please do not disconnect the sensor now!");
                wp.setAlwaysOnTop(false);
                SensorOperations.restartSensor(this.sensor, wp, true);
                // Runs after restartSensor returns and reloads the mode and duty cycle into the
                // combo boxes, since the restart may change them.
                updateValuesOnce(); //update UI due to new settings
            }
        }
    }//GEN-LAST:event_restartSensorBtnActionPerformed

    /**
     * The event object is not examined; the handler reads whatever the combo box has selected when
     * it runs.
     */
    private void rvhModeComboBoxItemStateChanged(ItemEvent evt) {
        String selected = (String) rvhModeComboBox.getSelectedItem();
        // Maps the displayed label back to the integer state used by the sensor API and by the
        // checks below.
        int state = RvhState.from(selected);

        // An unmapped label produces an error dialog and returns before anything is written or any
        // component changes.
        if(!RvhState.isValidState(state)) {
            HelperMethods.showMessage("Invalid State",
                                      "Invalid state for Recirculating Ventilation Heating retrieved from selection: " + state, 
                                      JOptionPane.ERROR_MESSAGE);
            return;
        }
       
        //set value on sensor
        SetSensorValues.setRecirculatingVentilationHeatingState(sensor, state);
        
        // enable / disable heaterDutyCycleComboBox
        // based on whether it is necessary for reading at the current state
        boolean heaterDutyCycleAvailable = RvhState.isHeaterDutyCycleAvailable(state);
        // Keeps the duty-cycle box usable only in modes where RvhState reports a duty cycle,
        // matching the rule applied after each background load.
        heaterDutyCycleComboBox.setEnabled(heaterDutyCycleAvailable);

        // Refreshes the other displayed sensor values after the write, since a mode change can
        // affect them.
        UserInterfaceManager.updateValues();    //update sensor value
    }

    /**
     * Like the RVH handler, this reads the current selection rather than the event, validates it,
     * and writes it, but it changes no other component and triggers no UI refresh.
     */
    private void heaterDutyCycleComboBoxItemStateChanged(ItemEvent evt) {
        String selected = (String) heaterDutyCycleComboBox.getSelectedItem();
        int state = HeaterDutyCyclePercentage.from(selected);

        // A label that does not map to a valid duty-cycle state shows an error and skips the
        // write.
        if(!HeaterDutyCyclePercentage.isValidState(state)) {
            HelperMethods.showMessage("Invalid State",
                                      "Invalid state for Heater Duty Cycle retrieved from selection: " + state,
                                      JOptionPane.ERROR_MESSAGE);
            return;
        }
       
        //set value on sensor
        SetSensorValues.setHeaterDutyCycle(sensor, state);
    }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JPanel advancedSettingsPanel;
  /**
   * Enabled or disabled by the RVH mode, both after a user change and after each background load.
   */
  private javax.swing.JComboBox<String> heaterDutyCycleComboBox;
  private javax.swing.JLabel heaterDutyCycleLabel;
  private javax.swing.JLabel lblAdvancedSettingsText;
  private javax.swing.JLabel lblCurrResistance;
  private javax.swing.JLabel lblSensorTypeAdvancedSettings;
  private javax.swing.JLabel lblSerialAdvancedSettings;
  private javax.swing.JButton restartSensorBtn;
  private javax.swing.JLabel rvhLabel;
  /**
   * Its selection decides both the RVH state written to the sensor and whether the duty-cycle box
   * is enabled.
   */
  private javax.swing.JComboBox<String> rvhModeComboBox;
  // End of variables declaration//GEN-END:variables
}
