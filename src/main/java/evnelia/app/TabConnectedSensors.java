/*
 * Builds the connection tab. On the left are a port row and a tabbed form with a Connect page and
 * a Scan page; on the right are the scroll pane of connected sensor entries and the disconnect
 * buttons. Button handlers read the combo boxes and spinners, turn the option texts into
 * SerialSettings, and hand the work to SensorOperations, Connections or HuksSensorAutoConnect.
 * Scan results come back through a callback. Ports and sensor types arrive from outside through
 * setComPorts and setSensorTypesConnect, and the type lists stay empty until that second method is
 * called. The scan page's lists carry an extra "unknown" option, which checkUnknownTypes expands
 * into every combination of settings.
 */
package evnelia.app;

import evnelia.app.models.SensorEntry;
import evnelia.commlib.HuksSensorAutoConnect;
import evnelia.commlib.Sensor;
import evnelia.commlib.SerialSettings;
import evnelia.commlib.exceptions.PortException;
import evnelia.front_back_end_communication.Connections;
import evnelia.front_back_end_communication.SensorOperations;
import evnelia.utils.HelperMethods;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

/**
 * The first tab of the main window. The user lists the serial ports, connects one sensor by its
 * communication settings (or by HUKS auto-connect, or as a virtual sensor), scans a range of
 * device addresses for sensors, and disconnects the selected sensor or all sensors. The connected
 * sensors are shown as SensorEntry rows, which UserInterface lays out in the sensor entry panel.
 */
public class TabConnectedSensors extends JPanel {

    /** Option text meaning that every value of a setting is tried during a scan. */
    static final String UNKNOWN = "unknown";
    /**
     * Each text begins with the baud number, which toSerialSettings parses; the remark after the
     * space is only for the user.
     */
    static final String[] BAUD_RATES = {"1200 (PV-reference only)", "2400 (PV-reference only)", "9600",
            "19200 (default)", "38400", "115200 (Evnelia only)"};
    /**
     * The whole text is passed to SerialSettings.getStopBits.
     */
    static final String[] STOP_BITS = {"1 stop bit (default)", "2 stop bits"};
    /**
     * Only the first word, upper-cased, reaches SerialSettings.parityIdFromString; for example
     * "Even (default)" becomes "EVEN".
     */
    static final String[] PARITIES = {"Even (default)", "Odd", "None"};
    /** First item of the scan's type list: the type is read from each sensor found. */
    static final String ANY_TYPE = "Any type";
    /**
     * Every connection and scan uses eight data bits, and no control changes this.
     */
    private static final int DATA_BITS = 8;

    final JComboBox<String> portComboBox = new JComboBox<>();
    final JButton updatePortsBtn = new JButton("Update ports");
    private final JTabbedPane addSensorTabbedPane = new JTabbedPane();

