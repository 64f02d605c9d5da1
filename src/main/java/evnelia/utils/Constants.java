/*
 * Holds the application's shared constants: version strings, sensor timing values, Swing colours,
 * display texts, communication timeouts, unit labels and millisecond time spans, all as static
 * fields read directly by other classes. Most fields are static final. DEFAULT_WORKING_MODE,
 * DELAY_HEATER_FAN_READOUT and MAINTENANCE_MODE_DELAY_MS are not final, so any code can reassign
 * them and every reader sees the change. VERSION is the only field computed by a method call,
 * chosen from the two boolean flags when the class is initialised.
 */
package evnelia.utils;

import java.awt.Color;

/**
 * This class defines all constants
 */
public class Constants {

    //names and version
    public static final String APP_NAME = "Northwind Sensor Manager";
    public static final String BASE_VERSION = "v2423";
    public static final String DEV_SUBVERSION = "dev3";
    public static final String TEST_SUBVERSION = "test2";
    /**
     * These two flags pick VERSION; when both are true the dev branch wins, because it is tested
     * first.
     */
    public static final boolean IS_DEV_VERSION = false;
    public static final boolean IS_TEST_VERSION = false;
    
    /**
     * With both flags false, as here, VERSION is just BASE_VERSION; with IS_DEV_VERSION true it
     * becomes versionToString("dev"). BASE_VERSION is a compile-time constant, so it is already
     * set when this initialiser calls versionToString.
     */
    public static final String VERSION = IS_DEV_VERSION ? versionToString("dev"): (IS_TEST_VERSION ? versionToString("test"): BASE_VERSION) ;
    public static final String BETA_VERSION_STRING = "beta version ";
    public static final String VERSION_STRING = "Version ";
    /**
     * Joins the prefix and BASE_VERSION with no separator, so "dev" yields "dev" followed directly
     * by BASE_VERSION. DEV_SUBVERSION and TEST_SUBVERSION are not added.
     */
    public static String versionToString(String prefix){
        return prefix + BASE_VERSION;
    }
    public static final String READ_ERROR = "Error in reading value";
    public static final String COPYRIGHT_STATEMENT_STRING = "Copyright \u00a9 2024 Northwind Instruments Ltd. All rights reserved.";
    
    //sensor operation values
    public static int DEFAULT_WORKING_MODE = 1;
    /**
     * Not final, like DEFAULT_WORKING_MODE above and the field below, so these values can be
     * changed at runtime. The "l" suffix makes both literals long.
     */
    public static long DELAY_HEATER_FAN_READOUT = 1100l;
    public static long MAINTENANCE_MODE_DELAY_MS = 100l;
    
    //passwords
    public static final String[] POWERUSER_PASSWORDS = {null, "<POWERUSER_PASSWORD_1>", "<POWERUSER_PASSWORD_2>"};
    
    //security keys
    public static final String POWER_MODE_KEY = "<POWER_MODE_KEY>";
    
    //colors for user interface
    public static final Color DEFAULT_BG_COLOR = new Color(242, 242, 242);
    /**
     * Lighter than DEFAULT_BG_COLOR: each channel is 249 rather than 242.
     */
    public static final Color NOT_EDITABLE_BG_COLOR = new Color(249, 249, 249);
    public static final Color CHECKED_BG_COLOR = new Color(213, 228, 240);
    public static final Color HOVER_BG_COLOR = new Color(180, 215, 240);
    /**
     * These three LOST_ colours give red-tinted versions of the default, checked and hover
     * backgrounds above, in the same order.
     */
    public static final Color LOST_DEFAULT_BG_COLOR = new Color(255, 229, 229);
    public static final Color LOST_CHECKED_BG_COLOR = new Color(240, 213, 213);
    public static final Color LOST_HOVER_BG_COLOR = new Color(240, 180, 180);
    /**
     * This has the same RGB as LIVE_COLOR. Color.equals compares the packed ARGB value, so the two
     * are equal.
     */
    public static final Color DEFAULT_BLUE = new Color(0, 96, 191);
    public static final Color GREEN_ON_COLOR = new Color(76, 187, 23);
    /**
     * The tests compare a button's foreground with this colour and with GREEN_ON_COLOR through
     * Color.equals. LOST_COLOR has the same RGB, so it would also match.
     */
    public static final Color RED_OFF_COLOR = new Color(255, 0, 0);
    public static final Color GREY = new Color(187, 187, 187);
    
    /**
     * The single-int constructor reads a packed RGB value, so 0 gives opaque black, which is equal
     * to STATIC_COLOR.
     */
    public static final Color NO_SENSOR_COLOR = new Color(0);
    
    public static final Color LIVE_COLOR = new Color(0,96,191);
    public static final Color STATIC_COLOR = new Color(0,0,0);
    public static final Color LOST_COLOR = new Color(255,0,0);
    
    public static final String ERROR_LABEL_TEXT = "ERR";
    
