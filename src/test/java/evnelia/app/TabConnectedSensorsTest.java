/*
 * Exercises TabConnectedSensors inside a real UserInterface by setting its combo boxes and
 * spinners on the event thread and clicking its buttons, then waiting for the sensor entries in
 * UserInterfaceManager to change. Clicks are posted with invokeLater and results are polled by
 * waitFor, since connecting, scanning and disconnecting finish later and may show modal dialogs.
 * dialogCloser disposes those dialogs and keeps their titles. StandInDevice starts once for the
 * class. setUp selects its port and turns off HUKS auto-connect. tearDown disconnects every entry,
 * cleans up connections and empties the list, so each test starts with no entries.
 */
package evnelia.app;

import evnelia.app.models.SensorEntry;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.ModbusSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.StandInDevice;
import evnelia.commlib.VirtualSensor;
import evnelia.front_back_end_communication.Connections;
import evnelia.front_back_end_communication.SensorOperations;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Connected-sensors tab, driven through its controls in the main window against
 * the sensor stand-in (SR30-D1 at 10, SR05-D1A3-PV at 20, SR300-D1 at 30; 19200 8E1).
 */
public class TabConnectedSensorsTest {

    private static String port;
    private static UserInterface ui;
    private static TabConnectedSensors tab;
    private static Timer dialogCloser;
    /** Titles of the message dialogs closed by dialogCloser. */
    private static final List<String> shownMessages = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void setUpClass() throws Exception {
        // One device serves every test in the class and is stopped in tearDownClass.
        port = StandInDevice.start();
        SwingUtilities.invokeAndWait(() -> {
            ui = new UserInterface();
            // The tab is taken from the window's own component tree, so the tests use the instance
            // the window shows.
            tab = find(ui.getContentPane());
            // Message dialogs are modal; close each one and keep its title.
            dialogCloser = new Timer(100, e -> {
                for (Window w : Window.getWindows()) {
                    // pane is null for any window that is not a showing JDialog, so only showing
                    // option-pane dialogs pass the check below.
                    Container pane = w instanceof JDialog && w.isShowing() ? ((JDialog) w).getContentPane() : null;
                    if (pane != null && pane.getComponentCount() > 0
                            && pane.getComponent(0) instanceof JOptionPane) {
                        shownMessages.add(((JDialog) w).getTitle());
                        // Disposing closes the dialog, which lets the action that opened it go on.
                        w.dispose();
                    }
                }
            });
            dialogCloser.start();
        });
    }

    @AfterClass
    public static void tearDownClass() {
        dialogCloser.stop();
        StandInDevice.stop();
    }