    final JComboBox<String> connectBaudComboBox = new JComboBox<>(BAUD_RATES);
    final JComboBox<String> connectStopBitsComboBox = new JComboBox<>(STOP_BITS);
    final JComboBox<String> connectParityComboBox = new JComboBox<>(PARITIES);
    /**
     * Modbus device addresses range from 1 to 247; the spinner starts at 1.
     */
    final JSpinner connectAddressSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 247, 1));
    final JComboBox<String> connectTypeComboBox = new JComboBox<>();
    final JCheckBox autoConnectHuksCB = new JCheckBox("Auto-connect Huks");
    final JButton connectBtn = new JButton("Connect");

    final JComboBox<String> scanBaudComboBox = new JComboBox<>(withUnknown(BAUD_RATES));
    final JComboBox<String> scanStopBitsComboBox = new JComboBox<>(withUnknown(STOP_BITS));
    final JComboBox<String> scanParityComboBox = new JComboBox<>(withUnknown(PARITIES));
    /**
     * The start and stop defaults cover the full 1 to 247 range. The start is not kept at or below
     * the stop here; both values go to the scan as they are.
     */
    final JSpinner scanStartSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 247, 1));
    final JSpinner scanStopSpinner = new JSpinner(new SpinnerNumberModel(247, 1, 247, 1));
    final JComboBox<String> scanTypeComboBox = new JComboBox<>();
    final JCheckBox stopAfterFirstCB = new JCheckBox("Stop after first sensor");
    final JCheckBox robustSearchCB = new JCheckBox("Robust search");
    final JButton scanBtn = new JButton("Scan");

    private final JPanel sensorEntryPanel = new JPanel();
    private final JScrollPane connectedSensorsScrollPane = new JScrollPane(sensorEntryPanel);
    final JButton disconnectBtn = new JButton("Disconnect");
    final JButton disconnectAllBtn = new JButton("Disconnect all");

    /** The text of the last scan's result, as told to the user. */
    String lastScanResult;

    public TabConnectedSensors() {
        setLayout(new BorderLayout(5, 5));
        setBackground(Color.WHITE);
        // The default is selected by its text, which must match the BAUD_RATES entry exactly. The
        // other boxes start at their first item, which is their default.
        scanBaudComboBox.setSelectedItem("19200 (default)");
        connectBaudComboBox.setSelectedItem("19200 (default)");

        // form pairs labels[i] with fields[i], and the empty labels give the check boxes a blank
        // left cell.
        JPanel connectPanel = form(new String[]{"Baud rate", "Parity", "Stop bits", "Device address", "Sensor type", ""},
                connectBaudComboBox, connectParityComboBox, connectStopBitsComboBox, connectAddressSpinner,
                connectTypeComboBox, autoConnectHuksCB);
        connectPanel.add(buttonRow(connectBtn), BorderLayout.SOUTH);
        // Eight labels for eight fields: the two check boxes take the last two rows.
        JPanel scanPanel = form(new String[]{"Baud rate", "Parity", "Stop bits", "Start address", "Stop address",
                "Sensor type", "", ""}, scanBaudComboBox, scanParityComboBox, scanStopBitsComboBox, scanStartSpinner,
                scanStopSpinner, scanTypeComboBox, stopAfterFirstCB, robustSearchCB);
        scanPanel.add(buttonRow(scanBtn), BorderLayout.SOUTH);
        addSensorTabbedPane.addTab("Connect", connectPanel);
        addSensorTabbedPane.addTab("Scan for sensor", scanPanel);

        JPanel portRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        portRow.add(new JLabel("Serial port"));
        portRow.add(portComboBox);
        portRow.add(updatePortsBtn);
        JPanel left = new JPanel(new BorderLayout());
        left.add(portRow, BorderLayout.NORTH);
        left.add(addSensorTabbedPane, BorderLayout.CENTER);
        add(left, BorderLayout.WEST);

        sensorEntryPanel.setBackground(Color.WHITE);
        JPanel right = new JPanel(new BorderLayout());
        right.add(new JLabel("Connected sensors"), BorderLayout.NORTH);
        right.add(connectedSensorsScrollPane, BorderLayout.CENTER);
        right.add(buttonRow(disconnectBtn, disconnectAllBtn), BorderLayout.SOUTH);
        add(right, BorderLayout.CENTER);

        updatePortsBtn.addActionListener(e -> Connections.updatePorts());
        connectBtn.addActionListener(e -> connect());
        scanBtn.addActionListener(e -> scan());
        disconnectBtn.addActionListener(e -> disconnectSelected());
        disconnectAllBtn.addActionListener(e -> disconnectAll());
        // Both disconnect buttons start disabled; setDisconnectBtnEnabled switches them together.
        setDisconnectBtnEnabled(false);
    }

    /**
     * Example: STOP_BITS gives {"1 stop bit (default)", "2 stop bits", "unknown"}, with "unknown"
     * always last.
     */
    private static String[] withUnknown(String[] options) {
        String[] all = new String[options.length + 1];
        System.arraycopy(options, 0, all, 0, options.length);
        all[options.length] = UNKNOWN;
        return all;
    }

    private static JPanel form(String[] labels, JComponent... fields) {
        // The grid has one row per label; passing fewer fields than labels throws
        // ArrayIndexOutOfBoundsException in the loop.
        JPanel grid = new JPanel(new GridLayout(labels.length, 2, 5, 5));
        for (int i = 0; i < labels.length; i++) {
            grid.add(new JLabel(labels[i]));
            grid.add(fields[i]);
        }
        JPanel panel = new JPanel(new BorderLayout());
        // The grid sits in NORTH so its rows keep their preferred height instead of stretching
        // over the panel.
        panel.add(grid, BorderLayout.NORTH);
        return panel;
    }

    private static JPanel buttonRow(JButton... buttons) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton button : buttons) {
            row.add(button);
        }
        return row;
    }

    public JTabbedPane getAddSensorTabbedPane() {
        return addSensorTabbedPane;
    }

    public JScrollPane getConnectedSensorsScrollPane() {
        return connectedSensorsScrollPane;
    }

    public JPanel getSensorEntryPanel() {
        return sensorEntryPanel;
    }

    public void removeSensorEntries() {
        // Only the components are removed; this method does not revalidate or repaint the panel.
        sensorEntryPanel.removeAll();
    }

    public void setDisconnectBtnEnabled(boolean enabled) {
        disconnectBtn.setEnabled(enabled);
        disconnectAllBtn.setEnabled(enabled);
    }

    /**
     * Covers connect, scan and port update only; the disconnect buttons are switched by
     * setDisconnectBtnEnabled.
     */
    public void setControlsAvailable(boolean available) {
        connectBtn.setEnabled(available);
        scanBtn.setEnabled(available);
        updatePortsBtn.setEnabled(available);
    }

    public void setUpdatePortsAvailable(boolean available) {
        updatePortsBtn.setEnabled(available);
    }

    public void emptySensorTypeComboBoxes() {
        // Call this before setSensorTypesConnect, which only adds items and would otherwise repeat
        // the types and ANY_TYPE.
        connectTypeComboBox.removeAllItems();
        scanTypeComboBox.removeAllItems();
    }

    /**
     * Fills the connect tab's type list, and the scan tab's list after its "any type" item. A
     * virtual sensor is not scanned for, so its type is left out of the scan list.
     */
    public void setSensorTypesConnect(List<String> sensorTypes) {
        // ANY_TYPE is added first, so it is the scan list's default selection.
        scanTypeComboBox.addItem(ANY_TYPE);
        for (String type : sensorTypes) {
            connectTypeComboBox.addItem(type);
            if (!Sensor.Type.VIRTUAL_SR300_D1.getName().equals(type)) {
                scanTypeComboBox.addItem(type);
            }
        }
    }

    /** Lists the ports, keeping the chosen port when it is still there. */
    public void setComPorts(List<String> comPorts) {
        // The selection is saved before removeAllItems clears it. If the old port is gone, the box
        // keeps the first port, which addItem selects in an empty box.
        Object selected = portComboBox.getSelectedItem();
        portComboBox.removeAllItems();
        for (String port : comPorts) {
            portComboBox.addItem(port);
        }
        if (selected != null && comPorts.contains(selected)) {
            portComboBox.setSelectedItem(selected);
        }
    }

    /**
     * Adds to input the serial settings to try for the given option texts: every choice of a
     * setting given as "unknown", else the one chosen.
     */
    public void checkUnknownTypes(List<SerialSettings> input, String baudRate, String stopBits, String parity) {
        // Loops run baud outermost and parity innermost. Example: baud "unknown", stop bits "1
        // stop bit (default)" and parity "unknown" give 6 x 1 x 3 = 18 settings; all three unknown
        // give 36.
        for (String baud : UNKNOWN.equals(baudRate) ? BAUD_RATES : new String[]{baudRate}) {
            for (String stop : UNKNOWN.equals(stopBits) ? STOP_BITS : new String[]{stopBits}) {
                for (String par : UNKNOWN.equals(parity) ? PARITIES : new String[]{parity}) {
                    input.add(toSerialSettings(baud, stop, par));
                }
            }
        }
    }

    /** Turns option texts such as "19200 (default)", "1 stop bit (default)" and "Even (default)" into settings. */
    private static SerialSettings toSerialSettings(String baudRate, String stopBits, String parity) {
        // Example: "115200 (...)" gives 115200. A text without a leading number would throw
        // NumberFormatException, which only "unknown" could be, and callers expand that first.
        int baud = Integer.parseInt(baudRate.split(" ")[0]);
        int parityId = SerialSettings.parityIdFromString(parity.split(" ")[0].toUpperCase());
        return new SerialSettings(baud, DATA_BITS, parityId, SerialSettings.getStopBits(stopBits));
    }

    private void connect() {
        String port = (String) portComboBox.getSelectedItem();
        // Auto-connect ignores the manual settings, address and type. A PortException is shown to
        // the user and nothing else happens.
        if (autoConnectHuksCB.isSelected()) {
            HuksSensorAutoConnect autoConnect = new HuksSensorAutoConnect(port);
            try {
                autoConnect.setToDefaultCommSettings();
                autoConnect.connectToSensor(UserInterfaceManager.connectWithDefaultModbusMap);
            } catch (PortException e) {
                HelperMethods.showMessage("Error Occurred", "Could not open port " + port + ":\n\n" + e.getMessage(),
                        JOptionPane.ERROR_MESSAGE);
            }
            return;
        }
        String type = (String) connectTypeComboBox.getSelectedItem();
        SerialSettings ss = toSerialSettings((String) connectBaudComboBox.getSelectedItem(),
                (String) connectStopBitsComboBox.getSelectedItem(), (String) connectParityComboBox.getSelectedItem());
        WaitPanel waitPanel = new WaitPanel(UserInterfaceManager.getUI(), "Connecting sensor...",
                "This may take a few seconds.");
        // A manual connect offers no cancel button.
        waitPanel.setCancelBtnVisible(false);
        // The virtual flag is true only when the chosen type equals the VIRTUAL_SR300_D1 type
        // name.
        SensorOperations.connectManuallyClicked(port, ss, (Integer) connectAddressSpinner.getValue(),
                Sensor.Type.VIRTUAL_SR300_D1.getName().equals(type), type, waitPanel);
    }

    private void scan() {
        List<SerialSettings> serialSettings = new ArrayList<>();
        // An empty list is filled with one setting per combination, with each "unknown" expanded.
        checkUnknownTypes(serialSettings, (String) scanBaudComboBox.getSelectedItem(),
                (String) scanStopBitsComboBox.getSelectedItem(), (String) scanParityComboBox.getSelectedItem());
        String type = (String) scanTypeComboBox.getSelectedItem();
        // ANY_TYPE is passed as null. The start and stop addresses and both check boxes are passed
        // as they stand.
        SensorOperations.scanForSensorsClicked((String) portComboBox.getSelectedItem(), serialSettings,
                (Integer) scanStartSpinner.getValue(), (Integer) scanStopSpinner.getValue(),
                stopAfterFirstCB.isSelected(), robustSearchCB.isSelected(), ANY_TYPE.equals(type) ? null : type,
                (numberFound, cancelled) -> {
                    // The worker hands on whether the scan was cancelled.
                    lastScanResult = cancelled ? "The scan was cancelled, " + numberFound + " found."
                            : numberFound + (numberFound == 1 ? " sensor" : " sensors") + " found.";
                    HelperMethods.showMessage(cancelled ? "Scan Cancelled" : "Scan Completed", lastScanResult,
                            JOptionPane.INFORMATION_MESSAGE);
                });
    }

    /** Disconnects the selected sensor; its DISCONNECTED event removes its entry. */
    private void disconnectSelected() {
        // Loops over a copy because disconnecting can change the entry list. Every selected entry
        // is disconnected, not only the first.
        for (SensorEntry se : new ArrayList<>(UserInterfaceManager.getSensorEntries())) {
            if (se.isSelected()) {
                SensorOperations.disconnectSensor(se.getSensor());
            }
        }
        // Runs once, after all selected sensors have been disconnected.
        Connections.cleanUpConnections();
    }

    private void disconnectAll() {
        SensorOperations.disconnectAllSensors();
        // Runs after disconnectAllSensors returns, just as it does for a single disconnect.
        Connections.cleanUpConnections();
    }
}
