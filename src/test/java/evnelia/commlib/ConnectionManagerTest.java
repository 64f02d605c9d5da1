/*
 * Unit tests for the ConnectionManager singleton that assume no bus on COM1 has been opened. Most
 * tests check how queries behave for an unopened bus: some return empty or default results, others
 * throw IllegalArgumentException. The open and close tests use a real bus only when COMPort
 * reports an available port. tearDown closes buses after each test, so buses opened by one test do
 * not carry over into the next.
 */
package evnelia.commlib;

import evnelia.app.UserInterfaceManager;
import evnelia.commlib.exceptions.CommunicationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ConnectionManagerTest {

    /**
     * JUnit 4 creates a fresh instance through this public no-argument constructor for each test
     * method.
     */
    public ConnectionManagerTest() {
    }

    @After
    public void tearDown() {
        // Runs after every test; a CommunicationException during cleanup is only printed, so it
        // does not fail the test.
        try {
            ConnectionManager.getInstance().cleanUpBuses();
        } catch (CommunicationException ex) {
            System.err.println(ex.getLocalizedMessage());
        }
    }

    /**
     * Test of canDetermineSensorType method, of class ConnectionManager.
     */
    @Test
    public void testCanDetermineSensorTypeValid() throws Exception {
        boolean expResult = true;
        boolean result = ConnectionManager.canDetermineSensorType("SR30-D1");
        assertEquals(expResult, result);
    }

    @Test
    public void testCanDetermineSensorTypeValid_2() throws Exception {
        boolean expResult = true;
        boolean result = ConnectionManager.canDetermineSensorType("SR05-D1A3");
        assertEquals(expResult, result);
    }

    @Test
    public void testCanDetermineSensorTypeInvalid() throws Exception {
        boolean expResult = false;
        // Differs from the accepted "SR05-D1A3" only in its last character, so the check must look
        // beyond the prefix.
        boolean result = ConnectionManager.canDetermineSensorType("SR05-D1A2");
        assertEquals(expResult, result);
    }

    /**
     * Test of disconnectSensor method, of class ConnectionManager.
     */
    @Test
    public void testDisconnectSensor() {
        try {
            // A null sensor must raise NullPointerException. fail throws AssertionError, which
            // this catch does not swallow, so reaching fail fails the test.
            Sensor sensor = null;
            ConnectionManager.getInstance().disconnectSensor(sensor);
            fail("Expected NullPointerException");
        } catch (NullPointerException e) {
            // ok
        }
    }

    /**
     * Test of disconnectSensor method, of class ConnectionManager, with a Modbus sensor.
     */
    @Test
    public void testDisconnectModbusSensor() {
        try {
            // Declared as ModbusSensor, so javac binds the most specific disconnectSensor overload
            // for that type.
            ModbusSensor modbusSensor = null;
            ConnectionManager.getInstance().disconnectSensor(modbusSensor);
            fail("Expected NullPointerException");
        } catch (NullPointerException e) {
            // ok
        }
    }

    /**
     * Test of isModbusSensor method, of class ConnectionManager.
     */
    @Test
    public void testIsModbusSensor() {
        Sensor sensor = null;
        boolean expResult = true;
        // Asserts that a null sensor is reported as a Modbus sensor.
        boolean result = ConnectionManager.isModbusSensor(sensor);
        assertEquals(expResult, result);
    }

    /**
     * Test of isAddressPresent method, of class ConnectionManager.
     */
    @Test
    public void testIsAddressPresent() throws Exception {
        try {
            // COM1 has not been opened, so this query is expected to throw rather than return
            // false.
            ConnectionManager.getInstance().isAddressPresent("COM1", 0);
            fail("expected IllegalArgumentException (bus not connected yet).");
        } catch (IllegalArgumentException ex) {
            // ok 
        }
    }

    /**
     * Test of isAddressConnected method, of class ConnectionManager.
     */
    @Test
    public void testIsAddressConnected() {
        try {
            boolean expResult = false;
            // Unlike isAddressPresent, this query is expected to return false for an unopened bus;
            // a CommunicationException becomes a failure carrying its message.
            boolean result = ConnectionManager.getInstance().isAddressConnected("COM1", 0);
            assertEquals(expResult, result);
        } catch (CommunicationException ex) {
            fail(ex.getLocalizedMessage());
        }
    }

    /**
     * Test of openModbusBus method, of class ConnectionManager.
     */
    @Test
    public void testOpenModbusBus() throws Exception {
        // Relies on tearDown having closed any buses opened by earlier tests.
        Assert.assertEquals(0, ConnectionManager.getInstance().getModbusBuses().size());
        // With no serial port available, only the empty starting state is checked.
        if(!COMPort.listAvailablePorts().isEmpty()) {
            String firstPort = COMPort.listAvailablePorts().get(0);
            SerialSettings serialSettings = DefaultValues.DEFAULT_SERIAL_SETTINGS;

            ConnectionManager.getInstance().openModbusBus(firstPort, serialSettings);
            Assert.assertEquals(1, ConnectionManager.getInstance().getModbusBuses().size());
        }
    }

    /**
     * Test of closeModbusBus method, of class ConnectionManager.
     */
    @Test
    public void testCloseModbusBus() throws Exception {

        try {
            // The catch below also covers an IllegalArgumentException thrown in this branch, so
            // the test still passes if opening or closing throws one.
            if(!COMPort.listAvailablePorts().isEmpty()) {
                String comPort = COMPort.listAvailablePorts().get(0);
                SerialSettings serialSettings = DefaultValues.DEFAULT_SERIAL_SETTINGS;
                ConnectionManager.getInstance().openModbusBus(comPort, serialSettings);

                Assert.assertEquals(1, ConnectionManager.getInstance().getModbusBuses().size());

                ConnectionManager.getInstance().closeModbusBus(comPort);
                Assert.assertEquals(0, ConnectionManager.getInstance().getModbusBuses().size());
            } else {
                String portName = "COM1";
                // Closing a bus that was never opened must throw; fail raises AssertionError,
                // which escapes the catch.
                ConnectionManager.getInstance().closeModbusBus(portName);
                fail("expected IllegalArgumentException (bus not connected yet).");
            }
        } catch (IllegalArgumentException e) {
            // ok.
        }
    }

    /**
     * Test of listSensorsOnBus method, of class ConnectionManager.
     */
    @Test
    public void testListSensorsOnBus() {
        List<Sensor> expResult = new ArrayList<>();
        // An unopened bus yields an empty list, not an exception; List equality compares contents,
        // so any empty List matches.
        List<Sensor> result = ConnectionManager.getInstance().listSensorsOnBus("COM1");
        assertEquals(expResult, result);
    }

    /**
     * Test of listConnectionsOnBus method, of class ConnectionManager.
     */
    @Test
    public void testListConnectionsOnBus() {
        List<ModbusConnection> expResult = new ArrayList<>();
        List<ModbusConnection> result = ConnectionManager.getInstance().listConnectionsOnBus("COM1");
        assertEquals(expResult, result);
    }

    /**
     * Test of disconnectAllSensorsFromBus method, of class ConnectionManager.
     */
    @Test
    public void testDisconnectAllSensorsFromBus() throws Exception {
        // Passes as long as no exception is thrown for a bus that is not open.
        ConnectionManager.getInstance().disconnectAllSensorsFromBus("COM1");
    }

    /**
     * Test of disconnectOtherSensorsFromBus method, of class ConnectionManager.
     */
    @Test
    public void testDisconnectOtherSensorsFromBus() throws Exception {
        Sensor keepSensor = null;
        // A null sensor to keep must be accepted without an exception.
        ConnectionManager.getInstance().disconnectOtherSensorsFromBus("COM1", keepSensor);
    }

    /**
     * Test of getModbusBusSerialSettings method, of class ConnectionManager.
     */
    @Test
    public void testGetModbusBusSerialSettings() {
        SerialSettings expResult = SerialSettings.NONE;
        // An unopened bus reports SerialSettings.NONE instead of throwing.
        SerialSettings result = ConnectionManager.getInstance().getModbusBusSerialSettings("COM1");
        assertEquals(expResult, result);
    }

    /**
     * Test of getModbusBus method, of class ConnectionManager.
     */
    @Test
    public void testGetModbusBus() {
        try {
            ConnectionManager.getInstance().getModbusBus("COM1");
            fail("Expected IllegalArgumentException - 'bus has not been opened'");
        } catch (IllegalArgumentException e) {
            // ok
        }
    }

    /**
     * Test of isModbusBusOpened method, of class ConnectionManager.
     */
    @Test
    public void testIsModbusBusOpened() {
        boolean expResult = false;
        boolean result = ConnectionManager.getInstance().isModbusBusOpened("COM1");
        assertEquals(expResult, result);

    }

    /**
     * Test of cleanUpBuses method, of class ConnectionManager.
     */
    @Test
    public void testCleanUpBuses() throws Exception {
        Map<String, ModbusBus> modbusBuses = ConnectionManager.getInstance().getModbusBuses();
        Assert.assertEquals(0, modbusBuses.keySet().size());
        // Calling cleanUpBuses with nothing open must leave zero entries.
        ConnectionManager.getInstance().cleanUpBuses();
        Assert.assertEquals(0, modbusBuses.keySet().size());
    }

    /**
     * Test of setVerbosity method, of class ConnectionManager.
     */
    @Test
    public void testSetVerbosity() {
        // The static flag must be false at the start; nothing here resets it afterwards, so it
        // stays true for later code in the same JVM.
        Assert.assertEquals(false, UserInterfaceManager.modbusIOVerbose);
        ConnectionManager.getInstance().setVerbosity(true);
        Assert.assertEquals(true, UserInterfaceManager.modbusIOVerbose);
    }
}
