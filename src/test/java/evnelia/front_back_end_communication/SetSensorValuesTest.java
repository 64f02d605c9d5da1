/*
 * JUnit 4 tests that check SetSensorValues changes the state of a virtual sensor, not just the
 * components. Setup and teardown follow the same pattern: a UI once per class, a virtual bus
 * sensor connected before each test when a serial port is listed (otherwise the test is skipped),
 * and disconnection with the sensor entries cleared afterwards. Each test reads the starting value
 * first, so the final assertion can only pass if the write changed it.
 */
package evnelia.front_back_end_communication;

import evnelia.app.UserInterface;
import evnelia.app.UserInterfaceManager;
import evnelia.app.WaitPanel;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.SensorValue;
import evnelia.commlib.VirtualConnectionManager;
import evnelia.commlib.VirtualSensor;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.utils.Constants;

import java.util.List;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SetSensorValuesTest {
    
    /**
     * This is null when the test was skipped or the connection failed, and tearDown then does
     * nothing.
     */
    private VirtualSensor virtualSensor;

    @BeforeClass
    public static void setupOnce() {
        // WaitPanel is built with UserInterfaceManager.getUI(), so the UI must be set before the
        // toggle test runs.
        UserInterfaceManager.setUI(new UserInterface());
    }
    
    /**
     * prepare test environment
     */
    @Before
    public void setUpSensor() {
        Connections.updatePorts();
        
        List<String> ports = ConnectionManager.getInstance().listAvailablePorts();
        if(!ports.isEmpty()) {
            //connect to the virtual sensor
            try {
                virtualSensor = VirtualConnectionManager.getInstance().connectVirtualbusSensor(1);
            } catch (CommunicationException ex) {
                virtualSensor = null;
                Assert.fail("The virtual sensor could not be connected: " + ex.getLocalizedMessage());
            }
        } else {
            virtualSensor = null;
            Assume.assumeFalse("No serial port is listed", ports.isEmpty());
        }
    }
    
    /**
     * remove test environment
     */
    @After
    public void tearDown() {
        if(virtualSensor != null) {
            VirtualConnectionManager.getInstance().disconnectVirtualbusSensor(virtualSensor);
            Connections.cleanUpConnections();
            UserInterfaceManager.getSensorEntries().clear();
        }
    }

    /**
     * Test of changeBooleanHeaterFanOnOff method, of class SetSensorValues.
     */
    @Test
    public void testChangeBooleanHeaterFanOnOff() throws Exception {
        JButton button = new JButton();
        SensorValue value = SensorValue.fan_status; 

        //precondition
        SetComponentsToSensorValues.setHeaterFanStatusToValue(button, virtualSensor, value);
        // The fan starts on. Asserting that first shows that the later OFF comes from the toggle
        // and not from the starting state.
        Assert.assertEquals(Constants.GREEN_ON_COLOR, button.getForeground());
        Assert.assertEquals("ON", button.getText()); 

        //action
        WaitPanel wp = new WaitPanel(UserInterfaceManager.getUI(), "Test", "Test.");
        // This toggles fan_status from the on state confirmed above, using the WaitPanel while it
        // works.
        SetSensorValues.changeBooleanHeaterFanOnOff(button, virtualSensor, SensorValue.fan_status, wp);
        // The toggle runs on a SwingWorker whose done() refreshes the button: wait for it.
        for (int i = 0; i < 100 && "ON".equals(button.getText()); i++) Thread.sleep(50);
        
        // The poll above waits up to 100 × 50 ms, or 5 s, while the text is still "ON". Reading
        // the sensor again here checks its own state rather than whatever the toggle wrote to the
        // button.
        SetComponentsToSensorValues.setHeaterFanStatusToValue(button, virtualSensor, value);
        
        //verification
        Assert.assertEquals(Constants.RED_OFF_COLOR, button.getForeground());
        // If the toggle did not finish within the poll window, these assertions fail.
        Assert.assertEquals("OFF", button.getText());
    }
    
    /**
     * Test of setSensorValue method, of class SetSensorValues.
     */
    @Test
    public void testSetSensorValue_3args_float() throws Exception {
        SensorValue value = SensorValue.irradiance;
        float newValue = 30.3f;

        // An exact float == holds because the literal 0.89f is the stored preset and no arithmetic
        // happens in between.
        Assert.assertTrue(0.89f == virtualSensor.getValue(value).asFloat());

        SetSensorValues.setSensorValue(virtualSensor, value, newValue);
        
        // The value written is read back unchanged, so exact equality checks the write itself.
        Assert.assertTrue(30.3f == virtualSensor.getValue(value).asFloat());
    }
    
    /**
     * Test of setSensorValue method, of class SetSensorValues.
     */
    @Test
    public void testSetSensorValue_3args_String() throws Exception {
        SensorValue value = SensorValue.product_version;
        String newValue = "3.0";
       
        // The preset product version is "2.0.0". After the write, the string must read back
        // exactly as "3.0", with no padding to three parts.
        Assert.assertEquals("2.0.0", GetSensorValues.getValueAsString(virtualSensor, value));

        SetSensorValues.setSensorValue(virtualSensor, value, newValue);
        
        Assert.assertEquals("3.0", GetSensorValues.getValueAsString(virtualSensor, value));
    }
}
