/*
 * Shows a window with two side-by-side bordered sections, one for tilt and one for rotation, each
 * listing a current value, a reference, a reference range and a within-range indicator, all marked
 * in degrees. The constructor builds every widget through initComponents, then writes the given
 * sensor type and serial into the header and sets the close and position behaviour. The displayed
 * values keep their initial texts until a caller invokes updateValues, which reads each quantity
 * from the held Sensor through SetComponentsToSensorValues and writes it into the matching label
 * or indicator button. Each Update Reference button opens an UpdateTiltRotationIndicationPanel for
 * the same sensor, with a boolean choosing tilt (true) or rotation (false).
 */
package evnelia.app;

import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.front_back_end_communication.SetComponentsToSensorValues;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Every widget is kept in a field rather than a local so that updateValues, called at any time
 * after construction, can reach the labels and indicator buttons it rewrites.
 */
public class TiltRotationIndicationPanel extends MyJFrame {

    /**
     * Fixed at construction. The sensor is read on every updateValues call, and all three values
     * are passed unchanged to each UpdateTiltRotationIndicationPanel opened from the two buttons.
     */
    private final Sensor sensor;
    private final String sensorType;
    private final String serialNumber;

    /**
     * Receive the live rotation and tilt readings in updateValues; both show "0.0" until the first
     * call.
     */
    private JLabel currRotation;
    private JLabel currTilt;
    private JLabel lblTiltRotationIndicationFor;
    private JLabel lblSensorType;
    private JLabel lblSerial;
    private JLabel rotationIndicationLabel;
    /**
     * Disabled JButton used as the rotation within-range indicator; it has no listener, and its
     * appearance is written by setTiltRotationIndication in updateValues.
     */
    private JButton rotationIndicationState;
    private JLabel rotationRefLabel;
    private JLabel currentRotationLabel;
    private JLabel rotationRefRangeLabel;
    private JLabel rotationReference;
    private JLabel rotationReferenceRange;
    private JLabel tiltIndicationLabel;
    private JButton tiltIndicationState;
    private JPanel tiltPanel;
    private JPanel rotationPanel;
    private JLabel tiltRefLabel;
    private JLabel currentTiltLabel;
    private JLabel tiltRefRangeLabel;
    /**
     * Reference and reference-range values for tilt, overwritten from the sensor on each
     * updateValues call.
     */
    private JLabel tiltReference;
    private JLabel tiltReferenceRange;
    private JPanel tiltRotationIndicationPanel;
    /**
     * All six unit labels show "[°]". The suffix pairs each with a row: no suffix for the
     * reference row, 2 for the range row, 4 for the current-value row.
     */
    private JLabel tiltUnit;
    private JLabel rotationUnit;
    private JLabel tiltUnit2;
    private JLabel rotationUnit2;
    private JLabel tiltUnit4;
    private JLabel rotationUnit4;
    /**
     * Open the reference-update window; their listeners are attached in initComponents.
     */
    private JButton updateRotationReferenceBtn;
    private JButton updateTiltReferenceBtn;

