/*
 * Shows one sensor as a selectable row: a numbered radio button, the sensor's type name, serial
 * number, serial port, device address, and its latest irradiance and temperature readings.
 * Construction builds the widgets and fills them once, taking a separate path for virtual sensors,
 * which get freshly randomised readings each time they are refreshed. Each entry is handed a list
 * of entries, so selecting one row clears the radio button of every other row in that list and
 * reports the sensor to the main user interface. One method recomputes all colours from the live,
 * lost, hover and selection state whenever any of them changes.
 */
package evnelia.app.models;

import evnelia.app.UserInterface;
import evnelia.commlib.HuksSensor;
import evnelia.commlib.ModbusConnection;
import evnelia.commlib.ModbusSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.VirtualSensor;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.front_back_end_communication.Connections;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.front_back_end_communication.SetComponentsToSensorValues;
import evnelia.utils.Constants;
import evnelia.utils.HelperMethods;

import java.awt.Color;

public class SensorEntry extends javax.swing.JPanel {

    /**
     * The sensor this row displays; every label update and the selection notification read from
     * it.
     */
    private Sensor sensor;
    /**
     * Zero-based position used for the row number; the radio button shows it plus one.
     */
    private int listIndex;
    /**
     * Stays null when the constructor without an interface argument is used.
     */
    public UserInterface GUI = null;
    /**
     * List of sibling rows that select() walks to deselect the others; it may include this entry,
     * which is skipped there.
     */
    private java.util.ArrayList<SensorEntry> sensorEntries;

    private boolean isLive = false;
    /**
     * Takes precedence over isLive and over hover when reColour picks colours.
     */
    private boolean isLost = false;
    /**
     * Set by the enter and exit handlers of both the panel and its radio button.
     */
    private boolean isHoveredOver = false;
    /**
     * Starts true; this class only stores it for callers through its getter and setter.
     */
    private boolean autoUpdateRegisters = true;

    private javax.swing.JLabel lblTemp;
    private javax.swing.JLabel lblSignal;
    private javax.swing.JLabel lblSerial;
    private javax.swing.JLabel lblType;
    private javax.swing.JLabel lblSerialPort;
    private javax.swing.JLabel lblUnitid;

    private javax.swing.JRadioButton radSelect;

    /**
     * Creates new form SensorEntry
     */
    public SensorEntry(int indexIn, Sensor sIn, java.util.ArrayList<SensorEntry> sensorEntriesIn, UserInterface guiIn) {
        this.listIndex = indexIn;
        this.sensor = sIn;
        this.sensorEntries = sensorEntriesIn;
        this.GUI = guiIn;
        // initComponents must run before setValues, because setValues writes to the labels it
        // creates; in the other order those label fields are still null.
        initComponents();
        setValues(sIn);

        this.setVisible(true);
    }
    
    /**
     * Same as the constructor above except that GUI is left null.
     */
    public SensorEntry(int indexIn, Sensor sIn, java.util.ArrayList<SensorEntry> sensorEntriesIn) {
        this.listIndex = indexIn;
        this.sensor = sIn;
        this.sensorEntries = sensorEntriesIn;
        initComponents();
        setValues(sIn);

        this.setVisible(true);

    }
    
    public Sensor getSensor() { return this.sensor; }
    public int getListIndex() { return this.listIndex; }
    public boolean getAutoUpdateRegisters() { return this.autoUpdateRegisters; }
    public void setListIndex(int index) { this.listIndex = index; }
    
    
    /**
     * Virtual sensors take a path that generates new readings before displaying them; every other
     * sensor only has its current values displayed.
     */
    private void setValues(Sensor sensor) {
        if (sensor instanceof VirtualSensor) {
            updateAllVirtualValues();
        } else {
            updateAllValues();
        }
    }
    
    public void setAutoUpdateRegisters(boolean autoUpdateRegisters){ this.autoUpdateRegisters = autoUpdateRegisters; }

    public void updateAllValues() {
        // Shown one-based, so list index 0 appears as "1".
        radSelect.setText("" + (this.listIndex + 1));

        SetComponentsToSensorValues.setStringValue(lblSerial, sensor, SensorValue.serial_number);

        SetComponentsToSensorValues.setLongValue(lblUnitid, sensor, SensorValue.device_address);

        // Set serial port name, if this is a Modbus sensor
        if (Connections.isModbusSensor(sensor)) {
            // The cast is only reached after isModbusSensor has passed; the label then shows the
            // name of that connection's bus.
            ModbusConnection mbc = Connections.getConnection((ModbusSensor) sensor);
            lblSerialPort.setText(mbc.bus.getName());
        } else {
            lblSerialPort.setText("---");
        }

        lblType.setText(HelperMethods.getSensorName(sensor));

        updateMeasurementValues();

        this.repaint();
    }

