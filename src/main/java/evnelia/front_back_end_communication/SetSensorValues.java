/*
 * Turns user actions on Swing controls into writes on sensor objects, then refreshes or closes the
 * dialogs involved. The simple setters check a requested state against HuksSensorStates and pass
 * it to setSensorValue, which reports a null sensor, a value that cannot be written or a
 * CommunicationException as false. Heater and fan toggles, power-on defaults and calibration
 * updates branch on the concrete sensor type, and HuksSensor takes its own path each time. Address
 * and serial changes read the current value, check the bus, ask the user to confirm, write,
 * restart the sensor and move the connection record. They then sleep and check that the sensor
 * answers, while holding both the sensor's monitor and the class monitor.
 */
package evnelia.front_back_end_communication;

import evnelia.app.UpdateSerialSettingsPanel;
import evnelia.app.UserInterfaceManager;
import evnelia.app.WaitPanel;
import evnelia.commlib.ADCSensor;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.HuksSensor;
import evnelia.commlib.HuksSensorStates;
import evnelia.commlib.ModbusHwInterface;
import evnelia.commlib.ModbusSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.SerialSettings;
import evnelia.commlib.VirtualConnectionManager;
import evnelia.commlib.VirtualSensor;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.utils.Constants;
import evnelia.utils.DebugLogger;
import evnelia.utils.HelperMethods;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * The purpose of this class is to provide an interface for updating the values of <code>Sensor</code> objects.
 * As such, this class is primarily concerned with updating the variables of <code>Sensor</code> objects, with
 * special consideration for updating certain <code>JComponents</code> where necessary.
 */


public class SetSensorValues {


    /**
     * Alters the Boolean state of a sensor's heater or fan.
     */

    public static void changeBooleanHeaterFanOnOff(JButton button, Sensor sensor, SensorValue valueId, WaitPanel waitPanel) {

        boolean updated = false;

        if (sensor != null) {

            // HuksSensor states are integers with more than two values, so they go through the
            // switch in setHeaterFanStatusHuksSensor rather than through a boolean flip.
            if (sensor instanceof HuksSensor) {
                setHeaterFanStatusHuksSensor(button, sensor, valueId, waitPanel);
            } else { // Other sensors

                // Other sensors hold the status as a boolean, so the value is read and its
                // negation written. A value that cannot be written marks the button ERR and
                // disables it.
                if (sensor.hasWriteValue(valueId)) {
                    try {
                        boolean currentValueIsOn = sensor.getValue(valueId).asBoolean();
                        sensor.setValue(valueId, !currentValueIsOn);
                        updated = true;
                    } catch (CommunicationException e) {
                        // A failed write leaves the button in the same ERR, disabled state as a
                        // value that cannot be written, and updated stays false, so the panel is
                        // disposed immediately.
                        button.setText("ERR");
                        button.setEnabled(false);
                    }
                } else {
                    button.setText("ERR");
                    button.setEnabled(false);
                }
            }
        }

        if (updated) {

            // A Swing timer keeps the wait panel open for 2000 ms after a successful write. Its
            // listener runs on the event dispatch thread.
            Timer timer = new Timer(2000, new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    SwingUtilities.invokeLater(() -> waitPanel.dispose());
                }
            });

