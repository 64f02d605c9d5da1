/*
 * JUnit 4 tests that drive COMPort against the serial ports the machine reports, so their outcome
 * depends on the attached hardware. Before each test, setUp lists the available ports and clears
 * firstPort. After each test, tearDown closes firstPort if it is still connected, so every test
 * starts with no open port. Many tests call testOpen as a helper; it opens the first listed port
 * into firstPort and does nothing when the list is empty.
 */
package evnelia.commlib;

import evnelia.commlib.exceptions.PortException;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

public class COMPortTest {

    private List<String> portsAvailable;
    /**
     * Set by testOpen or by a test directly; tearDown closes it through this field, so a port held
     * only in a local variable is never closed by tearDown.
     */
    private COMPort firstPort;

    public COMPortTest() {
    }

    @Before
    public void setUp() {
        portsAvailable = COMPort.listAvailablePorts();
        firstPort = null;

    }

    @After
    public void tearDown() {
        // The null check covers tests that never create a port. The isConnected check skips ports
        // that were built but never opened, as in testIsConnectedFalse.
        if (firstPort != null && firstPort.isConnected()) {
            try {
                firstPort.close();
            } catch (PortException ex) {
                // A close failure is only printed, so the teardown does not replace the test's own
                // result with an error.
                System.err.println(ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Test of listAvailablePorts method, of class COMPort.
     */
    @Test
    public void testListAvailablePorts() {
        assertNotEquals(null, portsAvailable);

    }

    /**
     * Test of open method, of class COMPort.
     */
    @Test
    public void testOpen() {
        try {
            // With no listed port this passes without opening anything, leaving firstPort null for
            // the caller.
            if (!portsAvailable.isEmpty()) {
                firstPort = new COMPort("Test", portsAvailable.get(0), DefaultValues.DEFAULT_SERIAL_SETTINGS);
                firstPort.open();
            }
        } catch (PortException e) {
            fail(e.getLocalizedMessage());
        }
    }

    /**
     * Test of reconnect method, of class COMPort.
     */
    @Test
    public void testReconnectNotFirstConnected() {
        try {
            // Reconnecting a port that was never opened must throw PortException; reaching fail
            // means it did not, and the empty catch is the passing path.
            COMPort secondPort = new COMPort("Test", portsAvailable.get(0), DefaultValues.DEFAULT_SERIAL_SETTINGS);
            secondPort.reconnect();
            fail("PortException was expected");
        } catch (PortException e) {

        }
    }

    /**
     * Test of reconnect method, of class COMPort.
     */
    @Test
    public void testReconnect() {
        try {
            // Opens the first port first, so reconnect acts on an already connected port.
            testOpen();
            firstPort.reconnect();
        } catch (PortException ex) {
            fail("Expected test to pass, exception occured: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Test of close method, of class COMPort.
     */
    @Test
    public void testClose() {
        try {
            if (!portsAvailable.isEmpty()) {
                testOpen();
                firstPort.close();
            }
        } catch (PortException ex) {
            fail("Expected test to pass, exception occured: " + ex.getLocalizedMessage());
        }

    }

    /**
     * Test of readData method, of class COMPort.
     */
    @Test
    public void testReadData_0args() {
        try {
            testOpen();
            byte[] result = firstPort.readData();
            assertNotEquals(null, result);
        } catch (PortException ex) {
            fail("Expected test to pass, exception occured: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Test of writeData method, of class COMPort.
     */
    @Test
    public void testWriteData() {
        try {
            testOpen();
            // Writes back whatever readData returned; the test only checks that neither call
            // throws PortException.
            byte[] toWrite = firstPort.readData();
            firstPort.writeData(toWrite);
        } catch (PortException ex) {
            fail("Expected test to pass, exception occured: " + ex.getLocalizedMessage());

        }
    }

    /**
     * Test of flush method, of class COMPort.
     */
    @Test
    public void testFlushNotConnected() {
        try {
            // This local variable hides the field, so tearDown never sees this port. It is never
            // opened, and flush is expected to throw PortException.
            COMPort firstPort = new COMPort("Test", portsAvailable.get(0), DefaultValues.DEFAULT_SERIAL_SETTINGS);
            firstPort.flush();
            fail("PortException was expected");
        } catch (PortException e) {

        }
    }

    /**
     * Test of flush method, of class COMPort.
     */
    @Test
    public void testFlush() {
        try {
            testOpen();
            firstPort.flush();
        } catch (PortException ex) {
            fail("Expected test to pass, exception occured: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Test of flushInput method, of class COMPort.
     */
    @Test
    public void testFlushInput() {
        try {
            testOpen();
            firstPort.flushInput();
        } catch (PortException ex) {
            fail("Expected test to pass, exception occured: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Test of flushOutput method, of class COMPort.
     */
    @Test
    public void testFlushOutput() {
        try {
            testOpen();
            firstPort.flush();
        } catch (PortException ex) {
            fail("Expected test to pass, exception occured: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Test of bytesAvailable method, of class COMPort.
     */
    @Test
    public void testBytesAvailable() {
        try {
            testOpen();
            int result = firstPort.bytesAvailable();
            assertNotNull(result);
            // Expects no pending input right after opening, so a device already sending data makes
            // this fail.
            assertEquals(0, result);

        } catch (PortException ex) {
            fail("Expected test to pass, exception occured: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Test of waitForBytesAvailable method, of class COMPort.
     */
    @Test
    public void testWaitForBytesAvailable() {
        try {
            testOpen();
            // Waits for the count that is already available, 0 when nothing is pending, and
            // expects true.
            boolean result = firstPort.waitForBytesAvailable(firstPort.bytesAvailable());
            assertNotNull(result);
            assertEquals(true, result);
        } catch (PortException ex) {
            fail("Expected test to pass, exception occured: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Test of isConnected method, of class COMPort.
     */
    @Test
    public void testIsConnected() {

        testOpen();
        boolean connected = firstPort.isConnected();
        assertEquals(true, connected);
    }

    @Test
    public void testIsConnectedFalse() {
        // Starts true so the assertion fails when no port is listed. With a port, a constructed
        // but unopened COMPort must report false.
        boolean connected = true;
        if (!portsAvailable.isEmpty()) {
            firstPort = new COMPort("Test", portsAvailable.get(0), DefaultValues.DEFAULT_SERIAL_SETTINGS);
            connected = firstPort.isConnected();
        }
        assertEquals(false, connected);
    }

    /**
     * Test of getSerialSettings method, of class COMPort.
     */
    @Test
    public void testGetSerialSettings() {
        testOpen();
        SerialSettings result = firstPort.getSerialSettings();
        // The opened port must report settings equal to those it was constructed with, compared by
        // equals.
        assertEquals(DefaultValues.DEFAULT_SERIAL_SETTINGS, result);
    }

    /**
     * Test of getPortName method, of class COMPort.
     */
    @Test
    public void testGetPortName() {
        firstPort = new COMPort("Test", portsAvailable.get(0), DefaultValues.DEFAULT_SERIAL_SETTINGS);
        String result = firstPort.getPortName();
        assertNotEquals(null, result);
    }

    /**
     * Test of setSerialSettings method, of class COMPort.
     */
    @Test
    public void testSetSerialSettings() {
        try {
            testOpen();
            // Passes as long as changing the settings of an open port raises no PortException; the
            // new settings are not read back.
            SerialSettings newSs = SerialSettings.get(9600, 8, 2, 1);
            firstPort.setSerialSettings(newSs);
        } catch (PortException ex) {
            fail("Expected test to pass, exception occured: " + ex.getLocalizedMessage());
        }
    }

}
