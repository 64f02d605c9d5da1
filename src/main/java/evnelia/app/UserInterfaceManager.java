package evnelia.app;

import evnelia.app.models.SensorEntry;
import evnelia.app.models.SensorEntrySmall;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.ModbusSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.VirtualSensor;
import evnelia.front_back_end_communication.Connections;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.front_back_end_communication.SensorOperations;
import evnelia.utils.Constants;
import evnelia.utils.HelperMethods;
import evnelia.utils.UpdateValuesThread;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The static link between the user interface and the back end. It holds the window, the connected
 * sensors' entries, the auto-update thread and the program's flags.
 */
public class UserInterfaceManager {

    public static boolean sensorOperationsVerbose = Constants.SENSOR_OPERATIONS_VERBOSE_DEFAULT;
    public static boolean modbusIOVerbose = Constants.MODBUS_IO_VERBOSE_DEFAULT;
    public static boolean loggingVerbose = Constants.LOGGING_VERBOSE_DEFAULT;
    public static boolean showAllSupportedSensors = false;
    public static boolean connectWithDefaultModbusMap = false;
    /** Set while data logging runs; locks the logging check boxes. */
    public static boolean loggingActive = false;
    /** Set while the live chart runs; locks the live chart check boxes. */
    public static boolean liveChartActive = false;

    private static UserInterface ui;
    private static final ArrayList<SensorEntry> sensorEntries = new ArrayList<>();
    /**
     * Two entries per sensor entry, in the same order: even index for the live chart, odd index
     * for data logging.
     */
    private static final ArrayList<SensorEntrySmall> sensorEntriesSmall = new ArrayList<>();
    private static UpdateValuesThread updateValuesThread;

    public static void setUI(UserInterface userInterface) {
        ui = userInterface;
    }

    public static UserInterface getUI() {
        return ui;
    }

    /**
     * Hands the available serial ports and the sensor types to the window.
     * @param showAllSupportedSensors true to offer every supported type, false to leave out OEM
     *                                and non-Evnelia types
     */
    public static void setCOMPortsAndSensorTypes(boolean showAllSupportedSensors) {
        List<String> ports = ConnectionManager.getInstance().listAvailablePorts();
        ui.setTabConnectedSensors(ports, getSensorTypes(showAllSupportedSensors));
        ui.setCOMPorts(ports);
    }

    /**
     * @return the names of the sensor types offered to the user
     */
    static List<String> getSensorTypes(boolean showAllSupportedSensors) {
        List<String> types = new ArrayList<>();
        for (Sensor.Type type : Sensor.Type.values()) {
            if (showAllSupportedSensors || !(type.isOEMSensor() || type.isNonEvneliaSensor())) {
                types.add(type.getName());
            }
        }
        return types;
    }

    /**
     * Starts the thread that updates the values every second, once, and switches updating on or off.
     */
    public static void startAutoUpdateThread(boolean autoUpdate) {
        if (updateValuesThread == null || !updateValuesThread.isAlive()) {
            updateValuesThread = new UpdateValuesThread();
            updateValuesThread.setDaemon(true);
            updateValuesThread.start();
        }
        updateValuesThread.setAutoUpdate(autoUpdate);
    }

    public static UpdateValuesThread getUpdateValuesThread() {
        return updateValuesThread;
    }

    public static ArrayList<SensorEntry> getSensorEntries() {
        return sensorEntries;
    }

    public static ArrayList<SensorEntrySmall> getSensorEntriesSmall() {
        return sensorEntriesSmall;
    }

