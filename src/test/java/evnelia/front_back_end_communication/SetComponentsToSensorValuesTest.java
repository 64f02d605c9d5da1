/*
 * JUnit 4 tests that check how SetComponentsToSensorValues writes a virtual sensor's values into
 * Swing labels, a table and buttons. A UserInterface is installed once for the class. Before each
 * test the ports are refreshed and the virtual bus sensor is connected, and after each test it is
 * disconnected and the shared sensor entries are cleared. If no serial port is listed, every test
 * is skipped instead of failed. The expected strings, such as the 0.89 irradiance and the 1000 fan
 * current, are the virtual sensor's preset data.
 */
package evnelia.front_back_end_communication;

import evnelia.app.UserInterface;
import evnelia.app.UserInterfaceManager;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.SensorValue;
import evnelia.commlib.VirtualConnectionManager;
import evnelia.commlib.VirtualSensor;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.utils.Constants;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SetComponentsToSensorValuesTest {
    
    /**
     * This stays null when no port is listed or the connection failed, and tearDown uses that to
     * skip cleanup.
     */
    private VirtualSensor virtualSensor;

    /**
     * set up the user interface once for all tests
     */    
    @BeforeClass
    public static void setup() {
        // This runs once, before any @Before method, so a UI is registered with
        // UserInterfaceManager before the sensor is connected or any setter runs.
        UserInterfaceManager.setUI(new UserInterface());
    }
    
    /**
     * prepare test environment
     */
    @Before
    public void setUpSensor() {
        // The ports are refreshed before they are listed, and the emptiness check below decides
        // between connecting and skipping.
        Connections.updatePorts();
        
        List<String> ports = ConnectionManager.getInstance().listAvailablePorts();
        // With no available ports the tests are skipped. When connecting throws, they fail with
        // its cause.
        if(!ports.isEmpty()) {
            //connect to the virtual sensor
            try {
                // The virtual bus sensor created with argument 1 supplies every expected value
                // asserted in this class.
                virtualSensor = VirtualConnectionManager.getInstance().connectVirtualbusSensor(1);
            } catch (CommunicationException ex) {
                virtualSensor = null;
                // Setting the field to null first means the @After method, which JUnit still runs
                // after a failing @Before, skips the disconnect.
                Assert.fail("The virtual sensor could not be connected: " + ex.getLocalizedMessage());
            }
        } else {
            virtualSensor = null;
            // The list is known to be empty here, so this assumption always fails: it throws, and
            // JUnit marks the test as skipped rather than failed.
            Assume.assumeFalse("No serial port is listed", ports.isEmpty());
        }
    }
    
    /**
     * remove test environment
     */
    @After
    public void tearDown() {
        if(virtualSensor != null) {
            // Cleanup order is disconnect, then clean up connections, then clear the static
            // sensor-entry list, so the next test starts with no leftover entries.
            VirtualConnectionManager.getInstance().disconnectVirtualbusSensor(virtualSensor);
            Connections.cleanUpConnections();
            UserInterfaceManager.getSensorEntries().clear();
        }
    }

    /**
     * Test of setSerialSettings method, of class SetComponentsToSensorValues.
     */
    @Test
    public void testSetSerialSettings() {
        JLabel baudrate = new JLabel();
        JLabel parity = new JLabel();
        JLabel stopBits = new JLabel();
        JLabel dataBits = new JLabel();

        // One call fills all four labels. The virtual sensor reports 19200 baud, even parity, 1
        // stop bit and 8 data bits.
        SetComponentsToSensorValues.setSerialSettings(virtualSensor, baudrate, parity, stopBits, dataBits);

        Assert.assertEquals("19200", baudrate.getText());
        Assert.assertEquals("Even", parity.getText());
        Assert.assertEquals("1 stop bit", stopBits.getText());
        Assert.assertEquals("8 data bits", dataBits.getText());
    }

    /**
     * Test of setCalibrationHistory method, of class SetComponentsToSensorValues.
     */
    @Test
    public void testSetCalibrationHistory() throws Exception {
        JTable table = new JTable();
        // The model has five empty rows in two columns, which is room for up to five calibration
        // entries.
        table.setModel(new DefaultTableModel(
            new Object [][] {
                {"", ""},
                {"", ""},
                {"", ""},
                {"", ""},
                {"", ""}
            },
            new String [] {
                "Calibration date", "Sensitivity [\u03bcV/(W/m\u00b2)]"
            }
        ));
        SetComponentsToSensorValues.setCalibrationHistory(virtualSensor, table);
        // The assertions read the history back through GetSensorValues instead of from the table
        // model filled above.
        String[][] result = GetSensorValues.getCalibrationHistory(virtualSensor);
        
        // The virtual sensor holds two calibrations, so rows 2 to 4 stay null. Sensitivities are
        // strings with seven decimal places.
        Assert.assertEquals("18 APR, 2023", result[0][0]);
        Assert.assertEquals("05 MAY, 2024", result[1][0]);
        Assert.assertEquals(null, result[2][0]);
        Assert.assertEquals(null, result[3][0]);
        Assert.assertEquals(null, result[4][0]);
        Assert.assertEquals("0.0000113", result[0][1]);
        Assert.assertEquals("0.0000110", result[1][1]);
        Assert.assertEquals(null, result[2][1]);
        Assert.assertEquals(null, result[3][1]);
        Assert.assertEquals(null, result[4][1]);
    }

    /**
     * Test of setFloatValueWithUnits method, of class SetComponentsToSensorValues.
     */
    @Test
    public void testSetFloatValueWithUnits() {
        SensorValue value = SensorValue.irradiance;
        JLabel label = new JLabel();
        int decimalPlaces = 2;

        // With decimalPlaces 2, the stored 0.89 is formatted as "0.89", followed by a space and
        // the unbracketed unit. The last argument is null.
        SetComponentsToSensorValues.setFloatValueWithUnits(label, virtualSensor, value, decimalPlaces, null);
        
        Assert.assertEquals("0.89 W/m\u00b2", label.getText());
    }

    /**
     * Test of setLongValue method, of class SetComponentsToSensorValues.
     */
    @Test
    public void testSetLongValue() {
        SensorValue value = SensorValue.fan_current;
        JLabel label = new JLabel();
        
        SetComponentsToSensorValues.setLongValue(label, virtualSensor, value);

        // A long value is shown as a plain integer, with no unit or decimals.
        Assert.assertEquals("1000", label.getText());
    }
    
    /**
     * Test of setStringValue method, of class SetComponentsToSensorValues.
     */
    @Test
    public void testSetStringValue() {
        JLabel label = new JLabel();
        SensorValue value = SensorValue.calibration_date; 
        // The calibration date is shown as stored, in a different format from the dates in the
        // calibration history.
        String expResult = "2023-07-23";

        SetComponentsToSensorValues.setStringValue(label, virtualSensor, value);

        Assert.assertEquals(expResult, label.getText());
    }

    /**
     * Test of setHeaterFanStatusToValue method, of class SetComponentsToSensorValues.
     */
    @Test
    public void testSetHeaterStatusIsOn() {

        JButton button = new JButton();
        SensorValue value = SensorValue.heater_status; 

        // heater_status is read as on, so the button gets both the text "ON" and GREEN_ON_COLOR.
        SetComponentsToSensorValues.setHeaterFanStatusToValue(button, virtualSensor, value);
        
        // The virtual sensor reports the heater and the fan as on (see testSetFanStatusIsOn).
        // Colour and text must both follow that state.
        Assert.assertEquals(Constants.GREEN_ON_COLOR, button.getForeground());
        Assert.assertEquals("ON", button.getText());
    }
    
    /**
     * Test of setHeaterFanStatusToValue method, of class SetComponentsToSensorValues.
     */
    @Test
    public void testSetFanStatusIsOn() {
        JButton button = new JButton();
        SensorValue value = SensorValue.fan_status; 

        // This is the same method as in the heater test, here with fan_status.
        SetComponentsToSensorValues.setHeaterFanStatusToValue(button, virtualSensor, value);
        
        Assert.assertEquals(Constants.GREEN_ON_COLOR, button.getForeground());
        Assert.assertEquals("ON", button.getText());
    }

    /**
     * Test of setTiltValue method, of class SetComponentsToSensorValues.
     */
    @Test
    public void testSetTiltValue() {
        JLabel label = new JLabel();
        SensorValue value = SensorValue.tilt_wrt_z_axis;
        
        SetComponentsToSensorValues.setTiltValue(label, virtualSensor, value);
        
        // Tilt is shown with two decimals (significant digits below 1), so 0.36 displays as "0.36".
        String expResult = "0.36";
        // The virtual tilt value is 0.36, and the label shows it unchanged.
        Assert.assertEquals(expResult, label.getText());
    }
    
}
