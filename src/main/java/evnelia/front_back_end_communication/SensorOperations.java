package evnelia.front_back_end_communication;

import evnelia.app.UserInterface;
import evnelia.app.UserInterfaceManager;
import evnelia.app.WaitPanel;
import evnelia.app.models.SensorEntry;
import evnelia.commlib.ADCHwInterface;
import evnelia.commlib.ADCSensor;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.HuksHwInterface;
import evnelia.commlib.HuksSensor;
import evnelia.commlib.ModbusConnection;
import evnelia.commlib.PVHwInterface;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.SerialSettings;
import evnelia.commlib.VirtualConnectionManager;
import evnelia.commlib.VirtualSensor;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.commlib.exceptions.SensorNotAcceptedException;
import evnelia.utils.CancelControl;
import evnelia.utils.Constants;
import evnelia.utils.HelperMethods;
import evnelia.utils.SwingWorkerForFindSensors;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Shared state for sensor lookup: a scan fills the found-sensor list, and the sensors stay there
 * until addAllFoundSensorsAfterScan turns them into entries.
 */
public class SensorOperations {

    /**
     * Replaced at the start of every scan, so found sensors from an earlier scan that were never
     * added are dropped.
     */
    private static ArrayList<Sensor> scanBtnClickedSensorsFound;

    /**
     * Disconnect all sensors in the Application
     */
    public static void disconnectAllSensors() {
        ArrayList<SensorEntry> sensorEntries = UserInterfaceManager.getSensorEntries();
        // Walks from the last index down because entries are removed by index; going upward would
        // shift later entries onto indices already visited and skip them.
        for (int i = sensorEntries.size() - 1; i >= 0; i--) {
            SensorEntry seToDelete = sensorEntries.get(i);
            if (UserInterfaceManager.sensorOperationsVerbose) System.out.println("Disconnecting sensor: " + seToDelete.getClass());
            UserInterfaceManager.removeSensor(i);
        }
    }

    /**
     * Disconnect one sensor from the Application
     *
     * @param sensor The sensor to remove
     */
    public static void disconnectSensor(Sensor sensor) {
        // Virtual sensors are owned by VirtualConnectionManager and all others by
        // ConnectionManager, so each must be released through its own manager.
        if (sensor instanceof VirtualSensor) {
            VirtualConnectionManager.getInstance().disconnectVirtualbusSensor((VirtualSensor) sensor);
        } else {
            ConnectionManager.getInstance().disconnectSensor(sensor);
        }
    }

    /**
     * Performs a resistance self check for the selected sensor
     *
     * @param sensor        The sensor from which the resistance should be measured
     * @param valuelistener A listener that receives the resistance value when the task is done
     */
    public static void performResistanceCheck(Sensor sensor, JFrame jFrame, WaitPanel waitPanel,
                                              UserInterface.SetComponentToFloatValueListener valuelistener) {

        // The worker always returns true; success or failure is reported only through the dialogs
        // it shows.
        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
            @Override
            public Boolean doInBackground() {
                boolean success = true;

                // This early return still lets done() run, so the resistance read and the listener
                // call happen even when the check is not supported.
                if (!sensor.hasWriteValue(SensorValue.determine_thermopile_resistance)) {
                    JOptionPane.showMessageDialog(jFrame, "Not possible to perform resistance check: " +
                            "resistance check for sensor not supported.", "Resistance Check Not Supported",
                            JOptionPane.INFORMATION_MESSAGE);

                    return true;
                }

                try {
                    // Writing true starts the check on the sensor; the 2 s pause that follows
                    // comes before the result is read in done().
                    sensor.setValue(SensorValue.determine_thermopile_resistance, true); // start the resistance check
                    try {
                        Thread.sleep(Constants.SLEEP_RESISTANCE_CHECK);
                    } catch (InterruptedException e) {
                        if (UserInterfaceManager.sensorOperationsVerbose) System.out.println("InterruptedException: " + e.getLocalizedMessage());
                    }
                } catch (CommunicationException e) {
                    if (UserInterfaceManager.modbusIOVerbose)
                        System.out.println("Communication error encountered while performing resistance measurement: " + e.getLocalizedMessage());
                    success = false;
                }

                if (success) {
                    JOptionPane.showMessageDialog(jFrame, "Resistance self-check performed succesfully.",
                            "Resistance Check Done", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(jFrame, "An error occurred while performing resistance self-check.",
                            "Error Occurred", JOptionPane.WARNING_MESSAGE);
                }
                return true;
            }

            @Override
            public void done() {
                HelperMethods.printStackTraceSwingWorker(this);

                // HuksSensor reports the result under thermopile_resistance and every other sensor
                // under sensor_resistance. The same key goes to the listener so that it picks up
                // the value just read.
                final SensorValue resistanceValue = sensor instanceof HuksSensor ? SensorValue.thermopile_resistance :
                        SensorValue.sensor_resistance;
                try {
                    if (sensor != null) {
                        sensor.getValue(resistanceValue, true);
                    }
                } catch (CommunicationException e) {
                    if (UserInterfaceManager.modbusIOVerbose)
                        System.out.println("Communication error encountered while retrieving resistance: " + e.getLocalizedMessage());
                }
                waitPanel.dispose();

                // The listener is called even if the read above failed.
                if (valuelistener != null) {
                    valuelistener.setValue(sensor, resistanceValue, 1);
                }
            }
        };
        worker.execute();
    }

