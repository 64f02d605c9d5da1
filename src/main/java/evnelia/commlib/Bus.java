package evnelia.commlib;

/**
 * A bus that devices are connected on, reached through a port.
 */
public abstract class Bus {

    /** The port the bus runs on; a COMPort for serial buses */
    public final Object port;

    protected Bus(Object port) {
        this.port = port;
    }

    /**
     * @return the bus's name, which is the name of its port
     */
    public abstract String getName();
}
