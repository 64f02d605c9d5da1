package evnelia.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

/**
 * Date formats used in the reports and in the calibration views.
 */
public class DateAndTimeUtils {

    private static final DateTimeFormatter SENSOR_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
    private static final DateTimeFormatter REPORT_DATE = DateTimeFormatter.ofPattern("dd MMM, yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * @return the current date and time, e.g. "2026-12-17 15:04:05"
     */
    public static String getCurrentDate() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    /**
     * @return the current date in report form, e.g. "17 DEC, 2026"
     */
    public static String getCurrentDateFormatted() {
        return LocalDate.now().format(REPORT_DATE).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Turns a sensor date ("2022-09-18") into the report form ("18 SEP, 2022").
     * @param date the date as the sensor holds it, yyyy-mm-dd
     * @return the report form, or Constants.UNKNOWN_DATE ("---") if the date can't be read
     */
    public static String parseStringToReportString(String date) {
        if (date == null) {
            return Constants.UNKNOWN_DATE;
        }
        try {
            return LocalDate.parse(date.trim(), SENSOR_DATE).format(REPORT_DATE).toUpperCase(Locale.ENGLISH);
        } catch (DateTimeParseException e) {
            return Constants.UNKNOWN_DATE;
        }
    }
}