    public void updateAllVirtualValues() {
        this.radSelect.setText("" + (this.listIndex + 1));

        SetComponentsToSensorValues.setStringValue(this.lblSerial, sensor, SensorValue.serial_number);

        try {
            // The address is read first; if that throws a CommunicationException, the port and
            // address labels keep their previous text and no new readings are generated.
            long devAddress = this.sensor.getValue(SensorValue.device_address).asType();

            this.lblSerialPort.setText("---");
            this.lblUnitid.setText("" + devAddress);

            // Math.random() returns a value in [0, 1), so irradiance lands in [0.7, 1.3) and
            // temperature in [23, 25); a draw of 0.5 gives 1.0 and 24.0. The values are written
            // into the sensor so updateMeasurementValues shows them below.
            this.sensor.setValue(SensorValue.irradiance, (0.7f + 0.6f * (float) Math.random()));
            this.sensor.setValue(SensorValue.temperature, (23f + 2f * (float) Math.random()));
        } catch (CommunicationException e) {
        }

        this.lblType.setText(HelperMethods.getSensorName(this.sensor));

        updateMeasurementValues();

        this.repaint();
    }
    
    
    public void updateMeasurementValues(){

        // Add units only for Evnelia sensors
        if (sensor instanceof HuksSensor) {
            SetComponentsToSensorValues.setFloatValueWithUnits(this.lblSignal, this.sensor, SensorValue.irradiance, 2, "W/m\u00b2");
            SetComponentsToSensorValues.setFloatValueWithUnits(this.lblTemp, this.sensor, SensorValue.temperature, 2, "\u00b0C");
        } else {
            // Other sensors get the same two-decimal formatting, with null passed instead of a
            // unit.
            SetComponentsToSensorValues.setFloatValueWithUnits(this.lblSignal, this.sensor, SensorValue.irradiance, 2, null);
            SetComponentsToSensorValues.setFloatValueWithUnits(this.lblTemp, this.sensor, SensorValue.temperature, 2, null);
        }

        // Recolouring here means every refresh also reapplies the live or lost font colour.
        this.reColour();
        this.repaint();
    }

    public boolean isSelected() {
        return this.radSelect.isSelected();
    }

    /**
     * setSelected does not fire an ActionEvent, so clearing another row here does not re-enter
     * radSelectActionPerformed or notify the interface again.
     */
    public void deselect() {
        this.radSelect.setSelected(false);
        this.reColour();
    }

    public void select() {
        // Select this entry and deselect all other entries
        this.radSelect.setSelected(true);
        // The whole list is walked on each selection; this entry is skipped so its own radio
        // button stays on.
        for (SensorEntry se : this.sensorEntries) {
            if (!se.equals(this)) {
                se.deselect();
            }
        }
        this.reColour();
    }

    /**
     * Font colour: lost beats live, live beats static, and only the two reading labels change.
     * Background: a lost row picks one of two lost colours depending on hover; otherwise hover
     * beats selection, and selection beats the default. For example, a selected row under the
     * mouse that is not lost gets HOVER_BG_COLOR, and gets CHECKED_BG_COLOR again once the mouse
     * leaves.
     */
    private void reColour() {
        // Set font colour
        Color newFontColor = Constants.STATIC_COLOR;
        if (isLost) {
            newFontColor = Constants.LOST_COLOR;
        } else if (isLive) {
            newFontColor = Constants.LIVE_COLOR;
        }
        this.lblTemp.setForeground(newFontColor);
        this.lblSignal.setForeground(newFontColor);

        // Set background colour
        Color newBackgroundColor = Constants.DEFAULT_BG_COLOR;
        if (isLost) {
            if (isHoveredOver) {
                newBackgroundColor = Constants.LOST_HOVER_BG_COLOR;
            } else {
                newBackgroundColor = Constants.LOST_DEFAULT_BG_COLOR;
            }
        } else if (isHoveredOver) {
            newBackgroundColor = Constants.HOVER_BG_COLOR;
        } else if (isSelected()) {
            newBackgroundColor = Constants.CHECKED_BG_COLOR;
        }
        this.setBackground(newBackgroundColor);
        // The radio button gets the same colour so it matches the rest of the row.
        this.radSelect.setBackground(newBackgroundColor);
    }

