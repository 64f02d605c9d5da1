package evnelia.utils;

import evnelia.app.UserInterfaceManager;
import evnelia.app.WaitPanel;
import evnelia.app.models.RegisterEntry;
import evnelia.commlib.HuksSensor;
import evnelia.commlib.ModbusHwInterface;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.SerialSettings;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.front_back_end_communication.GetSensorValues;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.JOptionPane;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Is responsible for creating reports and writing values to the logging file.
 * Is also responsible for creating and accessing data dumps
 */
public class FileAccess {

    // Separation lines
    private static final String SEPARATION_LINE_CALIBRATION_DET = "--------------------------------------------------------------------------";
    /**
     * createHeaderText picks one of these two lines through its sensorDetails flag.
     */
    private static final String SEPARATION_LINE_SENSOR_DET = "---------------------------------------------------------------------";

    /**
     * Determines whether a file exists in a specified directory.
     * @param appDir	Absolute path of the application directory
     * @param fileName	Seperate name of the file that must be searched for
     * @return			true if the specified file exists.
     */
    public static boolean fileExists(String appDir, String fileName) {
        // Joined with a backslash, the Windows separator: "C:\app" and "log.csv" give
        // "C:\app\log.csv".
        String filePathString = appDir + "\\" + fileName;
        Path path = Paths.get(filePathString);
        return Files.exists(path);
    }

