/*
 * Runs a logging session that writes the ticked sensors' values to a file, one row per interval.
 * startLogging checks the ticks, values and file, writes the headers through FileAccess, then
 * starts a single-thread scheduled executor. That executor reads each sensor every readTime ms,
 * sums the readings, and every readsPerRow reads writes one row and posts the shown values to the
 * event thread. The logger field is both the executor and the running flag, and stopLogging clears
 * it first so that queued updates from an old run do nothing. sensorGotDisconnected fills
 * droppedSensors, which the event thread and the logging thread share, and setActive locks the
 * settings and the data logging ticks while a run goes on.
 */
package evnelia.app;

import evnelia.app.models.SensorBeingLogged;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.utils.Constants;
import evnelia.utils.FileAccess;
import evnelia.utils.HelperMethods;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The data logging tab. The user ticks sensors (the odd entries of the SensorEntrySmall list),
 * picks the values, the interval, averaging and a .csv or .xlsx file, and logs one row per
 * interval until Stop. A sensor that disconnects is dropped: its cells read "---" from then on.
 */
public class TabDataLogging extends javax.swing.JPanel {

    /**
     * These three arrays run in parallel, and valueCBs follows the same order: the indices in
     * startLogging's chosen list point into all of them at once.
     */
    private static final SensorValue[] LOG_VALUES = {SensorValue.irradiance, SensorValue.temperature};
    private static final String[] LOG_VALUE_NAMES = {"Irradiance", "Temperature"};
    private static final String[] LOG_VALUE_UNITS = {Constants.IRRADIANCE, Constants.TEMPERATURE};
    private static final String SHEET_NAME = "Logged data";
    // writeHeaders fills rows 0 to 5, so the logged rows start at row 6.
    private static final int FIRST_DATA_ROW = 6;
    /**
     * Formats the timestamp that fills column 0 of every logged row.
     */
    private static final DateTimeFormatter TIME_STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private final JScrollPane connectedSensorsScrollList = new JScrollPane();
    private final JScrollPane loggedSensorsScrollPane = new JScrollPane();
    private final JCheckBox[] valueCBs = new JCheckBox[LOG_VALUES.length];
    /**
     * Interval in ms: it starts at DATA_LOGGING_INTERVAL and runs from
     * DATA_LOGGING_MIN_SAMPLE_TIME up to one day, in steps of that minimum.
     */
    private final JSpinner intervalSpinner = new JSpinner(new SpinnerNumberModel(Constants.DATA_LOGGING_INTERVAL,
            Constants.DATA_LOGGING_MIN_SAMPLE_TIME, Constants.ONE_DAY_MS, Constants.DATA_LOGGING_MIN_SAMPLE_TIME));
    private final JCheckBox averagingCB = new JCheckBox("Averaging");
    private final JLabel fileLabel = new JLabel("No file chosen");
    private final JButton chooseFileBtn = new JButton("Choose file...");
    private final JButton startStopBtn = new JButton("Start");
    /**
     * Stays null until a file is chosen, and startLogging refuses to start while it is null.
     */
    private File saveFile;
    /**
     * Volatile because the runnables that the logging thread posts compare against it on the event
     * thread; it is non-null exactly while a run is active.
     */
    private volatile ScheduledExecutorService logger;
    /**
     * Replaced by each run with the list the task reads from, so an index here matches the same
     * index in rows.
     */
    private volatile List<Sensor> loggedSensors = new ArrayList<>();
    /**
     * A concurrent set, because the event thread adds to it while the logging thread checks it
     * before every read and every cell.
     */
    private final Set<Sensor> droppedSensors = ConcurrentHashMap.newKeySet();
    /**
     * One display row per logged sensor, in the order of loggedSensors, padded with blank rows up
     * to four.
     */
    private final ArrayList<SensorBeingLogged> rows = new ArrayList<>();

