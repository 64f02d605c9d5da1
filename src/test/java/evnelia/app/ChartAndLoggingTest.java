/*
 * Drives the live chart and data logging tabs of a UserInterface on two virtual sensors whose
 * irradiance and temperature are set once, with auto-update off so they stay fixed, then checks
 * the chart samples, the CSV and Excel files and the refusals. Sensors are chosen by ticking check
 * boxes in UserInterfaceManager's small entry list, buttons are found by text and clicked on the
 * event thread, and results are polled with waitFor because sampling runs in the background. All
 * tests share the UI, sensors and tabs built once in setUp, so each test unticks what it ticked
 * and stops what it started.
 */
package evnelia.app;

import evnelia.app.models.SensorEntry;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.front_back_end_communication.SensorOperations;
import evnelia.utils.FileAccess;
import evnelia.utils.HelperMethods;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The live chart and data logging tabs of the program's window, on two virtual sensors
 * with fixed values (auto-update, which would change them, is off).
 */
public class ChartAndLoggingTest {

    private static UserInterface ui;
    private static Sensor first;
    private static Sensor second;
    private static TabLiveChart chartTab;
    private static TabDataLogging loggingTab;

    @BeforeClass
    public static void setUp() throws Exception {
        // The window is built on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> ui = new UserInterface());
        // Auto-update would overwrite the values set below, so it stays off until tearDown turns
        // it back on.
        UserInterfaceManager.getUpdateValuesThread().setAutoUpdate(false);
        SwingUtilities.invokeAndWait(() -> {
            SensorOperations.connectVirtualbusSensor(41);
            SensorOperations.connectVirtualbusSensor(42);
        });
        List<SensorEntry> entries = UserInterfaceManager.getSensorEntries();
        // The last two entries are the sensors just connected at virtual addresses 41 and 42.
        first = entries.get(entries.size() - 2).getSensor();
        second = entries.get(entries.size() - 1).getSensor();
        Thread.sleep(1500); // let an update that was already running finish
        first.setValue(SensorValue.irradiance, 5.5f);
        first.setValue(SensorValue.temperature, 21.25f);
        second.setValue(SensorValue.irradiance, 7.75f);
        second.setValue(SensorValue.temperature, 30.5f);
        // An always-true predicate makes find return the first match in depth-first order.
        chartTab = find(ui, TabLiveChart.class, t -> true);
        loggingTab = find(ui, TabDataLogging.class, t -> true);
        // Sets the first spinner found in each tab: 100 on the chart tab and 500 on the logging
        // tab.
        find(chartTab, JSpinner.class, s -> true).setValue(100);
        find(loggingTab, JSpinner.class, s -> true).setValue(500);
    }

    @AfterClass
    public static void tearDown() {
        for (Sensor sensor : new Sensor[]{first, second}) {
            // A negative index means the sensor is no longer listed, so it is not disconnected
            // again.
            if (UserInterfaceManager.getSensorIndex(sensor) >= 0) {
                SensorOperations.disconnectSensor(sensor);
            }
        }
        UserInterfaceManager.getUpdateValuesThread().setAutoUpdate(true);
        ui.dispose();
    }

    @Test
    public void chartHoldsTheSamplesOfTheTickedSensor() throws Exception {
        tick(first, 0, true);
        click(chartTab, "Start");
        Assert.assertTrue(UserInterfaceManager.liveChartActive);
        // The chart's XY plot dataset is cast to TimeSeriesCollection so its series can be counted
        // and read.
        TimeSeriesCollection data = (TimeSeriesCollection) find(chartTab, ChartPanel.class, p -> true).getChart().getXYPlot().getDataset();
        // Waits for exactly one series, the ticked sensor's, holding at least 3 samples.
        waitFor(() -> data.getSeriesCount() == 1 && data.getSeries(0).getItemCount() >= 3);
        click(chartTab, "Pause");
        // Unticking the only ticked sensor after Pause must leave the tab and the global flag both
        // inactive.
        tick(first, 0, false);
        Assert.assertFalse(chartTab.isLiveChartActive());
        Assert.assertFalse(UserInterfaceManager.liveChartActive);
        TimeSeries series = data.getSeries(0);
        for (int i = 0; i < series.getItemCount(); i++) {
            // Every sample must be the first sensor's fixed irradiance of 5.5.
            Assert.assertEquals(5.5, series.getValue(i).doubleValue(), 1e-6);
        }
    }

    @Test
    public void logsTwoSensorsToCsv() throws Exception {
        File file = File.createTempFile("logging", ".csv");
        file.deleteOnExit();
        log(file, () -> lines(file).size() >= 8);
        List<String> lines = lines(file);
        Assert.assertTrue(lines.get(3).contains(first.getValue(SensorValue.serial_number).asString()));
        Assert.assertTrue(lines.get(5).startsWith("Time stamp,Irradiance"));
        for (String row : lines.subList(6, lines.size())) {
            // Each data row is a time stamp followed by both sensors' values with two decimals,
            // e.g. irradiance 5.5 written as "5.50", in column order first irradiance, first
            // temperature, second irradiance, second temperature.
            Assert.assertTrue(row, row.matches("[-0-9: .]+,5\\.50,21\\.25,7\\.75,30\\.50"));
        }
    }

    @Test
    public void logsTwoSensorsToExcel() throws Exception {
        File file = File.createTempFile("logging", ".xlsx");
        file.deleteOnExit();
        log(file, () -> excelRows(file) >= 8);
        // Opened read-only with no password, while data rows begin at row 6 and column 0 holds the
        // time stamp.
        try (Workbook wb = WorkbookFactory.create(file, null, true)) {
            Sheet sheet = wb.getSheetAt(0);
            Assert.assertEquals("Time stamp", sheet.getRow(5).getCell(0).getStringCellValue());
            double[] expected = {5.5, 21.25, 7.75, 30.5};
            for (int r = 6; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                for (int c = 0; c < expected.length; c++) {
                    Assert.assertEquals(expected[c], row.getCell(c + 1).getNumericCellValue(), 1e-6);
                }
            }
        }
    }

