package evnelia.commlib.exceptions;

/**
 * The device answered with a Modbus exception reply, or no Modbus connection could be used.
 */
public class ModbusBusException extends CommunicationException {

    public ModbusBusException(String message) {
        super(message);
    }
}