    /**
     * Only the reading labels' font colour depends on isLive; the background does not.
     */
    public void setLiveLook(boolean live) {
        this.isLive = live;
        this.reColour();
    }

  
    /**
     * Builds the widgets and layout; the initial label texts set here are overwritten by setValues
     * during construction.
     */
    private void initComponents() {

        lblType = new javax.swing.JLabel();
        lblSerial = new javax.swing.JLabel();
        radSelect = new javax.swing.JRadioButton();
        lblSerialPort = new javax.swing.JLabel();
        lblUnitid = new javax.swing.JLabel();
        lblSignal = new javax.swing.JLabel();
        lblTemp = new javax.swing.JLabel();

        setBackground(new java.awt.Color(242, 242, 242));
        // The labels have no mouse listeners of their own, so hovering or releasing the mouse over
        // them reaches these panel handlers.
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                formMouseExited(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                formMouseReleased(evt);
            }
        });

        lblType.setFont(new java.awt.Font("Verdana", 1, 13)); // NOI18N
        lblType.setText("SR20");

        lblSerial.setFont(new java.awt.Font("Verdana", 0, 13)); // NOI18N
        lblSerial.setText("-");

        radSelect.setForeground(new java.awt.Color(102, 102, 102));
        radSelect.setText("1");
        radSelect.setFocusable(false);
        radSelect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radSelectActionPerformed(evt);
            }
        });
        // The radio button needs its own enter and exit handlers: moving the pointer onto it makes
        // Swing send the panel a mouseExited, which would otherwise drop the hover colour while
        // the pointer is still over the row.
        radSelect.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                radSelectMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                radSelectMouseExited(evt);
            }
        });

        lblSerialPort.setForeground(new java.awt.Color(102, 102, 102));
        lblSerialPort.setText("COM1");

        lblUnitid.setForeground(new java.awt.Color(102, 102, 102));
        lblUnitid.setText("Device address 4");

        lblSignal.setFont(new java.awt.Font("Verdana", 1, 11)); // NOI18N
        lblSignal.setText("25.4 W/m\u00b2");

        lblTemp.setText("21 \u00b0C");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Column widths are fixed (140, 40, 45, 95, 80 and 65 pixels); only the gap before the
        // signal label can stretch, so extra width pushes the two readings to the right edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(radSelect)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(lblType, javax.swing.GroupLayout.PREFERRED_SIZE, 140, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(lblSerial, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(lblSerialPort, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(lblUnitid, javax.swing.GroupLayout.PREFERRED_SIZE, 95, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 20, Short.MAX_VALUE)
                        .addComponent(lblSignal, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(lblTemp, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );
        // The labels share one baseline so text in different font sizes lines up.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblType)
                                        .addComponent(lblSerial)
                                        .addComponent(lblSerialPort)
                                        .addComponent(lblUnitid)
                                        .addComponent(lblSignal)
                                        .addComponent(lblTemp))
                                .addComponent(radSelect))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void radSelectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radSelectActionPerformed
        // This row and its siblings are updated first, then the main interface is told which
        // sensor is now selected.
        if (evt.getSource().equals(radSelect)) {
            this.select();
            evnelia.app.UserInterfaceManager.getUI().setSelectedSensor(this.sensor);
        }
    }//GEN-LAST:event_radSelectActionPerformed

    private void formMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseEntered
        this.isHoveredOver = true;
        this.reColour();
    }//GEN-LAST:event_formMouseEntered

    private void formMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseExited
        this.isHoveredOver = false;
        this.reColour();
    }//GEN-LAST:event_formMouseExited

    private void formMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseReleased
        // Releasing the mouse on the row selects it the same way as clicking the radio button.
        this.select();
        evnelia.app.UserInterfaceManager.getUI().setSelectedSensor(this.sensor);
    }//GEN-LAST:event_formMouseReleased

    private void radSelectMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_radSelectMouseEntered
        this.isHoveredOver = true;
        this.reColour();
    }//GEN-LAST:event_radSelectMouseEntered

    private void radSelectMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_radSelectMouseExited
        this.isHoveredOver = false;
        this.reColour();
    }//GEN-LAST:event_radSelectMouseExited

    @Override
    public String toString() {
        // Stays "ERR" if reading the serial number throws; the message is printed and a string is
        // still returned.
        String sensorName = "ERR";
        try {
            sensorName = HelperMethods.getSensorName(this.sensor) + " " + GetSensorValues.getValueAsString(this.sensor, SensorValue.serial_number);
        } catch (CommunicationException e) {
            System.out.println(e.getLocalizedMessage());
        }
        // The index here is the zero-based listIndex, so the row labelled "1" prints as index 0.
        return "[Sensor entry with index " + Integer.toString(this.listIndex) + ": " + sensorName + "]";
    }

}
