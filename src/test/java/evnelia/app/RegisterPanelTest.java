/*
 * Drives a RegisterPanel over the SR300-D1 sensor entry and checks its table, a cell edit, saving
 * and loading a data dump, and sensor switching against what ModbusHwInterface reads from the
 * device itself. setUp builds the class-wide state once: a StandInDevice port, one opened Modbus
 * bus, the sensor entry list held by UserInterfaceManager, and the panel. Actions that raise
 * dialogs are posted with invokeLater so the test thread stays free. The daemon watcher
 * answerDialogs records each message dialog's text into messages, and waitForMessage polls that
 * list. All tests share one device, so a value written in one test can still be there in the next;
 * each test therefore reads the current value first and writes a different one from otherValue.
 */
package evnelia.app;

import evnelia.app.models.SensorEntry;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.DefaultValues;
import evnelia.commlib.ModbusHwInterface;
import evnelia.commlib.Sensor;
import evnelia.commlib.StandInDevice;
import evnelia.front_back_end_communication.RegisterOperations;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The register window on the stand-in's SR300-D1 (address 30), built as the Registers menu
 * builds it once the password has been given. Message dialogs are closed by a watcher thread,
 * which also answers the file chooser of "Load data dump" with fileToOpen.
 */
public class RegisterPanelTest {

    /**
     * Every test reads and writes this register; rowOf finds its row by matching this id in column
     * 0.
     */
    private static final String REG = "heater_duty_cycle";
    /**
     * Matched against names in the default directory to find the file that "Save data dump" wrote.
     */
    private static final String DUMP_SUFFIX = "_register data dump.csv";

    private static String port;
    /**
     * Used to read and write registers directly, apart from the panel, so the tests can check what
     * the panel shows or wrote.
     */
    private static ModbusHwInterface hwi;
    private static RegisterPanel panel;
    /**
     * Volatile because load sets it on the test thread while the watcher reads it and clears it.
     * Clearing it makes each value answer one chooser only. While it is null, a chooser dialog is
     * left open and is not marked handled, so it is checked again on the next pass.
     */
    private static volatile File fileToOpen;
    /**
     * A copy-on-write list, because the watcher appends to it while the test thread streams over
     * it and clears it.
     */
    private static final List<String> messages = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void setUp() throws Exception {
        // start returns the port name that the bus, the sensor and tearDown all use.
        port = StandInDevice.start();
        UserInterfaceManager.setUI(new UserInterface());
        ConnectionManager.getInstance().openModbusBus(port, DefaultValues.DEFAULT_SERIAL_SETTINGS);
        Sensor sensor = ConnectionManager.getInstance().connectModbusSensor(port, 30, "SR300-D1");
        hwi = (ModbusHwInterface) sensor.hwInterface;
        // The panel gets the very list that UserInterfaceManager holds, so the later add in the
        // switching test and the clear in tearDown act on what the panel was given.
        ArrayList<SensorEntry> entries = UserInterfaceManager.getSensorEntries();
        entries.add(new SensorEntry(0, sensor, entries));
        // RegisterPanel is a Swing component, so it is built on the event thread; invokeAndWait
        // returns only once panel is assigned.
        SwingUtilities.invokeAndWait(() -> panel = new RegisterPanel(entries));
        Thread watcher = new Thread(RegisterPanelTest::answerDialogs);
        // A daemon thread, so its endless loop does not keep the JVM running after the tests end.
        watcher.setDaemon(true);
        watcher.start();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // tearDown undoes setUp in reverse order. Clearing the entries matters because the list is
        // static and TabConnectedSensorsTest uses the same list.
        panel.dispose();
        UserInterfaceManager.getSensorEntries().clear();
        ConnectionManager.getInstance().closeModbusBus(port, true);
        StandInDevice.stop();
    }

    @Test
    public void testTableListsRegistersWithValues() throws Exception {
        // Returns only after every event already queued has run, so any table update the panel
        // posted is in place before the cells are read.
        SwingUtilities.invokeAndWait(() -> { });
        JTable table = find(panel, JTable.class);
        // The expected rows are the readable definitions, in the map's iteration order. The loop
        // below requires the table to list them in that same order, with the id in column 0 and
        // the address in column 1.
        List<ModbusHwInterface.RegisterDefinition> readable = hwi.getRegisterDefinitionMap().values().stream()
                .filter(rd -> rd.regAccessLevel.isReadRegister()).collect(Collectors.toList());
        Assert.assertEquals(readable.size(), table.getRowCount());
        for (int row = 0; row < readable.size(); row++) {
            Assert.assertEquals(readable.get(row).regId, table.getValueAt(row, 0));
            Assert.assertEquals(readable.get(row).regAddress, table.getValueAt(row, 1));
        }
        // Column 4 holds the value in its toString form.
        Assert.assertEquals(hwi.readRegister(REG, 0).toString(), table.getValueAt(rowOf(table, REG), 4));
    }

