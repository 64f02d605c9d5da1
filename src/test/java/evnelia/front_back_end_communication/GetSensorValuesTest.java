/*
 * JUnit 4 tests that check GetSensorValues results against a virtual sensor's fixed values, such
 * as firmware version 1.3.0, irradiance 0.89f and fan current 1000. A new virtual sensor is
 * connected before each test and disconnected after it, and the UI manager is set once for the
 * whole class. The tests are skipped when no serial port is listed.
 */
package evnelia.front_back_end_communication;

import evnelia.app.UserInterface;
import evnelia.app.UserInterfaceManager;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.ModbusHwInterface;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.SerialSettings;
import evnelia.commlib.VirtualConnectionManager;
import evnelia.commlib.VirtualSensor;
import evnelia.commlib.exceptions.CommunicationException;

import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GetSensorValuesTest {

    private VirtualSensor virtualSensor;

    @BeforeClass
    public static void setupOnce() {
        UserInterfaceManager.setUI(new UserInterface());
    }

    /**
     * A virtual sensor is connected only when at least one port is listed. Otherwise the tests
     * are skipped, and if the connection fails they fail with its cause.
     */
    @Before
    public void setUpSensor() {
        // The ports are updated before they are listed, so the check below sees the current list.
        Connections.updatePorts();
        List<String> ports = ConnectionManager.getInstance().listAvailablePorts();
        if (!ports.isEmpty()) {
            try {
                virtualSensor = VirtualConnectionManager.getInstance().connectVirtualbusSensor(1);
            } catch (CommunicationException ex) {
                virtualSensor = null;
                Assert.fail("The virtual sensor could not be connected: " + ex.getLocalizedMessage());
            }
        } else {
            virtualSensor = null;
            // ports is empty on this branch, so the assumption always fails and the test is
            // skipped rather than failed.
            Assume.assumeFalse("No serial port is listed", ports.isEmpty());
        }
    }

    @After
    public void tearDown() {
        // Nothing is disconnected or cleaned up when setup left no sensor.
        if (virtualSensor != null) {
            VirtualConnectionManager.getInstance().disconnectVirtualbusSensor(virtualSensor);
            Connections.cleanUpConnections();
        }
    }

    @Test
    public void testGetValue() throws Exception {
        SensorValue value = SensorValue.irradiance;
        Sensor.Value result = GetSensorValues.getValue(virtualSensor, value);
        Assert.assertNotEquals(null, result);
    }

    @Test
    public void testGetValueSerialSettings() throws Exception {
        SerialSettings expResult = ModbusHwInterface.SerialSettingsConverter.getDefaultSettings();
        SerialSettings result = GetSensorValues.getSerialSettings(virtualSensor);
        Assert.assertEquals(expResult, result);
    }

    @Test
    public void testGetValueAsString() throws Exception {
        SensorValue value = SensorValue.firmware_version;
        String expResult = "1.3.0";
        String result = GetSensorValues.getValueAsString(virtualSensor, value);
        Assert.assertEquals(expResult, result);
    }

    @Test
    public void testGetValueAsFloat() throws Exception {
        SensorValue value = SensorValue.irradiance;
        float expResult = 0.89f;
        float result = GetSensorValues.getValue(virtualSensor, value).asFloat();
        // Floats are compared exactly, so the read must give exactly 0.89f.
        Assert.assertTrue(expResult == result);
    }

    @Test
    public void testGetValueAsLong() throws Exception {
        SensorValue value = SensorValue.fan_current;
        long expResult = 1000;
        long result = GetSensorValues.getValue(virtualSensor, value).asLong();
        Assert.assertEquals(expResult, result);
    }

    @Test
    public void testGetCalibrationHistory() throws Exception {
        // Expects 32 rows with only the first two filled and the rest null, which is the shape the
        // entry-by-entry reading path gives when it stops after two entries.
        String[][] expResult = new String[32][2];
        expResult[0] = new String[]{"18 APR, 2023", "0.0000113"};
        expResult[1] = new String[]{"05 MAY, 2024", "0.0000110"};
        String[][] result = GetSensorValues.getCalibrationHistory(virtualSensor);
        Assert.assertArrayEquals(expResult, result);
    }

    @Test
    public void testSetFloatValue() throws Exception {
        SensorValue value = SensorValue.irradiance;

        Assert.assertTrue(0.89f == GetSensorValues.getValue(virtualSensor, value).asFloat());

        // After the starting value 0.89f is confirmed above, 0.7f is written through
        // SetSensorValues and read back.
        SetSensorValues.setSensorValue(virtualSensor, value, 0.7f);
        Assert.assertTrue(0.7f == GetSensorValues.getValue(virtualSensor, value).asFloat());
    }
}
