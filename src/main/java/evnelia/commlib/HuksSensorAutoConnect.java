package evnelia.commlib;

import evnelia.app.UserInterfaceManager;
import evnelia.app.WaitPanel;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.commlib.exceptions.PortException;
import evnelia.front_back_end_communication.Connections;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.front_back_end_communication.SensorOperations;
import evnelia.utils.DebugLogger;
import evnelia.utils.HelperMethods;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * This class is used to automatically connect a sensor without knowing its device address
 * or serial settings. All Evnelia sensors have the same device address and serial settings
 * for auto-connect.
 *
 */
public class HuksSensorAutoConnect {

    /**
     * Pause taken after the sensor is told to restart and before the auto-connect link is dropped;
     * 3000 ms is 3 s.
     */
    private final long THREAD_SLEEP_AUTO_CONNECT_MS = 3000;
    private final COMPort comPort;

    // basic information:
    /** The serial settings that are used by a large class of Evnelia sensors for auto-connect */
    public final SerialSettings autoConnectSs = new SerialSettings(9600, 8, 2, 1);
    /** Magic word used to auto-connect to several Evnelia sensors */
    private final byte[] magicWordData = new byte[]{ (byte) 0xFF, (byte) 0xFE, (byte) 0xFD, (byte) 0xFC };
    /** The device address that is used with this auto-connect */
    private final int AUTO_CONNECT_DEVICE_ADDRESS = 1;

    /**
     * Kept as a field so the wait panel's cancel listener can reach the running worker. It is null
     * until connectToSensor first assigns it.
     */
    private SwingWorker connectToSensorWorker;

    /**
     * Initalizes the serial port with the auto-connect settings necessary for this auto-connection.
     * The port is not opened nor is data written to it at this point.
     *
     * @param portName The name of the port that is used for auto-connection.
     */
    public HuksSensorAutoConnect(String portName){
        this.comPort = new COMPort("Evnelia Sensor Manager", portName, autoConnectSs);
    }

    /**
     * Opens the COM port used for auto-connecting to Evnelia sensors if it is not connected yet,
     * and writes the magic word to it.
     *
     * @throws evnelia.commlib.exceptions.PortException If an error occurs when writing the data to port,
     * e.g. port closed down.
     */
    public void setToDefaultCommSettings() throws PortException {
        // Opening only when not yet connected lets this be called again on an open port. The magic
        // word is written on every call.
        if (!this.comPort.connected) {
            HelperMethods.print("COM port was not connected yet, opening now", UserInterfaceManager.sensorOperationsVerbose);
            this.comPort.open();
        }
        this.comPort.writeData(this.magicWordData);
        // Flushed so the magic word is sent now rather than left waiting for later writes.
        this.comPort.flush();
    }

