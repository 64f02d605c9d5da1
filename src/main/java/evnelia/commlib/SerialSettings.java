package evnelia.commlib;

import java.util.Arrays;
import java.util.List;

/**
 * Serial port settings of a sensor: baud rate, data bits, parity id (0 none, 1 odd, 2 even) and
 * stop bits. Only the combinations that the sensors use can be constructed.
 */
public class SerialSettings {

    /** Every baud rate a sensor uses; 1200 and 2400 only on PV-reference sensors */
    private static final List<Integer> SENSOR_BAUD_RATES = Arrays.asList(1200, 2400, 9600, 19200, 38400, 115200);
    private static final String[] PARITY_NAMES = {"NONE", "ODD", "EVEN"};

    /** 19200 baud, 8 data bits, even parity, 1 stop bit */
    public static final SerialSettings DEFAULT_SS = get(19200, 8, 2, 1);
    /** Stands for the settings of a bus that has not been opened */
    public static final SerialSettings NONE = new SerialSettings(0, 0, -1, 0, false);

    public final int baudRate;
    public final int dataBits;
    public final int parity;
    public final int stopBits;

    /**
     * @throws IllegalArgumentException for a combination that no sensor uses
     */
    public SerialSettings(int baudRate, int dataBits, int parity, int stopBits) {
        this(baudRate, dataBits, parity, stopBits, true);
        if (parity < 0 || parity >= PARITY_NAMES.length) {
            throw new IllegalArgumentException("Unsupported parity: " + parity);
        }
    }

    private SerialSettings(int baudRate, int dataBits, int parity, int stopBits, boolean check) {
        if (check && (!SENSOR_BAUD_RATES.contains(baudRate) || dataBits < 7 || dataBits > 8
                || !getAllStopBits().contains(stopBits))) {
            throw new IllegalArgumentException("Unsupported serial settings: " + baudRate + " baud, "
                    + dataBits + " data bits, " + stopBits + " stop bits");
        }
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
    }

    /**
     * Like the constructor, but any parity id is accepted; an unknown one reads as "Invalid".
     */
    public static SerialSettings get(int baudRate, int dataBits, int parity, int stopBits) {
        return new SerialSettings(baudRate, dataBits, parity, stopBits, true);
    }

    /**
     * The baud rates offered for all sensors, ascending
     */
    public static List<Integer> getAllBaudRates() {
        return Arrays.asList(9600, 19200, 38400, 115200);
    }

    public static List<Integer> getAllStopBits() {
        return Arrays.asList(1, 2);
    }

    /**
     * The parity ids from even down to none
     */
    public static List<Integer> getAllParities() {
        return Arrays.asList(2, 1, 0);
    }

    /**
     * @param label a label that opens with the stop-bit count, e.g. "2 stop bits"
     */
    public static int getStopBits(String label) {
        return Integer.parseInt(label.trim().split(" ")[0]);
    }

    /**
     * @param parity "NONE", "ODD" or "EVEN"
     */
    public static int parityIdFromString(String parity) {
        int id = Arrays.asList(PARITY_NAMES).indexOf(parity.trim().toUpperCase());
        if (id < 0) {
            throw new IllegalArgumentException("Unknown parity: " + parity);
        }
        return id;
    }

    public static String prettyStringFromParityId(int parityId) {
        String name = parityString(parityId);
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    private static String parityString(int parityId) {
        return parityId >= 0 && parityId < PARITY_NAMES.length ? PARITY_NAMES[parityId] : "INVALID";
    }

    public String parityString() {
        return parityString(parity);
    }

    public String prettyParityString() {
        return prettyStringFromParityId(parity);
    }

    public String toPrettyString() {
        return "baud rate: " + baudRate + ", data bits: " + dataBits + ", parity: " + prettyParityString()
                + ", stop bits: " + stopBits;
    }

    @Override
    public String toString() {
        return "SerialSettings{baudRate=" + baudRate + ", dataBits=" + dataBits + ", parity=" + parity
                + " (" + parityString() + "), stopBits=" + stopBits + "}";
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + baudRate;
        hash = 89 * hash + dataBits;
        hash = 89 * hash + parity;
        hash = 89 * hash + stopBits;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SerialSettings)) {
            return false;
        }
        SerialSettings other = (SerialSettings) obj;
        return baudRate == other.baudRate && dataBits == other.dataBits && parity == other.parity
                && stopBits == other.stopBits;
    }
}
