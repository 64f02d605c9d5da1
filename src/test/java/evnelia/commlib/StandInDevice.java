package evnelia.commlib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: starts and stops the sensor stand-in (stubs/sensor-standin.sh) on /dev/ttyUSB1.
 * Run from the project root.
 */
public class StandInDevice {

    public static final String PORT = "/dev/ttyUSB1";
    private static Process process;

    /**
     * Starts the stand-in and waits until its port exists.
     *
     * @param deviceFiles the device data files; none for stubs/devices/*.dev
     * @return the port name
     */
    public static String start(String... deviceFiles) {
        List<String> command = new ArrayList<>(Arrays.asList("bash", "stubs/sensor-standin.sh", PORT));
        command.addAll(Arrays.asList(deviceFiles));
        try {
            process = new ProcessBuilder(command).inheritIO().start();
            waitForPort(true);
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the sensor stand-in", e);
        }
        return PORT;
    }

    public static void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
            waitForPort(false);
        }
    }

    private static void waitForPort(boolean present) {
        for (int i = 0; i < 100 && new File(PORT).exists() != present; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (new File(PORT).exists() != present) {
            throw new IllegalStateException("The sensor stand-in's port " + PORT + (present ? " did not appear" : " stayed"));
        }
    }
}
