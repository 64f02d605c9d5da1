/*
 * Checks TabSensorDetails, TabCalibrationDetails and UpdateSerialSettingsPanel by handing them a
 * sensor directly, through updateValuesOnce, apply or exportReport. It compares what they show or
 * write with what GetSensorValues and ConnectionManager report. Modbus tests call connect, which
 * starts StandInDevice, opens its bus and sets the port and sensor fields; tearDown uses those
 * fields to disconnect, clean up buses and stop the device. Virtual tests set virtualSensor
 * instead. A Swing Timer answers every option-pane dialog and records its title, so a test checks
 * the titles after its call returns.
 */
package evnelia.app;

import evnelia.commlib.ConnectionManager;
import evnelia.commlib.DefaultValues;
import evnelia.commlib.ModbusSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.StandInDevice;
import evnelia.commlib.VirtualConnectionManager;
import evnelia.commlib.VirtualSensor;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.front_back_end_communication.SensorOperations;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sensor-details and calibration-details tabs, changing the address and serial
 * settings, and both reports, against the sensor stand-in (SR30-D1 at 10, SR300-D1 at 30; 19200
 * 8E1) and the virtual sensor. Each stand-in test starts a fresh stand-in, since writes persist.
 */
public class SensorDetailsTabsTest {

    /** Titles of the message dialogs answered: "... Created" questions with No, all others Yes. */
    private static final List<String> dialogs = Collections.synchronizedList(new ArrayList<>());
    /**
     * Polls every 100 ms on the event thread, so it can answer a modal dialog even while the call
     * that opened it is still waiting.
     */
    private static Timer dialogAnswerer;

    /**
     * Instance fields, which JUnit 4 gives fresh to each test, so each is null unless that test
     * set it; tearDown checks each one.
     */
    private String port;
    private ModbusSensor sensor;
    private VirtualSensor virtualSensor;