    @Test
    public void testEditReachesStandIn() throws Exception {
        // Read from the device so the new value differs from it and takes its type.
        Object current = hwi.readRegister(REG, 0);
        String newValue = otherValue(current);
        JTable table = find(panel, JTable.class);
        int row = rowOf(table, REG);
        Assert.assertTrue(table.isCellEditable(row, 4));
        // What the table does when the user finishes editing the cell.
        SwingUtilities.invokeLater(() -> table.setValueAt(newValue, row, 4));
        // returnCorrectDataType turns the string into the type of current. The message text and
        // the read-back both use that converted value: with a current value of 50 the new value is
        // "25", and the text sought is "Written " followed by the converted 25.
        waitForMessage("Written " + RegisterOperations.returnCorrectDataType(current, newValue) + " to register " + REG);
        Assert.assertEquals(RegisterOperations.returnCorrectDataType(current, newValue), hwi.readRegister(REG, 0));
    }

    @Test
    public void testSavedDumpLoadsValuesBack() throws Exception {
        Object saved = hwi.readRegister(REG, 0);
        // The default directory of JFileChooser's file system view, where the dump is looked for
        // below.
        File folder = new JFileChooser().getFileSystemView().getDefaultDirectory();
        // Refreshes the table first, so the dump holds the value that saved read.
        SwingUtilities.invokeAndWait(panel::updateRegisterValues);
        click("Save data dump");
        waitForMessage("Register Data Dump Created");
        File[] dumps = folder.listFiles((dir, name) -> name.endsWith(DUMP_SUFFIX));
        // Precondition: no other file ending in DUMP_SUFFIX may be in that folder, or the count is
        // not 1.
        Assert.assertEquals(1, dumps.length);
        try {
            // The device is set to a different value, so only a working load can bring back saved.
            // The finally block deletes the dump even when an assertion fails.
            hwi.writeRegister(REG, RegisterOperations.returnCorrectDataType(saved, otherValue(saved)));
            load(dumps[0]);
            Assert.assertEquals(saved, hwi.readRegister(REG, 0));
        } finally {
            dumps[0].delete();
        }
    }

    @Test
    public void testLoaderSkipsRowWithWrongFieldCount() throws Exception {
        Object before = hwi.readRegister(REG, 0);
        File dump = File.createTempFile("dump", ".csv");
        // One row with six comma-separated fields, the sixth being "extra". The loader must skip
        // it, so REG keeps before.
        Files.write(dump.toPath(), List.of(REG + ",0,UINT16," + otherValue(before) + ",Long,extra"));
        load(dump);
        dump.delete();
        Assert.assertEquals(before, hwi.readRegister(REG, 0));
        // A skipped row is not listed among the registers that could not be written.
        Assert.assertFalse(messages.get(messages.size() - 1).contains(REG));
    }

    @Test
    public void testSwitchingSensorsWhileUpdatingRefreshesOnlyTheShownSensor() throws Exception {
        ArrayList<SensorEntry> entries = UserInterfaceManager.getSensorEntries();
        // A second entry, for the SR30-D1 at address 10, added at index 1 of the same list.
        entries.add(new SensorEntry(1, ConnectionManager.getInstance().connectModbusSensor(port, 10, "SR30-D1"), entries));
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Stops the updater loop. It is atomic so that the write on the test thread is seen by the
        // updater.
        AtomicBoolean switching = new AtomicBoolean(true);
        // The program's update thread refreshes the focused window the same way.
        Thread updater = new Thread(() -> {
            while (switching.get()) {
                try {
                    // Called off the event thread on purpose, racing the combo-box changes that
                    // the loop below makes on the event thread.
                    panel.updateRegisterValues();
                } catch (Throwable t) {
                    // The program's update thread dies on the first exception.
                    thrown.add(t);
                    return;
                }
            }
        });
        try {
            // Makes the sensor combo list both entries before switching.
            SwingUtilities.invokeAndWait(() -> panel.setSensorEntries(entries));
            updater.start();
            JComboBox<?> sensorChoice = find(panel, JComboBox.class);
            // With i from 1 to 4, index runs 1, 0, 1, 0. The combo ends on index 0, the SR300-D1
            // entry, which is the sensor hwi reads.
            for (int i = 1; i <= 4; i++) {
                int index = i % 2;
                SwingUtilities.invokeAndWait(() -> sensorChoice.setSelectedIndex(index));
            }
        } finally {
            // The updater is stopped and joined before the second entry is removed, so it has
            // finished before the list changes.
            switching.set(false);
            updater.join();
            entries.remove(1);
            // Puts the panel back on the single entry for later tests.
            SwingUtilities.invokeAndWait(() -> panel.setSensorEntries(entries));
        }
        // Comparing with an empty list makes a failure print every exception the updater caught.
        Assert.assertEquals(List.of(), thrown);
        Object current = hwi.readRegister(REG, 0);
        Object changed = RegisterOperations.returnCorrectDataType(current, otherValue(current));
        // A fresh value is written straight to the device, so the table can only show it if the
        // panel still follows the SR300-D1 after the switching.
        hwi.writeRegister(REG, changed);
        panel.updateRegisterValues();
        // Flushes any table update queued by the refresh on the line before.
        SwingUtilities.invokeAndWait(() -> { });
        JTable table = find(panel, JTable.class);
        Assert.assertEquals(changed.toString(), table.getValueAt(rowOf(table, REG), 4));
    }

