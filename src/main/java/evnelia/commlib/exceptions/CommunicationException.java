package evnelia.commlib.exceptions;

/**
 * Checked base of every failure in talking to a device: port, timeout, Modbus or acceptance errors.
 */
public class CommunicationException extends Exception {

    public CommunicationException(String message) {
        super(message);
    }
}