    //user interface texts
    public static final String NO_SENSOR = "---";
    public static final String UNKNOWN = "Unknown";
    public static final String INVALID = "Invalid";
    public static final String UNAVAILABLE_REGISTER = "Unavailable";
    /**
     * This is the same text as NO_SENSOR, so a label showing it does not tell the two cases apart.
     */
    public static final String UNKNOWN_DATE = "---";
    public static final String NOT_A_NUMBER_STRING = "-";
    public static final String PASSWORD_PROTECTED = "PW-protected";
    public static final String DISABLED = "Disabled";
    /**
     * The embedded \n characters split the message into three lines wherever it is shown.
     */
    public static final String SENSOR_NOT_FOUND_MANUALLY_MESSAGE = "The sensor you were looking for was not found.\n"
                    + "If certain communication settings are unknown, it is advised\n"
                    + "to use the Scan for Sensor tab.";

    //sensor communication settings
    public static final int SLEEP_AFTER_RESTART = 2000;
    public static final int SLEEP_RESISTANCE_CHECK = 2000;
    /**
     * These are three search read timeouts in increasing order: 25, 50 and 100.
     */
    public static final int SEARCH_READ_TIMEOUT = 25;
    public static final int SEARCH_LOWCOST_PCB_READ_TIMEOUT = 50;
    public static final int SEARCH_ROBUST_READ_TIMEOUT = 100;
    
    public static final int AUTOUPDATE_VALUES_INTERVAL = 1000;
    public static final int LIVE_CHART_MIN_SAMPLE_TIME = 100;
    public static final int LIVE_CHART_MAX_SAMPLES = 100;
    public static final int DATA_LOGGING_MIN_SAMPLE_TIME = 100;
    public static final int DATA_LOGGING_MAX_SAMPLES = 100;
    public static final int DATA_LOGGING_INTERVAL = 1000;
    /**
     * DataDump.getParsedValues also splits CSV lines on a literal ",", so both sides use the same
     * separator.
     */
    public static final String DELIMITER = ",";
    public static final int DATA_LOGGING_ROW_BUFFER_SIZE = 300;
    
    //MAX sensor amount values
    public static final int LIVE_CHART_MAX_SENSORS = 12;
    
    //communication settings
    public static final int COMPORT_CONNECTION_TIMEOUT = 2000;
    public static final int COMPORT_READ_TIMEOUT_DEFAULT = 1000;
    public static final int COMPORT_POLLING_INTERVAL = 4;
    public static final int COMPORT_READ_BUFFER_SIZE = 128;
    

    //units
    public static final String IRRADIANCE = "[W/m\u00b2]";
    public static final String IRRADIANCE_NO_BRACKET = "W/m\u00b2";
    public static final String SENSITIVITY = "[\u03bcV/(W/m\u00b2)]";
    public static final String TEMPERATURE = "[\u00B0C]";
    public static final String TEMPERATURE_NO_BRACKET = "\u00B0C";
    public static final String DEGREES = "[\u00B0]";
    public static final String CURRENT = "[mA]";
    public static final String HUMIDITY = "[%]";
    public static final String PRESSURE = "[mbar]";
    public static final String RPM = "[rpm]";
    public static final String COEFF_A = "[1/\u00B0C\u00B2]";
    public static final String COEFF_B = "[1/\u00B0C]";
    public static final String COEFF_C = "[]";
    
    //live chart format
    public static final String LIVE_CHART_DECIMAL_FORMAT = "0.00";
    
    //time units in milliseconds
    public static final int ONE_SECOND_MS = 1000;
    /**
     * Each unit builds on the one above it: a minute is 60000, an hour is 3600000 and a day is
     * 86400000. All fit in an int, but 25 or more days (25 × 86400000 = 2160000000) exceed
     * Integer.MAX_VALUE and overflow in int arithmetic.
     */
    public static final int ONE_MINUTE_MS = 60 * ONE_SECOND_MS;
    public static final int ONE_HOUR_MS = 60 * ONE_MINUTE_MS;
    public static final int ONE_DAY_MS = 24 * ONE_HOUR_MS;
    
    //logging
    public static final String LOG_THREAD_VERBOSE = "[DATA LOGGING] ";
    public static final String LIVE_CHART_VERBOSE = "[LIVE CHART] ";
    /**
     * Unlike the two prefixes above, this one has no trailing space, so text appended to it, as
     * DataDump does, follows the closing bracket with no gap.
     */
    public static final String REGISTER_OPERATIONS_VERBOSE = "[REGISTER OPERATIONS]";
    
    //password protected item settings
    public static final boolean LIVE_GRAPH_VERBOSE_DEFAULT = false;
    /**
     * Each verbose switch defaults to false.
     */
    public static final boolean MODBUS_IO_VERBOSE_DEFAULT = false;
    public static final boolean SENSOR_OPERATIONS_VERBOSE_DEFAULT = false;
    public static final boolean LOGGING_VERBOSE_DEFAULT = false;
    
    //URLs
    public static final String URL_MANUAL = "https://www.northwind.example/products/solar-radiation-sensors/pyranometers/sensor-manager";
}
