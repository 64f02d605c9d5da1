/*
 * Tests for SensorOperations. A class-level setup builds one UserInterface and registers it with
 * UserInterfaceManager. Before each test a virtual sensor at device address 1 is connected only
 * when ConnectionManager lists an available port; otherwise the field stays null. After each test
 * a non-null sensor is disconnected, connections are cleaned up and the sensor entries are
 * cleared. The worker-based tests assert nothing and only check that the calls start without
 * throwing.
 */
package evnelia.front_back_end_communication;

import evnelia.app.SensorDiagnosticsPanelElaborate;
import evnelia.app.UserInterface;
import evnelia.app.UserInterfaceManager;
import evnelia.app.WaitPanel;
import evnelia.commlib.COMPort;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.DefaultValues;
import evnelia.commlib.SerialSettings;
import evnelia.commlib.VirtualConnectionManager;
import evnelia.commlib.VirtualSensor;
import evnelia.commlib.exceptions.CommunicationException;

import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NOTE: The virtual sensor is only connected if a COMPort is available;
 * otherwise the tests run with a null sensor.
 */
public class SensorOperationsTest {

    private VirtualSensor virtualSensor;
    private static UserInterface UI;

    @BeforeClass
    public static void setup() {
        UserInterface ui = new UserInterface();
        UI = ui; // Set instance in this class in order to pass the instance along to used methods
        UserInterfaceManager.setUI(ui);
    }

    @Before
    public void setUpSensor() {
        // If a COMPort is available, then use it to run the test with.
        Connections.updatePorts();
        List<String> ports = ConnectionManager.getInstance().listAvailablePorts();
        if (!ports.isEmpty()) {
            VirtualSensor sensor;
            try {
                // Address 1 is taken here, so testConnectVirtualbusSensor uses 0;
                // connectVirtualbusSensor reports an address that is already in use as a failure.
                sensor = VirtualConnectionManager.getInstance().connectVirtualbusSensor(1);
            } catch (CommunicationException ex) {
                sensor = null;
            }
            // Save sensor for use in other methods
            this.virtualSensor = sensor;
        } else {
            // If no ports are available, pass a null object to tests
            this.virtualSensor = null;
        }
    }

    @After
    public void tearDown() {
        if (virtualSensor != null) {
            VirtualConnectionManager.getInstance().disconnectVirtualbusSensor(virtualSensor);
            Connections.cleanUpConnections();
            // Clearing is needed because testConnectVirtualbusSensor asserts the list starts
            // empty, but it happens only when a sensor was connected.
            UserInterfaceManager.getSensorEntries().clear();
        }
    }

    @Test
    public void testDisconnectSensor() {
        SensorOperations.disconnectSensor(virtualSensor);
        // A virtual sensor is routed to VirtualConnectionManager. With a null sensor the
        // instanceof check fails and the call goes to ConnectionManager instead.
        Assert.assertTrue(UserInterfaceManager.getSensorEntries().isEmpty());
    }

    @Test
    public void testPerformResistanceCheck() {
        SensorDiagnosticsPanelElaborate sensorDiagnosticsPanel = new SensorDiagnosticsPanelElaborate(null,
                "SR30-M2-D1", "239");
        WaitPanel wp = new WaitPanel(UI,"Test", "Test");
        // The call returns once the worker starts, so the test can end before the check finishes;
        // the null listener skips the value callback in done().
        SensorOperations.performResistanceCheck(virtualSensor, sensorDiagnosticsPanel, wp, null);
    }

    @Test
    public void testRestartSensor() {
        WaitPanel wp = new WaitPanel(UI,"Test", "Test");
        SensorOperations.restartSensor(virtualSensor, wp, true);
    }

    @Test
    public void testFindSensor() {
        List<String> ports = COMPort.listAvailablePorts();
        if (!ports.isEmpty()) {
            String portName = ports.get(0);
            SerialSettings serialSettings = DefaultValues.DEFAULT_SERIAL_SETTINGS;
            int deviceAddress = 1;
            try {
                ConnectionManager.getInstance().openModbusBus(portName, serialSettings);
                // With connectManually false, a found sensor is not added to the UI. Failures to
                // open the bus are swallowed.
                SensorOperations.findSensor(portName, deviceAddress, false, false, null);
            } catch (CommunicationException e) {
                // Pass
            }
        }
    }

    @Test
    public void testConnectVirtualbusSensor() {
        Assert.assertTrue(UserInterfaceManager.getSensorEntries().isEmpty());
        List<String> ports = ConnectionManager.getInstance().listAvailablePorts();
        if (!ports.isEmpty()) {
            // The entry is added directly rather than through EventQueue.invokeLater, so the size
            // can be asserted at once.
            SensorOperations.connectVirtualbusSensor(0);
            Assert.assertEquals(1, UserInterfaceManager.getSensorEntries().size());
        }
    }
}