    /**
     * @param sensor         The sensor to restart
     * @param waitPanel      The wait panel shown during restart
     * @param showSuccessMsg If true the success message will be popped if no errors occured
     */
    public static void restartSensor(Sensor sensor, WaitPanel waitPanel, boolean showSuccessMsg) {

        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
            // This value is used only for ADC sensors, where it is always overwritten before the
            // restart, so the default of 1 is never written back.
            int initialWorkingMode = Constants.DEFAULT_WORKING_MODE;

            @Override
            public Boolean doInBackground() {
                boolean success = true;
                try {
                    // Holding the sensor lock for the whole sequence stops other code that locks
                    // the same sensor from running between saving the working mode, restarting,
                    // and restoring it.
                    synchronized (sensor) {
						/* On ADC sensors, the workingmode needs to be re-applied.
						 * The workingMode is saved here, before the restart is done */
                        if (sensor instanceof ADCSensor) {
                            initialWorkingMode = GetSensorValues.getWorkingMode((ADCSensor) sensor);
                        }
                        sensor.restart(); //the resetting value is written here
                        // This drops values cached before the restart.
                        sensor.clearCache();

                        try {
                            Thread.sleep(Constants.SLEEP_AFTER_RESTART);
                        } catch (InterruptedException e) {
                            if (UserInterfaceManager.sensorOperationsVerbose)
                                System.out.println("InterruptedException: " + e.getLocalizedMessage());
                        }
                        if (sensor instanceof ADCSensor) {
                            SetSensorValues.setWorkingMode((ADCSensor) sensor, initialWorkingMode);
                        }
                    }
                } catch (CommunicationException e) {
                    if (UserInterfaceManager.modbusIOVerbose)
                        System.out.println("Communication error encountered while restarting sensor: " + e.getLocalizedMessage());
                    success = false;
                }

                if (success) {
                    if (showSuccessMsg) {
                        JOptionPane.showMessageDialog(null, "Sensor restarted succesfully.", "Sensor Restarted",
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(null, "An error occurred while restarting the sensor.",
                            "Error Occurred", JOptionPane.WARNING_MESSAGE);
                }
                return true;
            }

            @Override
            public void done() {
                HelperMethods.printStackTraceSwingWorker(this);
                if (waitPanel != null) waitPanel.dispose();
            }

        };

        worker.execute();

    }

    /**
     * Method called when 'connect' button is pressed, when 'Connect Manually'
     * tab is viewed.
     *
     * Tries to connect to a sensor at the given address, on the given COM port,
     * with the given serial settings.
     *
     * @param COMPort             The COM port to try and connect the sensor on.
     * @param serialSettings      The serial settings to open the Modbus bus with.
     * @param modbusAddress       The Modbus address to try and connect the sensor with.
     * @param asType              If not null, then try to connect a sensor of the
     *                            given type.
     */
    public static void connectManuallyClicked(String COMPort, SerialSettings serialSettings,
                                                                    int modbusAddress,
                                                                    boolean virtualSensor, String asType,
                                                                    WaitPanel waitPanel) {
        // Create and execute Swing worker
        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {

            @Override
            protected Boolean doInBackground() {
                // The bus is opened before the lookup; findSensor is called with connectManually
                // true, so a found sensor goes straight into the sensor entries instead of the
                // scan list.
                try {
                    // Set up connection manager on given port, unless a bus runs on it already
                    if (!ConnectionManager.getInstance().isModbusBusOpened(COMPort))
                        ConnectionManager.getInstance().openModbusBus(COMPort, serialSettings);

                    // Try to find sensor with the given address, connect it if possible
                    boolean foundSensor = findSensor(COMPort, modbusAddress, virtualSensor, true, asType);

                    // If no sensor was connected, show message to user
                    if (!foundSensor) {
                        HelperMethods.showMessage("Sensor Not Found",
                                "The sensor you were looking for was not found.\n" +
                                        "If certain communication settings are unknown, it is advised\n" +
                                        "to use the Scan for Sensor tab.",
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (CommunicationException e) {
                    // Show error if a comm. exception occured
                    HelperMethods.showMessage("Error Occurred",
                            "Could not set up Modbus on port " + COMPort + ":\n\n" + e.getMessage(),
                            JOptionPane.INFORMATION_MESSAGE);
                    HelperMethods.print("Communication exception: " + e.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
                } catch (IllegalArgumentException ex) {
                    // Show error if an illegal argument exception occurred
                    HelperMethods.showMessage("Error Occurred",
                            "Error when trying to connect to a sensor on " + COMPort + ":\n\n" + ex.getMessage(),
                            JOptionPane.INFORMATION_MESSAGE);
                    HelperMethods.print("IllegalArgumentException: " + ex.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
                } finally {
                    // Runs after success, after a handled error, and after an unexpected exception
                    // alike.
                    Connections.cleanUpConnections();
                }
                return true;
            }

            @Override
            public void done() {
                HelperMethods.printStackTraceSwingWorker(this);

                // Dispose wait panel
                if (waitPanel != null) waitPanel.dispose();
            }
        };
        worker.execute();
    }

    /**
     * Execute the scanning method.
     *
     * @param comPort               The COM port to search for sensors on.
     * @param serialSettingsArray   The serial settings to try and find a sensor
     *                              with.
     * @param startID               The ID to start the scan from.
     * @param stopID                The ID to stop the scan at.
     * @param stopAfterFirstSensor  Whether scanning should stop
     *                              after the first sensor was found.
     * @param robustSearch          If robust search is enabled.
     * @param asType                If not null, then try to connect a sensor of the
     *                              given type.
     * @param completedListener     The listener to call with found sensors once the scan
     *                              is completed.
     */
    public static void scanForSensorsClicked(String comPort, List<SerialSettings> serialSettingsArray,
                                             int startID, int stopID, boolean stopAfterFirstSensor,
                                             boolean robustSearch, String asType,
                                             UserInterface.SensorSearchCompletedListener completedListener) {
        // Create cancel wrapper and disable UI elements
        final CancelControl cancelControl = new CancelControl();
        // Connect controls are disabled here, before the worker starts.
        HelperMethods.setConnectControlsAvailable(false);

        // Initialize array containing found sensors
        scanBtnClickedSensorsFound = new ArrayList<>();

        // Determine serial timeout to use
        int serialTimeout = determineSerialTimout(asType, robustSearch);

        // Determine estimated time for total scan
        int[] totalTimeEstimate = getTimeEstimate(startID, stopID, serialSettingsArray, serialTimeout, robustSearch);

        // Show wait panel
        WaitPanel wp = new WaitPanel(UserInterfaceManager.getUI(),
                "Scanning for sensors (0 found) ...",
                String.format("This may take up to %d minutes and %d seconds.",
                        totalTimeEstimate[0], totalTimeEstimate[1]),
                null, cancelControl);
        // The estimate shown above counts every address from startID to stopID, including
        // addresses already connected that the worker leaves out.
        wp.setProgressBarVisible(true);

        // Create worker for finding sensors
        SwingWorker worker = createWorkerForFindSensors(comPort, serialSettingsArray,
                serialTimeout, startID, stopID, stopAfterFirstSensor, robustSearch, completedListener,
                cancelControl, wp, asType);

        // Execute worker
        worker.execute();
    }

    private static SwingWorker createWorkerForFindSensors(String COMPort, List<SerialSettings> serialSettingsArray, int serialTimeout,
                                                          int startID, int stopID, boolean stopAfterFirstSensor, boolean robustSearch,
                                                          UserInterface.SensorSearchCompletedListener completedListener,
                                                          CancelControl cancelControl,
                                                          WaitPanel waitPanel, String asType) {
        // Addresses already connected on this port are passed on so the scan does not probe them
        // again.
        List<ModbusConnection> currentBusConnections = ConnectionManager.getInstance().listConnectionsOnBus(COMPort);
        List<Integer> addressesToSkip = currentBusConnections
                .stream().map(mbc -> mbc.devAddress).collect(Collectors.toList());

        int[] deviceAddressRange = HelperMethods.getDeviceAddressRange(startID, stopID, addressesToSkip);
        // Loop sizes for the worker, as [number of serial settings, number of addresses to probe].
        int[] totalPerLoop = new int[]{serialSettingsArray.size(), deviceAddressRange.length};

        return new SwingWorkerForFindSensors(deviceAddressRange, waitPanel,
                totalPerLoop, COMPort, serialSettingsArray, serialTimeout, asType, cancelControl,
                completedListener, stopAfterFirstSensor, robustSearch);
    }

    /**
     * Attempt to connect a sensor at a given address and port. This method
     * handles either a Modbus or virtual sensor.
     *
     * @param COMPort           The COM port to try and connect the sensor on.
     * @param modbusAddress     The Modbus address to try and connect the sensor with.
     * @param virtualSensor     Whether the sensor to be connected is a
     *                          virtual sensor or not.
     * @param connectManually   Whether the connection should be added directly
     *                          to the main view or added to the list of sensors
     *                          found.
     * @param asType            If not null, then try to connect a sensor of the
     *                          given type.
     * @return                  True if a sensor was found, else false.
     */
    public static boolean findSensor(String COMPort, int modbusAddress, boolean virtualSensor,
                                     boolean connectManually, String asType) {
        // If a virtual sensor should be connected, do this
        if (virtualSensor) {
            // A virtual sensor needs only the address; COMPort, connectManually and asType are
            // ignored.
            return connectVirtualbusSensor(modbusAddress);
        }
        // Try to connect given address as a Modbus sensor.
        return connectModbusSensor(COMPort, modbusAddress, connectManually, asType);

    }

    private static boolean connectModbusSensor(String COMPort, int modbusAddress, boolean connectManually, String asType) {
        try {
            // False if address not present
            if (!ConnectionManager.getInstance().isAddressPresent(COMPort, modbusAddress)) {
                return false;
            }

            // False if address already connected
            if (ConnectionManager.getInstance().isAddressConnected(COMPort, modbusAddress)) {
                HelperMethods.showMessage("Sensor Already Connected",
                        "Sensor with device address " + modbusAddress + " on " + COMPort + " is already connected.",
                        JOptionPane.INFORMATION_MESSAGE, connectManually);
                return false;
            }

            // When no type is forced, the type is read from the sensor registers; null here means
            // no register gave an answer.
            String connectAsType = asType == null ? getCorrectSensorType(COMPort, modbusAddress) : asType;

            // After determining which type to use with sensor firmware,
            // check sensor type with software value and let user choose which
            // sensor type to use in case of a mismatch
            if (connectManually && ConnectionManager.canDetermineSensorType(connectAsType)) {
                connectAsType = checkSensorType(connectAsType, COMPort, modbusAddress);
            }

            // If sensor type could not be determined, return false
            if (connectAsType == null) {
                return false;
            }

            // Add sensor to UI and return result
            return addSensorToUI(COMPort, modbusAddress, connectManually, connectAsType);

        } catch (CommunicationException e) {

            HelperMethods.showMessage("Error Occurred",
                    "An error occured when looking for the address " + modbusAddress + " on COM port " + COMPort + ":\n" + e.getMessage() +
                    "\n\nThis could occur because of the wrong type of sensor being selected, or a\n" +
                    "mismatch in trying to connect a PV-type sensor as a non-PV-type sensor,\n" +
                    "or the other way around.",
                    JOptionPane.ERROR_MESSAGE, connectManually);

            return false;
        }
    }

    private static boolean addSensorToUI(String COMPort, int modbusAddress, boolean connectManually, String asType) {
        try {
            boolean addSensorToUI;
            try {
                // The acceptance checks are tried in a fixed order: HUKS, then ADC, then ADC PV.
                // The first one that accepts the sensor wins.
                addSensorToUI = addSensorToUI(COMPort, modbusAddress, connectManually, asType,
                        ConnectionManager.CHECK_SERIAL_SETTINGS_HUKS);
            } catch (SensorNotAcceptedException ignore) {
                try {
                    // A CommunicationException from any attempt leaves this method through the
                    // outer catch and shows a message.
                    addSensorToUI = addSensorToUI(COMPort, modbusAddress, connectManually, asType,
                            ConnectionManager.CHECK_SERIAL_SETTINGS_ADC);
                } catch (SensorNotAcceptedException ignoreADCException) {
                    try {
                        addSensorToUI = addSensorToUI(COMPort, modbusAddress, connectManually, asType,
                                ConnectionManager.CHECK_SERIAL_SETTINGS_ADC_PV);
                    } catch (SensorNotAcceptedException e) {
                        addSensorToUI = false;
                    }
                }
            }
            return addSensorToUI;
        } catch (CommunicationException e) {
            HelperMethods.showMessage("Error Occurred",
                    "An error occured while adding the sensor with device address " +
                            modbusAddress + ":\n\n" + e.getLocalizedMessage(),
                    JOptionPane.INFORMATION_MESSAGE, connectManually);
            return false;
        }
    }

    private static boolean addSensorToUI(String COMPort, int modbusAddress, boolean connectManually,
                                         String asType, ConnectionManager.AcceptModbusSensorCallback acceptModbusSensorCallback)
            throws CommunicationException {

        Sensor sensor = ConnectionManager.getInstance().connectModbusSensor(COMPort, modbusAddress, asType,
                acceptModbusSensorCallback);

        // Add sensor entries if input was from manually button
        if (connectManually) {
            // A manual connect shows the sensor right away. A scan only collects it, already
            // connected, until the user adds the found sensors.
            addSensorEntry(sensor);
        } else {
            // Otherwise add sensor to the found sensors list
            scanBtnClickedSensorsFound.add(sensor);
        }
        return true;
    }

    /**
     * Add all found sensors after scan.
     */
    public static void addAllFoundSensorsAfterScan() {
        String amountOfSensors = scanBtnClickedSensorsFound.size() == 1 ? "sensor" : "sensors";
        final WaitPanel waitPanel = new WaitPanel(UserInterfaceManager.getUI(),
                "Adding " + scanBtnClickedSensorsFound.size() + " found " + amountOfSensors + ".",
                "This may take a few seconds.");
        waitPanel.setCancelBtnVisible(false);
        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() {
                // This runs on the worker thread; addSensorEntry hands the actual entry creation
                // to the event thread.
                for (Sensor sensor : scanBtnClickedSensorsFound) {
                    addSensorEntry(sensor);
                }
                // The list is cleared after adding, so a second call adds nothing.
                scanBtnClickedSensorsFound.clear();
                return true;
            }

            @Override
            public void done() {
                waitPanel.dispose();
            }
        };
        worker.execute();
    }

    /**
     * Tries to read out the sensor type of the connected sensor from the
     * relevant Modbus register.
     * Iterates through a list of register addresses and tries to read out the
     * sensor type for each address. If one address fails it tries the next. When
     * one address succeeds it returns the sensor type with the current address.
     *
     * @return The sensor type of the connected sensor
     */
    public static String getCorrectSensorType(String COMPort, int modbusAddress) {
        // Register locations are tried in order: ADC sensor type, PV sensor type, then HUKS
        // product model. The first read that succeeds gives the type, and null is returned only if
        // all three fail.
        try {
            return (ConnectionManager.getInstance().getSensorType(COMPort, modbusAddress, ADCHwInterface.SENSOR_TYPE_ADDRESS));
        } catch (CommunicationException ignoreADCException) {
            try {
                return (ConnectionManager.getInstance().getSensorType(COMPort, modbusAddress, PVHwInterface.SENSOR_TYPE_ADDRESS));
            } catch (CommunicationException ignorePVException) {
                try {
                    return (ConnectionManager.getInstance().getSensorType(COMPort, modbusAddress, HuksHwInterface.PRODUCT_MODEL_ADDRESS));
                } catch (CommunicationException ignoreHuksException) {
                    return null;
                }
            }
        }
    }

    /**
     * Stores sensor in class by creating a SensorEntry object and adds it to
     * the user interface. SensorEntry will receive the specifications of the sensor
     * to be shown in that SensorEntry.
     *
     * @param sensor Sensor to be stored.
     */
    public static void addSensorEntry(Sensor sensor) {
        final ArrayList<SensorEntry> sensorEntries = UserInterfaceManager.getSensorEntries();
        // The entry is built on the event thread. Its index is the entry count at the moment it
        // runs, so entries queued one after another get consecutive indices.
        EventQueue.invokeLater(() -> {
            SensorEntry se = new SensorEntry(sensorEntries.size(), sensor, sensorEntries, UserInterfaceManager.getUI());
            UserInterfaceManager.addSensorEntry(se);
        });
    }

    private static String checkSensorType(String asType, String COMPort, int modbusAddress) throws CommunicationException {
        String reportedType = ConnectionManager.getInstance().determineSensorType(COMPort, modbusAddress);

        // The type is checked only when the sensor reports a type that is non-blank, known and
        // different from asType; in every other case asType is returned unchanged.
        if (reportedType != null && !asType.equals(reportedType)
                && !reportedType.equals("") && Sensor.Type.isKnownSensorType(reportedType)) {

            Sensor.Type reportedSensorType = Sensor.Type.from(reportedType);
            Sensor.Type tryingToConnectAsType = Sensor.Type.from(asType);

            if (Sensor.Type.canTypeConnectAsOtherType(reportedSensorType, tryingToConnectAsType)) {
                String warning = "<html><font color=#ff0000><b>WARNING:</b> Sensor type mismatch</font><br>" +
                        "<br>";
                String mismatch = "As what type do you want to connect this sensor?";
                String connectAsType = "<html><b>" + mismatch + "<b><br><br>";
                String message = String.format(
                        "The sensor at address %d on %s reports its sensor type as: %s.\n" +
                                "You are trying to connect it as a sensor of type: %s.\n\n" + connectAsType,
                        modbusAddress, COMPort, reportedType, asType);
                // The option order matters: YES_OPTION is index 0 and keeps asType. Choosing the
                // second option or closing the dialog (CLOSED_OPTION) both switch to the reported
                // type, which is also the preselected button.
                int ans = JOptionPane.showOptionDialog(UserInterfaceManager.getUI(), warning + message, "Sensor Type Mismatch",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                        new String[]{asType, reportedType}, reportedType);

                if (ans != JOptionPane.YES_OPTION) {
                    asType = reportedType;
                }
            } else {
                String message = String.format(
                        "The sensor at address %d on %s reports its sensor type as: %s.\n" +
                                "This type of sensor can't be connected as a %s sensor.\n\n" +
                                "<html><b>The sensor will be connected as a %s sensor</b><br><br></html>",
                        modbusAddress, COMPort, reportedType, asType, reportedType);
                HelperMethods.showMessage("Sensor Type Mismatch", message, JOptionPane.INFORMATION_MESSAGE);
                // A type that cannot be connected as the requested type is always replaced by the
                // reported type; the user is informed but not asked.
                asType = reportedType;
            }
        }
        return asType;
    }

    /**
     * Create a new virtual {@link evnelia.commlib.Sensor} with the given
     * device address and add it to the user interface.
     *
     * @param devAddress    The device address to check.
     * @return true if connected successfully, false if not
     */
    public static boolean connectVirtualbusSensor(int devAddress) {
        try {
            // A null result means the device address is already used by another virtual sensor.
            VirtualSensor virtualSensor = VirtualConnectionManager.getInstance().connectVirtualbusSensor(devAddress);

            if (virtualSensor == null) {
                HelperMethods.showMessage("Device Address Used Already",
                        String.format("There is already a sensor with device address %d present", devAddress),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            ArrayList<SensorEntry> sensorEntries = UserInterfaceManager.getSensorEntries();
            SensorEntry virtualSe = new SensorEntry(sensorEntries.size(), virtualSensor, sensorEntries, UserInterfaceManager.getUI());
            UserInterfaceManager.addSensorEntry(virtualSe);
            return true;
        }
        catch (CommunicationException e) {
            // A communication error fails silently, unlike the address clash above.
            return false;
        }
    }

    private static int[] getTimeEstimate(int startID, int stopID, List<SerialSettings> ss, int serialTimeout,
                                         boolean robustSearch) {
        // The range is inclusive; for example, IDs 1 to 247 give 247 addresses.
        int range = stopID - startID + 1;

        double serialSetupTime = 3.1;

        int totalTime;
        if (robustSearch) { // Two Dev ID read attempts per address per serial setting
            // The time per address is (timeout + 3.1) ms, so * 0.001 gives seconds. For 3
            // settings, a 500 ms timeout and 247 addresses: robust gives 2 * 3 * 503.1 * 0.001 *
            // 247 = 745.6, which truncates to 745 s = {12, 25}.
            totalTime = (int) (ss.size() * 2 * (serialTimeout + serialSetupTime) * 0.001 * range);
        } else {
            // With the same inputs: 3 * 503.1 * 0.001 * 247 = 372.8, which truncates to 372 s =
            // {6, 12}.
            totalTime = (int) (ss.size() * (serialTimeout + serialSetupTime) * 0.001 * range);
        }
        // Returns {minutes, seconds} for the wait panel text.
        return new int[]{totalTime / 60, totalTime % 60};
    }


    private static int determineSerialTimout(String sensorType, boolean robustSearch) {
        int selectedTimeout;
        // Robust search overrides any sensor type. When the type is unknown (null), the low-cost
        // PCB timeout is used.
        if (robustSearch) {
            selectedTimeout = ConnectionManager.searchRobustReadTimeout;
        } else if (sensorType == null) {
            selectedTimeout = ConnectionManager.searchLowcostPcbReadTimeout;
        } else if (Sensor.Type.from(sensorType).hasADCLowCostPcb()) {
            selectedTimeout = ConnectionManager.searchLowcostPcbReadTimeout;
        } else {
            selectedTimeout = ConnectionManager.searchReadTimeout;
        }
        return selectedTimeout;
    }
}
