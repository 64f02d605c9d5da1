package evnelia.utils;

import evnelia.app.UserInterfaceManager;
import evnelia.commlib.HuksSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.front_back_end_communication.GetSensorValues;

import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

/**
 * Static helpers shared by the user interface and the back end: messages, the password check,
 * number formats and small lookups.
 */
public class HelperMethods {

    private static final Random RANDOM = new Random();

    /**
     * Shows a message dialog on top of the main window.
     * @param messageType a JOptionPane message type
     */
    public static void showMessage(String title, String message, int messageType) {
        JOptionPane.showMessageDialog(UserInterfaceManager.getUI(), message, title, messageType);
    }

    /**
     * Shows the message only if show is true, e.g. only when the user connects manually and not
     * during a scan.
     */
    public static void showMessage(String title, String message, int messageType, boolean show) {
        if (show) {
            showMessage(title, message, messageType);
        }
    }

    /**
     * Shows a message whose text is a (long) list, in a scrollable text area.
     * @param list the lines of the list, separated by newlines
     */
    public static void showMessageWithList(String title, String list, int messageType) {
        JTextArea text = new JTextArea(list, Math.min(15, list.split("\n").length + 1), 40);
        text.setEditable(false);
        JOptionPane.showMessageDialog(UserInterfaceManager.getUI(), new JScrollPane(text), title, messageType);
    }

    /**
     * Prints the message to System.out if verbose is true.
     */
    public static void print(String message, boolean verbose) {
        if (verbose) {
            System.out.println(message);
        }
    }

    /**
     * Asks for the power-user password in a dialog.
     * @return true if the answer equals one of the power-user passwords
     */
    public static boolean checkPassword() {
        JPasswordField passwordField = new JPasswordField(20);
        int ans = JOptionPane.showConfirmDialog(UserInterfaceManager.getUI(), passwordField, "Enter Password",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (ans != JOptionPane.OK_OPTION) {
            return false;
        }
        String answer = new String(passwordField.getPassword());
        for (String password : Constants.POWERUSER_PASSWORDS) {
            if (password != null && password.equals(answer)) {
                return true;
            }
        }
        showMessage("Wrong Password", "The password you entered is not correct.", JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Formats a value with the given number of decimals and a '.', e.g. (12.5, 2) gives "12.50".
     * A value between -1 and 1 (not 0) gets that number of significant digits instead, e.g.
     * (0.00001134, 3) gives "0.0000113".
     */
    public static String decimalNotationFormatted(float value, int decimalPlaces) {
        if (value != 0 && Math.abs(value) < 1 && !Float.isNaN(value)) {
            BigDecimal rounded = new BigDecimal(Float.toString(value)).round(new MathContext(decimalPlaces));
            if (rounded.abs().compareTo(BigDecimal.ONE) < 0) {
                return rounded.setScale(decimalPlaces - rounded.precision() + rounded.scale()).toPlainString();
            }
        }
        return String.format(Locale.ROOT, "%." + decimalPlaces + "f", value);
    }

    /**
     * Formats a value in scientific notation, e.g. (0.0001234, 2) gives "1.23E-04".
     */
    public static String scientificNotationFormatted(float value, int decimalPlaces) {
        return String.format(Locale.ROOT, "%." + decimalPlaces + "E", value);
    }

    /**
     * @return the sensor's type name, e.g. "SR30-D1", or "---" without a sensor
     */
    public static String getSensorName(Sensor sensor) {
        return sensor == null ? Constants.NO_SENSOR : sensor.getType();
    }

    /**
     * @return the type that the sensor itself reports (product model or type value), or
     *         "Unknown" if it reports none
     */
    public static String getReportedSensorType(Sensor sensor) {
        for (SensorValue value : new SensorValue[]{SensorValue.product_model, SensorValue.type}) {
            if (sensor.hasReadValue(value)) {
                try {
                    return GetSensorValues.getValueAsString(sensor, value);
                } catch (CommunicationException e) {
                    print("Could not read the reported sensor type: " + e.getMessage(), UserInterfaceManager.sensorOperationsVerbose);
                }
            }
        }
        return Constants.UNKNOWN;
    }

    /**
     * @param separator put between the items
     * @param prefix    put before each item
     * @return the names of the HUKS sensor types that can be connected on a port
     */
    public static String getAllHuksSensors(String separator, String prefix) {
        List<String> names = new ArrayList<>();
        for (Sensor.Type type : Sensor.Type.allHuksSensors()) {
            if (type != Sensor.Type.VIRTUAL_SR300_D1) {
                names.add(prefix + type.getName());
            }
        }
        return String.join(separator, names);
    }

    /**
     * @return a random four-digit serial number
     */
    public static int getRandomSerialNumber() {
        return 1000 + RANDOM.nextInt(9000);
    }

    /**
     * @return the addresses from startID to stopID (both included), in order, without the
     *         addresses to skip
     */
    public static int[] getDeviceAddressRange(int startID, int stopID, List<Integer> addressesToSkip) {
        List<Integer> range = new ArrayList<>();
        for (int address = startID; address <= stopID; address++) {
            if (addressesToSkip == null || !addressesToSkip.contains(address)) {
                range.add(address);
            }
        }
        return range.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Prints the stack trace of an exception thrown in the worker's background task. A worker
     * that has not finished yet is left alone (this never blocks).
     */
    public static void printStackTraceSwingWorker(SwingWorker<?, ?> worker) {
        if (!worker.isDone()) {
            return;
        }
        try {
            worker.get();
        } catch (ExecutionException e) {
            e.getCause().printStackTrace();
        } catch (InterruptedException | java.util.concurrent.CancellationException e) {
            print("Worker stopped: " + e, UserInterfaceManager.sensorOperationsVerbose);
        }
    }

    /**
     * Enables or disables the connect controls of the main window.
     */
    public static void setConnectControlsAvailable(boolean available) {
        if (UserInterfaceManager.getUI() != null) {
            UserInterfaceManager.getUI().setControlsAvailable(available);
        }
    }

    /**
     * Gives the frame the program's icon.
     */
    public static void setIcon(JFrame frame) {
        URL icon = HelperMethods.class.getResource("/evnelia/evnelia-icon-square.png");
        if (icon != null) {
            frame.setIconImage(new ImageIcon(icon).getImage());
        }
    }

    /**
     * @return an empty model for the calibration history table: one row of two empty cells per
     *         history register
     */
    public static Object[][] generateEmptyTableModel() {
        Object[][] model = new Object[HuksSensor.NUMBER_OF_HISTORY_REGISTERS][2];
        for (Object[] row : model) {
            row[0] = "";
            row[1] = "";
        }
        return model;
    }

    /**
     * @return the type tag of a register value as the data dump writes it ("Integer", "Long",
     *         "Float", "Double", "Short" or "String"); any other value is written as a String
     */
    public static String getObjectType(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Float
                || value instanceof Double || value instanceof Short) {
            return value.getClass().getSimpleName();
        }
        return "String";
    }
}