            // Without setRepeats(false) the timer would fire every two seconds and call dispose
            // again each time.
            timer.setRepeats(false);
            timer.start();
        } else {
            waitPanel.dispose();
        }
    }


    /**
     * Handles the process of setting the state of a heater or fan.
     */

    private static void setHeaterFanStatusHuksSensor(JButton button, Sensor sensor, SensorValue valueId, WaitPanel wp) {

        try {

            // When the value cannot be written, nothing is written, no message is shown and the
            // wait panel is left as it is.
            if (sensor.hasWriteValue(valueId)) {

                // The switch maps state 0 to 1 and states 1 and 2 to 0. For example, a sensor
                // reporting 2 receives 0, so any non-error state other than 0 is switched off.
                // State 3 only shows a message, and any other number falls through the switch
                // without effect.
                int currentState = GetSensorValues.getValueAsInt(sensor, valueId);

                switch ( currentState ) {

                    case 0:
                        setHuksSensorToNewHeaterFanState(wp, button, sensor, valueId, 1);
                        break;
                    case 1:
                        setHuksSensorToNewHeaterFanState(wp, button, sensor, valueId, 0);
                        break;
                    case 2:
                        setHuksSensorToNewHeaterFanState(wp, button, sensor, valueId, 0);
                        break;
                    case 3:
                        HelperMethods.showMessage("Error State", "The sensor's state is set to ERROR.", JOptionPane.ERROR_MESSAGE);
                }
            }

        } catch (CommunicationException ex) {
            // The read failed before any worker started, so the panel is closed here directly. The
            // error is printed only when the verbose flag is set, but it is always shown in a
            // dialog.
            wp.dispose();
            HelperMethods.print("Exception occured: " + ex.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
            HelperMethods.showMessage("Error Occurred", "An exception occured: " + ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Writes the new state on a background thread to avoid blocking the EDT.
     */

    private static void setHuksSensorToNewHeaterFanState(WaitPanel wp, JButton button, Sensor sensor, SensorValue valueId, long newState) throws CommunicationException {

        // The write and the delay run in doInBackground on a worker thread. done() runs on the
        // event dispatch thread after doInBackground returns, and this also happens when the write
        // failed, because that exception is caught inside.
        SwingWorker worker = new SwingWorker <Boolean, Void>() {

            @Override
            protected Boolean doInBackground() {
                // The panel is made visible through invokeLater because this code runs on the
                // worker thread, not on the event dispatch thread.
                SwingUtilities.invokeLater(() -> wp.setVisible(true));

                try {
                    sensor.setValue(valueId, newState);
                } catch (CommunicationException ex) {
                    // On failure the error is logged and shown on the event dispatch thread.
                    // Execution then continues into the sleep and into done(), so the button is
                    // still refreshed from the sensor.
                    String msg = "Exception occured while setting new value for " + valueId + ": " + ex.getLocalizedMessage();
                    DebugLogger.log(msg, DebugLogger.sr300);
                    SwingUtilities.invokeLater(() -> {
                        wp.dispose();
                        HelperMethods.showMessage("Error Occurred", msg, JOptionPane.ERROR_MESSAGE);
                    });
                }

                try {
                    // The wait of Constants.DELAY_HEATER_FAN_READOUT holds back the read-back in
                    // done(). An interrupt only ends the wait early.
                    Thread.sleep(Constants.DELAY_HEATER_FAN_READOUT);
                } catch (InterruptedException e) {
                }

                // The result is always true, and done() does not read it.
                return true;
            }

            @Override
            public void done() {
                wp.dispose();
                // The button is set from what the sensor reports after the write, not from
                // newState, so it shows the sensor's actual state.
                SetComponentsToSensorValues.setHeaterFanStatusToValue(button, sensor, valueId);
            }
        };

        worker.execute();
    }


    /**
     * This method sets the LED state of the sensor if the new state is valid.
     */

    public static void setLedState(Sensor sensor, int newState) {

        // The check throws before anything is written, so an invalid state never reaches the
        // sensor. A valid state whose write fails or is not allowed is dropped without notice,
        // because the boolean from setSensorValue is ignored.
        if ( !HuksSensorStates.LedState.isValidState(newState) ) {

            throw new IllegalArgumentException("Invalid led state: " + newState);
        }

        setSensorValue(sensor, SensorValue.led_mode, newState);
    }


    /**
     * This method sets the recirculating ventilation heating state of the sensor if it is a valid state. For virtual
     * sensors, the heater and fan states are updated to match the new mode as well.
     */

    public static void setRecirculatingVentilationHeatingState(Sensor sensor, int newState) {

        // The same rule applies as for the LED state: an invalid value throws before rvh_mode is
        // touched.
        if ( !HuksSensorStates.RvhState.isValidState(newState) ) {

            throw new IllegalArgumentException("Invalid recirculating ventilation heating state: " + newState);
        }

        setSensorValue(sensor, SensorValue.rvh_mode, newState);

        // Only virtual sensors also get their heater and fan statuses set. Mode 1 turns both on,
        // mode 2 turns the fan on and the heater off, and mode 3 turns both off. Any other valid
        // value writes only rvh_mode.
        if (sensor instanceof VirtualSensor) {

            switch ( newState ) {

                case 1:
                    setSensorValue(sensor, SensorValue.heater_status, 1);
                    setSensorValue(sensor, SensorValue.fan_status, 1);
                    break;

                case 2:
                    setSensorValue(sensor, SensorValue.heater_status, 0);
                    setSensorValue(sensor, SensorValue.fan_status, 1);
                    break;

                case 3:
                    setSensorValue(sensor, SensorValue.heater_status, 0);
                    setSensorValue(sensor, SensorValue.fan_status, 0);
                    break;
            }
        }
    }


    /**
     * This method sets the new leak detection state of the sensor if the new state is valid.
     */

    public static void setLeakDetectionState(Sensor sensor, int newState) {

        if ( !HuksSensorStates.LeakDetectionState.isValidState(newState) ) {

            throw new IllegalArgumentException("Invalid leak indication state: " + newState);
        }

        // As with the other setters, the caller cannot tell whether this write reached the sensor.
        setSensorValue(sensor, SensorValue.leak_indication, newState);
    }


    /**
     * This method sets the new heater duty cycle percentage of the sensor if the state is valid.
     */

    public static void setHeaterDutyCycle(Sensor sensor, int newState) {

        if (!HuksSensorStates.HeaterDutyCyclePercentage.isValidState(newState)) {

            throw new IllegalArgumentException("Invalid heater duty cycle: " + newState);
        }

        setSensorValue(sensor, SensorValue.heater_duty_cycle, newState);
    }


    /**
     * This method clears the calibration history of the sensor by writing the value 7261 to
     * clear_calibration_history.
     */

    public static void clearCalibrationHistory(Sensor sensor) {
        // The fixed value 7261 is written as an Integer. A failure or a value that cannot be
        // written is not reported to the caller.
        setSensorValue(sensor, SensorValue.clear_calibration_history, 7261);
    }


    /**
     * This method is used to set the new <code>Value</code> of the sensor. This <code>Value</code> is specified by the
     * <code>SensorValue</code> function call. If a sensor is <code>null</code>
     * or cannot be written to, or a communication error occurs, <code>false</code> is returned. Otherwise,
     * <code>true</code> is returned upon success
     */

    public static boolean setSensorValue(Sensor sensor, SensorValue valueId, Object newValue) {
        // Returns false for a null sensor or a value that cannot be written, without touching the
        // sensor. Callers that ignore the result therefore see no error.
        if (sensor == null || !sensor.hasWriteValue(valueId)) {
            return false;
        }

        try {
            // newValue is passed through as an Object boxed by the caller. For example,
            // setLedState passes an Integer and updateCalibrationHuksSensor passes a Float.
            sensor.setValue(valueId, newValue);
            return true;
        } catch (CommunicationException e) {
            // Failures are printed only when the verbose flag is set; otherwise they are silent
            // apart from the false result.
            if (UserInterfaceManager.sensorOperationsVerbose)
                System.out.println("Error while setting new value: " + e.getLocalizedMessage());
            return false;
        }
    }


    /**
     * This method sets the <code>Value</code> of the specified <code>ADCSensor</code>'s working mode corresponding to the
     * integer provided by the <code>workingMode</code> variable.
     */

    public static synchronized boolean setWorkingMode(ADCSensor adcSensor, int workingMode, String errorTitle, String errorMessage, boolean displayError) {
        // Static synchronized, so this method holds the class monitor shared with checkNewAddress,
        // updateModbusAddress and the four-argument updateSerialSettings, and none of them run at
        // the same time. A null sensor returns false without a message, even when displayError is
        // true.
        if (adcSensor != null) {
            try {
                // The fixed first argument is passed to setWorkingMode unchanged.
                adcSensor.setWorkingMode("password-placeholder", workingMode);
                return true;
            } catch (CommunicationException ex) {
                if (UserInterfaceManager.sensorOperationsVerbose)
                    System.out.println("Unable to set working mode:" + ex.getLocalizedMessage());
                // The dialog appears only when displayError is true; the result is false either
                // way.
                if (displayError)
                    HelperMethods.showMessage(errorTitle, errorMessage, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * This method is implemented as a default of <code>setWorkingMode(ADCSensor, int, String, String, boolean)</code>,
     * and does not display any messages.
     */

    public static synchronized boolean setWorkingMode(ADCSensor adcSensor, int workingMode) {
        // The empty title and message are never shown, because displayError is false.
        return setWorkingMode(adcSensor, workingMode, "", "", false);
    }


    /**
     * This method allows for the calibration history to be set for <code>Sensor</code> types other than <code>HuksSensor</code>.
     */

    public static void setSensorCalibrationHistory(Sensor sensor, SensorValue valueId, Sensor.CalibrationHistoryEntry[] history) throws CommunicationException {
        // Failures are printed when verbose and passed on, so updateCalibrationHistoryOtherSensors
        // writes no new sensitivity and date over a calibration that is not in the history.
        if (sensor != null && sensor.hasWriteValue(valueId)) {
            // The array is passed to setValue as it is. A sensor that is null, or that cannot
            // write valueId, leaves the method without writing and without an exception.
            try {
                sensor.setValue(valueId, history);
            } catch (CommunicationException e) {
                if (UserInterfaceManager.sensorOperationsVerbose)
                    System.out.println("Error while setting calibration history: " + e.getLocalizedMessage());
                throw e;
            }
        }
    }


    /**
     * Assigns a new heater/fan default value to the <code>Sensor</code>, depending on the value the checkbox was set to.
     */

    public static void setHeaterFanDefault(JCheckBox checkbox, Sensor sensor, SensorValue valueId) {

        // A HuksSensor gets the checkbox value written straight to valueId. Other sensors get one
        // bit changed in their configuration flags register.
        if (sensor instanceof HuksSensor) {
            setHeaterFanDefaultHuksSensor(checkbox, sensor, valueId);
        } else {
            // Default flag based on value requested
            int configFlag = valueId.equals(SensorValue.enable_fan_at_poweron) ?
                    ModbusHwInterface.StatusRegisterBit.ADC_CFBIT_fan_default_on : ModbusHwInterface.StatusRegisterBit.ADC_CFBIT_heater_default_on;
            // A valueId of enable_fan_at_poweron selects the fan bit, and any other valueId
            // selects the heater bit. The result is passed to the ADCSensor path, which does
            // nothing unless the sensor is an ADCSensor.
            setHeaterFanDefaultAdcSensor(checkbox, sensor, configFlag);
        }
    }


    /**
     * Writes the checkbox selection as the new boolean default. A failure is printed when the
     * verbose flag is set and always logged, but the checkbox is not reset, so it can then differ
     * from the sensor.
     */
    private static void setHeaterFanDefaultHuksSensor(JCheckBox checkbox, Sensor sensor, SensorValue valueId) {

        boolean newVal = checkbox.isSelected();

        if (sensor != null && sensor instanceof HuksSensor) {

            try {
                sensor.setValue(valueId, newVal);
            } catch (CommunicationException e) {
                HelperMethods.print("Error occured while setting heater or fan default: " + e.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
                DebugLogger.log("Error occured while setting heater or fan default: " + valueId + ", error " + e.getLocalizedMessage(), DebugLogger.sr300);
            }

        }
    }


    /**
     * This method sets the default state of the heater or fan of the specified <code>ADCSensor</code>.
     */

    public static void setHeaterFanDefaultAdcSensor(JCheckBox checkbox, Sensor sensor, int configFlag) {
        boolean newVal = checkbox.isSelected();
        if (sensor != null && sensor instanceof ADCSensor) {
            // Read-modify-write: the whole register is read, one bit is changed, and the whole
            // register is written back, so every other flag keeps the value just read. If the read
            // fails, nothing is written.
            try {

                // Get register value
                ModbusHwInterface.StatusRegisterBit configFlags = sensor.getValue(SensorValue.configuration_flags, true).asType();

                // Set bit corresponding to new value
                configFlags.setBitValue(configFlag, newVal);

                // Write to sensor
                sensor.setValue(SensorValue.configuration_flags, configFlags);
            } catch (CommunicationException e) {
                // On failure the checkbox keeps the user's selection, even though the sensor was
                // not changed.
                if (UserInterfaceManager.sensorOperationsVerbose)
                    System.out.println("Error occured while setting heater or fan default: " + e.getLocalizedMessage());
            }
        }
    }


    /**
     * Private method which sets the new default heater/fan value in the <code>Sensor</code>.
     */

    private static void fanHeaterDefaultChanged(Sensor sensor, boolean newVal, SensorValue valueId) {
        // Writes only when the value can be written; failures are printed only in verbose mode.
        if (sensor != null && sensor.hasWriteValue(valueId)) {
            try {
                sensor.setValue(valueId, newVal);
            } catch (CommunicationException e) {
                if (UserInterfaceManager.sensorOperationsVerbose)
                    System.out.println(e.getLocalizedMessage());
            }
        }
    }


    /**
     * This method updates the serial connection settings and the modbus device address settings, if they are different from the sensor's current settings.
     */

    public static void updateSettings(SerialSettings newSS, int newDeviceAddress, ModbusSensor sensor, UpdateSerialSettingsPanel usp) {

        // Settings that are not in the sensor's supported list are rejected with a message before
        // anything is read or written.
        if (sensor.getSupportedSerialSettings().contains(newSS)) {

            try {

                // The current device address is read and compared with the requested one. For
                // example, a current 5 and a requested 5 give false, so no address dialog is
                // shown. Only a different address goes to updateModbusID, which reads the address
                // again under the sensor lock.
                boolean modbusIdChanged = newDeviceAddress != sensor.getValue(SensorValue.device_address, true).asLong();
                boolean modbusIdChangeSucceeded = false;
                if (modbusIdChanged) {
                    modbusIdChangeSucceeded = updateModbusID(newDeviceAddress, sensor);
                }

                // The serial settings are compared the same way, so the user is only asked to
                // confirm settings that actually differ from the current ones.
                boolean serialSettingsChanged = !newSS.equals(GetSensorValues.getSerialSettings(sensor));
                boolean serialSettingsChangeSucceeded = false;
                if (serialSettingsChanged) {
                    serialSettingsChangeSucceeded = updateSerialSettings(newSS, sensor, usp);
                }

                boolean allChangesSucceeded;
                // UserInterfaceManager.serialSettingsChanged is called under the sensor lock
                // whether or not anything changed or succeeded.
                synchronized (sensor) {
                    UserInterfaceManager.serialSettingsChanged(sensor);

                    // Each part that changed must have succeeded, and a part that did not change
                    // counts as a success. For example, if the address changed and succeeded while
                    // the serial settings are unchanged, the result is true and the panel closes.
                    // If the serial settings changed but the user declined, the result is false.
                    allChangesSucceeded = (!(serialSettingsChanged) || serialSettingsChangeSucceeded) && (!(modbusIdChanged) || modbusIdChangeSucceeded);
                }

                if (allChangesSucceeded) {
                    if (usp != null) {
                        // usp may be null. On any failure the panel is left open.
                        usp.dispose();
                    }
                }
            } catch (CommunicationException e) {
                JOptionPane.showMessageDialog(null, "Error occured while updating settings: " + e.getLocalizedMessage(), "Error Occurred", JOptionPane.ERROR_MESSAGE);
            }

        } else {

            HelperMethods.showMessage("Serial Settings Not Supported For Sensor", "Provided serial settings not supported for this sensor:\n"
                    + newSS.toPrettyString() + "\n\n", JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Reads the address under the sensor's monitor, checks for duplicates and asks for
     * confirmation before writing. updateSettings does not hold this lock at this point, and Java
     * monitors are re-entrant anyway.
     */
    private static boolean updateModbusID(int newID, Sensor sensor) {

        synchronized (sensor) {

            int oldID;

            try {
                // If the read fails, the update stops with a dialog and returns false before any
                // duplicate check or write.
                oldID = GetSensorValues.getValueAsInt(sensor, SensorValue.device_address, true);
            } catch (CommunicationException e) {
                HelperMethods.print("Error occured while updating sensor values: " + e.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
                JOptionPane.showMessageDialog(null,
                        "Update is aborted because an error occured while attempting to read sensor values:\n"
                                + e.getMessage() + ".\n", "Error Occurred",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }


            // An unchanged ID returns true without writing. A declined confirmation also falls
            // through to return true, so updateSettings counts it as a successful address change.
            if (newID != oldID) {
                // The duplicate check runs before the confirmation, so the user is never asked to
                // confirm an address that is already taken.
                boolean validAddress = checkNewAddress(sensor, newID);
                if (!validAddress)
                    return false;
                int ans = askUserConfirmModbusAddress(sensor, newID, oldID);
                if (ans == JOptionPane.YES_OPTION) {
                    return updateModbusAddress(sensor, newID, oldID);
                }
            }

            return true;
        }
    }


    private static synchronized boolean checkNewAddress(Sensor sensor, int newID) {

        try {
            // A real sensor is checked on its own bus through ConnectionManager. A virtual sensor
            // is checked by address alone through VirtualConnectionManager.
            if (!(sensor instanceof VirtualSensor)) {
                if (ConnectionManager.getInstance().isAddressPresent(sensor.getBusName(), newID)) {
                    JOptionPane.showMessageDialog(null,
                            "A sensor with ModbusID " + newID + " is already present in the network.\nPlease choose another ID.",
                            "Sensor Already Connected", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                return true;
            } 
            if (!VirtualConnectionManager.getInstance().isAddressPresent(newID)) {
                return true;
            }
            JOptionPane.showMessageDialog(null,
                    "A virtual sensor with ModbusID " + newID + " is already present in the network.\nPlease choose another ID.",
                    "Sensor Already Connected", JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (CommunicationException ex) {
            // Any CommunicationException during the check stops the update with false, just like a
            // duplicate.
            HelperMethods.print("An error occured while attempting to check for duplicate sensor with unitID " + newID
                    + ": " + ex.getMessage(), UserInterfaceManager.sensorOperationsVerbose);
            JOptionPane.showMessageDialog(null,
                    "Update is aborted because an error occured while attempting to check for duplicate sensor ID: "
                            + ex.getMessage() + ".", "Error Occurred",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }


    private static int askUserConfirmModbusAddress(Sensor sensor, int newID, int oldID) {
        String sensorType = sensor.getType();
        // Returns a JOptionPane option constant. Only YES_OPTION leads to a write, so NO_OPTION
        // and a closed dialog both leave the address alone.
        return JOptionPane.showConfirmDialog(null,
                "<html><b>You are about to change the device address of sensor " + sensorType + " with serial number "
                        + GetSensorValues.getSerialNumber(sensor) + " to " + newID + ".</b></html>" + "\nWithout the device address, one cannot connect directly "
                        + "to the sensor anymore; therefore, please verify that the new" + "\ndevice address (" + newID
                        + ") is correct and keep it in a safe place.\n\nDo you wish to proceed and change the device address from "
                        + oldID + " to " + newID + "?",
                "Change Device Address?",
                JOptionPane.YES_NO_OPTION);
    }


    private static synchronized boolean updateModbusAddress(Sensor sensor, int newID, int oldID) {
        try {
            // Written as a long, the same type that updateSettings compares with asLong. The order
            // is: write, restart, then move the connection record to newID, so later calls address
            // the sensor at its new ID.
            sensor.setValue(SensorValue.device_address, (long)newID);
            sensor.restart();
            if (sensor instanceof VirtualSensor) {
                VirtualConnectionManager.getInstance().moveVirtualbusSensor((VirtualSensor) sensor, newID);
            } else {
                // Any sensor that is not virtual must be a ModbusSensor, otherwise this cast
                // throws ClassCastException.
                ConnectionManager.getInstance().moveModbusSensor((ModbusSensor) sensor, newID);
            }

            try {
                // Allow the sensor some time to restart
                Thread.sleep(Constants.SLEEP_AFTER_RESTART);
            } catch (InterruptedException ignored) {
                // An interrupted sleep is only printed, and the liveness check still runs at once.
                HelperMethods.print("Thread.sleep interrupted", UserInterfaceManager.sensorOperationsVerbose);
            }


            // The sensor counts as alive if either connection manager reports it.
            if (VirtualConnectionManager.getInstance().isSensorAlive(sensor) || ConnectionManager.getInstance().isSensorAlive(sensor)) {
                // Nothing. Just work
            } else {
                HelperMethods.print("Sensor not responding at new device address " + newID, UserInterfaceManager.sensorOperationsVerbose);
                JOptionPane.showMessageDialog(null,
                        "The sensor is not responding at the new device address " + newID + ".\n"
                                + "Please try reconnecting at either the new address or\n" + "the old address (" + oldID + ")",
                        "Sensor Not Responding",
                        JOptionPane.INFORMATION_MESSAGE);
                // By this point the address has been written and the connection record moved. A
                // false result here means the sensor did not answer, not that nothing changed.
                return false;
            }
        } catch (CommunicationException e) {
            HelperMethods.print("Error occured while updating the device address: " + e.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
            JOptionPane.showMessageDialog(null,
                    "Error occured while updating the device address: " + e.getLocalizedMessage() + "\n"
                            + "The sensor address is currently unknown, please try reconnecting at the old address " + oldID + " or the new address "
                            + newID,
                    "Error Occurred",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The success message appears only after the sensor answered at its new address.
        HelperMethods.showMessage("Update Successful", "Device address succesfully updated.", JOptionPane.INFORMATION_MESSAGE);
        return true;
    }


    /**
     * Reads the old settings, asks for confirmation and refuses a bus with more than one sensor
     * before handing over to the four-argument overload. All of this runs under the sensor's
     * monitor.
     */
    private static boolean updateSerialSettings(SerialSettings newSS, Sensor sensor, UpdateSerialSettingsPanel updateSerialSettingsPanel) {

        synchronized (sensor) {

            // Load sensor values
            SerialSettings oldSS;

            try {
                // The old settings are kept only to name them in the message shown when the sensor
                // stops responding.
                oldSS = GetSensorValues.getSerialSettings(sensor);
            } catch (CommunicationException e) {
                HelperMethods.print("Error occured while updating sensor values: " + e.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
                JOptionPane.showMessageDialog(null,
                        "Update is aborted because an error occured while attempting to read sensor values: "
                                + e.getMessage() + ".", "Error Occurred",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Ask user for confirmation
            int ans = askUserConfirmSerialSettings(sensor, newSS);

            // Attempt to set new serial settings
            if (ans == JOptionPane.YES_OPTION) {

                // The wait panel is created after the user confirms. Every later path disposes it,
                // either here or inside the overload.
                WaitPanel waitPanel = new WaitPanel(updateSerialSettingsPanel, "Updating Serial Settings", "This may take a couple of seconds");

                // Check for multiple sensors on connection
                if (ConnectionManager.getInstance().listSensorsOnBus(sensor.getBusName()).size() > 1) {
                    instructRemoveSensors(sensor);
                    waitPanel.dispose();
                    return false;
                } else {
                    // Only a bus that lists at most one sensor reaches the write.
                    return updateSerialSettings(sensor, newSS, oldSS, waitPanel);
                }
            }
            // A declined confirmation returns false, so updateSettings leaves its panel open.
            return false;
        }
    }


    /**
     * Static synchronized, so this method shares the class monitor with setWorkingMode,
     * checkNewAddress and updateModbusAddress while it also holds the sensor's monitor taken by
     * the caller.
     */
    private static synchronized boolean updateSerialSettings(Sensor sensor, SerialSettings newSS, SerialSettings oldSS, WaitPanel waitPanel) {

        try {
            // A HuksSensor gets baud rate, parity and stop bits as three separate values, with
            // parity and stop bits cast to long. Other sensors get the whole SerialSettings object
            // in one value.
            if (sensor instanceof HuksSensor) {
                sensor.setValue(SensorValue.serial_baud_rate, newSS.baudRate);
                sensor.setValue(SensorValue.serial_baud_parity, (long)newSS.parity);
                sensor.setValue(SensorValue.serial_baud_stop_bits, (long)newSS.stopBits);
            } else {
                sensor.setValue(SensorValue.serial_settings, newSS);
            }

            // The sensor is restarted before the bus is switched to newSS, so the liveness check
            // after the sleep uses the new settings.
            sensor.restart();

            ConnectionManager.getInstance().changeModbusBusSerialSettings(sensor.getBusName(), newSS);

            try {
                // Allow the sensor some time to restart
                Thread.sleep(Constants.SLEEP_AFTER_RESTART);
            } catch (InterruptedException ignored) {
                HelperMethods.print("Thread.sleep interrupted", UserInterfaceManager.sensorOperationsVerbose);
            }

            // Check if sensor responds with new settings

            if ((sensor instanceof VirtualSensor) || ConnectionManager.getInstance().isSensorAlive(sensor)) {
                // Nothing. Just work
            } else {
                // A sensor that does not answer gets a dialog naming both the old and the new
                // settings, and the method returns false.
                sensorNotResponding(newSS, oldSS);
                waitPanel.dispose();
                return false;
            }
        } catch (CommunicationException e) {
            // A write, restart or bus change that throws stops here; the bus may already be using
            // newSS, depending on which step failed.
            JOptionPane.showMessageDialog(null,
                    "An error occured while updating the serial settings of sensor: " + e.getLocalizedMessage(),
                    "Error Occurred",
                    JOptionPane.ERROR_MESSAGE);
            waitPanel.dispose();
            return false;
        }

        // The success message is shown before the wait panel is disposed.
        HelperMethods.showMessage("Serial Settings Updated",
                "Update successful. Please allow for some time, for the new changes\n" +
                        "to take effect in reading in the correct sensor values.", JOptionPane.INFORMATION_MESSAGE);

        waitPanel.dispose();
        return true;
    }


    /**
     * Shows the four fields of newSS in a yes/no dialog. Only YES_OPTION leads the caller on to
     * the write.
     */
    private static int askUserConfirmSerialSettings(Sensor sensor, SerialSettings newSS) {
        String sensorType = sensor.getType();
        return JOptionPane.showConfirmDialog(null,
                "You are about to change the Serial connection of sensor "
                        + sensorType + " with serial number "
                        + GetSensorValues.getSerialNumber(sensor)
                        + ".\n<html><b>Without knowledge of the new settings, you can no longer connect to the sensor</html></b>; therefore, please verify that the"
                        + "\nfollowing settings are correct and keep them in a safe place:\n\n"
                        + "  Baudrate:   " + newSS.baudRate + "\n"
                        + "  Parity:     " + newSS.prettyParityString() + "\n"
                        + "  Databits:   " + newSS.dataBits + "\n"
                        + "  Stopbits:   " + newSS.stopBits + "\n\n"
                        + "Are you sure you wish to apply these settings?",
                "Change Sensor Settings?",
                JOptionPane.YES_NO_OPTION);
    }


    /**
     * Explains why the change was refused when more than one sensor is on the bus. Nothing has
     * been written when this runs.
     */
    private static void instructRemoveSensors(Sensor sensor) {
        JOptionPane.showMessageDialog(null,
                "There are currently multiple sensors connected to " + sensor.getBusName()
                        + " with the current" + "\nserial settings. Connecting sensors with"
                        + " different serial connection settings to a single\nconnection leads to "
                        + "the malfunctioning of the entire network. Therefore, before the serial" + "\nsettings of this sensor can be changed, please disconnect all other sensors - both pysically"
                        + "\nand in this software by selecting the sensor and clicking the <disconnect> button - currently" + "\nconnected to "
                        + sensor.getBusName() + " and try again.",
                "Multiple Sensors Connected",
                JOptionPane.ERROR_MESSAGE);
    }


    /**
     * Lists both sets of settings, because the sensor may be reachable on either one after a
     * failed check.
     */
    private static void sensorNotResponding(SerialSettings newSS, SerialSettings oldSS) {
        JOptionPane.showMessageDialog(null,
                "The sensor is not responding using the new serial settings.\n" + "Please try reconnecting at either the old serial settings ("
                        + oldSS.toPrettyString() + "),\n" + "or the new serial settings (" + newSS.toPrettyString() + ")",
                "Sensor Not Responding on New Settings",
                JOptionPane.INFORMATION_MESSAGE);
    }


    /**
     * This method updates the calibration history of the passed in sensor.
     */

    public static void updateCalibrationHistory(Sensor sensor, String newCalibrationDate, float newSensitivity) {

        // After either branch, UserInterfaceManager.updateCalibrationDetails is always called,
        // even when the update failed.
        if (sensor instanceof HuksSensor) {

            updateCalibrationHuksSensor(sensor, newCalibrationDate, newSensitivity);

        } else { // Other sensors

            updateCalibrationHistoryOtherSensors(sensor, newCalibrationDate, newSensitivity);
        }

        UserInterfaceManager.updateCalibrationDetails(sensor);
    }


    /**
     * Writes sensitivity and date, then writes true to store_irradiance_calibration, and finally
     * checks the date. The results of the three setSensorValue calls are ignored, so only the date
     * check in checkIfCalibrationDateUpdated shows whether anything took effect.
     */
    private static void updateCalibrationHuksSensor(Sensor sensor, String newCalibrationDate, float newSensitivity) {

        // Update current values
        setSensorValue(sensor, SensorValue.sensitivity, newSensitivity);
        setSensorValue(sensor, SensorValue.calibration_date, newCalibrationDate);

        // Store new calibration details in sensor history
        setSensorValue(sensor, SensorValue.store_irradiance_calibration, true);


        // Check if calibration date updated successfully
        checkIfCalibrationDateUpdated(sensor, newCalibrationDate, newSensitivity);
    }


    /**
     * Reads the history, sensitivity and date, shifts the history down one place and records the
     * values read in slot 0. It then writes the history, then the new sensitivity and date,
     * re-reads and checks. A CommunicationException from any read or from the history write skips
     * every later step.
     */
    private static void updateCalibrationHistoryOtherSensors(Sensor sensor, String newCalibrationDate, float newSensitivity) {

        try {
            // Retrieve current calibration history
            Sensor.CalibrationHistoryEntry[] history = GetSensorValues.getValue(sensor, SensorValue.calibration_history).asType();

            // Retrieve/save current sensitivity and calibration date
            float currentSensitivity = GetSensorValues.getValueAsFloat(sensor, SensorValue.sensitivity);
            String currentCalibrationDate = GetSensorValues.getValueAsString(sensor, SensorValue.calibration_date);


            // Shifts from the end toward the front, so no entry is overwritten before it is
            // copied. For example, length 3 [A,B,C] becomes [A,A,B] after the loop and [N,A,B]
            // once slot 0 is set, so C, the last entry, is dropped. With length 1 the loop does
            // not run and slot 0 is simply replaced.
            int i = history.length - 2;

            while (i >= 0) {
                history[i + 1] = history[i];
                i--;
            }

            // The entry pushed in holds the values read before anything is written. That is why
            // the history is written before the new sensitivity and date.
            history[0] = new Sensor.CalibrationHistoryEntry(currentCalibrationDate, currentSensitivity);

            // Set new calibration history
            setSensorCalibrationHistory(sensor, SensorValue.calibration_history, history);


            // Set new values for sensitivity and calibration date
            setSensorValue(sensor, SensorValue.sensitivity, newSensitivity);
            // The results of these writes are ignored, and the date check below shows whether they
            // took effect.
            setSensorValue(sensor, SensorValue.calibration_date, newCalibrationDate);


            // Read new values from sensor
            GetSensorValues.getValue(sensor, SensorValue.calibration_history, true);
            // Both reads discard their results. They are made only before the date check, which
            // reads calibration_date again.
            GetSensorValues.getValue(sensor, SensorValue.calibration_date, true);

            checkIfCalibrationDateUpdated(sensor, newCalibrationDate, newSensitivity);

        } catch (CommunicationException e) {

            HelperMethods.print("Error encountered while updating the calibration details: " + e.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
            HelperMethods.showMessage("Error While Updating",
                    "Error encountered while updating the calibration details: " + e.getLocalizedMessage(),
                    JOptionPane.ERROR_MESSAGE);
        }

    }


    private static void checkIfCalibrationDateUpdated(Sensor sensor, String newCalibrationDate, float newSensitivity) {

        try {

            // Only the date is compared; the sensitivity is not checked. A mismatch shows an error
            // dialog, and a match shows the success dialog.
            if (GetSensorValues.getValueAsString(sensor, SensorValue.calibration_date).equals(newCalibrationDate)) {

                HelperMethods.print(String.format("Calibration details updated for " + HelperMethods.getSensorName(sensor) + " "
                        + GetSensorValues.getValueAsString(sensor, SensorValue.serial_number) + ": new sensitivity = %f, new date = %s",
                        newSensitivity, newCalibrationDate), UserInterfaceManager.sensorOperationsVerbose);
                HelperMethods.showMessage("Calibration Details Updated", "Calibration details updated successfully", JOptionPane.INFORMATION_MESSAGE);
            }
            else {

                HelperMethods.showMessage("Error Occurred", "Unable to update calibration details", JOptionPane.ERROR_MESSAGE);
            }

        } catch (CommunicationException exception) {

            // A failed read is only printed in verbose mode, so the user sees neither a success
            // nor an error dialog.
            HelperMethods.print("Error while reading in new calibration date: " + exception.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
        }
    }

}
