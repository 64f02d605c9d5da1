/*
 * Shows one sensor as a compact checkable row with a number, name and serial number, for either a
 * live-chart list or a data-logging list as chosen by its Type. Clicking the inner panel toggles
 * the checkbox, and hovering, checking and unchecking recolour it. Both stop while the matching
 * static flag in UserInterfaceManager says that mode is running. The visible row is an inner panel
 * inside this one, so colours go to the inner panel and its children, while the outer grey shows
 * in the surrounding gaps.
 */
package evnelia.app.models;

import evnelia.app.UserInterfaceManager;
import evnelia.utils.Constants;

import java.awt.Color;

public class SensorEntrySmall extends javax.swing.JPanel {

    /**
     * Picks which running mode locks the row: DATA_LOGGING_TYPE follows loggingActive,
     * LIVE_CHART_TYPE follows liveChartActive.
     */
    public static enum Type {
        LIVE_CHART_TYPE,
        DATA_LOGGING_TYPE
    }
    /**
     * Set by the enter and exit handlers of both the inner panel and the checkbox.
     */
    private boolean isHoveredOver;
    private Type type;
    /**
     * name and serialNumber are read only by toString; the labels are changed separately through
     * their setters.
     */
    private String name;
    private String serialNumber;
    /**
     * Zero-based; the checkbox shows it plus one.
     */
    private int listIndex;

    private javax.swing.JCheckBox checkBox;
    /**
     * The inner panel carries the visible row and the panel mouse handlers; the outer panel only
     * supplies margins.
     */
    private javax.swing.JPanel sensorEntrySmall;
    private javax.swing.JLabel sensorName;
    private javax.swing.JLabel sensorSerialNumber;

    /**
     * Leaves type, name and serialNumber null and listIndex 0; with a null type isLocked always
     * returns false, and the labels keep the texts set in initComponents.
     */
    public SensorEntrySmall() {
        initComponents();
        setFont();
    }
    
    public SensorEntrySmall(String name, String serialNumber, int listIndex, Type type) {
        this.name = name;
        this.serialNumber = serialNumber;
        this.listIndex = listIndex;
        this.type = type;
        
        initComponents();
        // setFont runs after initComponents so its fonts replace the ones set there, including the
        // Dialog font that initComponents leaves on the name label last.
        setFont();

        sensorName.setText(name);
        sensorSerialNumber.setText(serialNumber);
        // One-based, as updateAllValues writes it.
        checkBox.setText(Integer.toString(listIndex + 1));
    }

    public javax.swing.JPanel getSensorEntrySmall() {
        return sensorEntrySmall;
    }

    public javax.swing.JCheckBox getCheckBox() {
        return checkBox;
    }

    public int getListIndex() {
        return this.listIndex;
    }
    
    public void setListIndex(int index) {
        this.listIndex = index;
    }

    public boolean isSelected() {
        return checkBox.isSelected();
    }

    /**
     * Reads the static flags on every call rather than caching them, so the lock follows whatever
     * they hold at the moment of a click or recolour; a DATA_LOGGING_TYPE row is locked while
     * loggingActive is true, whatever liveChartActive holds.
     */
    private boolean isLocked() {
        boolean locked = false;
        if (type == Type.DATA_LOGGING_TYPE && UserInterfaceManager.loggingActive) {
            locked = true;
        } else if (type == Type.LIVE_CHART_TYPE && UserInterfaceManager.liveChartActive) {
            locked = true;
        }
        return locked;
    }

    public void setSensorName(String newName) {
        sensorName.setText(newName);
    }

    /**
     * Sets the checkbox label, which is the row number, not the serial number.
     */
    public void setSensorNumber(String newNumber) {
        checkBox.setText(newNumber);
    }

    public void setSensorSerialNumber(String newNumber) {
        sensorSerialNumber.setText(newNumber);
    }

    /**
     * A private no-argument overload, not an override of Component.setFont(Font); it sets the name
     * to bold Verdana 12 and the serial number to plain Verdana 12.
     */
    private void setFont() {
        sensorName.setFont(new java.awt.Font("Verdana", 1, 12)); // NOI18N
        sensorSerialNumber.setFont(new java.awt.Font("Verdana", 0, 12)); // NOI18N
    }

    /**
     * Colours the inner panel and each of its children; the outer panel's grey is left alone.
     */
    private void setBackgroundEntry(Color color) {
        this.sensorEntrySmall.setBackground(color);
        this.sensorName.setBackground(color);
        this.checkBox.setBackground(color);
        this.sensorSerialNumber.setBackground(color);
    }

    @Override
    public String toString() {
        // Joins the two fields with four spaces, so name "A" and serial "7" give "A    7".
        return this.name + "    " + this.serialNumber;
    }

