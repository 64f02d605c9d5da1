/*
 * Builds and shows a diagnostics window for a single sensor, with its type and serial number in
 * the header. The constructor lays out the Swing components, fills in the header labels, centres
 * the window and makes it visible straight away. updateValues reads the current readings from the
 * inherited sensor field into labels and disabled indicator buttons, then replaces the status
 * register list. The resistance check button passes that same sensor to
 * SensorOperations.performResistanceCheck, along with a wait panel and a callback that writes the
 * result into the resistance label.
 */
package evnelia.app;

import evnelia.commlib.HuksSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.front_back_end_communication.SensorOperations;
import evnelia.front_back_end_communication.SetComponentsToSensorValues;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Window that shows resistance, uptime, LED mode, leak detection, humidity status and status
 * registers for the sensor handed to the base class.
 */
public class SensorDiagnosticsPanelElaborate extends SensorDiagnosticsBasePanel {
	private JButton highHumidityIndicator;
	private JScrollPane jScrollPane1;
	private JLabel lblDiagnosticsHeader;
	private JLabel lblCurrResistance;
	private JLabel lblLeakDetection;
	private JLabel lblHumidityWithinRange;
	private JLabel lblLedMode;
	private JLabel lblResistanceUnits;
	private JLabel lblSensorTypeDiagnostics;
	private JLabel lblSerialDiagnostics;
	private JLabel lblUptimeCounter;
	private JButton leakDetectionState;
	private JButton ledModeState;
	private JButton performResistanceCheckButton;
	/**
	 * Written both by updateValues and by the callback of the resistance check.
	 */
	public JLabel resistance;
	private JPanel sensorDiagnosticsPanel;
	private JList<String> statusRegList;
	public JLabel uptimeCounter;
	/**
	 * initComponents must run first, because every component field is null until it has run. The
	 * type and serial labels are set only afterwards, which replaces the placeholder texts.
	 */
	public SensorDiagnosticsPanelElaborate(Sensor sensor, String sensorType, String serialNumber) {
		super(sensor); 
		initComponents();
		
		this.lblSensorTypeDiagnostics.setText(sensorType);
		this.lblSerialDiagnostics.setText(serialNumber);
		// Runs after initComponents has called pack, so the window size used for centring is
		// already known.
		setWindowCentered();
		// Replaces the EXIT_ON_CLOSE set inside initComponents, so closing this window hides it
		// instead of ending the application.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		initOwnComponents();
	}
	
