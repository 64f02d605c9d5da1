package evnelia.commlib;

import java.util.ArrayList;
import java.util.List;

/**
 * States of the HUKS sensor registers that hold a mode or a state, held as plain ints.
 */
public class HuksSensorStates {

    /** Recirculating ventilation heating (rvh_mode): 1 to 3 are modes, 4 and 5 are faults. */
    public static class RvhState {
        private static final String[] NAMES = {"Dew & Frost Mitigation", "Ventilation Only", "Off", "Error", "Unknown"};

        /** @return The names of all valid states, in state order. */
        public static List<String> getAllValidStatesAsStringArray() {
            return new ArrayList<>(List.of(NAMES));
        }

        /** @return The state of that name, or -1 for an unknown name. */
        public static int from(String name) {
            int index = List.of(NAMES).indexOf(name);
            return index < 0 ? -1 : index + 1;
        }

        public static boolean isValidState(int state) {
            return state >= 1 && state <= NAMES.length;
        }

        /** Only dew and frost mitigation heats, so only there does the heater duty cycle apply. */
        public static boolean isHeaterDutyCycleAvailable(int state) {
            return state == 1;
        }

        /** @throws IllegalArgumentException For an invalid state */
        public static String getName(int state) {
            if (!isValidState(state)) {
                throw new IllegalArgumentException("Invalid recirculating ventilation heating state: " + state);
            }
            return NAMES[state - 1];
        }
    }

    /** Heater duty cycle in percent: 10, 20, ... 100. */
    public static class HeaterDutyCyclePercentage {

        /** @return The percentage of a name such as "50%", or -1 for anything else. */
        public static int from(String name) {
            try {
                int state = Integer.parseInt(name.replace("%", "").trim());
                return isValidState(state) ? state : -1;
            } catch (NumberFormatException | NullPointerException e) {
                return -1;
            }
        }

        public static boolean isValidState(int state) {
            return state >= 10 && state <= 100 && state % 10 == 0;
        }

        /** @return The name of a percentage, e.g. "100%". */
        public static String getName(int state) {
            return state + "%";
        }
    }

    /** LED mode: 0 off, 1 on, 2 auto, 3 identify, 4 maintenance. */
    public static class LedState {
        public static boolean isValidState(int state) {
            return state >= 0 && state <= 4;
        }
    }

    /** Leak indication: 0 disabled, 1 leak detected, 2 no leak. */
    public static class LeakDetectionState {
        public static boolean isValidState(int state) {
            return state >= 0 && state <= 2;
        }
    }
}
