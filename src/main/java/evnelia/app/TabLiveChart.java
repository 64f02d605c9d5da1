package evnelia.app;

import evnelia.app.models.SensorEntry;
import evnelia.app.models.SensorEntrySmall;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.utils.Constants;
import evnelia.utils.HelperMethods;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * The live chart tab. The user ticks sensors (the even entries of the SensorEntrySmall list) and
 * starts or pauses a chart of their irradiance over time, one line per sensor. Each point is one
 * reading per sample time, or with averaging the mean of the readings taken within it.
 */
public class TabLiveChart extends javax.swing.JPanel {

    private final JScrollPane connectedSensorsScrollList = new JScrollPane();
    private final JSpinner sampleTimeSpinner = new JSpinner(new SpinnerNumberModel(Constants.ONE_SECOND_MS,
            Constants.LIVE_CHART_MIN_SAMPLE_TIME, Constants.ONE_HOUR_MS, Constants.LIVE_CHART_MIN_SAMPLE_TIME));
    private final JCheckBox averagingCB = new JCheckBox("Averaging");
    private final JButton startPauseBtn = new JButton("Start");
    private final TimeSeriesCollection dataset = new TimeSeriesCollection();
    private final List<Sensor> chartedSensors = new ArrayList<>();
    private volatile ScheduledExecutorService sampler;