    @BeforeClass
    public static void setUpClass() throws Exception {
        // The UserInterface and the Timer are both created on the event thread, and setup waits
        // for that to finish.
        SwingUtilities.invokeAndWait(() -> {
            UserInterfaceManager.setUI(new UserInterface());
            dialogAnswerer = new Timer(100, e -> {
                for (Window w : Window.getWindows()) {
                    // A showing JDialog whose content pane starts with a JOptionPane counts as a
                    // message dialog.
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                            && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        String title = ((JDialog) w).getTitle();
                        dialogs.add(title);
                        ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0))
                                .setValue(title.endsWith("Created") ? JOptionPane.NO_OPTION : JOptionPane.YES_OPTION);
                    }
                }
            });
            dialogAnswerer.start();
        });
    }

    @AfterClass
    public static void tearDownClass() {
        dialogAnswerer.stop();
    }

    @After
    public void tearDown() throws Exception {
        if (sensor != null) {
            // The sensor is disconnected before buses are cleaned up, then the device is stopped
            // below.
            ConnectionManager.getInstance().disconnectSensor(sensor);
            ConnectionManager.getInstance().cleanUpBuses();
        }
        if (virtualSensor != null) {
            VirtualConnectionManager.getInstance().disconnectVirtualbusSensor(virtualSensor);
        }
        if (port != null) {
            StandInDevice.stop();
        }
        // Titles from one test must not satisfy the contains checks of the next.
        dialogs.clear();
    }

    /** Connects the stand-in's sensor at the address the way a manual connect does. */
    private ModbusSensor connect(int address) throws Exception {
        // port is set first, so tearDown stops the device even if a later step throws.
        port = StandInDevice.start();
        ConnectionManager.getInstance().openModbusBus(port, DefaultValues.DEFAULT_SERIAL_SETTINGS);
        // The type passed in is the one SensorOperations reads from the device at that address.
        sensor = ConnectionManager.getInstance().connectModbusSensor(port, address, SensorOperations.getCorrectSensorType(port, address));
        return sensor;
    }

    private static String report(File file) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The temp file is deleted once read, so the report tests leave no files behind.
        file.delete();
        return text;
    }

    @Test
    public void adcSensorDetailsShown() throws Exception {
        TabSensorDetails tab = new TabSensorDetails();
        // Called on the test thread; the assertions right after it require updateValuesOnce to set
        // the labels before it returns.
        tab.updateValuesOnce(connect(10));

        Assert.assertEquals("SR30-D1", tab.typeLabel.getText());
        Assert.assertEquals("10", tab.deviceAddressLabel.getText());
        // These texts follow from the device's 19200 8E1 settings, shown as "19200", "Even", "8
        // data bits" and "1 stop bit".
        Assert.assertEquals("19200", tab.baudRateLabel.getText());
        Assert.assertEquals("Even", tab.parityLabel.getText());
        Assert.assertEquals("8 data bits", tab.dataBitsLabel.getText());
        Assert.assertEquals("1 stop bit", tab.stopBitsLabel.getText());
        Assert.assertEquals(GetSensorValues.getSerialNumber(sensor), tab.serialNumberLabel.getText());
        Assert.assertTrue(tab.heaterButton.isEnabled());
        Assert.assertTrue(tab.heaterButton.getText().matches("ON|OFF"));
        Assert.assertTrue(tab.levelGraph.isEnabled());
        // The recirculating ventilation heating is a HUKS value that an ADC sensor lacks.
        Assert.assertEquals("---", tab.rvhStateButton.getText());
        Assert.assertFalse(tab.rvhStateButton.isEnabled());
    }

    @Test
    public void huksSensorDetailsShown() throws Exception {
        TabSensorDetails tab = new TabSensorDetails();
        tab.updateValuesOnce(connect(30));

        Assert.assertEquals("SR300-D1", tab.typeLabel.getText());
        Assert.assertEquals("30", tab.deviceAddressLabel.getText());
        Assert.assertEquals("19200", tab.baudRateLabel.getText());
        Assert.assertEquals("Even", tab.parityLabel.getText());
        // Compared with the value GetSensorValues reads, not with a literal.
        Assert.assertEquals(GetSensorValues.getValueAsString(sensor, SensorValue.firmware_version), tab.firmwareVersionLabel.getText());
        Assert.assertTrue(tab.firmwareVersionLabel.isEnabled());
        Assert.assertTrue(tab.irradianceLabel.isEnabled());
    }

    @Test
    public void addressChangeReachesStandIn() throws Exception {
        UpdateSerialSettingsPanel panel = new UpdateSerialSettingsPanel(connect(10));
        // The spinner starts at the connected address, 10, as an Integer.
        Assert.assertEquals(10, panel.addressSpinner.getValue());

        panel.addressSpinner.setValue(11);
        panel.apply();

        Assert.assertTrue(dialogs.toString(), dialogs.contains("Update Successful"));
        // After apply, the bus finds a device at 11 and none at 10, and the sensor object itself
        // reads 11, so it follows the new address.
        Assert.assertTrue(ConnectionManager.getInstance().isAddressPresent(port, 11));
        Assert.assertFalse(ConnectionManager.getInstance().isAddressPresent(port, 10));
        Assert.assertEquals(11L, GetSensorValues.getValueAsLong(sensor, SensorValue.device_address, true));
    }

    @Test
    public void serialSettingsChangeReachesStandIn() throws Exception {
        UpdateSerialSettingsPanel panel = new UpdateSerialSettingsPanel(connect(30));
        // The combo items are Integers, so the comparison is with 19200, not "19200".
        Assert.assertEquals(19200, panel.baudRateComboBox.getSelectedItem());

        panel.baudRateComboBox.setSelectedItem(9600);
        panel.apply();

        Assert.assertTrue(dialogs.toString(), dialogs.contains("Serial Settings Updated"));
        // Both the bus's own settings and the baud rate read back from the device are 9600, so
        // host and device changed together.
        Assert.assertEquals(9600, ConnectionManager.getInstance().getModbusBusSerialSettings(port).baudRate);
        Assert.assertEquals(9600L, GetSensorValues.getValueAsLong(sensor, SensorValue.serial_baud_rate, true));
    }

    @Test
    public void unsupportedSerialSettingsRefused() throws Exception {
        virtualSensor = VirtualConnectionManager.getInstance().connectVirtualbusSensor(1);
        UpdateSerialSettingsPanel panel = new UpdateSerialSettingsPanel(virtualSensor);

        // 1200 baud is for PV-reference sensors only.
        panel.baudRateComboBox.setSelectedItem(1200);
        panel.apply();

        Assert.assertTrue(dialogs.toString(), dialogs.contains("Serial Settings Not Supported For Sensor"));
        // The refusal leaves the sensor at its 19200 baud.
        Assert.assertEquals(19200, GetSensorValues.getSerialSettings(virtualSensor).baudRate);
    }

    @Test
    public void sensorDetailsReportWritten() throws Exception {
        File file = File.createTempFile("sensor-details", ".txt");
        new TabSensorDetails().exportReport(connect(10), file);

        String text = report(file);
        Assert.assertTrue(text, text.contains("Sensor Details Report"));
        // The padding is part of the match: the label columns must keep this width for these
        // checks to pass.
        Assert.assertTrue(text, text.contains("Device address:       10"));
        Assert.assertTrue(text, text.contains("Baud rate:            19200"));
        Assert.assertTrue(text, text.contains("Parity:               Even"));
        Assert.assertTrue(text, text.contains("Sensor Serial Number:        " + GetSensorValues.getSerialNumber(sensor)));
        Assert.assertTrue(dialogs.contains("Sensor Report Created"));
    }

    @Test
    public void calibrationDetailsShownAndReported() throws Exception {
        virtualSensor = VirtualConnectionManager.getInstance().connectVirtualbusSensor(1);
        TabCalibrationDetails tab = new TabCalibrationDetails();
        // Installed before the update, so any repaint asked for off the event thread is recorded.
        OffEventThreadRepaints repaints = OffEventThreadRepaints.install();
        // Run on the event thread and awaited; the labels are read right after.
        SwingUtilities.invokeAndWait(() -> tab.updateValuesOnce(virtualSensor));

        Assert.assertTrue(tab.sensitivityLabel.getText(), tab.sensitivityLabel.getText().startsWith("11.20"));
        Assert.assertEquals("23 JUL, 2023", tab.calibrationDateLabel.getText());
        Assert.assertTrue(tab.coefficientALabel.isEnabled());
        // A HUKS history is read in the background into 32 rows.
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s; the assertion after it gives a clear failure if the 32
        // rows never arrive.
        while (tab.historyTable.getModel().getRowCount() != 32 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Assert.assertEquals(32, tab.historyTable.getModel().getRowCount());
        Assert.assertEquals("18 APR, 2023", tab.historyTable.getModel().getValueAt(0, 0));
        Assert.assertEquals("05 MAY, 2024", tab.historyTable.getModel().getValueAt(1, 0));
        // the history read on a worker thread is shown from the event thread
        Assert.assertFalse(repaints.components.contains(tab.historyTable));
        // Puts a plain repaint manager back before the report part of the test.
        OffEventThreadRepaints.uninstall();

        File file = File.createTempFile("calibration-details", ".txt");
        tab.exportReport(virtualSensor, file);
        String text = report(file);
        Assert.assertTrue(text, text.contains("Sensitivity:      11.20"));
        Assert.assertTrue(text, text.contains("Calibration date: 23 JUL, 2023"));
        // A history row in the report: its date, then its value, in fixed columns.
        Assert.assertTrue(text, text.contains("   18 APR, 2023         0.0000113"));
        Assert.assertTrue(dialogs.contains("Calibration Report Created"));
    }

    @Test
    public void choosingSensorUpdatesCalibrationTabOnce() throws Exception {
        virtualSensor = VirtualConnectionManager.getInstance().connectVirtualbusSensor(1);
        AtomicInteger updates = new AtomicInteger();
        // The subclass counts every updateValuesOnce call and then does the normal update.
        TabCalibrationDetails tab = new TabCalibrationDetails() {
            @Override
            public void updateValuesOnce(Sensor sensor) {
                updates.incrementAndGet();
                super.updateValuesOnce(sensor);
            }
        };
        tab.getSensorListComboBox().setModel(new DefaultComboBoxModel<>(new String[]{"first", "second"}));
        // The counter is reset after the model is set, so any update caused by the constructor or
        // the model change is not counted.
        updates.set(0);

        // as UserInterface.setSelectedSensor does on its worker thread
        tab.setSelectedSensor(1);
        tab.updateValuesOnce(virtualSensor);
        // Waits so that any update that setSelectedSensor started in the background is counted
        // before the assertions.
        Thread.sleep(1000);

        // Exactly one update, the explicit call, is expected; a second would mean that selecting
        // index 1 triggered another.
        Assert.assertEquals(1, updates.get());
        Assert.assertEquals(1, tab.getSensorListComboBox().getSelectedIndex());
    }
}