    /**
     * Builds the window for one sensor. initComponents must run before the setText calls below,
     * because until it does every widget field is null and those calls would throw
     * NullPointerException.
     */
    public TiltRotationIndicationPanel(Sensor sensor, String sensorType, String sensorSerial) {
        super(false);
        this.sensor = sensor;
        this.serialNumber = sensorSerial;
        this.sensorType = sensorType;
        initComponents();

        // These replace the header texts "SR300-D1" and "2345" that initComponents assigns, so the
        // header always shows the constructor arguments.
        lblSerial.setText(sensorSerial);
        lblSensorType.setText(sensorType);

        // Runs after initComponents has called pack, so the frame already has its packed size when
        // it is positioned.
        setWindowCentered();
        // Must stay after initComponents, which sets EXIT_ON_CLOSE. In this order closing the
        // window only disposes it; in the reverse order EXIT_ON_CLOSE would stay in force and
        // closing this window would end the whole application.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Refreshes all eight readouts from the sensor: six value labels, then the two indicator
     * buttons. Nothing in this class calls it or schedules it, so the displayed values change only
     * when an outside caller invokes it.
     */
    public void updateValues() {

        // Each setFloatValue call pairs one label with one SensorValue key and passes the same
        // trailing argument 1. The current tilt comes from the tilt_wrt_z_axis key.
        SetComponentsToSensorValues.setFloatValue(currTilt, sensor, SensorValue.tilt_wrt_z_axis, 1);
        SetComponentsToSensorValues.setFloatValue(tiltReference, sensor, SensorValue.tilt_reference, 1);
        SetComponentsToSensorValues.setFloatValue(tiltReferenceRange, sensor, SensorValue.tilt_reference_range, 1);
 
        // The rotation rows follow the same pattern with the rotation, rotation_reference and
        // rotation_reference_range keys.
        SetComponentsToSensorValues.setFloatValue(currRotation, sensor, SensorValue.rotation, 1);
        SetComponentsToSensorValues.setFloatValue(rotationReference, sensor, SensorValue.rotation_reference, 1);
        SetComponentsToSensorValues.setFloatValue(rotationReferenceRange, sensor, SensorValue.rotation_reference_range, 1);

        // The indicator calls take both an indicator key and the matching range key, so each
        // button is set from those two sensor values together: tilt_indicator with
        // tilt_reference_range for tilt, and rotation_indicator with rotation_reference_range for
        // rotation.
        SetComponentsToSensorValues.setTiltRotationIndication(sensor, tiltIndicationState, SensorValue.tilt_indicator, SensorValue.tilt_reference_range);
        SetComponentsToSensorValues.setTiltRotationIndication(sensor, rotationIndicationState, SensorValue.rotation_indicator, SensorValue.rotation_reference_range);
    }

    /**
     * Creates every widget first, styles them one by one, and then builds three nested
     * GroupLayouts (tilt section, rotation section, outer panel). It ends by placing the outer
     * panel in the content pane and packing the frame.
     */
    private void initComponents() {

        // All widgets are created before any styling or layout, because the GroupLayout
        // definitions below refer to widgets from both sections and to the shared header labels.
        tiltRotationIndicationPanel = new JPanel();
        tiltPanel = new JPanel();
        tiltIndicationLabel = new JLabel();
        tiltIndicationState = new JButton();
        tiltReference = new JLabel();
        tiltUnit = new JLabel();
        tiltRefLabel = new JLabel();
        tiltRefRangeLabel = new JLabel();
        tiltReferenceRange = new JLabel();
        tiltUnit2 = new JLabel();
        updateTiltReferenceBtn = new JButton();
        currentTiltLabel = new JLabel();
        currTilt = new JLabel();
        tiltUnit4 = new JLabel();
        lblTiltRotationIndicationFor = new JLabel();
        lblSensorType = new JLabel();
        lblSerial = new JLabel();
        rotationPanel = new JPanel();
        rotationIndicationLabel = new JLabel();
        rotationIndicationState = new JButton();
        rotationReference = new JLabel();
        rotationUnit = new JLabel();
        rotationRefLabel = new JLabel();
        rotationRefRangeLabel = new JLabel();
        rotationReferenceRange = new JLabel();
        rotationUnit2 = new JLabel();
        updateRotationReferenceBtn = new JButton();
        currRotation = new JLabel();
        rotationUnit4 = new JLabel();
        currentRotationLabel = new JLabel();

        // The constructor replaces this with DISPOSE_ON_CLOSE once this method returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Tilt / Rotation Indication");

        // The empty border has zero insets, so it adds no padding around the two sections.
        tiltRotationIndicationPanel.setBackground(new Color(255, 255, 255));
        tiltRotationIndicationPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // This 620 by 216 preferred size is not what the window uses: the content pane layout
        // below adds the panel with PREFERRED_SIZE as minimum and maximum and an explicit 603 by
        // 264, which fixes its size.
        tiltRotationIndicationPanel.setPreferredSize(new java.awt.Dimension(620, 216));

        tiltPanel.setBackground(new Color(255, 255, 255));
        // Centred title at the top in plain 11-point Verdana (style 0 is Font.PLAIN), coloured (0,
        // 96, 191) like the sensor type and serial in the header.
        tiltPanel.setBorder(BorderFactory.createTitledBorder(null, "Tilt", TitledBorder.CENTER, TitledBorder.TOP, new Font("Verdana", 0, 11), new Color(0, 96, 191))); // NOI18N
        // In the outer layout the explicit sizes take precedence, so this section is fixed at 263
        // wide and 202 tall rather than 300 by 160.
        tiltPanel.setPreferredSize(new java.awt.Dimension(300, 160));

        tiltIndicationLabel.setForeground(new Color(102, 102, 102));
        tiltIndicationLabel.setText("Within range:");

        // The indicator starts black with "---" until updateValues sets it. setEnabled(false)
        // keeps it from reacting to clicks, so it only displays a state.
        tiltIndicationState.setBackground(new Color(0, 0, 0));
        tiltIndicationState.setFont(new Font("Verdana", 0, 11)); // NOI18N
        tiltIndicationState.setForeground(new Color(0, 0, 0));
        tiltIndicationState.setText("---");
        tiltIndicationState.setEnabled(false);

        // Bold value labels start at "0.0"; updateValues replaces their text.
        tiltReference.setFont(new Font("Verdana", Font.BOLD, 11)); // NOI18N
        tiltReference.setForeground(new Color(102, 102, 102));
        tiltReference.setHorizontalAlignment(SwingConstants.LEFT);
        tiltReference.setText("0.0");

        tiltUnit.setFont(new Font("Verdana", 0, 11)); // NOI18N
        tiltUnit.setForeground(new Color(102, 102, 102));
        tiltUnit.setHorizontalAlignment(SwingConstants.LEFT);
        tiltUnit.setText("[°]");

        tiltRefLabel.setForeground(new Color(102, 102, 102));
        tiltRefLabel.setText("Tilt reference:");

        tiltRefRangeLabel.setForeground(new Color(102, 102, 102));
        tiltRefRangeLabel.setText("Tilt reference range:");

        tiltReferenceRange.setFont(new Font("Verdana", Font.BOLD, 11)); // NOI18N
        tiltReferenceRange.setForeground(new Color(102, 102, 102));
        tiltReferenceRange.setHorizontalAlignment(SwingConstants.LEFT);
        tiltReferenceRange.setText("0.0");

        tiltUnit2.setFont(new Font("Verdana", 0, 11)); // NOI18N
        tiltUnit2.setForeground(new Color(102, 102, 102));
        tiltUnit2.setHorizontalAlignment(SwingConstants.LEFT);
        tiltUnit2.setText("[°]");

        updateTiltReferenceBtn.setFont(new Font("Verdana", 0, 11)); // NOI18N
        updateTiltReferenceBtn.setText("Update Reference");
        // The anonymous listener only forwards to updateTiltReferenceBtnActionPerformed, where the
        // behaviour is.
        updateTiltReferenceBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateTiltReferenceBtnActionPerformed(evt);
            }
        });

        currentTiltLabel.setForeground(new Color(102, 102, 102));
        currentTiltLabel.setText("Current tilt:");

        currTilt.setFont(new Font("Verdana", Font.BOLD, 11)); // NOI18N
        currTilt.setForeground(new Color(102, 102, 102));
        currTilt.setHorizontalAlignment(SwingConstants.LEFT);
        currTilt.setText("0.0");

        tiltUnit4.setFont(new Font("Verdana", 0, 11)); // NOI18N
        tiltUnit4.setForeground(new Color(102, 102, 102));
        tiltUnit4.setHorizontalAlignment(SwingConstants.LEFT);
        tiltUnit4.setText("[°]");

        // Horizontally, each row of the tilt section is a label on the left and a value and unit
        // on the right, with a gap that stretches up to Short.MAX_VALUE between them; the update
        // button stretches across the whole width.
        javax.swing.GroupLayout tiltPanelLayout = new javax.swing.GroupLayout(tiltPanel);
        tiltPanel.setLayout(tiltPanelLayout);
        // Reference and range values share one non-resizable TRAILING parallel group (false), so
        // their right edges line up. The two 29-pixel unit labels then align in a LEADING group
        // after an UNRELATED gap. The range label's own row has only a zero-to-unbounded gap after
        // it, because its value and unit are placed in the reference row's groups. The indicator
        // row uses a preferred gap of 82 and a button fixed at 88 wide.
        tiltPanelLayout.setHorizontalGroup(
            tiltPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(tiltPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(tiltPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(tiltPanelLayout.createSequentialGroup()
                        .addComponent(tiltRefRangeLabel)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(updateTiltReferenceBtn, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, tiltPanelLayout.createSequentialGroup()
                        .addComponent(tiltRefLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(tiltPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(tiltReferenceRange, javax.swing.GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE)
                            .addComponent(tiltReference, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(tiltPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(tiltUnit2, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(tiltUnit, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(tiltPanelLayout.createSequentialGroup()
                        .addComponent(tiltIndicationLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 82, Short.MAX_VALUE)
                        .addComponent(tiltIndicationState, javax.swing.GroupLayout.PREFERRED_SIZE, 88, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, tiltPanelLayout.createSequentialGroup()
                        .addComponent(currentTiltLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(currTilt, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(tiltUnit4, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, five rows stack top to bottom: indicator, current value, reference, range,
        // then the button after an 18-pixel gap. Each row is BASELINE-aligned so its label, value
        // and unit share a text baseline. The indicator button is fixed at 24 pixels tall, and the
        // bottom gap of at least 26 takes up any extra height.
        tiltPanelLayout.setVerticalGroup(
            tiltPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(tiltPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(tiltPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(tiltIndicationLabel)
                    .addComponent(tiltIndicationState, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(tiltPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(tiltUnit4)
                    .addComponent(currTilt)
                    .addComponent(currentTiltLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(tiltPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(tiltUnit)
                    .addComponent(tiltReference)
                    .addComponent(tiltRefLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(tiltPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(tiltRefRangeLabel)
                    .addComponent(tiltUnit2)
                    .addComponent(tiltReferenceRange))
                .addGap(18, 18, 18)
                .addComponent(updateTiltReferenceBtn)
                .addContainerGap(26, Short.MAX_VALUE))
        );

        lblTiltRotationIndicationFor.setFont(new Font("Verdana", 0, 11)); // NOI18N
        lblTiltRotationIndicationFor.setText("Tilt and Rotation indication for");

        // Bold 13-point blue for the sensor type; the serial uses the same size and colour in
        // plain style.
        lblSensorType.setFont(new Font("Verdana", Font.BOLD, 13)); // NOI18N
        lblSensorType.setForeground(new Color(0, 96, 191));
        lblSensorType.setText("SR300-D1");

        lblSerial.setFont(new Font("Verdana", 0, 13)); // NOI18N
        lblSerial.setForeground(new Color(0, 96, 191));
        lblSerial.setText("2345");

        // The rotation section repeats the tilt section widget by widget, with the same colours,
        // fonts and initial texts; only the titles and label texts differ.
        rotationPanel.setBackground(new Color(255, 255, 255));
        rotationPanel.setBorder(BorderFactory.createTitledBorder(null, "Rotation", TitledBorder.CENTER, TitledBorder.TOP, new Font("Verdana", 0, 11), new Color(0, 96, 191))); // NOI18N
        rotationPanel.setPreferredSize(new java.awt.Dimension(300, 160));

        rotationIndicationLabel.setForeground(new Color(102, 102, 102));
        rotationIndicationLabel.setText("Within range:");

        // Like the tilt indicator, this button is disabled and shows "---" on black until
        // updateValues sets it.
        rotationIndicationState.setBackground(new Color(0, 0, 0));
        rotationIndicationState.setFont(new Font("Verdana", 0, 11)); // NOI18N
        rotationIndicationState.setForeground(new Color(0, 0, 0));
        rotationIndicationState.setText("---");
        rotationIndicationState.setEnabled(false);

        rotationReference.setFont(new Font("Verdana", Font.BOLD, 11)); // NOI18N
        rotationReference.setForeground(new Color(102, 102, 102));
        rotationReference.setHorizontalAlignment(SwingConstants.LEFT);
        rotationReference.setText("0.0");

        rotationUnit.setFont(new Font("Verdana", 0, 11)); // NOI18N
        rotationUnit.setForeground(new Color(102, 102, 102));
        rotationUnit.setHorizontalAlignment(SwingConstants.LEFT);
        rotationUnit.setText("[°]");

        rotationRefLabel.setForeground(new Color(102, 102, 102));
        rotationRefLabel.setText("Rotation reference:");

        rotationRefRangeLabel.setForeground(new Color(102, 102, 102));
        rotationRefRangeLabel.setText("Rotation reference range:");

        rotationReferenceRange.setFont(new Font("Verdana", Font.BOLD, 11)); // NOI18N
        rotationReferenceRange.setForeground(new Color(102, 102, 102));
        rotationReferenceRange.setHorizontalAlignment(SwingConstants.LEFT);
        rotationReferenceRange.setText("0.0");

        rotationUnit2.setFont(new Font("Verdana", 0, 11)); // NOI18N
        rotationUnit2.setForeground(new Color(102, 102, 102));
        rotationUnit2.setHorizontalAlignment(SwingConstants.LEFT);
        rotationUnit2.setText("[°]");

        updateRotationReferenceBtn.setFont(new Font("Verdana", 0, 11)); // NOI18N
        updateRotationReferenceBtn.setText("Update Reference");
        // Forwards to updateRotationReferenceBtnActionPerformed, the same pattern as the tilt
        // button.
        updateRotationReferenceBtn.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateRotationReferenceBtnActionPerformed(evt);
            }
        });

        currRotation.setFont(new Font("Verdana", Font.BOLD, 11)); // NOI18N
        currRotation.setForeground(new Color(102, 102, 102));
        currRotation.setHorizontalAlignment(SwingConstants.LEFT);
        currRotation.setText("0.0");

        rotationUnit4.setFont(new Font("Verdana", 0, 11)); // NOI18N
        rotationUnit4.setForeground(new Color(102, 102, 102));
        rotationUnit4.setHorizontalAlignment(SwingConstants.LEFT);
        rotationUnit4.setText("[°]");

        currentRotationLabel.setForeground(new Color(102, 102, 102));
        currentRotationLabel.setText("Current rotation:");

        // The vertical structure matches the tilt layout, but the horizontal groups differ in
        // detail. The preferred gaps before the indicator, reference and current value are 118, 89
        // and 101 here, against 82 and defaults on the tilt side. In the shared value group,
        // rotationReference is fixed at 47 and rotationReferenceRange stretches, which is the
        // reverse of the tilt side.
        javax.swing.GroupLayout rotationPanelLayout = new javax.swing.GroupLayout(rotationPanel);
        rotationPanel.setLayout(rotationPanelLayout);
        rotationPanelLayout.setHorizontalGroup(
            rotationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(rotationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(rotationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(updateRotationReferenceBtn, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, rotationPanelLayout.createSequentialGroup()
                        .addComponent(rotationIndicationLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 118, Short.MAX_VALUE)
                        .addComponent(rotationIndicationState, javax.swing.GroupLayout.PREFERRED_SIZE, 88, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(rotationPanelLayout.createSequentialGroup()
                        .addComponent(rotationRefRangeLabel)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, rotationPanelLayout.createSequentialGroup()
                        .addComponent(rotationRefLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 89, Short.MAX_VALUE)
                        .addGroup(rotationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(rotationReferenceRange, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(rotationReference, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(rotationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(rotationUnit2, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(rotationUnit, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(rotationPanelLayout.createSequentialGroup()
                        .addComponent(currentRotationLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 101, Short.MAX_VALUE)
                        .addComponent(currRotation, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(rotationUnit4, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The row order, gaps and BASELINE alignment are identical to the tilt section. Because
        // both sections are top-aligned at the same 202-pixel height, their rows sit at matching
        // heights.
        rotationPanelLayout.setVerticalGroup(
            rotationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(rotationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(rotationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(rotationIndicationLabel)
                    .addComponent(rotationIndicationState, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(rotationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(rotationUnit4)
                    .addComponent(currRotation)
                    .addComponent(currentRotationLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(rotationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(rotationUnit)
                    .addComponent(rotationReference)
                    .addComponent(rotationRefLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(rotationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(rotationRefRangeLabel)
                    .addComponent(rotationUnit2)
                    .addComponent(rotationReferenceRange))
                .addGap(18, 18, 18)
                .addComponent(updateRotationReferenceBtn)
                .addContainerGap(26, Short.MAX_VALUE))
        );

        // The tilt and rotation sections are fixed at 263 and 299 pixels wide, with an UNRELATED
        // gap between them and a right-hand gap of at least 23 that absorbs spare width.
        javax.swing.GroupLayout tiltRotationIndicationPanelLayout = new javax.swing.GroupLayout(tiltRotationIndicationPanel);
        tiltRotationIndicationPanel.setLayout(tiltRotationIndicationPanelLayout);
        // lblTiltRotationIndicationFor and lblSensorType sit in a TRAILING group with the tilt panel,
        // so the header text ends flush with that panel's right edge. lblSerial is LEADING-aligned
        // with the rotation panel and starts at its left edge. Together they read as one line
        // across the gap between the panels.
        tiltRotationIndicationPanelLayout.setHorizontalGroup(
            tiltRotationIndicationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(tiltRotationIndicationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(tiltRotationIndicationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(tiltRotationIndicationPanelLayout.createSequentialGroup()
                        .addComponent(lblTiltRotationIndicationFor)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblSensorType))
                    .addComponent(tiltPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 263, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(tiltRotationIndicationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblSerial)
                    .addComponent(rotationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 299, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(23, Short.MAX_VALUE))
        );
        // The header labels share one baseline and sit 18 pixels above the two sections. Both
        // sections are fixed at 202 pixels tall and top-aligned, and the bottom gap of at least 21
        // absorbs any extra height.
        tiltRotationIndicationPanelLayout.setVerticalGroup(
            tiltRotationIndicationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, tiltRotationIndicationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(tiltRotationIndicationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblTiltRotationIndicationFor)
                    .addComponent(lblSensorType)
                    .addComponent(lblSerial))
                .addGap(18, 18, 18)
                .addGroup(tiltRotationIndicationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(tiltPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 202, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(rotationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 202, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(21, Short.MAX_VALUE))
        );

        // The content pane holds only the outer panel, fixed at 603 by 264 because PREFERRED_SIZE
        // is passed as both minimum and maximum around those explicit sizes.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tiltRotationIndicationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 603, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tiltRotationIndicationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 264, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        // pack sizes the frame to the content pane's preferred size, the fixed 603 by 264 panel
        // plus frame decorations. The constructor relies on this having happened before it
        // positions the window.
        pack();
    }

    /**
     * Opens an UpdateTiltRotationIndicationPanel for the tilt reference, with flag true. No
     * reference to it is kept, so each click creates a separate instance, and nothing here
     * refreshes this window's values afterwards.
     */
    private void updateTiltReferenceBtnActionPerformed(ActionEvent evt) {
        new UpdateTiltRotationIndicationPanel(sensor, sensorType, serialNumber, true);
    }

    /**
     * Same as the tilt handler, but passes false to choose the rotation reference.
     */
    private void updateRotationReferenceBtnActionPerformed(ActionEvent evt) {
        new UpdateTiltRotationIndicationPanel(sensor, sensorType, serialNumber, false);
    }
}
