package evnelia.commlib.exceptions;

/**
 * The serial port could not be opened, closed, read, written or configured.
 */
public class PortException extends CommunicationException {

    public PortException(String message) {
        super(message);
    }
}
