package evnelia.front_back_end_communication;

import evnelia.app.UserInterfaceManager;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.ModbusConnection;
import evnelia.commlib.ModbusSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.utils.HelperMethods;

/**
 * Connection lookups and housekeeping for the user interface. The lookups hand on to
 * ConnectionManager.
 */
public class Connections {

    public static boolean isModbusSensor(Sensor sensor) {
        return ConnectionManager.isModbusSensor(sensor);
    }

    public static ModbusConnection getConnection(ModbusSensor sensor) {
        return ConnectionManager.getInstance().getConnection(sensor);
    }

    /**
     * Closes the buses that no connected sensor uses any more.
     */
    public static void cleanUpConnections() {
        try {
            ConnectionManager.getInstance().cleanUpBuses();
        } catch (CommunicationException e) {
            HelperMethods.print("Could not close an unused port: " + e.getMessage(), UserInterfaceManager.modbusIOVerbose);
        }
    }

    /**
     * Lists the serial ports again and hands them to the main window.
     */
    public static void updatePorts() {
        if (UserInterfaceManager.getUI() != null) {
            UserInterfaceManager.getUI().setCOMPorts(ConnectionManager.getInstance().listAvailablePorts());
        }
    }
}
