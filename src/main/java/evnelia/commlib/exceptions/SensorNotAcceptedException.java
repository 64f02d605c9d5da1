package evnelia.commlib.exceptions;

/**
 * A device answered, but the accept check of the connect refused it.
 */
public class SensorNotAcceptedException extends CommunicationException {

    public SensorNotAcceptedException(String message) {
        super(message);
    }
}
