/*
 * Runs ModbusBus against the first serial port the system lists and expects each request to fail
 * for lack of a reply. setUp opens a fresh port and builds a new ModbusBus before every test, and
 * tearDown closes that port afterward, so tests share no open connection. Most tests pass only if
 * TimeoutException escapes the call, since the AssertionError from Assert.fail is not caught by
 * that catch. The rest check plain outcomes: null for zero attempts, an empty list for no data
 * types, IllegalArgumentException for mismatched lengths, and false from the probe.
 */
package evnelia.commlib;

import evnelia.commlib.exceptions.PortException;
import evnelia.commlib.exceptions.TimeoutException;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ModbusBusTest {
    
    /**
     * Rebuilt in each setUp around myPort, which may still be null when no port is listed.
     */
    ModbusBus instance;
    COMPort myPort;
    List<String> listToChooseFrom;
    
    public ModbusBusTest() {}

    @Before
    public void setUp() {
        // Only index 0 of this list is ever used.
        listToChooseFrom = COMPort.listAvailablePorts();
        myPort = null;
        if (!listToChooseFrom.isEmpty()) {
            // With an empty list myPort stays null, and ModbusBus is then built with a null port.
            myPort = new COMPort("Test", listToChooseFrom.get(0), DefaultValues.DEFAULT_SERIAL_SETTINGS);
            try {
                // A failed open is only printed, so the tests then run against a port that is not
                // open.
                myPort.open();
            } catch (PortException ex) {
                System.err.println(ex.getLocalizedMessage());
            }
        }
        instance = new ModbusBus(myPort);
    }

    @After
    public void tearDown() {
        // Skips closing when setUp found no port to open.
        if (myPort != null) {
            try {
                myPort.close();
            } catch (PortException ex) {
                System.err.println(ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Test of queryModbusMessage with 0 allowed attempts.
     * @throws java.lang.Exception
     */
    @Test
    public void testQueryModbusMessage_0MaxAttempts() throws Exception {
        int devAddress = 0;
        byte[] requestMessage = new byte[8];
        int responseLength = 0;
        // With zero attempts the call must return without throwing; assertEquals(null, result)
        // passes only when result is null.
        int maxAttempts = 0;
        byte[] expResult = null;
        byte[] result = instance.queryModbusMessage(devAddress, requestMessage, responseLength, maxAttempts);
        Assert.assertEquals(expResult, result);
    }

    /**
     * Test of queryModbusMessage with 2 allowed attempts.
     * @throws java.lang.Exception
     */
    @Test
    public void testQueryModbusMessage() throws Exception {
        int devAddress = 0;
        byte[] requestMessage = new byte[8];
        int responseLength = 0;
        // Two attempts; any exception other than TimeoutException propagates through the throws
        // clause and fails the test.
        int maxAttempts = 2;
        try {
            instance.queryModbusMessage(devAddress, requestMessage, responseLength, maxAttempts);
            Assert.fail("Expected a TimeoutException because no response headers should be received.");
        } catch (TimeoutException e) {}
    }

    /**
     * Test of readRegisterRange with no data types specified.
     * @throws java.lang.Exception
     */
    @Test
    public void testReadRegisterRange_noDataTypes() throws Exception {
        int devAddress = 0;
        int startRegister = 0;
        Data.Type[] dataTypes = new Data.Type[0];
        // assertEquals uses List.equals, so any empty List passes whatever its implementation.
        List<Object> expResult = new ArrayList<>(0);
        List<Object> result = instance.readRegisterRange(devAddress, startRegister, dataTypes);
        Assert.assertEquals(expResult, result);
    }

    /**
     * Test of readRegisterRange with two data types specified
     * @throws java.lang.Exception
     */
    @Test
    public void testReadRegisterRange_2DataTypes() throws Exception {
        int devAddress = 0;
        int startRegister = 0;
        // Two entries of different types, UINT16 then FLOAT32, so the call must actually ask the
        // bus for data and time out.
        Data.Type[] dataTypes = new Data.Type[2];
        dataTypes[0] = Data.Type.UINT16;
        dataTypes[1] = Data.Type.FLOAT32;
        try {
            instance.readRegisterRange(devAddress, startRegister, dataTypes);
            Assert.fail("Expected a TimeoutException because no response headers should be received.");
        } catch (TimeoutException e) {}
    }

    /**
     * Test of readRegister.
     * @throws java.lang.Exception
     */
    @Test
    public void testReadRegister() throws Exception {
        int devAddress = 0;
        int startRegister = 0;
        Data.Type dataType = Data.Type.UINT16;
        try {
            instance.readRegister(devAddress, startRegister, dataType);
            Assert.fail("Expected a TimeoutException because no response headers should be received.");
        } catch (TimeoutException e) {}
    }

    /**
     * Test of writeRegisterRange in invalid scenario: data types list is empty but values array isn't.
     * @throws java.lang.Exception
     */
    @Test
    public void testWriteRegisterRange_invalid() throws Exception {
        int devAddress = 0;
        int startRegister = 0;
        Data.Type[] dataTypes = new Data.Type[0];
        // Zero data types against three values (all null) gives lengths 0 and 3, the mismatch this
        // test relies on.
        Object[] values = new Object[3];
        try {
            instance.writeRegisterRange(devAddress, startRegister, dataTypes, values);
            Assert.fail("Expected an IllegalArgumentException because the length of dataTypes and" + 
                    "values differed.");
        } catch (IllegalArgumentException e) {}
    }

    /**
     * Test of writeRegisterRange.
     * @throws java.lang.Exception
     */
    @Test
    public void testWriteRegisterRange() throws Exception {
        int devAddress = 0;
        int startRegister = 0;
        Data.Type[] dataTypes = new Data.Type[1];
        dataTypes[0] = Data.Type.UINT16;
        Object[] values = new Object[1];
        // The value is a boxed Long, passed in the Object array beside its UINT16 type.
        values[0] = 1L;
        try {
            instance.writeRegisterRange(devAddress, startRegister, dataTypes, values);
            Assert.fail("Expected an IllegalArgumentException because no response headers should be received");
        } catch (TimeoutException e) {}
    }

    /**
     * Test of writeRegister.
     * @throws java.lang.Exception
     */
    @Test
    public void testWriteRegister() throws Exception {
        try {
            // Same single UINT16 write of 1L as above, made through the single-register method.
            instance.writeRegister(0, 0, Data.Type.UINT16, 1L);
            Assert.fail("Expected an IllegalArgumentException because no response headers should be received");
        } catch (TimeoutException e) {}
    }

    /**
     * Test of readCoil.
     * @throws java.lang.Exception
     */
    @Test
    public void testReadCoil() throws Exception {
        int devAddress = 0;
        int coilAddress = 0;
        // Unlike queryModbusMessage, no attempt count is passed here, so the retry count is chosen
        // inside ModbusBus.
        try {
            instance.readCoil(devAddress, coilAddress);
            Assert.fail("TimeoutException after 3 attempts expected since no sensor is connected.");
        } catch (TimeoutException e) {}
    }

    /**
     * Test of writeCoil.
     * @throws java.lang.Exception
     */
    @Test
    public void testWriteCoil() throws Exception {
        int devAddress = 0;
        int coilAddress = 0;
        // Declared as Object but holds a Boolean.
        Object value = true;
        try {
            instance.writeCoil(devAddress, coilAddress, value);
            Assert.fail("TimeoutException after 3 attempts expected since no sensor is connected.");
        } catch (TimeoutException e) {}
    }

    /**
     * Test of probeDevAddress. No sensor is connected, so result should be false.
     * @throws java.lang.Exception
     */
    @Test
    public void testProbeDevAddress() throws Exception {
        int devAddress = 0;
        int probeRegister = 0;
        boolean expResult = false;
        // The probe reports a silent address as false instead of throwing, so no catch is needed.
        boolean result = instance.probeDevAddress(devAddress, probeRegister);
        Assert.assertEquals(expResult, result);
    }

    /**
     * Test of queryDiagnostic.
     * @throws java.lang.Exception
     */
    @Test
    public void testQueryDiagnostic() throws Exception {
        int devAddress = 0;
        int subFunction = 0;
        byte[] requestData = new byte[8];
        // Zero response data bytes are requested, while the custom-function test below asks for
        // four.
        int responseDataBytes = 0;
        try {
            instance.queryDiagnostic(devAddress, subFunction, requestData, responseDataBytes);
            Assert.fail("Expected a TimeoutException since no sensor is connected to the port.");
        } catch (TimeoutException e) {}
    }

    /* Test of queryCustomFunction method, of class ModbusBus. */
    @Test
    public void testQueryCustomFunction() throws Exception {
        int devAddress = 0;
        int functionCode = 0;
        byte[] requestData = new byte[8];
        // Function code 0 with eight zero request bytes, expecting four data bytes back that never
        // arrive.
        int responseDataBytes = 4;
        try {
            instance.queryCustomFunction(devAddress, functionCode, requestData, responseDataBytes);
            Assert.fail("Expected a TimeoutException since no sensor is connected to the port.");
        } catch (TimeoutException e) {}
    }
}