    /**
     * Connects the Evnelia sensor on the COM port given in the constructor.
     * This includes first connecting the sensor with default comm settings, reading out the sensor
     * type, serial settings and device address, and then reconnecting the sensor with the correct settings.
     * @param usingDefaultMap {@code true} to connect the sensor with the default modbus map,
     * or {@code false} to read out the actual sensor map.
     */
    public void connectToSensor(final boolean usingDefaultMap) {
        final WaitPanel waitPanel = new WaitPanel(UserInterfaceManager.getUI(), "Connecting sensor" + (usingDefaultMap ? " with default modbus map" : "") + "...",
                "This may take a few seconds.", new WaitPanel.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // The listener is built before the worker is assigned below, so a cancel
                        // can arrive while the field is still null.
                        if (connectToSensorWorker != null)
                            connectToSensorWorker.cancel(true);
                        // Bus cleanup runs whether or not a worker existed to cancel.
                        cleanUpBusConnections();
                        HelperMethods.showMessage("Cancelled", "Sensor search using auto-connect cancelled.", JOptionPane.INFORMATION_MESSAGE);
                    }
                });
        connectToSensorWorker = new SwingWorker<Boolean, Void>() {

            @Override
            protected Boolean doInBackground() {
                try {
                    HuksSensor sensor = (HuksSensor) connectSensorUsingAutoConnect();
                    sensor.setIsUsingDefaultMap(usingDefaultMap);

                    if (usingDefaultMap) {
                        SensorOperations.addSensorEntry(sensor);
                    } else {
                        try {
                            // Settings and address are read while still on the auto-connect link,
                            // because that link is dropped before they are used.
                            SerialSettings ss = GetSensorValues.getSerialSettings(sensor);
                            int deviceAddress = (int) GetSensorValues.getValueAsLong(sensor, SensorValue.device_address);

                            // Restart comes before the reconnect. Swapping the order would
                            // reconnect before the restart.
                            SensorOperations.restartSensor(sensor, null, false);
                            connectSensorWithActualCommSettings(ss, deviceAddress, sensor);

                            // Tells the user when the type fell back to the generic name because
                            // the sensor reported an empty product model.
                            if (Sensor.Type.GENERIC_MODBUS_RTU.getName().equals(sensor.type)) {
                                HelperMethods.showMessage("Sensor Type Empty", "Sensor got connected as a " + Sensor.Type.GENERIC_MODBUS_RTU.getName()
                                        + "\nbecause the product model was empty.", JOptionPane.INFORMATION_MESSAGE);
                            }

                        } catch (CommunicationException ex) {
                            // Bus and sensor entry are both removed so no half-connected sensor is
                            // left after the read-out fails.
                            cleanUpBusConnections();
                            ConnectionManager.getInstance().disconnectSensor(sensor);
                            HelperMethods.showMessage("Communication Settings Not Found Using Auto-connect", "Does the sensor that you are connecting" +
                                    " support Auto-connect Huks?\n\nSupported Auto-connect sensors:\n" + HelperMethods.getAllHuksSensors("\n", "- "), JOptionPane.ERROR_MESSAGE);

                        }
                    }
                } catch (SensorNotFoundException e) {
                    HelperMethods.showMessage("Sensor Not Found", e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                    HelperMethods.print("Sensor not found using auto-connect" + e.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
                    cleanUpBusConnections();
                } catch (IllegalArgumentException e) {
                    HelperMethods.showMessage("Error Occured", "Error occured when reading in the sensor " +
                            "type:\n\n" + e.getLocalizedMessage(), JOptionPane.INFORMATION_MESSAGE);
                    cleanUpBusConnections();
                }
                // Always true. Every failure is reported through a dialog inside this method, not
                // through the result.
                return true;
            }

            @Override
            public void done() {
                // done() runs after success, failure or cancel, so the wait panel is always
                // closed.
                HelperMethods.printStackTraceSwingWorker(this);
                waitPanel.dispose();
            }

        };
        connectToSensorWorker.execute();
    }

    /** Cleans up the modbus bus that was set up to connect the auto-connect sensor */
    private void cleanUpBusConnections() {
        try {
            // Errors from closing the bus are ignored so the connection cleanup below still runs
            // when the bus is already closed or unknown.
            ConnectionManager.getInstance().closeModbusBus(comPort.portName, false);
        } catch (CommunicationException | IllegalArgumentException e) {
        }
        Connections.cleanUpConnections();
    }

    /** Exception class thrown when no sensor is found when connecting using auto-connect */
    public static class SensorNotFoundException extends Exception {

        public SensorNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * Connects a sensor on the COM port specified in the constructor at the auto-connect device address,
     * using the default serial settings of a generic Modbus RTU sensor.<br>
     * If the sensor type cannot be determined, the sensor is connected as a generic Modbus RTU sensor.
     *
     * @return The connected {@link Sensor}.
     * @throws evnelia.commlib.HuksSensorAutoConnect.SensorNotFoundException Is thrown when no sensor is found
     * or the sensor is not a Evnelia sensor.
     */
    private Sensor connectSensorUsingAutoConnect() throws SensorNotFoundException {
        try {
            // disconnect port and clean up
            this.comPort.close();
            Connections.cleanUpConnections();

            String sensorType = null;
            // open modbus bus
            String portName = this.comPort.portName;

            Sensor genericRtuSensor = Sensor.Type.GENERIC_MODBUS_RTU.createSensor(null);
            // The bus opens with the generic Modbus RTU defaults, not with autoConnectSs.
            SerialSettings defaultHuksSensorSs = genericRtuSensor.getDefaultSerialSettings();
            ConnectionManager.getInstance().openModbusBus(portName, defaultHuksSensorSs);

            // connect sensor at the default baud rate for all Huks sensors
            int devAddress = AUTO_CONNECT_DEVICE_ADDRESS;

            // get the name of the sensor
            sensorType = SensorOperations.getCorrectSensorType(portName, devAddress);
            // An empty or unrecognised type name falls back to the generic Modbus RTU name.
            if ("".equals(sensorType) || !Sensor.Type.isKnownSensorType(sensorType)) {
                sensorType = Sensor.Type.GENERIC_MODBUS_RTU.getName();
            }
            if (sensorType == null || "".equals(sensorType) || !Sensor.Type.isKnownSensorType(sensorType)) {
                // generic modbus connection
                try {
                    return ConnectionManager.getInstance().connectModbusSensor(portName, devAddress, Sensor.Type.GENERIC_MODBUS_RTU.getName(), null);
                } catch (CommunicationException exception) {
                    HelperMethods.showMessage("Sensor Could Not Be Connected", "Could not determine sensor type for sensor " +
                            "on COM port" + portName + ".\nAfter trying to connect as a generic Modbus RTU sensor,\nreceived an exception:\n\n" +
                            exception.getLocalizedMessage(), JOptionPane.INFORMATION_MESSAGE);
                    cleanUpBusConnections();
                }
            } else {
                // A known type is accepted only if it is a Evnelia type. Any other type is
                // rejected with instructions to connect manually on address 1.
                Sensor.Type type = Sensor.Type.from(sensorType);
                if (type.isHuksSensor()) {
                    return ConnectionManager.getInstance().connectModbusSensor(portName, devAddress, sensorType, null);
                } else {
                    throw new SensorNotFoundException("<html>The sensor you're connecting is of type " + sensorType + ", so it can't be<br>" +
                            "connected using Auto-connect.<br><br>" +
                            "<b>Disable the 'Auto-connect Huks' checkbox and connect it on<br>" +
                            "device address 1 with the default communication settings.</b><br><br>" +
                            "Supported Auto-connect sensors:<br>" + HelperMethods.getAllHuksSensors("<br>", "- "));
                }
            }

        } catch (CommunicationException e) {
            HelperMethods.showMessage("Error Occured", "Could not set up Modbus on port " +
                    comPort.portName + ":\n\n" + e.getMessage(), JOptionPane.INFORMATION_MESSAGE);
            HelperMethods.print("Communication exception: " + e.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
            cleanUpBusConnections();
        } finally {
            // Runs on every path, including the returns above, so connection cleanup always
            // follows this attempt.
            Connections.cleanUpConnections();
        }

        // Reached only after a CommunicationException was caught or the generic connect failed.
        // Every other path returns or throws earlier.
        throw new SensorNotFoundException("No sensor found on COM port " + comPort.portName);
    }

    /**
     * Reconnects the sensor with the actual communication settings obtained by connecting with the default
     * settings for the auto-connect sensor, reading out the details, and finally reconnecting using the actual
     * details.
     *
     * @param serialSettings The correct serial settings of the sensor.
     * @param deviceAddress  The correct device address of the sensor.
     * @param sensor The {@link Sensor} that was originally connected using the auto-connect mechanism.
     */
    private void connectSensorWithActualCommSettings(SerialSettings serialSettings, int deviceAddress, Sensor sensor) {
        // disconnect the sensor again and connect it with the read out settings
        try {
            // cancel(true) from the wait panel interrupts this sleep. An interrupt here skips the
            // disconnect and the reconnect entirely.
            Thread.sleep(THREAD_SLEEP_AUTO_CONNECT_MS);
            ConnectionManager.getInstance().disconnectSensor(sensor);
            try {
                // A close failure is only logged so the reconnect with the read-out settings still
                // goes ahead.
                comPort.close();
            } catch (PortException ex) {
                DebugLogger.log("Exception when closing port: " + ex.getLocalizedMessage(), DebugLogger.autoConnect);
            }
            Connections.cleanUpConnections();

            // reconnect the sensor using the actual device address and communication settings
            SensorOperations.connectManuallyClicked(this.comPort.portName, serialSettings,
                    deviceAddress, false, sensor.type, null);
            // Short 800 ms pause after the reconnect before the worker finishes.
            Thread.sleep(800);
        } catch (InterruptedException e) {
            HelperMethods.print("Thread interruped exception while connecting sensor using auto-connect: " + e.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
        }
    }

}