    /**
     * Depth-first search that returns the first TabConnectedSensors found, or null if there is
     * none.
     */
    private static TabConnectedSensors find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof TabConnectedSensors) return (TabConnectedSensors) child;
            if (child instanceof Container && find((Container) child) != null) return find((Container) child);
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        shownMessages.clear();
        onEdt(() -> {
            // The port list is refilled first, because a non-editable JComboBox does not select an
            // item that is not in its list.
            tab.setComPorts(ConnectionManager.getInstance().listAvailablePorts());
            tab.portComboBox.setSelectedItem(port);
            // With auto-connect off, a connect click connects only the chosen address;
            // autoConnectHuksConnectsTheHuksSensor turns it on for itself.
            tab.autoConnectHuksCB.setSelected(false);
        });
    }

    @After
    public void tearDown() throws Exception {
        // This static flag is reset so no later test inherits the value that the auto-connect test
        // set.
        UserInterfaceManager.connectWithDefaultModbusMap = false;
        onEdt(() -> {
            // A copy is iterated so the loop is not disturbed if disconnecting removes entries
            // from the list.
            for (SensorEntry se : new ArrayList<>(entries())) SensorOperations.disconnectSensor(se.getSensor());
            Connections.cleanUpConnections();
        });
        entries().clear();
    }

    private static List<SensorEntry> entries() {
        return UserInterfaceManager.getSensorEntries();
    }

    private static void onEdt(Runnable r) throws Exception {
        // Blocks until r has run on the event thread; an exception in r reaches the test wrapped
        // by invokeAndWait.
        SwingUtilities.invokeAndWait(r);
    }

    /** Clicks later on the event thread, so that a wait panel or dialog cannot block the test. */
    private static void click(JButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms for up to 30 s; the timeout message names what was awaited.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private void connect(int address, String type) throws Exception {
        onEdt(() -> {
            // The default baud rate, parity and stop bits match the device's 19200 8E1.
            tab.connectBaudComboBox.setSelectedItem("19200 (default)");
            tab.connectParityComboBox.setSelectedItem("Even (default)");
            tab.connectStopBitsComboBox.setSelectedItem("1 stop bit (default)");
            tab.connectAddressSpinner.setValue(address);
            tab.connectTypeComboBox.setSelectedItem(type);
        });
        // Fails early if the combo did not accept the type, that is, if the type is not in its
        // list.
        Assert.assertEquals(type, tab.connectTypeComboBox.getSelectedItem());
        int before = entries().size();
        click(tab.connectBtn);
        // Waits for exactly one entry more than before the click.
        waitFor(type + " entry", () -> entries().size() == before + 1);
    }

    private static Sensor last() {
        // The most recently added entry's sensor.
        return entries().get(entries().size() - 1).getSensor();
    }

    @Test
    public void updatePortsListsTheStandInPort() throws Exception {
        // The list is emptied first, so a non-zero count can only come from the button's refresh.
        onEdt(() -> tab.setComPorts(new ArrayList<>()));
        click(tab.updatePortsBtn);
        waitFor("port list", () -> tab.portComboBox.getItemCount() > 0);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < tab.portComboBox.getItemCount(); i++) listed.add(tab.portComboBox.getItemAt(i));
        Assert.assertTrue(listed.toString(), listed.contains(port));
    }

    @Test
    public void connectManuallyAddsTheSensorEntry() throws Exception {
        connect(10, "SR30-D1");
        Assert.assertEquals("SR30-D1", last().getType());
        Assert.assertTrue(ConnectionManager.getInstance().isAddressConnected(port, 10));
    }

    @Test
    public void connectAtAnAddressWithoutSensorSaysNotFound() throws Exception {
        onEdt(() -> {
            // No device answers at 99; only 10, 20 and 30 are in use.
            tab.connectAddressSpinner.setValue(99);
            tab.connectTypeComboBox.setSelectedItem("SR30-D1");
        });
        click(tab.connectBtn);
        waitFor("the not-found message", () -> shownMessages.contains("Sensor Not Found"));
        Assert.assertTrue(entries().isEmpty());
    }

    private void scan(String parity, int start, int stop, String type) throws Exception {
        // Cleared so that waitFor sees the result of this scan only.
        tab.lastScanResult = null;
        onEdt(() -> {
            tab.scanBaudComboBox.setSelectedItem("19200 (default)");
            tab.scanParityComboBox.setSelectedItem(parity);
            tab.scanStopBitsComboBox.setSelectedItem("1 stop bit (default)");
            tab.scanStartSpinner.setValue(start);
            tab.scanStopSpinner.setValue(stop);
            tab.scanTypeComboBox.setSelectedItem(type);
        });
        Assert.assertEquals(type, tab.scanTypeComboBox.getSelectedItem());
        click(tab.scanBtn);
        waitFor("the scan result", () -> tab.lastScanResult != null);
        // Each range used spans one device address: 19 to 21 holds only 20, and 29 to 31 holds
        // only 30.
        Assert.assertEquals("1 sensor found.", tab.lastScanResult);
        waitFor("the found sensor's entry", () -> entries().size() == 1);
    }

    @Test
    public void scanFindsTheSensorInTheRangeWithUnknownParity() throws Exception {
        scan(TabConnectedSensors.UNKNOWN, 19, 21, TabConnectedSensors.ANY_TYPE);
        Assert.assertEquals("SR05-D1A3-PV", last().getType());
    }

    @Test
    public void scanTypedAsAHuksTypeFindsItAndEnablesTheConnectControlsAgain() throws Exception {
        scan("Even (default)", 29, 31, "SR300-D1");
        Assert.assertEquals("SR300-D1", last().getType());
        Assert.assertEquals(30, Connections.getConnection((ModbusSensor) last()).devAddress);
        // The scan and connect buttons are enabled again once the scan has finished.
        waitFor("the connect controls", () -> tab.scanBtn.isEnabled() && tab.connectBtn.isEnabled());
    }

    @Test
    public void autoConnectHuksConnectsTheHuksSensor() throws Exception {
        // Set before the click; tearDown resets it.
        UserInterfaceManager.connectWithDefaultModbusMap = true;
        onEdt(() -> tab.autoConnectHuksCB.setSelected(true));
        click(tab.connectBtn);
        waitFor("the auto-connected entry", () -> entries().size() == 1);
        // Of the three devices on the bus, only the SR300-D1 at 30 is expected to be connected.
        Assert.assertEquals("SR300-D1", last().getType());
    }

    @Test
    public void virtualTypeConnectsAVirtualSensorWhoseValuesMove() throws Exception {
        connect(5, Sensor.Type.VIRTUAL_SR300_D1.getName());
        Assert.assertTrue(last() instanceof VirtualSensor);
        Object first = last().getValue(evnelia.commlib.SensorValue.irradiance).asType();
        // Updating the virtual values must change the irradiance that the sensor reports.
        onEdt(() -> entries().get(0).updateAllVirtualValues());
        Assert.assertNotEquals(first, last().getValue(evnelia.commlib.SensorValue.irradiance).asType());
    }

    @Test
    public void clickOnAnEntrySelectsItsSensor() throws Exception {
        connect(10, "SR30-D1");
        connect(5, Sensor.Type.VIRTUAL_SR300_D1.getName());
        SensorEntry second = entries().get(1);
        // A single MOUSE_RELEASED at (5, 5), dispatched straight to the second entry on the event
        // thread, as a click on it would be.
        onEdt(() -> second.dispatchEvent(new MouseEvent(second, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 5, 5, 1, false)));
        Assert.assertTrue(second.isSelected());
        Assert.assertFalse(entries().get(0).isSelected());
        Assert.assertSame(second.getSensor(), ui.getSelectedSensor());
    }

    @Test
    public void disconnectRemovesTheSelectedThenAllAndClosesTheBus() throws Exception {
        connect(10, "SR30-D1");
        connect(30, "SR300-D1");
        // The second entry is kept; selecting the first makes it the one that disconnectBtn
        // removes.
        Sensor kept = entries().get(1).getSensor();
        onEdt(() -> entries().get(0).select());
        click(tab.disconnectBtn);
        waitFor("one entry left", () -> entries().size() == 1);
        Assert.assertSame(kept, last());
        // The bus stays open while the sensor at 30 is still connected.
        Assert.assertTrue(ConnectionManager.getInstance().isModbusBusOpened(port));
        click(tab.disconnectAllBtn);
        waitFor("no entries", () -> entries().isEmpty());
        // Disconnecting all entries also closes the bus, and with nothing left disconnectBtn is
        // disabled.
        waitFor("the bus to close", () -> !ConnectionManager.getInstance().isModbusBusOpened(port));
        Assert.assertFalse(tab.disconnectBtn.isEnabled());
    }
}
