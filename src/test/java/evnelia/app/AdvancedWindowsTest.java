/*
 * Tests the Advanced windows by connecting sensors on the Modbus port returned by
 * StandInDevice.start() or on the virtual bus, building the panels and clicking their controls on
 * the event thread, then reading values back from the sensor. A Swing timer disposes every showing
 * dialog every 200 ms and records its title in a shared list, so clicks that open modal dialogs
 * return and tests assert on those titles instead. The list is cleared before each test. Each test
 * records its connected sensors so that tearDown can dispose the program's frames, disconnect each
 * sensor through its own manager and reset the connection and entry lists.
 */
package evnelia.app;

import evnelia.commlib.ADCSensor;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.DefaultValues;
import evnelia.commlib.ModbusHwInterface.StatusRegisterBit;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.StandInDevice;
import evnelia.commlib.VirtualConnectionManager;
import evnelia.commlib.VirtualSensor;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.commlib.exceptions.ModbusBusException;
import evnelia.front_back_end_communication.Connections;
import evnelia.front_back_end_communication.SensorOperations;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Advanced windows on the stand-in's HUKS and ADC sensors and on the virtual sensor.
 * Message dialogs are closed as they appear and their titles kept.
 */
public class AdvancedWindowsTest {

    /**
     * Port name returned by StandInDevice.start(); connect uses it both to open the bus and to
     * connect each sensor.
     */
    private static String port;
    private static UserInterface ui;
    /**
     * Written by the timer on the event thread and read by the test thread while it polls for a
     * title.
     */
    private static final List<String> dialogTitles = new ArrayList<>();
    /**
     * A modal dialog keeps dispatching events in its own loop, so this timer still fires while a
     * dialog blocks an invokeAndWait click; disposing the dialog lets that click return.
     */
    private static final Timer dialogCloser = new Timer(200, evt -> {
        for (Window w : Window.getWindows()) {
            // Disposed dialogs can still be listed by Window.getWindows(); checking isShowing
            // records and disposes each dialog only once.
            if (w instanceof JDialog && w.isShowing()) {
                dialogTitles.add(((JDialog) w).getTitle());
                w.dispose();
            }
        }
    });

    /**
     * JUnit builds a new instance for each test, so this list holds only the current test's
     * sensors.
     */
    private final List<Sensor> sensors = new ArrayList<>();

    @BeforeClass
    public static void setUpOnce() throws Exception {
        port = StandInDevice.start();
        ui = new UserInterface();
        // HelperMethods parents its message and password dialogs on UserInterfaceManager.getUI(),
        // so the UI is registered before any test shows one.
        UserInterfaceManager.setUI(ui);
        dialogCloser.start();
    }

    @AfterClass
    public static void tearDownOnce() {
        // The timer is stopped before the device so no dialog handling runs during shutdown.
        dialogCloser.stop();
        StandInDevice.stop();
    }

    @Before
    public void clearTitles() {
        // Clearing here keeps exact checks such as the single "Error Parsing Input" title free of
        // earlier tests' dialogs.
        dialogTitles.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Every MyJFrame window a test opened is disposed before the sensors it shows are
        // disconnected.
        for (Window w : Window.getWindows()) {
            if (w instanceof MyJFrame) {
                w.dispose();
            }
        }
        // Virtual sensors are disconnected through VirtualConnectionManager and all others through
        // ConnectionManager.
        for (Sensor s : sensors) {
            if (s instanceof VirtualSensor) {
                VirtualConnectionManager.getInstance().disconnectVirtualbusSensor((VirtualSensor) s);
            } else {
                ConnectionManager.getInstance().disconnectSensor(s);
            }
        }
        // Connections and sensor entries are reset so the next test's select and index lookups
        // start from an empty list.
        Connections.cleanUpConnections();
        UserInterfaceManager.getSensorEntries().clear();
    }

    private Sensor connect(int address, Sensor.Type type, ConnectionManager.AcceptModbusSensorCallback check) throws Exception {
        ConnectionManager.getInstance().openModbusBus(port, DefaultValues.DEFAULT_SERIAL_SETTINGS);
        // The callback passed in is the serial-settings check for the sensor family,
        // CHECK_SERIAL_SETTINGS_HUKS or CHECK_SERIAL_SETTINGS_ADC.
        Sensor sensor = ConnectionManager.getInstance().connectModbusSensor(port, address, type.getName(), check);
        sensors.add(sensor);
        return sensor;
    }

