package evnelia.utils;

/**
 * Prints debug messages of a category to System.out when that category is switched on.
 */
public class DebugLogger {

    /** Debug messages about SR300 sensors. */
    public static boolean sr300 = false;

    /** Debug messages about the HUKS auto-connect. */
    public static boolean autoConnect = false;

    /**
     * @param message  the message to print
     * @param category one of the category flags of this class; the message is printed only if it is true
     */
    public static void log(String message, boolean category) {
        if (category) {
            System.out.println("[DEBUG] " + message);
        }
    }
}