    public TabLiveChart() {
        setLayout(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JFreeChart chart = ChartFactory.createTimeSeriesChart(null, "Time", "Irradiance " + Constants.IRRADIANCE, dataset);
        ((NumberAxis) chart.getXYPlot().getRangeAxis()).setNumberFormatOverride(new DecimalFormat(Constants.LIVE_CHART_DECIMAL_FORMAT));
        add(new ChartPanel(chart), BorderLayout.CENTER);

        JPanel side = new JPanel();
        side.setLayout(new BoxLayout(side, BoxLayout.Y_AXIS));
        connectedSensorsScrollList.setPreferredSize(new Dimension(320, 380));
        connectedSensorsScrollList.setAlignmentX(LEFT_ALIGNMENT);
        side.add(new JLabel("Sensors (at most " + Constants.LIVE_CHART_MAX_SENSORS + ")"));
        side.add(connectedSensorsScrollList);
        JPanel settings = new JPanel(new FlowLayout(FlowLayout.LEFT));
        settings.setAlignmentX(LEFT_ALIGNMENT);
        settings.add(new JLabel("Sample time [ms]"));
        settings.add(sampleTimeSpinner);
        settings.add(averagingCB);
        settings.add(startPauseBtn);
        side.add(settings);
        add(side, BorderLayout.WEST);

        startPauseBtn.addActionListener(evt -> {
            if (isLiveChartActive()) {
                pauseLiveChart();
            } else {
                startLiveChart();
            }
        });
    }

    public JScrollPane getConnectedSensorsScrollList() {
        return connectedSensorsScrollList;
    }

    public boolean averagingEnabled() {
        return averagingCB.isSelected();
    }

    public boolean isLiveChartActive() {
        return sampler != null;
    }

    /**
     * Stops sampling. The chart keeps its lines, and Start goes on with them while the same sensors
     * stay ticked.
     */
    public void pauseLiveChart() {
        ScheduledExecutorService running = sampler;
        sampler = null;
        if (running != null) {
            // shutdown lets a reading in progress finish, so the bus is not left mid-frame.
            running.shutdown();
        }
        setActive(false);
    }

    private void startLiveChart() {
        List<Sensor> ticked = tickedSensors(0);
        if (ticked.isEmpty()) {
            HelperMethods.showMessage("No Sensor Selected", "Tick at least one sensor to chart.", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (ticked.size() > Constants.LIVE_CHART_MAX_SENSORS) {
            HelperMethods.showMessage("Too Many Sensors", "At most " + Constants.LIVE_CHART_MAX_SENSORS
                    + " sensors can be charted at once.", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!ticked.equals(chartedSensors)) {
            dataset.removeAllSeries();
            chartedSensors.clear();
            chartedSensors.addAll(ticked);
            for (int i = 0; i < ticked.size(); i++) {
                Sensor sensor = ticked.get(i);
                dataset.addSeries(new TimeSeries((i + 1) + ": " + HelperMethods.getSensorName(sensor) + " " + GetSensorValues.getSerialNumber(sensor)));
            }
        }
        int sampleTime = (Integer) sampleTimeSpinner.getValue();
        // With averaging, the sensors are read up to LIVE_CHART_MAX_SAMPLES times per sample time.
        int readTime = averagingEnabled() ? Math.max(Constants.LIVE_CHART_MIN_SAMPLE_TIME, sampleTime / Constants.LIVE_CHART_MAX_SAMPLES) : sampleTime;
        int readsPerSample = Math.max(1, sampleTime / readTime);
        int n = ticked.size();
        float[] sums = new float[n];
        int[] counts = new int[n];
        int[] reads = {0};

        ScheduledExecutorService running = Executors.newSingleThreadScheduledExecutor();
        sampler = running;
        setActive(true);
        running.scheduleAtFixedRate(() -> {
            for (int i = 0; i < n; i++) {
                try {
                    sums[i] += GetSensorValues.getValue(ticked.get(i), SensorValue.irradiance, true).asFloat();
                    counts[i]++;
                } catch (CommunicationException | RuntimeException ex) {
                    // An exception leaving this task would end the sampling, so a failed reading
                    // only leaves a gap in that sensor's line.
                    HelperMethods.print(Constants.LIVE_CHART_VERBOSE + "Error reading irradiance: " + ex.getMessage(), UserInterfaceManager.sensorOperationsVerbose);
                }
            }
            if (++reads[0] < readsPerSample) {
                return;
            }
            reads[0] = 0;
            Float[] means = new Float[n];
            for (int i = 0; i < n; i++) {
                means[i] = counts[i] == 0 ? null : sums[i] / counts[i];
                sums[i] = 0;
                counts[i] = 0;
            }
            Millisecond now = new Millisecond();
            SwingUtilities.invokeLater(() -> {
                if (sampler != running) {
                    return;
                }
                for (int i = 0; i < n; i++) {
                    if (means[i] != null) {
                        dataset.getSeries(i).addOrUpdate(now, means[i]);
                    }
                }
            });
        }, 0, readTime, TimeUnit.MILLISECONDS);
    }

    private void setActive(boolean active) {
        UserInterfaceManager.liveChartActive = active;
        startPauseBtn.setText(active ? "Pause" : "Start");
        sampleTimeSpinner.setEnabled(!active);
        averagingCB.setEnabled(!active);
        lockTicks(0, active);
    }

    /**
     * The sensors ticked in one half of the interleaved SensorEntrySmall list: index 2k belongs to
     * the live chart and 2k + 1 to data logging, both for sensor entry k.
     * @param first 0 for the live chart, 1 for data logging
     */
    static List<Sensor> tickedSensors(int first) {
        List<Sensor> sensors = new ArrayList<>();
        ArrayList<SensorEntrySmall> small = UserInterfaceManager.getSensorEntriesSmall();
        ArrayList<SensorEntry> entries = UserInterfaceManager.getSensorEntries();
        for (int i = first; i < small.size() && i / 2 < entries.size(); i += 2) {
            if (small.get(i).isSelected()) {
                sensors.add(entries.get(i / 2).getSensor());
            }
        }
        return sensors;
    }

    /**
     * Keeps the ticks of one half of the list fixed while its activity runs.
     */
    static void lockTicks(int first, boolean locked) {
        ArrayList<SensorEntrySmall> small = UserInterfaceManager.getSensorEntriesSmall();
        for (int i = first; i < small.size(); i += 2) {
            small.get(i).getCheckBox().setEnabled(!locked);
        }
    }
}