    public TabDataLogging() {
        setLayout(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel side = new JPanel(new BorderLayout());
        side.add(new JLabel("Sensors"), BorderLayout.NORTH);
        connectedSensorsScrollList.setPreferredSize(new Dimension(320, 380));
        side.add(connectedSensorsScrollList, BorderLayout.CENTER);
        add(side, BorderLayout.WEST);

        JPanel settings = new JPanel();
        settings.setLayout(new BoxLayout(settings, BoxLayout.Y_AXIS));
        JPanel values = new JPanel(new FlowLayout(FlowLayout.LEFT));
        values.add(new JLabel("Values to log:"));
        for (int i = 0; i < LOG_VALUES.length; i++) {
            valueCBs[i] = new JCheckBox(LOG_VALUE_NAMES[i], true);
            values.add(valueCBs[i]);
        }
        JPanel interval = new JPanel(new FlowLayout(FlowLayout.LEFT));
        interval.add(new JLabel("Interval [ms]"));
        interval.add(intervalSpinner);
        interval.add(averagingCB);
        JPanel file = new JPanel(new FlowLayout(FlowLayout.LEFT));
        file.add(chooseFileBtn);
        file.add(fileLabel);
        JPanel start = new JPanel(new FlowLayout(FlowLayout.LEFT));
        start.add(startStopBtn);
        settings.add(values);
        settings.add(interval);
        settings.add(file);
        settings.add(start);

        JPanel logged = new JPanel(new BorderLayout());
        logged.add(settings, BorderLayout.NORTH);
        logged.add(new JLabel("Sensors being logged"), BorderLayout.CENTER);
        loggedSensorsScrollPane.setPreferredSize(new Dimension(500, 220));
        logged.add(loggedSensorsScrollPane, BorderLayout.SOUTH);
        add(logged, BorderLayout.CENTER);

        chooseFileBtn.addActionListener(evt -> chooseFile());
        startStopBtn.addActionListener(evt -> {
            if (isLogging()) {
                stopLogging();
            } else {
                startLogging();
            }
        });
    }

    public JScrollPane getConnectedSensorsScrollList() {
        return connectedSensorsScrollList;
    }

    public boolean averagingEnabled() {
        return averagingCB.isSelected();
    }

    public boolean isLogging() {
        return logger != null;
    }

    public File getSaveFile() {
        return saveFile;
    }

    /**
     * Sets the file that the next logging run writes to.
     */
    public void updateFileDataLogging(File file) {
        // The file must not be null, since its absolute path is shown at once; no extension is
        // added here, only in chooseFile.
        saveFile = file;
        fileLabel.setText(file.getAbsolutePath());
    }

    private void chooseFile() {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter csv = new FileNameExtensionFilter("CSV file (*.csv)", "csv");
        chooser.addChoosableFileFilter(csv);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("Excel workbook (*.xlsx)", "xlsx"));
        chooser.setFileFilter(csv);
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File chosen = chooser.getSelectedFile();
            // A name without .csv or .xlsx gets the first extension of the filter picked in the
            // dialog, so "run1" under the Excel filter becomes "run1.xlsx". The test is
            // case-sensitive, so "run1.CSV" becomes "run1.CSV.csv".
            if (!chosen.getName().endsWith(".csv") && !chosen.getName().endsWith(".xlsx")) {
                String extension = ((FileNameExtensionFilter) chooser.getFileFilter()).getExtensions()[0];
                chosen = new File(chosen.getPath() + "." + extension);
            }
            updateFileDataLogging(chosen);
        }
    }

    public void stopLogging() {
        // Clearing logger before the shutdown makes isLogging false at once, and runnables still
        // queued from this run then see logger != running and return.
        ScheduledExecutorService running = logger;
        logger = null;
        if (running != null) {
            // shutdown lets a row in progress finish, so the file is not left half written. From
            // the Stop button, Stop returns once that row is written and the file can be opened.
            running.shutdown();
            // Off the event thread, Stop returns right after shutdown and does not wait; the wait
            // on the event thread is bounded by ONE_MINUTE_MS.
            if (SwingUtilities.isEventDispatchThread()) {
                try {
                    running.awaitTermination(Constants.ONE_MINUTE_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Runs even when nothing was logging, so the buttons and ticks are always unlocked
        // afterwards.
        setActive(false);
    }

    /**
     * Drops a disconnected sensor from logging; logging stops when no logged sensor is left.
     */
    public void sensorGotDisconnected(Sensor sensor) {
        // loggedSensors and rows are built in the same order, so this index also selects the
        // sensor's display row.
        int index = loggedSensors.indexOf(sensor);
        if (!isLogging() || index < 0) {
            return;
        }
        // The set ignores duplicates, so a second disconnect of the same sensor changes nothing
        // here.
        droppedSensors.add(sensor);
        rows.get(index).setLastValues("Disconnected: no longer logged", Constants.LOST_COLOR);
        // For example, with two logged sensors, logging stops once the second of them is dropped.
        if (droppedSensors.containsAll(loggedSensors)) {
            stopLogging();
        }
    }

    private void startLogging() {
        // Index 1 selects the data logging half of the interleaved tick list.
        List<Sensor> sensors = TabLiveChart.tickedSensors(1);
        List<Integer> chosen = new ArrayList<>();
        for (int i = 0; i < valueCBs.length; i++) {
            if (valueCBs[i].isSelected()) {
                chosen.add(i);
            }
        }
        if (sensors.isEmpty()) {
            HelperMethods.showMessage("No Sensor Selected", "Tick at least one sensor to log.", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (chosen.isEmpty()) {
            HelperMethods.showMessage("No Value Selected", "Tick at least one value to log.", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (saveFile == null) {
            HelperMethods.showMessage("No File Chosen", "Choose a .csv or .xlsx file to log to.", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Builds one header per chosen value, such as "Irradiance " followed by the IRRADIANCE
        // unit constant.
        String[] headers = new String[chosen.size()];
        for (int j = 0; j < headers.length; j++) {
            headers[j] = LOG_VALUE_NAMES[chosen.get(j)] + " " + LOG_VALUE_UNITS[chosen.get(j)];
        }
        File file = saveFile;
        FileAccess.writeHeaders(new ArrayList<>(sensors), file, SHEET_NAME, headers, true);

        int n = sensors.size();
        int m = headers.length;
        // The task and sensorGotDisconnected share this same list, which keeps their indices
        // aligned.
        loggedSensors = sensors;
        droppedSensors.clear();
        rows.clear();
        // setScrollLayoutLogging places four rows, so unused rows stay blank.
        for (int i = 0; i < Math.max(4, n); i++) {
            rows.add(new SensorBeingLogged(i < n ? HelperMethods.getSensorName(sensors.get(i)) + " " + GetSensorValues.getSerialNumber(sensors.get(i)) : ""));
        }
        UserInterfaceManager.getUI().setScrollLayoutLogging(rows, loggedSensorsScrollPane);

        int interval = (Integer) intervalSpinner.getValue();
        // With averaging, the sensors are read up to DATA_LOGGING_MAX_SAMPLES times per interval.
        int readTime = averagingEnabled() ? Math.max(Constants.DATA_LOGGING_MIN_SAMPLE_TIME, interval / Constants.DATA_LOGGING_MAX_SAMPLES) : interval;
        // Rows come every readsPerRow × readTime ms. Without averaging this is one read per row.
        // With averaging, interval 1000 and readTime 100 give 10 reads; interval 250 and readTime
        // 100 give 2 reads, so a row comes every 200 ms.
        int readsPerRow = Math.max(1, interval / readTime);
        // Running sums and counts per sensor i and value j; only the logging thread touches them,
        // and they are zeroed after each row.
        float[][] sums = new float[n][m];
        int[][] counts = new int[n][m];
        // One-element arrays let the lambda change these counters, since the locals it captures
        // must be effectively final.
        int[] reads = {0};
        int[] rowNumber = {FIRST_DATA_ROW};
        // The extension picks the writer: a name ending in .xlsx goes to the Excel writer, and any
        // other name is appended as CSV.
        boolean excel = file.getName().endsWith(".xlsx");

        // A single thread means reads and file writes never overlap, so the arrays need no
        // locking.
        ScheduledExecutorService running = Executors.newSingleThreadScheduledExecutor();
        logger = running;
        setActive(true);
        // The first read comes after one readTime, not at once.
        running.scheduleAtFixedRate(() -> {
            for (int i = 0; i < n; i++) {
                // The dropped check sits in the loop condition, so a sensor dropped partway
                // through stops being read for its remaining values.
                for (int j = 0; j < m && !droppedSensors.contains(sensors.get(i)); j++) {
                    try {
                        sums[i][j] += GetSensorValues.getValue(sensors.get(i), LOG_VALUES[chosen.get(j)], true).asFloat();
                        counts[i][j]++;
                    } catch (CommunicationException | RuntimeException ex) {
                        // An exception leaving this task would end the logging, so a failed
                        // reading is written as an error cell instead.
                        HelperMethods.print(Constants.LOG_THREAD_VERBOSE + "Error reading value: " + ex.getMessage(), UserInterfaceManager.loggingVerbose);
                    }
                }
            }
            // Leaves the row open until readsPerRow reads are in; with 10 reads per row, the reads
            // counted 1 to 9 return here.
            if (++reads[0] < readsPerRow) {
                return;
            }
            reads[0] = 0;
            // Row layout: column 0 holds the time, and sensor i's value j sits at 1 + i × m + j.
            // With two sensors and two values, sensor 1's second value sits at column 4.
            String[] row = new String[1 + n * m];
            String[] shown = new String[n];
            row[0] = LocalDateTime.now().format(TIME_STAMP);
            for (int i = 0; i < n; i++) {
                shown[i] = "";
                boolean dropped = droppedSensors.contains(sensors.get(i));
                for (int j = 0; j < m; j++) {
                    // A dropped sensor gets NO_SENSOR, a value with no successful reading in this
                    // row gets ERROR_LABEL_TEXT, and otherwise the mean is shown to two decimals,
                    // so readings of 10 and 12 show as 11.
                    String cell = dropped ? Constants.NO_SENSOR : counts[i][j] == 0 ? Constants.ERROR_LABEL_TEXT
                            : HelperMethods.decimalNotationFormatted(sums[i][j] / counts[i][j], 2);
                    row[1 + i * m + j] = cell;
                    shown[i] += "   " + headers[j] + ": " + cell;
                    sums[i][j] = 0;
                    counts[i][j] = 0;
                }
            }
            // The Excel writer gets an explicit row number, starting at FIRST_DATA_ROW and rising
            // by one each row, while the CSV writer only gets the row.
            boolean written = excel ? FileAccess.writeValuesExcelFile(file, SHEET_NAME, rowNumber[0]++, row)
                    : FileAccess.writeValuesCSVFile(file, row);
            SwingUtilities.invokeLater(() -> {
                // Skips the update if this run was stopped or replaced after the row was written.
                if (logger != running) {
                    return;
                }
                // A failed write stops the run on the event thread and tells the user which file
                // failed.
                if (!written) {
                    stopLogging();
                    HelperMethods.showMessage("Logging Stopped", "Could not write to file " + file.getAbsolutePath(), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                for (int i = 0; i < n; i++) {
                    // Dropped sensors keep their "Disconnected" text instead of being overwritten.
                    if (!droppedSensors.contains(sensors.get(i))) {
                        rows.get(i).setLastValues(shown[i], Color.BLACK);
                    }
                }
            });
        }, readTime, readTime, TimeUnit.MILLISECONDS);
    }

    /**
     * Also sets the shared UserInterfaceManager.loggingActive flag, and locks or frees the data
     * logging ticks (index 1).
     */
    private void setActive(boolean active) {
        UserInterfaceManager.loggingActive = active;
        startStopBtn.setText(active ? "Stop" : "Start");
        chooseFileBtn.setEnabled(!active);
        intervalSpinner.setEnabled(!active);
        averagingCB.setEnabled(!active);
        for (JCheckBox valueCB : valueCBs) {
            valueCB.setEnabled(!active);
        }
        TabLiveChart.lockTicks(1, active);
    }
}