    /**
     * Creates a text report of all serial and general sensor settings and writes this to the specified file.
     * Also asks the user if the report should be opened in the default text viewer once created.
     *
     * @param fileName  Name of the file that the data will be saved in
     * @param sensor    The currently selected sensor
     * @param file      The file that will be written to
     */
    public static void createSensorDetailsReport(String fileName, Sensor sensor, File file) {
        FileWriter writer = null;
        BufferedWriter bw = null;

        try {
            writer = new FileWriter(file);
            bw = new BufferedWriter(writer);

            String curDateTime = DateAndTimeUtils.getCurrentDate();
            SerialSettings ss = GetSensorValues.getSerialSettings(sensor);
            Object[] serialNumbers = GetSensorValues.getSerialNumbers(sensor);
            // Read once and reused for both the report line and the dialog text.
            String sensorSerialNumber = GetSensorValues.getValueAsString(sensor, SensorValue.serial_number);

            createHeaderText(bw, curDateTime, sensor, "========= EVNELIA THERMAL SENSORS | Sensor Details Report =========", true);

            // The header ends on its separation line without a line break. The first of these
            // newlines ends that line, so only one blank line shows.
            addEmptyLines(bw, 2);

            // Serial settings
            addLine(bw, " SERIAL SETTINGS");
            addEmptyLines(bw, 1);
            addLine(bw, "   Device address:       " + GetSensorValues.getValueAsLong(sensor, SensorValue.device_address));
            addLine(bw, "   serial settings ID:   " + ModbusHwInterface.SerialSettingsConverter.toId(ss));
            addLine(bw, "   Baud rate:            " + ss.baudRate);
            addLine(bw, "   Parity:               " + ss.prettyParityString());
            addLine(bw, "   Data bits:            " + ss.dataBits);
            addLine(bw, "   Stop bits:            " + ss.stopBits);
            addEmptyLines(bw, 1);
            addLine(bw, SEPARATION_LINE_SENSOR_DET);
            addEmptyLines(bw, 1);

            // Serial numbers
            addLine(bw," SERIAL NUMBERS");
            addEmptyLines(bw, 1);
            addSerialNumberLine(bw, "   Sensor Serial Number:        ", sensorSerialNumber);

            if (sensor instanceof HuksSensor) {
                // For HuksSensor the PCB entries are in reverse order (index 2 is PCB 1, index 0
                // is PCB 3) and index 3 is the customer number. Both branches need at least four
                // entries.
                addSerialNumberLine(bw, "   PCB Serial Number 1:         ", serialNumbers[2]);
                addSerialNumberLine(bw, "   PCB Serial Number 2:         ", serialNumbers[1]);
                addSerialNumberLine(bw, "   PCB Serial Number 3:         ", serialNumbers[0]);
                addSerialNumberLine(bw, "   Customer Serial Number:      ", serialNumbers[3]);
            } else {
                addSerialNumberLine(bw, "   ADC PCB Serial Number:       ", serialNumbers[0]);
                addSerialNumberLine(bw, "   Core Serial Number:          ", serialNumbers[1]);
                addSerialNumberLine(bw, "   Outer Dome Serial Number:    ", serialNumbers[2]);
                addSerialNumberLine(bw, "   Inner Dome Serial Number:    ", serialNumbers[3]);
            }

            addEmptyLines(bw, 1);
            addLine(bw, SEPARATION_LINE_SENSOR_DET);
            bw.flush();

            openFileQuestion("A sensor details report of " + HelperMethods.getSensorName(sensor) + " " + sensorSerialNumber + " was created.\n\n" +
                    "Would you like to open this file?",
                    "Sensor Report Created", file);

        } catch (IOException | CommunicationException ex) {
            HelperMethods.showMessage("Error Occured",
                    "Failed to export sensor settings to text file:\n" + ex.getLocalizedMessage(),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                if (bw != null) {
                    // Closing bw closes writer as well. The second close below then has no effect.
                    bw.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Adds a single line to the BufferedWriter, and a line separator
     *
     * @param bw    BufferedWriter to which this line should be written
     * @param line  The line to be written
     * @throws IOException  If the BufferedWriter throws an error
     */
    private static void addLine(BufferedWriter bw, String line) throws IOException {
        bw.append(line);
        addEmptyLines(bw, 1);
    }

    /**
     * Checks if the specified serial number Object is not null, and writes in a nicely formatted
     * manner to the BufferedWriter.
     * <p>
     * This function returns true or false depending on whether the write is successful
     *
     * @param bw                The BufferedWriter to which this line should be written
     * @param preText           Text for the line before the serial number. I.e. the serial number name.
     * @param serialNumber      The serial number. An object is used instead of String for calculation purposes
     *                          If this serial number is blank, it will be filled with "---" instead
     * @return                  False if the given serial number object is null, True if it is successful in
     *                          writing the serial number
     * @throws IOException      If the BufferedWriter throws an IOException
     */
    private static boolean addSerialNumberLine(BufferedWriter bw, String preText, Object serialNumber) throws IOException {
        // A null serial number writes no line at all. An empty string is shown as "---". A
        // whitespace-only string is written as it is. Callers here ignore the return value.
        if (serialNumber == null) return false;

        if ("".equals(serialNumber.toString())) {
            serialNumber = "---";
        }
        addLine(bw, preText + serialNumber.toString());
        return true;
    }

    /**
     * Writes a number of empty lines (line separator) to the BufferedWriter.
     *
     * @param bw    The BufferedWriter to which the empty lines will be written
     * @param count The amount of empty lines that should be written
     * @throws IOException  If the BufferedWriter throws an error
     */
    private static void addEmptyLines(BufferedWriter bw, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            bw.newLine();
        }
    }

    /**
     * Creates a text report of calibration details of the selected sensor and
     * writes this to the specified file.
     * <p>
     * Also asks if the user would like to open the text report and does so if the answer is yes
     *
     * @param fileName  The name of the file being written to
     * @param sensor    The sensor that is connected
     * @param file      The file which is being written to
     */
    public static void createCalibrationDetailsReport(String fileName, Sensor sensor, File file) {
        FileWriter writer = null;
        BufferedWriter bw = null;

        try {
            // FileWriter uses the platform default charset, so how the degree and superscript-two
            // signs below come out depends on it.
            writer = new FileWriter(file);
            bw = new BufferedWriter(writer);

            String curDateTimeFormatted = DateAndTimeUtils.getCurrentDateFormatted();
            Sensor.Value sensitivity = GetSensorValues.getValue(sensor, SensorValue.sensitivity);
            String calibrationDateFormatted = DateAndTimeUtils.parseStringToReportString
                                                    (GetSensorValues.getValueAsString(sensor, SensorValue.calibration_date));

            float coeffA;
            float coeffB;
            float coeffC;

            // HuksSensor keeps the three coefficients in separate values. Other sensors keep them
            // in one array.
            if (sensor instanceof HuksSensor) {
                coeffA = GetSensorValues.getValueAsFloat(sensor, SensorValue.irradiance_temperature_compensation_a);
                coeffB = GetSensorValues.getValueAsFloat(sensor, SensorValue.irradiance_temperature_compensation_b);
                coeffC = GetSensorValues.getValueAsFloat(sensor, SensorValue.irradiance_temperature_compensation_c);

            } else {
                // The polynomial array must hold at least three floats, read in the order a, b, c.
                float[] polCfs = GetSensorValues.getValue(sensor, SensorValue.temperature_polynome_coefficients).asType();

                coeffA = polCfs[0];
                coeffB = polCfs[1];
                coeffC = polCfs[2];
            }


            String[][] calibrationHistory = GetSensorValues.getCalibrationHistory(sensor);

            createHeaderText(bw, curDateTimeFormatted, sensor, "========= EVNELIA THERMAL SENSORS | Calibration Details Report =========", false);

            addEmptyLines(bw, 2);

            // Calibration details
            addLine(bw, " CHARACTERISATION");
            addEmptyLines(bw, 1);
            addLine(bw, "   Sensitivity:      " + HelperMethods.decimalNotationFormatted(sensitivity.asFloat(), 2) + " [uV/(W/m\u00B2)]");
            addLine(bw, "   Calibration date: " + calibrationDateFormatted);
            addLine(bw, "   Coefficient a:    " + HelperMethods.scientificNotationFormatted(coeffA, 4) + " [1/\u00B0C\u00B2]");
            addLine(bw, "   Coefficient b:    " + HelperMethods.scientificNotationFormatted(coeffB, 4) + " [1/\u00B0C]");
            addLine(bw, "   Coefficient c:    " + HelperMethods.scientificNotationFormatted(coeffC, 4) + " []");
            addEmptyLines(bw, 1);
            addLine(bw, SEPARATION_LINE_CALIBRATION_DET);
            addEmptyLines(bw, 1);

            // History
            addLine(bw, " HISTORY");
            addEmptyLines(bw, 1);
            addLine(bw, "   Calibration date     Sensitivity ([uV/(W/m\u00B2)])");
            addEmptyLines(bw, 1);

            for (String[] row : calibrationHistory) {
                // Missing entries are replaced in the array that getCalibrationHistory returned.
                if (row[0] == null) {
                    row[0] = "---";
                }
                if (row[1] == null) {
                    row[1] = "---";
                }

                // The padding keeps the sensitivity column under its heading, which starts 21
                // characters after the indent: "---" plus 18 spaces is 21, and a date plus 9
                // spaces is 21 only when the date string has 12 characters.
                if (row[0].equals("---")) {
                    addLine(bw, "   " + row[0] + "                  " + row[1]);
                } else {
                    addLine(bw, "   " + row[0] + "         " + row[1]);
                }
            }

            addEmptyLines(bw, 1);
            addLine(bw, SEPARATION_LINE_CALIBRATION_DET);
            bw.flush();

            openFileQuestion("A calibration report of " + HelperMethods.getSensorName(sensor) + " " + GetSensorValues.getValueAsString(sensor, SensorValue.serial_number) + " was created.\n\n" +
                    "Would you like to open this file in your text editor?",
                    "Calibration Report Created", file);

        } catch (IOException | CommunicationException ex) {
            HelperMethods.showMessage("Error Occured",
                    "Failed to create calibration details report: " + ex.getLocalizedMessage(),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.getMessage();
            }
        }
    }

    /**
     * Writes the initial headers to the specified file. Either a CSV or an XLSX file will be created, depending on
     * the file extension.
     * <p>
     * Will write a headers row which indicates the time stamp and all values that will be written to the logging file.
     *
     * @param sensorsSelected   The available sensors connected to the computer
     * @param toSave            The file to which the headers should be written
     * @param sheetName         The name of the sheet to which the headers should be written
     * @param values            The values that will be written to the file
     * @param showTimeStamp     If the time stamp should be shown in the file
     */
    public static void writeHeaders(ArrayList<Sensor> sensorsSelected, File toSave, String sheetName, String[] values, boolean showTimeStamp) {
        // Date.toString uses the default time zone and contains no comma, so it stays one CSV
        // cell.
        String date = Calendar.getInstance().getTime().toString();

        // A sensor's label and name stand over the first column of its block of values.length
        // columns, after the time stamp column: 2 sensors with 1 value give 3 cells with labels at
        // 1 and 2. Without a time stamp (the register data dump, one sensor) each sensor keeps two
        // columns, so these rows never have as many fields as a register row, which its loader
        // would read back.
        int block = showTimeStamp ? values.length : 2;
        String[] sensorHeaderRow = new String[block * sensorsSelected.size() + 1];
        // Unlabelled cells get a space instead of null, because Writer.append(null) would write
        // the text "null" into the CSV.
        Arrays.fill(sensorHeaderRow, " ");
        for (int i = 0; i < sensorsSelected.size(); ++i) {
            sensorHeaderRow[(i * block) + 1] = "Sensor type and serial number";
        }
        String[] sensorRow = new String[block * sensorsSelected.size() + 1];
        Arrays.fill(sensorRow, " ");
        for (int i = 0; i < sensorsSelected.size(); ++i) {
            Sensor sensor = sensorsSelected.get(i);
            sensorRow[i * block + 1] = HelperMethods.getSensorName(sensor) + " " + GetSensorValues.getSerialNumber(sensor);
        }

        int amountOfValues = values.length;
        int start = showTimeStamp ? 1 : 0;
        // With showTimeStamp false and an empty values array this row has length 0, which
        // writeHeadersCSV cannot index, so at least one of them must supply a cell.
        String[] dataRow = new String[amountOfValues * sensorsSelected.size() + start];
        if (showTimeStamp) dataRow[0] = "Time stamp";

        for (int i = 0; i < sensorsSelected.size(); ++i) {
            int j = start;
            for (String value : values) {
                // Each sensor gets a block of values.length columns after the optional time stamp
                // column. For example, 2 sensors, 3 values and a time stamp give 7 cells: sensor 0
                // in 1 to 3 and sensor 1 in 4 to 6. Every cell is filled, so none stays null.
                dataRow[i * amountOfValues + j++] = value;
            }
        }

        // Header layout is date, blank, sensor labels, sensor names, blank, then the value names.
        // This takes row indices 0 to 5, so logged rows start at index 6.
        String[][] headerData = new String[][] { { date }, { "" }, sensorHeaderRow, sensorRow, { "" }, dataRow };

        // The extension test is case-sensitive, so "log.XLSX" is written as CSV.
        if (toSave.getName().endsWith(".xlsx")) {
            writeHeadersExcel(toSave, sheetName, headerData);
            if (UserInterfaceManager.loggingVerbose)
                System.out.println("Creating Excel headers in file " + toSave.getName());
        } else {
            writeHeadersCSV(toSave, headerData);
            if (UserInterfaceManager.loggingVerbose)
                System.out.println("Creating CSV headers in file " + toSave.getName());
        }
    }

    /**
     * Writes the report title and the general sensor information block to the BufferedWriter.
     *
     * @param bw            The BufferedWriter to which the header is written
     * @param curDateTime   The report date
     * @param sensor        The sensor the report is about
     * @param title         The report title line
     * @param sensorDetails Whether the sensor details separation line is used instead of the calibration one
     */
    private static synchronized void createHeaderText(BufferedWriter bw, String curDateTime, Sensor sensor, String title, boolean sensorDetails) {
        // Errors are handled here and not passed on, so a failed read leaves the header partly
        // written while the report body is still written after it.
        try {
            bw.append(title);
            bw.newLine();
            bw.newLine();
            bw.append("   Evnelia Sensor Manager version:     v2423");
            bw.newLine();
            bw.append("   Reported sensor type:                 " + HelperMethods.getReportedSensorType(sensor));
            bw.newLine();
            bw.append("   Sensor serial number:                 " + GetSensorValues.getValueAsString(sensor, SensorValue.serial_number));
            bw.newLine();
            bw.append("   Report date:                          " + curDateTime);
            bw.newLine();
            bw.append("   Firmware version:                     " + GetSensorValues.getValueAsString(sensor,
                    SensorValue.firmware_version));
            bw.newLine();
            bw.append("   Product version:                      " + GetSensorValues.getValueAsString(sensor,
                    SensorValue.product_version));
            bw.newLine();
            bw.newLine();
            // The chosen separator matches the one the report uses in its body.
            if (sensorDetails) {
                bw.append(SEPARATION_LINE_SENSOR_DET);
            } else {
                bw.append(SEPARATION_LINE_CALIBRATION_DET);
            }
        } catch (IOException | CommunicationException ex) {
            if (UserInterfaceManager.loggingVerbose) {
                System.out.println("[DATA LOGGING] Error while creating info text header: " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Opens a <code>JOptionPane</code> with a message and displays the
     * specified file when the user selects yes.
     *
     * @param message   Message to pop-up to the user
     * @param title     Title of the Pop-up
     * @param file      The file that will be displayed when the user selects yes
     */
    private static void openFileQuestion(String message, String title, File file) {
        int ans = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);
        // Closing the dialog returns CLOSED_OPTION, which does not open the file.
        if (ans == JOptionPane.YES_OPTION) {
            if (file.exists()) {
                try {
                    Desktop.getDesktop().open(file);
                } catch (IOException ex) {
                    ex.getMessage();
                }
            }
        }
    }

    /**
     * Writes headers to an Excel file using Apache POI
     *
     * @param file      The Excel workbook that should be written to
     * @param sheetName The sheet in the Excel workbook that should be written to
     * @param data      The data that should be written to the Excel file
     */
    private static void writeHeadersExcel(File file, String sheetName, String[][] data) {
        FileOutputStream fos = null;
        // A new workbook is built and written with a truncating stream, so any earlier content of
        // the file is replaced.
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet(sheetName);

        int rowNumber = 0;

        for (String[] newRow : data) {
            Row row = sheet.createRow(rowNumber++);

            int colNumber = 0;
            for (String value : newRow) {
                Cell cell = row.createCell(colNumber++);
                cell.setCellValue(value);
            }
        }
        try {
            fos = new FileOutputStream(file);
            workbook.write(fos);
        } catch (IOException ex) {
            ex.getMessage();
        } finally {
            closeWorkbook(workbook);
            closeStream(fos);
        }
    }

    /**
     * Writes file headers to a CSV file using a BufferedWriter.
     *
     * @param file  File to which the headers should be written
     * @param data  The data that should be written to the file
     */
    private static void writeHeadersCSV(File file, String[][] data) {
        FileWriter fw = null;
        BufferedWriter bw = null;

        try {
            // FileWriter without append truncates the file, so writing headers always starts a
            // fresh file.
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);

            for (String[] newRow : data) {
                // Every row needs at least one cell, because the last cell is read at length - 1.
                // This is why writeHeaders fills its rows up front.
                for (int i = 0; i < newRow.length - 1; ++i) {
                    bw.append(newRow[i]);
                    bw.append(",");
                }
                bw.append(newRow[newRow.length - 1]);
                bw.newLine();
            }
            bw.flush();
        } catch (IOException ex) {
            ex.getMessage();
        } finally {
            // The flush above is what allows fw to be closed before bw: bw's buffer is already
            // empty, so closing it afterwards has nothing left to write into the closed
            // FileWriter.
            closeWriter(fw);
            closeWriter(bw);
        }
    }

    /**
     * Writes a row to an Excel workbook using Apache POI
     *
     * @param file      A java <code>File</code> object in Excel format that should be written to
     * @param sheetName The name of the sheet that should be written to
     * @param rowNum    The row number
     * @param values    The values that should be written to the selected row
     * @return          <code>true</code> if the writing was successful. <code>false</code> in any other case
     */
    public static boolean writeValuesExcelFile(File file, String sheetName, int rowNum, String[] values) {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        Workbook wb = null;

        try {
            // Every call reads the whole workbook, adds one row and rewrites the whole file, so
            // the time per row grows with the file.
            fis = new FileInputStream(file.getAbsolutePath());
            wb = WorkbookFactory.create(fis);
            // The sheet must already exist. For a missing name, getSheet gives null and createRow
            // then throws a NullPointerException, which is not caught here.
            Sheet s = wb.getSheet(sheetName);
            Row row;
            Cell cell;
            // createRow on an index that already holds a row replaces it, so rowNum must be past
            // the header rows.
            row = s.createRow(rowNum);

            for (int i = 0; i < values.length; ++i) {
                cell = row.createCell(i);
                // Column 0 is always kept as text, since it holds the time stamp. Other values
                // become numeric cells when Double.parseDouble accepts them, so "12.5" becomes a
                // number and "---" stays text.
                if (i != 0) {
                    try {
                        cell.setCellValue(Double.parseDouble(values[i]));
                    } catch (NumberFormatException e) {
                        cell.setCellValue(values[i]);
                    }
                } else {
                    cell.setCellValue(values[i]);
                }
            }
            fos = new FileOutputStream(file.getAbsolutePath());
            wb.write(fos);

        } catch (IOException e) {
            if (UserInterfaceManager.loggingVerbose) {
                System.out.println("[DATA LOGGING] Error while logging to file: " + e.getMessage());
            }
            return false;
        } finally {
            closeStream(fos);
            closeStream(fis);
            closeWorkbook(wb);
        }
        return true;
    }

    /**
     * Appends a new line containing values to the logging file. The file is formatted
     * as a CSV (comma-separated values) file.
     *
     * @param file    Absolute path of the logging file
     * @param values  Values to be logged to the file
     * @return        <code>true</code> if the writing operation is successful, <code>false</code> if not.
     */
    public static boolean writeValuesCSVFile(File file, String[] values) {
        FileWriter fw = null;
        boolean result = false;

        try {
            // Append mode, so rows are added after the headers written by writeHeaders.
            fw = new FileWriter(file, true);

            // Closing bw also closes fw. The later closeWriter call on fw then has no further
            // effect.
            try (BufferedWriter bw = new BufferedWriter(fw)) {
                writeValues(bw, values);
            }
            // Set only after the try-with-resources has closed bw, so a failure while flushing on
            // close is also reported as false.
            result = true;
        } catch (IOException ex) {
            if (UserInterfaceManager.loggingVerbose) {
                System.out.println("[DATA LOGGING] Error while logging to file: " + ex.getMessage());
            }
        } finally {
            if (fw != null) {
                closeWriter(fw);
            }
        }
        return result;
    }

    /**
     * Iterates through the given values and writes them to the given BufferedWriter.
     *
     * @param bw        The BufferedWriter to write to
     * @param values    The values that are to be written
     * @throws IOException If an error occurs during the writing operation
     */
    private static void writeValues(BufferedWriter bw, String[] values) throws IOException {
        // values must not be empty, because index length - 1 is read below. Values are not quoted:
        // {"a","b","c"} gives a,b,c, and a value that contains a comma shifts the columns after
        // it.
        for (int i = 0; i < values.length-1; ++i) {
            bw.write(values[i]);
            bw.write(",");
        }
        bw.write(values[values.length - 1]);
        bw.newLine();
    }

    /**
     * Safely closes the given FileInputStream
     *
     * @param fis   The FileInputStream that needs to be closed
     */
    private static void closeStream(FileInputStream fis) {
        if (fis != null) {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Safely closes the given FileOutputStream
     *
     * @param fos   The FileOutputStream that needs to be closed
     */
    private static void closeStream(FileOutputStream fos) {
        if (fos != null) {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Safely closes the given <code>Writer</code>, ignoring any error raised while closing.
     *
     * @param writer    The writer needing to be safely closed
     */
    private static void closeWriter(Writer writer) {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException ex) {
            ex.getMessage();
        }
    }

    /**
     * Safely closes the given workbook
     *
     * @param wb    The workbook that needs to be closed
     */
    private static void closeWorkbook(Workbook wb) {
        try {
            if (wb != null) {
                wb.close();
            }
        } catch (IOException ex) {
            ex.getMessage();
        }
    }

    /**
     * Creates a data dump of the given register entries and writes this to the specified file.
     * Afterwards asks the user whether the file should be opened.
     *
     * @param selected          The sensor selected from the sensor button panel
     * @param dataDumpFile      Data dump file created
     * @param registerEntries   Register entries of the selected sub menu
     */
    public static void createRegisterDataDump(Sensor selected, File dataDumpFile, ArrayList<RegisterEntry> registerEntries) {
        String[] headerValues = DataDump.getInstance().getHeaderValues();
        // A single-sensor list with no time stamp column. Sheet name "" is passed along with it.
        writeHeaders(new ArrayList<>(Arrays.asList(selected)), dataDumpFile, "", headerValues, false);
        String[][] values = DataDump.getInstance().getWriteValues(registerEntries, headerValues.length);

        boolean success = true;

        // Every row is attempted even after a failure. Each call reopens the file in append mode.
        for (String[] valueRow : values) {
            if (!FileAccess.writeValuesCSVFile(dataDumpFile, valueRow)) {
                success = false;
            }
        }

        if (success) {
            try {
                openFileQuestion("A register data dump of " + HelperMethods.getSensorName(selected) + " " +
                                GetSensorValues.getValueAsString(selected, SensorValue.serial_number) + " was created.\n\n" +
                                "Would you like to open this file?",
                        "Register Data Dump Created", dataDumpFile);

            } catch (CommunicationException e) {
                HelperMethods.showMessage("Error Occurred", "Error while opening register data dump file:\n" + e.getMessage(), JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            HelperMethods.showMessage("Error Occurred",
                    "Something went wrong while writing the data dump to the file.\nPlease check the file and try again.", 
                            JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Writes all the values found in the selected CSV file into the registers specified in the file on
     * the given sensor. Reports the user about all registers that have not been written.
     *
     * @param selected      The selected sensor that data should be written to.
     * @param dataDumpFile  The data dump file from which the data should be read from.
     * @param waitPanel     A wait panel to show the user to indicate that the program is working
     */
    public static void loadInRegisterDataDump(Sensor selected, File dataDumpFile, WaitPanel waitPanel) {
        StringBuilder unsuccessfulWrites = new StringBuilder();

        // Case-sensitive as well, so "dump.CSV" is rejected.
        if (dataDumpFile.getName().endsWith(".csv")) {

            try (BufferedReader br = new BufferedReader(new FileReader(dataDumpFile))) {
                String newLine;

                while ((newLine = br.readLine()) != null) {
                    // Every line of the file is passed on, header rows included. The same builder
                    // is passed in and taken back each time.
                    unsuccessfulWrites = DataDump.getInstance().writeValueToRegister(selected, newLine, unsuccessfulWrites);
                }

                String notAbleToWrite = (unsuccessfulWrites.length() == 0) ? "" : unsuccessfulWrites.toString();
                HelperMethods.showMessageWithList("Completed. List of registers that were unable to write to:\n\n", notAbleToWrite, JOptionPane.INFORMATION_MESSAGE);

            } catch (FileNotFoundException e) {
                HelperMethods.showMessage("File Not Found", "The specified file could not be found.", JOptionPane.ERROR_MESSAGE);
            } catch (IOException e) {
                HelperMethods.showMessage("Error Occured", "An Input/Output error occured while reading in from " + dataDumpFile.getName() + ": " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        } else {
            HelperMethods.showMessage("Read-in Error", "The specified file is not in CSV (Comma Separated Values) format", JOptionPane.ERROR_MESSAGE);
        }
        // Reached after every outcome handled above, so the wait panel also closes after an error
        // message.
        waitPanel.dispose();
    }
}