    @Test
    public void headersWithOneValueNameEachSensorOverItsOwnColumn() throws Exception {
        File file = File.createTempFile("logging", ".csv");
        file.deleteOnExit();
        // With one value name and two sensors, each sensor gets one column under that same name.
        FileAccess.writeHeaders(new ArrayList<>(List.of(first, second)), file, "Logging", new String[]{"Irradiance W/m2"}, true);
        List<String> lines = lines(file);
        // The first column is left blank here because it holds the time stamp in the data rows.
        Assert.assertEquals(" ,Sensor type and serial number,Sensor type and serial number", lines.get(2));
        Assert.assertEquals(" ," + HelperMethods.getSensorName(first) + " " + GetSensorValues.getSerialNumber(first)
                + "," + HelperMethods.getSensorName(second) + " " + GetSensorValues.getSerialNumber(second), lines.get(3));
        Assert.assertEquals("Time stamp,Irradiance W/m2,Irradiance W/m2", lines.get(5));
    }

    @Test
    public void disconnectedSensorIsDroppedFromLogging() throws Exception {
        SwingUtilities.invokeAndWait(() -> SensorOperations.connectVirtualbusSensor(43));
        List<SensorEntry> entries = UserInterfaceManager.getSensorEntries();
        Sensor third = entries.get(entries.size() - 1).getSensor();
        File file = File.createTempFile("logging", ".csv");
        file.deleteOnExit();
        tick(first, 1, true);
        tick(third, 1, true);
        loggingTab.updateFileDataLogging(file);
        click(loggingTab, "Start");
        // Seven lines means one data row has been logged for both ticked sensors.
        waitFor(() -> lines(file).size() >= 7);
        SensorOperations.disconnectSensor(third);
        // After the disconnect, logging goes on and writes "---" for the removed sensor's columns.
        waitFor(() -> lines(file).get(lines(file).size() - 1).endsWith(",---,---"));
        Assert.assertTrue(loggingTab.isLogging());
        click(loggingTab, "Stop");
        tick(first, 1, false);
        // Only the first sensor is unticked; the third one's entry is already gone.
        Assert.assertFalse(UserInterfaceManager.loggingActive);
    }

    @Test
    public void startIsRefusedWithNoSensorTicked() throws Exception {
        // A refused start shows a modal message and nothing here closes dialogs automatically, so
        // a plain invokeAndWait click would block.
        clickExpectingMessage(chartTab, "Start");
        Assert.assertFalse(chartTab.isLiveChartActive());
        Assert.assertFalse(UserInterfaceManager.liveChartActive);
        clickExpectingMessage(loggingTab, "Start");
        Assert.assertFalse(loggingTab.isLogging());
        Assert.assertFalse(UserInterfaceManager.loggingActive);
    }

    private static void log(File file, BooleanSupplier enoughRows) throws Exception {
        tick(first, 1, true);
        tick(second, 1, true);
        loggingTab.updateFileDataLogging(file);
        click(loggingTab, "Start");
        Assert.assertTrue(UserInterfaceManager.loggingActive);
        waitFor(enoughRows);
        click(loggingTab, "Stop");
        Assert.assertFalse(loggingTab.isLogging());
        tick(first, 1, false);
        tick(second, 1, false);
    }

    /** Ticks the sensor's entry in the live chart (0) or logging (1) list. */
    private static void tick(Sensor sensor, int list, boolean ticked) {
        int index = UserInterfaceManager.getSensorIndex(sensor);
        // The small list holds two entries per sensor, chart then logging, e.g. a sensor at index
        // 3 uses entry 6 for the chart and 7 for logging.
        UserInterfaceManager.getSensorEntriesSmall().get(2 * index + list).getCheckBox().setSelected(ticked);
    }

    private static void click(Container tab, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> find(tab, AbstractButton.class, b -> b.getText().equals(text)).doClick());
    }

    /** Clicks while the event thread stays free, then closes the message that must appear. */
    private static void clickExpectingMessage(Container tab, String text) throws Exception {
        // invokeLater leaves the test thread free while the modal message blocks inside the click
        // on the event thread.
        SwingUtilities.invokeLater(() -> find(tab, AbstractButton.class, b -> b.getText().equals(text)).doClick());
        waitFor(() -> openDialog() != null);
        SwingUtilities.invokeAndWait(() -> openDialog().dispose());
    }

    private static JDialog openDialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private static List<String> lines(File file) {
        try {
            // A file that cannot be read yet yields an empty list, so waitFor keeps polling
            // instead of failing.
            return Files.readAllLines(file.toPath());
        } catch (Exception ex) {
            return List.of();
        }
    }

    private static int excelRows(File file) {
        // Returns the row count as getLastRowNum() + 1, or 0 if the workbook cannot be opened yet.
        try (Workbook wb = WorkbookFactory.create(file, null, true)) {
            return wb.getSheetAt(0).getLastRowNum() + 1;
        } catch (Exception ex) {
            return 0;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times 100 ms, about 10 s, then checks once more so a timeout fails with
        // "timed out".
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    private static <T> T find(Container root, Class<T> type, Predicate<T> match) {
        for (Component c : root.getComponents()) {
            // A component is tested before its children, and the first match in depth-first order
            // is returned.
            if (type.isInstance(c) && match.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