    private Sensor huks() throws Exception {
        // Connects address 30 as an SR300_D1 with the HUKS check.
        return connect(30, Sensor.Type.SR300_D1, ConnectionManager.CHECK_SERIAL_SETTINGS_HUKS);
    }

    private Sensor adc() throws Exception {
        // Connects address 10 as an SR30_D1 with the ADC check.
        return connect(10, Sensor.Type.SR30_D1, ConnectionManager.CHECK_SERIAL_SETTINGS_ADC);
    }

    private VirtualSensor virtual() throws Exception {
        // Connects the virtual sensor at virtual bus address 1.
        VirtualSensor sensor = VirtualConnectionManager.getInstance().connectVirtualbusSensor(1);
        sensors.add(sensor);
        return sensor;
    }

    private static void click(AbstractButton button) throws Exception {
        // invokeAndWait runs doClick on the event thread and returns only once its handlers
        // finish, so assertions that follow see the result.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /**
     * Returns the first showing window of the type, or null, which tests use to assert that
     * nothing opened.
     */
    private static <T extends Window> T shown(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    private static void clickAdvancedMenuItem(String text) throws Exception {
        // If more than one menu is titled "Advanced", the last one found is used.
        JMenu advanced = null;
        for (int i = 0; i < ui.getJMenuBar().getMenuCount(); i++) {
            if ("Advanced".equals(ui.getJMenuBar().getMenu(i).getText())) {
                advanced = ui.getJMenuBar().getMenu(i);
            }
        }
        for (int i = 0; i < advanced.getItemCount(); i++) {
            JMenuItem item = advanced.getItem(i);
            // JMenu.getItem returns null for entries that are not menu items, such as separators,
            // so those are skipped.
            if (item != null && text.equals(item.getText())) {
                click(item);
                return;
            }
        }
        throw new AssertionError("No menu item " + text);
    }

    private void select(Sensor sensor) throws Exception {
        // The sensor gets an entry first, so the UI has something to select.
        SensorOperations.addSensorEntry(sensor);
        SwingUtilities.invokeAndWait(() -> ui.setSelectedSensor(sensor));
    }

    private static boolean configFlag(Sensor sensor, int bit) throws Exception {
        // Reads configuration_flags, takes its value as a StatusRegisterBit and returns the bit at
        // the given index.
        return ((StatusRegisterBit) sensor.getValue(SensorValue.configuration_flags, true).asType()).getBitValue(bit);
    }

    /** The Advanced menu shows the HUKS settings and the tilt / rotation windows. */
    @Test
    public void advancedMenuShowsHuksSettingsAndTiltRotationWindows() throws Exception {
        select(huks());
        // Each click returns after the menu action ran, so the window must already be showing when
        // it is looked up.
        clickAdvancedMenuItem("Sensor Settings");
        assertNotNull(shown(AdvancedSettingsPanelHuksSensor.class));
        clickAdvancedMenuItem("Tilt / Rotation Indication");
        assertNotNull(shown(TiltRotationIndicationPanel.class));
    }

    /** The HUKS settings window shows the sensor's duty cycle, set on the event thread. */
    @Test
    public void huksSettingsShowTheDutyCycleFromTheEventThread() throws Exception {
        Sensor sensor = huks();
        // Records components repainted off the event thread; the finally block uninstalls it so
        // other tests are not affected.
        OffEventThreadRepaints repaints = OffEventThreadRepaints.install();
        try {
            // A one-element array lets the lambda on the event thread hand the panel back to the
            // test thread.
            AdvancedSettingsPanelHuksSensor[] panel = new AdvancedSettingsPanelHuksSensor[1];
            SwingUtilities.invokeAndWait(() -> {
                panel[0] = new AdvancedSettingsPanelHuksSensor(sensor, "SR300-D1", "1");
                panel[0].setVisible(true);
            });
            // The duty cycle is filled in after the panel is shown, so this polls up to 50 times
            // 100 ms, about 5 s, for a combo box showing "100%".
            for (int i = 0; i < 50 && !showsItem(panel[0].getContentPane(), "100%"); i++) {
                Thread.sleep(100);
            }
            assertTrue(showsItem(panel[0].getContentPane(), "100%"));
            // Fails, naming the component, if any component repainted off the event thread lies
            // inside this panel.
            for (JComponent c : repaints.components) {
                assertFalse(c.toString(), SwingUtilities.isDescendingFrom(c, panel[0]));
            }
        } finally {
            OffEventThreadRepaints.uninstall();
        }
    }

    /** Whether a combo box inside the container has the item selected. */
    private static boolean showsItem(Container container, String item) {
        for (Component c : container.getComponents()) {
            // && binds tighter than ||, so this is true either for a combo box with the item
            // selected or for a container with such a combo box anywhere below it.
            if (c instanceof JComboBox && item.equals(((JComboBox<?>) c).getSelectedItem())
                    || c instanceof Container && showsItem((Container) c, item)) {
                return true;
            }
        }
        return false;
    }

    /** An ADC sensor's heater and fan power-on defaults are its configuration flags. */
    @Test
    public void adcSettingsSetFanDefaultAndRestart() throws Exception {
        Sensor sensor = adc();
        AdvancedSettingsPanelADCSensors panel = new AdvancedSettingsPanelADCSensors(sensor, "SR30-D1", "1");
        // The panel is built on the test thread, and its constructor must already have made it
        // visible.
        assertTrue(panel.isShowing());
        assertEquals(configFlag(sensor, StatusRegisterBit.ADC_CFBIT_heater_default_on), panel.heaterDefaultCheckBox.isSelected());
        boolean fanDefault = panel.fanDefaultCheckBox.isSelected();
        // Clicking toggles the check box; reading the flag back from the sensor shows that the
        // toggle was written, not just displayed.
        click(panel.fanDefaultCheckBox);
        assertEquals(!fanDefault, configFlag(sensor, StatusRegisterBit.ADC_CFBIT_fan_default_on));

        click(panel.restartSensorBtn);
        // The restart message can come later, so this polls up to 50 times 200 ms, about 10 s, for
        // its title to be recorded by the timer.
        for (int i = 0; i < 50 && !dialogTitles.contains("Sensor Restarted"); i++) {
            Thread.sleep(200);
        }
        assertTrue(dialogTitles.toString(), dialogTitles.contains("Sensor Restarted"));
    }

    /** A new date and sensitivity become current and the old date moves into the history. */
    @Test
    public void updateCalibrationStoresNewDetails() throws Exception {
        Sensor sensor = adc();
        // The current date is kept to check that it becomes the first history entry after the
        // update.
        String oldDate = sensor.getValue(SensorValue.calibration_date, true).asString();
        UpdateCalibrationPanel panel = new UpdateCalibrationPanel(sensor, oldDate, "1.000", "SR30-D1", "1");
        panel.newCalibrationDate.setText("2026-12-01");
        panel.newSensitivity.setText("12.5");
        click(panel.updateBtn);

        assertEquals("2026-12-01", sensor.getValue(SensorValue.calibration_date, true).asString());
        assertEquals(12.5f, sensor.getValue(SensorValue.sensitivity, true).asFloat(), 1e-4f);
        Sensor.CalibrationHistoryEntry[] history = sensor.getValue(SensorValue.calibration_history, true).asType();
        assertEquals(oldDate, history[0].date);
        assertTrue(dialogTitles.toString(), dialogTitles.contains("Calibration Details Updated"));
    }

    /** When the history cannot be written, the new details are not written either. */
    @Test
    public void updateCalibrationKeepsTheOldDetailsWhenTheHistoryWriteFails() throws Exception {
        Sensor connected = adc();
        String oldDate = connected.getValue(SensorValue.calibration_date, true).asString();
        // The subclass shares the connected sensor's hwInterface, so any write it lets through
        // reaches the same device; only the calibration_history write fails.
        ADCSensor sensor = new ADCSensor("SR30-D1", connected.hwInterface) {
            @Override
            public void setValue(SensorValue sensorValue, Object value) throws CommunicationException {
                if (sensorValue == SensorValue.calibration_history) {
                    throw new ModbusBusException("No answer");
                }
                super.setValue(sensorValue, value);
            }
        };
        // This object is built directly instead of through connect, so its common value
        // definitions are added here before the panel uses it.
        sensor.addCommonValueDefs();
        UpdateCalibrationPanel panel = new UpdateCalibrationPanel(sensor, oldDate, "1.000", "SR30-D1", "1");
        panel.newCalibrationDate.setText("2026-12-02");
        panel.newSensitivity.setText("12.5");
        click(panel.updateBtn);

        // The date is read back through the connected sensor to show that nothing reached the
        // device after the failed history write.
        assertEquals(oldDate, connected.getValue(SensorValue.calibration_date, true).asString());
        assertTrue(dialogTitles.toString(), dialogTitles.contains("Error While Updating"));
    }

    /** A sensitivity with a decimal comma is refused and nothing is written. */
    @Test
    public void updateCalibrationRefusesNonNumericSensitivity() throws Exception {
        VirtualSensor sensor = virtual();
        String oldDate = sensor.getValue(SensorValue.calibration_date).asString();
        UpdateCalibrationPanel panel = new UpdateCalibrationPanel(sensor, oldDate, "11.200", "Virtual SR300-D1", "1");
        panel.newCalibrationDate.setText("2026-12-01");
        // "12,5" uses a comma as the decimal mark and must be rejected before any write.
        panel.newSensitivity.setText("12,5");
        click(panel.updateBtn);

        // Comparing to a one-element list also proves no success or other dialog appeared.
        assertEquals(List.of("Error Parsing Input"), dialogTitles);
        assertEquals(oldDate, sensor.getValue(SensorValue.calibration_date).asString());
        assertEquals(11.2f, sensor.getValue(SensorValue.sensitivity).asFloat(), 1e-4f);
    }

    /** The Registers item asks for the password first and opens nothing without it. */
    @Test
    public void registersAskForThePasswordFirst() throws Exception {
        select(virtual());
        clickAdvancedMenuItem("Registers");
        // The timer disposes the password dialog, so its answer is not OK_OPTION, checkPassword
        // returns false and no RegisterPanel opens.
        assertTrue(dialogTitles.toString(), dialogTitles.contains("Enter Password"));
        assertNull(shown(RegisterPanel.class));
    }

    /** The diagnostics list names the set bits of the HUKS status registers. */
    @Test
    public void diagnosticsListsSetStatusBits() throws Exception {
        Sensor sensor = huks();
        SensorDiagnosticsPanelElaborate panel = new SensorDiagnosticsPanelElaborate(sensor, "SR300-D1", "1");
        ListModel<String> model = panel.getStatusRegisters();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) {
            names.add(model.getElementAt(i));
        }
        // Compared as lists, so both the names and their order must match.
        assertEquals(STAND_IN_STATUS_NAMES, names);
    }

    /** Names of the set bits in the HUKS stand-in's device_status_2 (ADC/MCU) and device_status_1. */
    private static final List<String> STAND_IN_STATUS_NAMES = List.of("New data available");

    /** The leak window shows the virtual sensor's values and opens the calibration window. */
    @Test
    public void leakDetectionShowsValuesAndOpensCalibration() throws Exception {
        VirtualSensor sensor = virtual();
        LeakDetectionPanel panel = new LeakDetectionPanel(sensor, "Virtual SR300-D1", "1");
        // The expected texts are the virtual sensor's fixed leak values as the panel shows them.
        assertEquals("No Leak", panel.leakIndicationState.getText());
        assertEquals("3.45", panel.leakDetectionRatio.getText());
        assertEquals("3.52", panel.leakDetectionReference.getText());
        click(panel.calibrateBtn);
        assertNotNull(shown(UpdateLeakDetectionPanel.class));
    }

    /** The rotation reference and range are written to the HUKS sensor. */
    @Test
    public void updateRotationReferenceWritesReferenceAndRange() throws Exception {
        Sensor sensor = huks();
        UpdateTiltRotationIndicationPanel panel = new UpdateTiltRotationIndicationPanel(sensor, "SR300-D1", "1", false);
        panel.newReference.setText("12.5");
        panel.newRange.setText("3");
        click(panel.updateBtn);

        assertEquals(12.5f, sensor.getValue(SensorValue.rotation_reference, true).asFloat(), 1e-4f);
        assertEquals(3f, sensor.getValue(SensorValue.rotation_reference_range, true).asFloat(), 1e-4f);
        // A successful update disposes the panel, so it is no longer displayable.
        assertFalse(panel.isDisplayable());
    }
}
