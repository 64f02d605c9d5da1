package evnelia.commlib;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;
import evnelia.commlib.exceptions.PortException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A serial port (e.g. "COM4" or "/dev/ttyUSB0") on jSerialComm. Constructing it does not open it.
 * Reads never block; waiting for data is bounded by the read timeout, which starts at
 * ConnectionManager.defaultReadTimeout.
 */
public class COMPort {

    private final String appName;
    private SerialPort port;
    private int readTimeout = ConnectionManager.defaultReadTimeout;

    public final String portName;
    public boolean connected = false;
    public SerialSettings serialSettings;

    /**
     * @param appName the name of the application that uses the port, shown in errors
     * @param portName the system name or path of the port
     * @param serialSettings the settings the port is opened with
     */
    public COMPort(String appName, String portName, SerialSettings serialSettings) {
        this.appName = appName;
        this.portName = portName;
        this.serialSettings = serialSettings;
    }

    /**
     * Lists the system paths of the serial ports whose device node exists, sorted. The port of the
     * system console (Linux /proc/consoles) is left out: it is no sensor port.
     *
     * @return the port names, possibly empty
     */
    public static List<String> listAvailablePorts() {
        List<String> consoles = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/consoles"))) {
                consoles.add("/dev/" + line.split(" ")[0]);
            }
        } catch (IOException | SecurityException e) {
            // no console list on this system
        }
        List<String> ports = new ArrayList<>();
        for (SerialPort sp : SerialPort.getCommPorts()) {
            // device paths on Linux and macOS, names such as "COM4" on Windows
            String path = sp.getSystemPortPath().startsWith("/") ? sp.getSystemPortPath() : sp.getSystemPortName();
            if (!ports.contains(path) && !consoles.contains(path) && (!path.startsWith("/") || new File(path).exists())) {
                ports.add(path);
            }
        }
        Collections.sort(ports);
        return ports;
    }

    public void open() throws PortException {
        if (connected) {
            return;
        }
        try {
            port = SerialPort.getCommPort(portName);
        } catch (SerialPortInvalidPortException e) {
            throw new PortException(appName + " could not find port " + portName + ": " + e.getMessage());
        }
        // Timeouts are set before opening and the settings after it: a pseudo-terminal refuses
        // a timeout change after parity is on, and a reopening with parity already set.
        port.setComPortTimeouts(SerialPort.TIMEOUT_NONBLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
        if (!port.openPort()) {
            throw new PortException(appName + " could not open port " + portName + " (error "
                    + port.getLastErrorCode() + ")");
        }
        connected = true;
        try {
            applySettings(serialSettings);
        } catch (PortException e) {
            close();
            throw e;
        }
    }

    /**
     * Closing a port that is not open does nothing.
     */
    public void close() throws PortException {
        if (!connected) {
            return;
        }
        connected = false;
        if (!port.closePort()) {
            throw new PortException("Could not close port " + portName);
        }
    }

    /**
     * Closes and opens the port again; the port must have been opened.
     */
    public void reconnect() throws PortException {
        checkConnected();
        close();
        open();
    }

    /**
     * @return the bytes received so far, possibly none
     */
    public byte[] readData() throws PortException {
        byte[] data = new byte[bytesAvailable()];
        int read = port.readBytes(data, data.length);
        if (read < 0) {
            throw new PortException("Could not read from port " + portName);
        }
        return read == data.length ? data : Arrays.copyOf(data, read);
    }

    public void writeData(byte[] data) throws PortException {
        checkConnected();
        if (port.writeBytes(data, data.length) != data.length) {
            throw new PortException("Could not write to port " + portName);
        }
    }

    /**
     * Waits until all written data has left the port, at most the read timeout.
     */
    public void flush() throws PortException {
        checkConnected();
        long deadline = System.currentTimeMillis() + readTimeout;
        while (port.bytesAwaitingWrite() > 0 && System.currentTimeMillis() < deadline) {
            pause();
        }
    }

    /**
     * Discards all data received so far.
     */
    public void flushInput() throws PortException {
        readData();
    }

    public int bytesAvailable() throws PortException {
        checkConnected();
        int available = port.bytesAvailable();
        if (available < 0) {
            throw new PortException("Could not read from port " + portName);
        }
        return available;
    }

    /**
     * @param n the number of bytes to wait for
     * @return true when n bytes are available within the read timeout
     */
    public boolean waitForBytesAvailable(int n) throws PortException {
        long deadline = System.currentTimeMillis() + readTimeout;
        while (bytesAvailable() < n) {
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            pause();
        }
        return true;
    }

    public boolean isConnected() {
        return connected;
    }

    public SerialSettings getSerialSettings() {
        return serialSettings;
    }

    /**
     * Applies the settings at once when the port is open, else at the next open.
     */
    public void setSerialSettings(SerialSettings ss) throws PortException {
        if (connected) {
            applySettings(ss);
        }
        serialSettings = ss;
    }

    public String getPortName() {
        return portName;
    }

    /**
     * @param timeout the longest wait for data in milliseconds
     */
    public void setReadTimeOut(int timeout) {
        readTimeout = timeout;
    }

    private void applySettings(SerialSettings ss) throws PortException {
        int stopBits = ss.stopBits == 2 ? SerialPort.TWO_STOP_BITS : SerialPort.ONE_STOP_BIT;
        if (!port.setComPortParameters(ss.baudRate, ss.dataBits, stopBits, ss.parity)) {
            throw new PortException("Could not set " + ss.toPrettyString() + " on port " + portName);
        }
    }

    private void checkConnected() throws PortException {
        if (!connected) {
            throw new PortException("Port " + portName + " is not open");
        }
    }

    private static void pause() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
