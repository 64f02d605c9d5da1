/*
 * Writes values the user typed into a sensor's Modbus registers, and reads registers back. Text
 * input is first parsed into the register's Java type. writeToRegister and the public
 * writeRegister both parse the text and then go through the private writeRegister. That method
 * sends four register ids (working mode, Modbus address, sensor type and serial settings) to their
 * own handlers, and writes any other id straight to the hardware interface. Failures are shown in
 * HelperMethods.showMessage dialogs or printed rather than thrown; the one exception is a parse
 * error in the public writeRegister. Address and serial-settings changes go through
 * SetSensorValues.updateSettings and are refused for a HuksSensor on the default Modbus map.
 */
package evnelia.front_back_end_communication;

import evnelia.app.UserInterfaceManager;
import evnelia.commlib.ADCSensor;
import evnelia.commlib.HuksSensor;
import evnelia.commlib.ModbusConnection;
import evnelia.commlib.ModbusHwInterface;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.SerialSettings;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.utils.HelperMethods;

import javax.swing.JOptionPane;

public class RegisterOperations {

    /**
     * Gives null both when no interface is passed and when the read fails with
     * CommunicationException. An IllegalArgumentException from the interface is passed on to the
     * caller.
     */
    public static Object readRegister(ModbusHwInterface hwInterface, String regId) throws IllegalArgumentException {
        if (hwInterface != null) {
            try {
                return hwInterface.readRegister(regId);
            } catch (CommunicationException ex) {
                HelperMethods.print(ex.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
                return null;
            }
        }
        return null;
    }

    /**
     * Checks run in order: a null currentValue, or a null connection or register definition, shows
     * a dialog and writes nothing. currentValue only chooses the type that newValue is parsed
     * into. mbc is only checked for null, because the write itself goes through the sensor's own
     * interface.
     */
    public static void writeToRegister(Object currentValue, String newValue, ModbusConnection mbc, ModbusHwInterface.RegisterDefinition rd, Sensor sensor, int maxAttempts) {
        if (currentValue != null) {
            if (mbc != null && rd != null) {

                try {
                    Object toWrite = returnCorrectDataType(currentValue, newValue);
                    boolean success = false;
                    int counter = 0;
                    // Tries again until a write succeeds or maxAttempts tries are used; with
                    // maxAttempts of 0 or less nothing is written. Each try passes displayMessages
                    // as true, so every failed try shows its own error dialog.
                    while (!success && counter < maxAttempts) {
                        counter++;
                        success = writeRegister(sensor, rd.regId, toWrite, true);
                    }
                } catch (IllegalArgumentException e) {
                    // Reached when parsing fails, before any write is tried.
                    HelperMethods.showMessage("Error Occured", e.getLocalizedMessage(), JOptionPane.INFORMATION_MESSAGE);
                }
            } else {
                HelperMethods.showMessage("Failed to Write New Value",
                        "Error in writing new value to the register: \n"
                        + "No modbusConnection could be found.",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            HelperMethods.showMessage("Failed to Write New Value",
                    "Error in writing new value to the register: \n"
                    + "No current value could be read from the sensor.",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Integer, Long and Short targets are parsed as a double and then truncated toward zero, so
     * "12.7" becomes 12 and "-3.9" becomes -3. Float is parsed directly and String passes through
     * unchanged. Any other type throws, a null currentValue gives null, and a
     * NumberFormatException is rewrapped as an IllegalArgumentException.
     */
    public static Object returnCorrectDataType(Object currentValue, String newValue) throws IllegalArgumentException {
        try {
            if (currentValue instanceof Integer) {
                return (int) Double.parseDouble(newValue);
            } else if (currentValue instanceof Long) {
                return (long) Double.parseDouble(newValue);
            } else if (currentValue instanceof Float) {
                return Float.parseFloat(newValue);
            } else if (currentValue instanceof String) {
                return newValue;
            } else if (currentValue instanceof Short) {
                return (short) Double.parseDouble(newValue);
            } else {
                if (currentValue != null) {
                    throw new IllegalArgumentException("Editing the value's class: "
                            + currentValue.getClass().toString()
                            + " is not implemented yet.");
                }
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Exception raised during parsing: \n"
                    + "NumberFormatException "
                    + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * valueType must match one of the six names exactly, case included. Unlike the overload above,
     * whole-number types are parsed strictly, so "1.5" with "Integer" throws
     * IllegalArgumentException.
     */
    private static Object returnCorrectDataType(String value, String valueType) throws IllegalArgumentException {
        try {
            switch (valueType) {
                case "String":
                    return value;
                case "Double":
                    return Double.parseDouble(value);
                case "Integer":
                    return Integer.parseInt(value);
                case "Float":
                    return Float.parseFloat(value);
                case "Short":
                    return Short.parseShort(value);
                case "Long":
                    return Long.parseLong(value);
                default:
                    throw new IllegalArgumentException("Parsing the value's class: "
                            + valueType
                            + " is not implemented yet.");
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Exception raised during parsing: \n"
                    + "NumberFormatException "
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Any exception from the handlers or the interface is caught and turned into false. When
     * displayMessages is set, the result is shown as an error dialog or a success dialog.
     */
    private static boolean writeRegister(Sensor sensor, String regId, Object value, boolean displayMessages) {

        boolean success = false;
        try {
            // The cast happens before the switch, so a sensor whose hwInterface is not a
            // ModbusHwInterface fails for every register id, working_mode included.
            ModbusHwInterface hwInterface = (ModbusHwInterface) sensor.hwInterface;
            switch (regId) {
                case "working_mode":
                    // The value's text is parsed as an int, and the sensor must be an ADCSensor.
                    SetSensorValues.setWorkingMode((ADCSensor) sensor, Integer.parseInt(value.toString()));
                    //should not need to write, workingMode is handled separately
                    break;
                case "modbus_address":
                    changeModbusId(value, regId, sensor, hwInterface);
                    break;
                case "sensor_type":
                    changeSensorType(value, regId, sensor, hwInterface);
                    break;
                case "serial_settings":
                    changeSerialSettings(value, sensor);
                    break;
                default:
                    hwInterface.writeRegister(regId, value);
                    break;
            }
            success = true;
        } catch (Exception ex) {
            HelperMethods.print(ex.getMessage(), UserInterfaceManager.sensorOperationsVerbose);
            if (displayMessages) {
                String sensorName = sensor == null
                        ? "Unknown"
                        : HelperMethods.getSensorName(sensor);
                HelperMethods.showMessage("Error Occured",
                        "An error occured in setting the value " + value.toString()
                        + " for sensor " + sensorName
                        + ": \n"
                        + ex.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }
        if (success && displayMessages) {
            HelperMethods.showMessage("Successful Write",
                    String.format("Written %s to register %s of sensor %s", value.toString(), regId, HelperMethods.getSensorName(sensor)),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        return success;
    }

    /**
     * Parsing runs outside the private method's catch, so a bad value or an unknown valueType
     * throws IllegalArgumentException to the caller instead of giving false.
     */
    public static boolean writeRegister(Sensor sensor, String regId, String value, String valueType, boolean displayMessages) {
        Object toWrite = returnCorrectDataType(value, valueType);
        return writeRegister(sensor, regId, toWrite, displayMessages);
    }

    private static void changeModbusId(Object value, String regId, Sensor sensor, ModbusHwInterface hwInterface)
            throws CommunicationException {

        // For a HuksSensor on the default map, the change is refused with a dialog and the method
        // returns normally without writing.
        if (sensor instanceof HuksSensor && ((HuksSensor) sensor).isUsingDefaultMap()) {
            HelperMethods.showMessage("Not Possible due to Default Modbus Map",
                    "This sensor is connected using the 'Advanced > "
                    + "Connection Settings > "
                    + "Default modbus map'\n"
                    + "option. Connect the sensor without "
                    + "this option enabled to change the communication settings.",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            String newModbusId = value.toString();
            int newDeviceAddr = Integer.parseInt(newModbusId);
            // The current serial settings are kept so that only the device address changes;
            // updateSettings runs before the modbus_address register itself is written.
            SerialSettings currentSs = GetSensorValues.getSerialSettings(sensor);
            SetSensorValues.updateSettings(currentSs, newDeviceAddr, (ADCSensor) sensor, null);
            hwInterface.writeRegister(regId, value);
        }
    }

    private static void changeSensorType(Object value, String regId, Sensor sensor, ModbusHwInterface hwInterface)
            throws CommunicationException {

        // The register is written first. The sensor's type field is updated only if that write did
        // not throw and the value is a String.
        hwInterface.writeRegister(regId, value);
        if (value instanceof String) {
            sensor.type = (String) value;
        }
    }

    private static void changeSerialSettings(Object value, Sensor sensor) throws CommunicationException {

        if (sensor instanceof HuksSensor && ((HuksSensor) sensor).isUsingDefaultMap()) {
            HelperMethods.showMessage("Not Possible due to Default Modbus Map",
                    "This sensor is connected using the 'Advanced > "
                    + "Connection Settings > "
                    + "Default modbus map'\n"
                    + "option. Connect the sensor without "
                    + "this option enabled to change the communication settings.",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            // The value's text is an integer code that is converted to SerialSettings. The current
            // device address is read and passed along so that only the serial settings change, and
            // no register is written directly here.
            SerialSettings newSs = ModbusHwInterface.SerialSettingsConverter.toSerialSettings(Integer.parseInt(value.toString()));
            long currentModbusId = GetSensorValues.getValueAsLong(sensor, SensorValue.device_address);
            SetSensorValues.updateSettings(newSs, (int) currentModbusId, (ADCSensor) sensor, null);
        }
    }
}