    private void initComponents() {

        sensorEntrySmall = new javax.swing.JPanel();
        sensorSerialNumber = new javax.swing.JLabel();
        sensorName = new javax.swing.JLabel();
        checkBox = new javax.swing.JCheckBox();

        // This outer grey fills the gaps around the inner panel.
        setBackground(new java.awt.Color(210, 210, 210));
        setForeground(new java.awt.Color(210, 210, 210));

        sensorEntrySmall.setBackground(Constants.DEFAULT_BG_COLOR);
        sensorEntrySmall.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                sensorEntrySmallMouseClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                sensorEntrySmallMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                sensorEntrySmallMouseExited(evt);
            }
        });

        sensorSerialNumber.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        sensorSerialNumber.setForeground(new java.awt.Color(100, 100, 100));
        sensorSerialNumber.setText("2301");

        sensorName.setFont(new java.awt.Font("Verdana", 1, 12)); // NOI18N
        sensorName.setForeground(new java.awt.Color(100, 100, 100));
        sensorName.setFont(new java.awt.Font("Dialog", 1, 12)); // NOI18N
        sensorName.setText("SR05-D1A3-PV");

        checkBox.setBackground(Constants.DEFAULT_BG_COLOR);
        checkBox.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        checkBox.setForeground(new java.awt.Color(100, 100, 100));
        checkBox.setText("1");
        // A ChangeListener fires on rollover, press and arm as well as selection changes, so
        // recolour runs often; it recomputes from the current state each time, so repeated calls
        // give the same colour.
        checkBox.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                checkBoxStateChanged(evt);
            }
        });
        checkBox.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                checkBoxMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                checkBoxMouseExited(evt);
            }
        });

        checkBox.setFocusPainted(false);

        javax.swing.GroupLayout sensorEntrySmallLayout = new javax.swing.GroupLayout(sensorEntrySmall);
        sensorEntrySmall.setLayout(sensorEntrySmallLayout);
        // The name column is fixed at 162 pixels; the serial label prefers 55 and takes any extra
        // width.
        sensorEntrySmallLayout.setHorizontalGroup(
                sensorEntrySmallLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, sensorEntrySmallLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(checkBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(sensorName, javax.swing.GroupLayout.PREFERRED_SIZE, 162, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(sensorSerialNumber, javax.swing.GroupLayout.DEFAULT_SIZE, 55, Short.MAX_VALUE))
        );
        sensorEntrySmallLayout.setVerticalGroup(
                sensorEntrySmallLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, sensorEntrySmallLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(sensorName, javax.swing.GroupLayout.DEFAULT_SIZE, 32, Short.MAX_VALUE)
                        .addComponent(checkBox, javax.swing.GroupLayout.DEFAULT_SIZE, 32, Short.MAX_VALUE))
                .addComponent(sensorSerialNumber, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // The inner panel keeps its preferred size, with a gap that prefers 26 pixels on the right
        // and 16 above, both able to grow.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(sensorEntrySmall, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 26, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(16, Short.MAX_VALUE)
                        .addComponent(sensorEntrySmall, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void sensorEntrySmallMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_sensorEntrySmallMouseEntered
        this.isHoveredOver = true;
        this.recolour();
    }//GEN-LAST:event_sensorEntrySmallMouseEntered

    private void sensorEntrySmallMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_sensorEntrySmallMouseExited
        this.isHoveredOver = false;
        this.recolour();
    }//GEN-LAST:event_sensorEntrySmallMouseExited

    private void sensorEntrySmallMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_sensorEntrySmallMouseClicked

        // Only clicks on the inner panel pass through this lock check; clicks on the checkbox
        // itself are toggled by Swing and reach checkBoxStateChanged, where recolour does nothing
        // while locked.
        if (!isLocked()) {
            // Change status of checkbox
            checkBox.setSelected(!checkBox.isSelected());
            // setSelected also triggers checkBoxStateChanged, which calls recolour too; both calls
            // give the same colour.
            recolour();
        }
    }//GEN-LAST:event_sensorEntrySmallMouseClicked

    private void checkBoxStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_checkBoxStateChanged
        recolour();
    }//GEN-LAST:event_checkBoxStateChanged

    private void checkBoxMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_checkBoxMouseEntered
        this.isHoveredOver = true;
        recolour();
    }//GEN-LAST:event_checkBoxMouseEntered

    private void checkBoxMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_checkBoxMouseExited
        this.isHoveredOver = false;
        recolour();
    }//GEN-LAST:event_checkBoxMouseExited

    /**
     * Hover beats selection: a checked row under the mouse shows HOVER_BG_COLOR and returns to
     * CHECKED_BG_COLOR when the mouse leaves. While locked nothing is repainted, so the row keeps
     * the colours it had when the lock began, including the hover colour if the mouse was over it
     * then.
     */
    private void recolour() {
        if (!isLocked()) {
            if (isSelected()) {
                if (!isHoveredOver) {
                    this.setBackgroundEntry(Constants.CHECKED_BG_COLOR);
                } else {
                    this.setBackgroundEntry(Constants.HOVER_BG_COLOR);
                }
            } else {
                if (!isHoveredOver) {
                    this.setBackgroundEntry(Constants.DEFAULT_BG_COLOR);
                } else {
                    this.setBackgroundEntry(Constants.HOVER_BG_COLOR);
                }
            }
        }
    }
    
    
    /**
     * Call after setListIndex so the number matches the new position; index 2 shows "3".
     */
    public void updateAllValues() {
        setSensorNumber(Integer.toString(listIndex+1));
    }
}
