package evnelia.commlib.exceptions;

/**
 * No (complete) answer arrived from the device within the read timeout.
 */
public class TimeoutException extends CommunicationException {

    public TimeoutException(String message) {
        super(message);
    }
}