	private void initOwnComponents() {
		// The window becomes visible while it is still being constructed. The calls below
		// therefore act on a window that is already showing.
		this.setVisible(true);
		this.requestFocus();		
		this.setResizable(false);
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);		
		// Hands the list to the base class setup helper after the window is shown.
		setUpStatusRegisterList(this.statusRegList);
	}
	
	/**
	 * Pulls every displayed value from the sensor again. Each call also replaces the list model
	 * with a new one, so earlier register entries are not kept.
	 */
	public void updateValues() {
		// A HuksSensor reports its resistance as thermopile_resistance; any other sensor uses
		// sensor_resistance.
		SensorValue resistanceValue = sensor instanceof HuksSensor ? SensorValue.thermopile_resistance : SensorValue.sensor_resistance;
		// The last argument fills the same slot that the resistance check callback names places.
		SetComponentsToSensorValues.setFloatValue(this.resistance, sensor, resistanceValue, 1);
		SetComponentsToSensorValues.setLedStateToValue(ledModeState, sensor);
		SetComponentsToSensorValues.setLeakIndicationStateToValue(leakDetectionState, sensor);
		SetComponentsToSensorValues.setUptimeCounter(uptimeCounter, sensor);
		SetComponentsToSensorValues.setHighHumidityStatus(highHumidityIndicator, sensor);
		// The check can only be started when the sensor accepts a write of
		// determine_thermopile_resistance; otherwise the button is greyed out.
		performResistanceCheckButton.setEnabled(sensor.hasWriteValue(SensorValue.determine_thermopile_resistance));
		statusRegList.setModel(getStatusRegisters());
	}

	/**
	 * Creates and lays out every component. Texts such as "---", "0.0", "SR20" and "2345" are
	 * placeholders that the constructor or updateValues overwrite.
	 */
	private void initComponents() {
		sensorDiagnosticsPanel = new JPanel();
		performResistanceCheckButton = new JButton();
		lblResistanceUnits = new JLabel();
		lblCurrResistance = new JLabel();
		lblLedMode = new JLabel();
		ledModeState = new JButton();
		lblUptimeCounter = new JLabel();
		lblLeakDetection = new JLabel();
		leakDetectionState = new JButton();
		lblSerialDiagnostics = new JLabel();
		lblSensorTypeDiagnostics = new JLabel();
		lblDiagnosticsHeader = new JLabel();
		resistance = new JLabel();
		uptimeCounter = new JLabel();
		jScrollPane1 = new JScrollPane();
		statusRegList = new JList<>();
		lblHumidityWithinRange = new JLabel();
		highHumidityIndicator = new JButton();

		// Overridden again by the constructor and by initOwnComponents.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setTitle("Sensor Diagnostics");

		sensorDiagnosticsPanel.setBackground(new java.awt.Color(255, 255, 255));
		sensorDiagnosticsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Inside the content pane layout below, this preferred size is replaced by the explicit
		// 378 by 472 preferred size given there.
		sensorDiagnosticsPanel.setPreferredSize(new Dimension(620, 216));

		performResistanceCheckButton.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
		performResistanceCheckButton.setText("Perform Resistance Check");
		// Clicks are forwarded to performResistanceCheckButtonActionPerformed.
		performResistanceCheckButton.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				performResistanceCheckButtonActionPerformed(evt);
			}
		});

		lblResistanceUnits.setForeground(new java.awt.Color(102, 102, 102));
		// Unit label showing the ohm sign next to the resistance value.
		lblResistanceUnits.setText("[\u03a9]");

		lblCurrResistance.setForeground(new java.awt.Color(102, 102, 102));
		lblCurrResistance.setText("Resistance:");

		lblLedMode.setForeground(new java.awt.Color(102, 102, 102));
		lblLedMode.setText("LED Mode:");

		// Disabled black buttons serve as status indicators, not as controls; the
		// SetComponentsToSensorValues helpers change their state in updateValues.
		ledModeState.setBackground(new Color(0, 0, 0));
		ledModeState.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
		ledModeState.setForeground(new Color(0, 0, 0));
		ledModeState.setText("---");
		ledModeState.setEnabled(false);

		lblUptimeCounter.setForeground(new java.awt.Color(102, 102, 102));
		lblUptimeCounter.setText("Uptime counter:");

		lblLeakDetection.setForeground(new java.awt.Color(102, 102, 102));
		lblLeakDetection.setText("Leak Detection:");

		leakDetectionState.setBackground(new Color(0, 0, 0));
		leakDetectionState.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
		leakDetectionState.setForeground(new Color(0, 0, 0));
		leakDetectionState.setText("---");
		leakDetectionState.setEnabled(false);

		lblSerialDiagnostics.setFont(new Font("Verdana", Font.PLAIN, 13)); // NOI18N
		lblSerialDiagnostics.setForeground(new Color(0, 96, 191));
		lblSerialDiagnostics.setText("2345");

		lblSensorTypeDiagnostics.setFont(new Font("Verdana", Font.BOLD, 13)); // NOI18N
		lblSensorTypeDiagnostics.setForeground(new Color(0, 96, 191));
		lblSensorTypeDiagnostics.setText("SR20");

		lblDiagnosticsHeader.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
		lblDiagnosticsHeader.setText("Diagnostics for");

		resistance.setForeground(new Color(102, 102, 102));
		resistance.setText("0.0");

		uptimeCounter.setForeground(new Color(102, 102, 102));
		uptimeCounter.setHorizontalAlignment(SwingConstants.TRAILING);
		uptimeCounter.setText("---");

		jScrollPane1.setBackground(new Color(255, 255, 255));
		jScrollPane1.setBorder(BorderFactory.createTitledBorder(null, "Status Registers", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Verdana", Font.PLAIN, 11), new Color(0, 96, 191))); // NOI18N

		statusRegList.setBackground(new Color(255, 255, 255));
		statusRegList.setBorder(null);
		// Starts with a single "---" entry until updateValues installs the model from
		// getStatusRegisters.
		statusRegList.setModel(new AbstractListModel<String>() {
			String[] strings = { "---" };
			@Override
            public int getSize() { return strings.length; }
			@Override
            public String getElementAt(int i) { return strings[i]; }
		});
		
		// The list is shown inside the titled "Status Registers" scroll pane, so long register
		// lists scroll instead of growing the window.
		jScrollPane1.setViewportView(statusRegList);

		lblHumidityWithinRange.setForeground(new Color(102, 102, 102));
		lblHumidityWithinRange.setText("Humidity within range:");

		highHumidityIndicator.setBackground(new Color(0, 0, 0));
		highHumidityIndicator.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
		highHumidityIndicator.setForeground(new Color(0, 0, 0));
		highHumidityIndicator.setText("---");
		highHumidityIndicator.setEnabled(false);

		GroupLayout sensorDiagnosticsPanelLayout = new GroupLayout(sensorDiagnosticsPanel);
		sensorDiagnosticsPanel.setLayout(sensorDiagnosticsPanelLayout);
		// Everything sits in one column indented 15 px from the left. The inner parallel groups
		// are not resizable (false), so all rows share one width. In each indicator row a
		// stretchable gap pushes the fixed 112 px button against the right edge, while the uptime
		// row uses a fixed 142 px gap before its 112 px value.
		sensorDiagnosticsPanelLayout.setHorizontalGroup(
			sensorDiagnosticsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(sensorDiagnosticsPanelLayout.createSequentialGroup()
					.addGap(15, 15, 15)
					.addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
						.addGroup(sensorDiagnosticsPanelLayout.createSequentialGroup()
							.addComponent(lblHumidityWithinRange)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(highHumidityIndicator, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE))
						.addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
							.addGroup(sensorDiagnosticsPanelLayout.createSequentialGroup()
								.addComponent(lblLedMode)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(ledModeState, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE))
							.addComponent(jScrollPane1)
							.addComponent(lblCurrResistance)
							.addGroup(sensorDiagnosticsPanelLayout.createSequentialGroup()
								.addComponent(lblLeakDetection)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(leakDetectionState, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE))
							.addGroup(GroupLayout.Alignment.TRAILING, sensorDiagnosticsPanelLayout.createSequentialGroup()
								.addComponent(resistance)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(lblResistanceUnits))
							.addGroup(sensorDiagnosticsPanelLayout.createSequentialGroup()
								.addComponent(lblDiagnosticsHeader)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(lblSensorTypeDiagnostics)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(lblSerialDiagnostics))
							.addComponent(performResistanceCheckButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addGroup(GroupLayout.Alignment.TRAILING, sensorDiagnosticsPanelLayout.createSequentialGroup()
								.addComponent(lblUptimeCounter)
								.addGap(142,142,142)
								.addComponent(uptimeCounter, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE))))
					.addContainerGap(23, Short.MAX_VALUE))
		);
		// Top to bottom: header row, 26 px, resistance row, check button, 26 px, uptime, LED mode,
		// leak detection, humidity. Each indicator button is fixed at 24 px high. The status
		// register pane comes last with a preferred height of 205, stretchable without limit, so
		// it takes any extra height.
		sensorDiagnosticsPanelLayout.setVerticalGroup(
			sensorDiagnosticsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, sensorDiagnosticsPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblDiagnosticsHeader)
						.addComponent(lblSensorTypeDiagnostics)
						.addComponent(lblSerialDiagnostics))
					.addGap(26, 26, 26)
					.addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblCurrResistance)
						.addComponent(lblResistanceUnits)
						.addComponent(resistance))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(performResistanceCheckButton)
					.addGap(26, 26, 26)
					.addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblUptimeCounter)
						.addComponent(uptimeCounter))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(ledModeState, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblLedMode))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblLeakDetection)
						.addComponent(leakDetectionState, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(sensorDiagnosticsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(lblHumidityWithinRange)
							.addComponent(highHumidityIndicator, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 205, Short.MAX_VALUE)
					.addContainerGap())
		);

		// The content pane holds only the diagnostics panel, stretched in both directions.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Minimum follows the panel, preferred width 378, maximum unlimited.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(sensorDiagnosticsPanel, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE)
		);
		// Minimum follows the panel, preferred height 472, maximum unlimited.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(sensorDiagnosticsPanel, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
		);

		// Sizes the window from these preferred sizes; setWindowCentered depends on this size.
		pack();
	}

	/**
	 * Does nothing when no sensor is set. Otherwise a wait panel carrying a do-not-disconnect
	 * message is created with UserInterfaceManager.getUI() as its first argument. The operation is
	 * given this window, the wait panel and a callback that shows the measured value in the
	 * resistance label, using whatever value and places the operation passes.
	 */
	private void performResistanceCheckButtonActionPerformed(ActionEvent evt) {
		if(sensor != null) {
			WaitPanel wp = new WaitPanel(UserInterfaceManager.getUI(), "Performing resistance check...", "Do not disconnect the sensor now");
			// Keeps the wait panel from staying above other windows.
			wp.setAlwaysOnTop(false);
			SensorOperations.performResistanceCheck(sensor, this, wp, (s, value, places) -> SetComponentsToSensorValues.setFloatValue(this.resistance, s, value, places));
		}
	}
}