    /**
     * @return the index of the entry that holds this sensor instance, or -1
     */
    public static int getSensorIndex(Sensor sensor) {
        for (int i = 0; i < sensorEntries.size(); i++) {
            if (sensorEntries.get(i).getSensor() == sensor) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the entry of a newly connected sensor, with its live chart and logging entries, and
     * shows it. The window hears of the sensor's disconnection.
     */
    public static void addSensorEntry(SensorEntry sensorEntry) {
        // Holders of getSensorEntries() may clear the list directly (the tests do); the small
        // entries follow it.
        if (sensorEntriesSmall.size() > 2 * sensorEntries.size()) {
            sensorEntriesSmall.subList(2 * sensorEntries.size(), sensorEntriesSmall.size()).clear();
        }
        Sensor sensor = sensorEntry.getSensor();
        int index = sensorEntries.size();
        sensorEntry.setListIndex(index);
        sensorEntries.add(sensorEntry);
        String name = HelperMethods.getSensorName(sensor);
        String serial = GetSensorValues.getSerialNumber(sensor);
        sensorEntriesSmall.add(newSensorEntrySmall(name, serial, index, SensorEntrySmall.Type.LIVE_CHART_TYPE));
        sensorEntriesSmall.add(newSensorEntrySmall(name, serial, index, SensorEntrySmall.Type.DATA_LOGGING_TYPE));
        if (ui != null) {
            sensor.addEventListener(ui);
        }
        sensorListChanged();
    }

    private static SensorEntrySmall newSensorEntrySmall(String name, String serial, int index, SensorEntrySmall.Type type) {
        SensorEntrySmall entry = new SensorEntrySmall(name, serial, index, type);
        entry.updateAllValues();
        return entry;
    }

    /**
     * Removes the sensor at this index from the lists, disconnects it and closes buses that are
     * no longer used.
     * @throws IllegalArgumentException if no entry has this index
     */
    public static void removeSensor(int index) {
        if (index < 0 || index >= sensorEntries.size()) {
            throw new IllegalArgumentException("No sensor entry at index " + index);
        }
        Sensor sensor = sensorEntries.remove(index).getSensor();
        if (sensorEntriesSmall.size() >= 2 * index + 2) {
            sensorEntriesSmall.subList(2 * index, 2 * index + 2).clear();
        }
        for (int i = index; i < sensorEntries.size(); i++) {
            sensorEntries.get(i).setListIndex(i);
        }
        for (int i = 2 * index; i < sensorEntriesSmall.size(); i++) {
            sensorEntriesSmall.get(i).setListIndex(i / 2);
            sensorEntriesSmall.get(i).updateAllValues();
        }
        if (ui != null) {
            ui.sensorGotDisconnected(sensor);
            if (ui.getSelectedSensor() == sensor) {
                ui.setSelectedSensor(null);
            }
        }
        // The entry is gone first, so the DISCONNECTED event that this fires finds nothing to remove.
        SensorOperations.disconnectSensor(sensor);
        Connections.cleanUpConnections();
        if (sensorEntries.isEmpty() && ui != null) {
            ui.allSensorsDisconnected();
        }
        sensorListChanged();
    }

    /**
     * Reads the values of every entry, then updates the tabs and the open windows.
     */
    public static void updateValues() {
        ArrayList<SensorEntry> entries = new ArrayList<>(sensorEntries);
        for (SensorEntry sensorEntry : entries) {
            updateEntry(sensorEntry);
        }
        if (ui != null) {
            ui.updateValues(entries);
        }
    }

    private static void updateEntry(SensorEntry sensorEntry) {
        try {
            if (sensorEntry.getSensor() instanceof VirtualSensor) {
                sensorEntry.updateAllVirtualValues();
            } else {
                sensorEntry.updateAllValues();
            }
        } catch (RuntimeException e) {
            HelperMethods.print("[warning] Could not update sensor entry: " + e, sensorOperationsVerbose);
        }
    }

    public static void updateCalibrationDetails(Sensor sensor) {
        if (ui != null) {
            ui.updateCalibrationDetails(sensor);
        }
    }

    /**
     * Shows the new serial settings (and address) of the sensor.
     */
    public static void serialSettingsChanged(ModbusSensor sensor) {
        int index = getSensorIndex(sensor);
        if (index >= 0) {
            updateEntry(sensorEntries.get(index));
        }
        if (ui != null) {
            ui.serialSettingsChanged(sensor);
        }
    }

    /**
     * Shows the current entries in the sensor list, the live chart and logging lists and the
     * sensor choices of the detail tabs.
     */
    private static void sensorListChanged() {
        if (ui == null) {
            return;
        }
        ArrayList<SensorEntry> entries = new ArrayList<>(sensorEntries);
        ArrayList<SensorEntrySmall> entriesSmall = new ArrayList<>(sensorEntriesSmall);
        Runnable show = () -> {
            ui.setSensorsConnected(entries);
            ui.setSensorEntriesSmall(entriesSmall);
            ui.setSensorComboBoxes(entriesSmall);
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }
}