    private static String otherValue(Object current) {
        // Always returns a text that differs from current: "50" gives "25", and anything else
        // gives "50".
        return "50".equals(current.toString()) ? "25" : "50";
    }

    private static void load(File dump) throws Exception {
        // Set before the click, so the file is ready when the watcher sees the chooser.
        fileToOpen = dump;
        click("Load data dump");
        waitForMessage("Completed");
    }

    private static void click(String buttonText) {
        for (JButton button : findAll(panel, JButton.class)) {
            if (buttonText.equals(button.getText())) {
                // Cleared before the click is posted, so waitForMessage only matches dialogs
                // raised after it.
                messages.clear();
                SwingUtilities.invokeLater(button::doClick);
                return;
            }
        }
        // Reached only when no button anywhere in the panel has exactly this text.
        Assert.fail("No button " + buttonText);
    }

    private static void waitForMessage(String text) throws InterruptedException {
        // Polls every 100 ms for up to 20 s. On timeout the assertion message lists every message
        // recorded so far.
        long end = System.currentTimeMillis() + 20000;
        while (messages.stream().noneMatch(m -> m.contains(text))) {
            Assert.assertTrue("No message " + text + " among " + messages, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // Gives the watcher's posted dispose time to run before the test goes on.
        Thread.sleep(300);
    }

    private static int rowOf(JTable table, String regId) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (regId.equals(table.getValueAt(row, 0))) {
                return row;
            }
        }
        // Thrown as an AssertionError so a missing row fails the test rather than returning -1.
        throw new AssertionError("No row " + regId);
    }

    /** Records and closes each message dialog; answers the file chooser with fileToOpen. */
    private static void answerDialogs() {
        // An identity-keyed set, so a dialog that is still showing before its posted dispose runs
        // is not recorded or answered twice.
        Set<Window> handled = Collections.newSetFromMap(new IdentityHashMap<>());
        while (true) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && !handled.contains(window)) {
                    JFileChooser chooser = find(window, JFileChooser.class);
                    if (chooser != null && fileToOpen != null) {
                        // The file is copied out and the field cleared before the approval is
                        // posted, so the next pass cannot use the same file on another chooser.
                        File file = fileToOpen;
                        fileToOpen = null;
                        handled.add(window);
                        SwingUtilities.invokeLater(() -> {
                            chooser.setSelectedFile(file);
                            chooser.approveSelection();
                        });
                    } else if (find(window, JOptionPane.class) != null) {
                        // The recorded text is the title, then each label and each text component,
                        // one per line; waitForMessage matches within this with contains.
                        StringBuilder text = new StringBuilder(((JDialog) window).getTitle());
                        findAll(window, JLabel.class).forEach(l -> text.append('\n').append(l.getText()));
                        findAll(window, JTextComponent.class).forEach(t -> text.append('\n').append(t.getText()));
                        handled.add(window);
                        messages.add(text.toString());
                        SwingUtilities.invokeLater(window::dispose);
                    }
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is the only way out of the loop.
                return;
            }
        }
    }

    private static <T> T find(Container container, Class<T> type) {
        List<T> found = findAll(container, type);
        // Returns the first match in findAll's order, or null if there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            // Every child that is a Container is searched too, so each parent comes before its
            // nested components in the result.
            if (component instanceof Container) {
                found.addAll(findAll((Container) component, type));
            }
        }
        return found;
    }
}
