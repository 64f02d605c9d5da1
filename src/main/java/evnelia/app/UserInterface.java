/*
 * Builds and runs the main window of a sensor manager desktop program. The window has a fixed
 * size, a header band, five tabs held in static fields, and an Advanced menu that opens windows
 * for a single sensor. The constructor sets up close handling, builds the Swing components,
 * registers itself with UserInterfaceManager, starts that manager's auto-update thread and then
 * centres the window. After that, UserInterfaceManager calls the public methods to push sensor
 * lists, COM ports and fresh values, which are passed on to the tabs and to any optional windows
 * already opened. The sensor stored in selectedSensor decides what the Advanced menu windows show,
 * and most of those windows are disposed and rebuilt each time they are opened.
 */
package evnelia.app;

import evnelia.app.models.RegisterEntry;
import evnelia.app.models.SensorBeingLogged;
import evnelia.app.models.SensorEntry;
import evnelia.app.models.SensorEntrySmall;
import evnelia.commlib.HuksSensor;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.VirtualSensor;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.utils.Constants;
import evnelia.utils.HelperMethods;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

/**
 * The user interface class controls the GUI of the software manager. This class<br>
 * hosts all the tabs and panels and receives events fired by the user interface manager.
 */
public class UserInterface extends javax.swing.JFrame implements Sensor.SensorEventListener {

    // This method will be executed when the Sensor fires events to this class
    @Override
    public boolean sensorEventFired(Sensor sensor, Sensor.SensorEvent event) {
        // Only disconnect events are handled; any other event falls through to the final return
        // and is still reported as handled.
        if (event == Sensor.SensorEvent.DISCONNECTED) {
            // Entries are matched by object identity with the sensor that fired the event. The
            // method returns right after the first successful removal, so at most one entry is
            // removed per event.
            for (SensorEntry se : UserInterfaceManager.getSensorEntries()) {
                if (se.getSensor() == sensor) {
                    try {
                        // If removeSensor rejects the stored list index with
                        // IllegalArgumentException, the catch below prints a warning (only in
                        // verbose mode) and the loop goes on checking the remaining entries.
                        UserInterfaceManager.removeSensor(se.getListIndex());
                        return true;
                    } catch (IllegalArgumentException ex) {
                        // Print a warning about this.
                        if (UserInterfaceManager.sensorOperationsVerbose) System.out.println("[warning] Could not disconnect sensor -- wrong list index given");
                    }
                }
            }
        }
        // Reached when nothing matched, when every matching removal failed, or for non-disconnect
        // events; all of these return true, the same as a successful removal.
        return true;
    }

    /**
     * The five tabs are static, so they are created once when the class loads and shared by every
     * UserInterface instance. Their on-screen order comes from addTabs, not from the order
     * declared here.
     */
    private final static TabSensorDetails TAB_SENSOR_DETAILS  = new TabSensorDetails();                 // The fourth tab showing the details of the connected sensors
    private final static TabCalibrationDetails TAB_CALIBRATION_DETAILS = new TabCalibrationDetails();   // The fifth tab showing the calibration details of the connected sensors
    private final static TabConnectedSensors TAB_CONNECTED_SENSORS = new TabConnectedSensors();         // The first tab where the sensors will be connected and disconnected
    private final static TabLiveChart TAB_LIVE_CHART = new TabLiveChart();                              // The second tab showing the live chart of the connected sensors
    private final static TabDataLogging TAB_DATA_LOGGING = new TabDataLogging();                        // The third tab where the logging of data can be performed

    /**
     * Guards lazy creation in consoleMenuMouseClicked: while false, console is still null; once
     * true, the existing console window is only shown again.
     */
    private boolean consoleMade = false;
    private Console console;
    /**
     * Each window field below stays null until its Advanced menu entry is first used. updateValues
     * and the register helpers check for null before passing anything to them.
     */
    private AdvancedSettingsPanelADCSensors advancedSettingsPanelADCSensors;
    private AdvancedSettingsPanelHuksSensor advancedSettingsPanelHuksSensor;
    private UpdateCalibrationPanel updateCalibrationPanel;
    private RegisterPanel registerPanel;
    private SensorDiagnosticsPanelElaborate sensorDiagnosticsPanelElaborate;
    private SensorDiagnosticsPanelSimple sensorDiagnosticsPanelSimple;
    private LeakDetectionPanel leakDetectionPanel;
    private TiltRotationIndicationPanel tiltRotationIndicationPanel;
    /**
     * Set through setSelectedSensor; null means no sensor is selected, and every open...Panel
     * method checks for null before reading values from it.
     */
    private Sensor selectedSensor;

    public UserInterface() {
        // Close handling is installed before any component exists, so a close request is always
        // routed through handleClosing and never closes the frame directly.
        setSystemSettings();        
        // Must run before initOwnComponents, because that method adds tabs to TabbedPane and reads
        // the frame width, and both the pane and the packed size are created here.
        initComponents();
        initOwnComponents();
        // Centring comes last because setLocationRelativeTo uses the frame size, which is only
        // known after pack() has run in initComponents.
        setWindowCentered(); 
    }

    /**
     * Starts the program: builds the main window on the event thread and shows it.
     */
    public static void main(String[] args) {
        // invokeLater builds and shows the frame on the Swing event dispatch thread, where Swing
        // components must be created.
        java.awt.EventQueue.invokeLater(() -> new UserInterface().setVisible(true));
    }
    
    public Sensor getSelectedRegisterSensor() {
        // Delegates to registerPanel, so this throws NullPointerException if called before the
        // register window has been created.
        return registerPanel.getSelectedSensor();
    }
    
    public Sensor getSelectedSensor() {
        return selectedSensor;
    }
    
    private void setSystemSettings() {
        // Closing the window should be handled in handleclosing method        
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Replaces the default close action: the window listener decides whether the program
        // actually exits.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent windowEvent) {
                handleClosing();
            }
        });
    }
    
    private void handleClosing() {
        // A confirmation is asked only while the logging tab is writing; with no logging running,
        // the program exits at once.
        if (TAB_DATA_LOGGING.isLogging()) {
            // The dialog is parented to a new, hidden JFrame rather than this window. It shows the
            // absolute path of the file the logging tab is currently writing.
            int ans = JOptionPane.showConfirmDialog(new JFrame(), 
                    "The logger is still writing to file " + TAB_DATA_LOGGING.getSaveFile().getAbsolutePath() + ".\n"
                            + "This will cause the logging to stop.\n\nAre you sure you want to exit?",
                    "Exit Program?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Any answer other than Yes, including closing the dialog, leaves the program and the
            // logging running.
            if (ans == JOptionPane.YES_OPTION) {
                System.out.println("Closing program");
                terminate();
            }
        }
        else {
            terminate();
        }
    }
    
    public void terminate() {
        // Ends the whole JVM with status 0; logging is not stopped and sensors are not
        // disconnected here first.
        System.exit(0);
    }
    
    private void setWindowCentered() {
        setLocationRelativeTo(null);                                // Place the window at the center on the screen
    }
    
    /**
     * Initialize some of the own components used.
     */
    private void initOwnComponents() {      
        setTitle("Evnelia Sensor Manager");
        setIcons();
        addTabs();
        // Registers this frame with the manager class; the manager's calls that follow use this
        // link.
        UserInterfaceManager.setUI(this);                       // this UI must be linked to the manager class, bidirectional
        // Passing false lists only the default sensor types.
        // showSupportedSensorsCBItemStateChanged calls the same method with true once the password
        // check passes.
        UserInterfaceManager.setCOMPortsAndSensorTypes(false);     // give the manager the available com ports to use
        // Auto-update starts enabled. This matches autoUpdateValuesCB, which initComponents
        // selects before attaching its listener, so the two never start out of step.
        UserInterfaceManager.startAutoUpdateThread(true);
        // Fills the connected-sensors tab and the small entry lists from whatever the manager
        // already holds; at start-up these lists may be empty, which leaves blank panels and a
        // disabled disconnect button.
        setSensorsConnected(UserInterfaceManager.getSensorEntries());             
        setSensorEntriesSmall(UserInterfaceManager.getSensorEntriesSmall());
        setVersionLabel();          // set the version label
        // The frame is not resizable, so widths computed once here stay valid. For example, a
        // frame 1091 px wide gives 1019 / 5 = 203 px per main tab label.
        setTabSizesAndText(this.getWidth()-72, 5);  // update the tabs size
    }

    /**
     * Sets the icons for the window (upper left of the frame).
     */
    private void setIcons() {
        // Both icon sizes come from the same image, scaled to 16 and 32 pixels, so the platform
        // can pick the size it needs.
        List<Image> icons = new ArrayList<>();
        addIcon(icons, "/evnelia/evnelia-icon-square.png", 16, 16);
        addIcon(icons, "/evnelia/evnelia-icon-square.png", 32, 32);
        this.setIconImages(icons);
    }
    
    public void setDisconnectBtnEnabled(boolean enabled) {
        TAB_CONNECTED_SENSORS.setDisconnectBtnEnabled(enabled);
    }
    
    private void addIcon(List<Image> icons, String image, int width, int height) {
        // The leading slash makes getResource look the path up from the root of the class path
        // instead of relative to this class's package.
        ImageIcon logoIcon = new javax.swing.ImageIcon(getClass().getResource(image));
        Image icon = logoIcon.getImage();
        // Scaling uses SCALE_SMOOTH, which favours image quality over speed; this is acceptable
        // because it runs only twice, at start-up.
        Image scaledIcon = icon.getScaledInstance(width, height,  java.awt.Image.SCALE_SMOOTH);
        icons.add(scaledIcon);
    }
    
    /**
     * Adding the five different tabs to the tabbed pane.
     */
    private void addTabs() {
        // Tab indexes follow the call order here, from 0 (Connected sensors) to 4 (Calibration
        // details). setTabSizesAndText addresses tabs by these indexes, so any reordering here
        // must be repeated there.
        TabbedPane.addTab("Connected sensors", TAB_CONNECTED_SENSORS);          
        TabbedPane.addTab("Live Chart", TAB_LIVE_CHART);                        
        TabbedPane.addTab("Logging Data", TAB_DATA_LOGGING);       
        TabbedPane.addTab("Sensor Details", TAB_SENSOR_DETAILS);               
        TabbedPane.addTab("Calibration Details", TAB_CALIBRATION_DETAILS);      
    }
    
    /**
     * Sets the text version label on the top bar of the program.
     */
    private void setVersionLabel() {
        versionLabel.setText(Constants.versionToString("Version "));
    }
    
    /**
     * Sets the size of each individual tab on the program window.
     * @param programWidth  the width of the program frame
     * @param amountOfTabs  the amount of tabs on the main tab panel
     */
    private void setTabSizesAndText(int programWidth, int amountOfTabs) {
        // Integer division drops the remainder, so the five labels together can be up to four
        // pixels narrower than programWidth; for example, 1019 / 5 gives 203, which totals 1015.
        int tabWidth = (programWidth/amountOfTabs);
        // The label set by setTab is displayed in place of the tab title, so users see this text
        // (for example "Live chart") rather than the title passed in addTabs.
        setTab(TabbedPane, 0, "Connected sensors", tabWidth);
        setTab(TabbedPane, 1, "Live chart", tabWidth);
        setTab(TabbedPane, 2, "Data logging", tabWidth);
        setTab(TabbedPane, 3, "Sensor details", tabWidth);
        setTab(TabbedPane, 4, "Calibration details", tabWidth);
        // second placeholder: tab panel contained in the first tab
        int tabWidthAddSensors = 166;
        // The nested tabbed pane inside the connected-sensors tab uses a fixed 166 px per tab
        // instead of a share of the frame width.
        setTab(TAB_CONNECTED_SENSORS.getAddSensorTabbedPane(), 0, "Connect", tabWidthAddSensors);
        setTab(TAB_CONNECTED_SENSORS.getAddSensorTabbedPane(), 1, "Scan for sensor", tabWidthAddSensors);
    }
    
    /**
     * Sets one tab of the tabbed pane with the specified text and width.
     * @param pane
     * @param panelNumber
     * @param description
     * @param tabWidth 
     */
    private void setTab(JTabbedPane pane, int panelNumber, String description, int tabWidth) {
        // Every label gets the same fixed 20 px height, so only the width changes between the main
        // tabs and the nested tabs.
        JLabel tabLabel = new JLabel(description);
        tabLabel.setPreferredSize(new Dimension(tabWidth, 20));
        tabLabel.setHorizontalAlignment(SwingConstants.CENTER);
        tabLabel.setVerticalAlignment(SwingConstants.CENTER);        
        tabLabel.setForeground(Constants.DEFAULT_BLUE);
        tabLabel.setFont(new java.awt.Font("Verdana", java.awt.Font.PLAIN, 12));
        // The label is made non-focusable and borderless so that it does not take keyboard focus
        // away from the tabbed pane that owns it.
        tabLabel.setFocusTraversalPolicy(null);
        tabLabel.setFocusCycleRoot(false);
        tabLabel.setFocusable(false);
        tabLabel.setBorder(null);
        tabLabel.setFocusTraversalPolicyProvider(false);
        // setTabComponentAt throws IndexOutOfBoundsException when no tab exists at panelNumber, so
        // the tabs must already have been added before this is called.
        pane.setTabComponentAt(panelNumber, tabLabel);
    }
    
    public interface SensorSearchCompletedListener {
        /**
         * Receives the number of sensors found and whether the search was cancelled before it
         * finished.
         */
        void searchCompleted(int numberFound, boolean cancelled);
    }
    
            
    // PUBLIC METHODS USED FOR THE LIVE CHART TAB AND THE LOGGING DATA TAB
    public boolean liveChartAveragingEnabled() {
        // The chart and logging tabs each keep their own averaging setting; this one reports only
        // the live chart's.
        return TAB_LIVE_CHART.averagingEnabled();
    }
    
    public boolean isLiveChartActive() {
        return TAB_LIVE_CHART.isLiveChartActive();
    }
    
    public boolean loggingAveragingEnabled() {
        // Reports the logging tab's own averaging setting, which is separate from the live
        // chart's.
        return TAB_DATA_LOGGING.averagingEnabled();
    }
    
    public boolean isLogging() {
        return TAB_DATA_LOGGING.isLogging();
    }
    
    public void pauseLiveChart() {
        TAB_LIVE_CHART.pauseLiveChart();
    }
    
    public void stopLogging() {
        TAB_DATA_LOGGING.stopLogging();
    }
    
    public void allSensorsDisconnected() {
        // Stops both tabs that consume sensor values, the logger and the live chart, as soon as no
        // sensors remain.
        TAB_DATA_LOGGING.stopLogging();
        TAB_LIVE_CHART.pauseLiveChart();
    }
    
    // PUBLIC METHODS USED FOR ALL TABS, THE SENSOR LIST PANELS AND VALUES UPDATE
    
    public void setSensorsConnected(ArrayList<SensorEntry> sensorsConnected) {
        // Old entries are removed first, and then a new GroupLayout is built on the tab's existing
        // panel. This way the panel shows exactly the list given on each call.
        TAB_CONNECTED_SENSORS.removeSensorEntries();
        JScrollPane pane = TAB_CONNECTED_SENSORS.getConnectedSensorsScrollPane();
        JPanel scrollList = TAB_CONNECTED_SENSORS.getSensorEntryPanel();
        GroupLayout pnlSensorListLayout = new GroupLayout(scrollList);
        scrollList.setLayout(pnlSensorListLayout);
        GroupLayout.ParallelGroup hor = pnlSensorListLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup ver = pnlSensorListLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup verSeq = pnlSensorListLayout.createSequentialGroup();
        GroupLayout.SequentialGroup horSeq = pnlSensorListLayout.createSequentialGroup();
        GroupLayout.ParallelGroup horSeqPlaceHolder = pnlSensorListLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
                
        // Each entry stretches horizontally up to Short.MAX_VALUE but keeps its preferred height,
        // with a related gap after it. An empty list produces empty groups and a blank panel.
        for (SensorEntry se : sensorsConnected) {
            horSeqPlaceHolder.addComponent(se, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
            verSeq.addComponent(se, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
            verSeq.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED);            
        }    
        horSeq.addGroup(horSeqPlaceHolder);       
        hor.addGroup(horSeq);
        pnlSensorListLayout.setHorizontalGroup(hor);
        ver.addGroup(verSeq);
        pnlSensorListLayout.setVerticalGroup(ver);
        
        // Setting the viewport again makes the scroll pane display the panel with its rebuilt
        // layout.
        pane.setViewportView(scrollList);
        
        // The register window, if it has been opened, receives the same list. The disconnect
        // button is then enabled only when at least one sensor is connected.
        updateRegisterPanel(sensorsConnected);
        // Disconnect button
        setDisconnectBtnEnabled(!sensorsConnected.isEmpty());        
    }
    
    public void sensorGotDisconnected(Sensor sensor) {
        // Only the logging tab is told about the lost sensor; the chart and detail tabs are
        // refreshed through other calls.
        TAB_DATA_LOGGING.sensorGotDisconnected(sensor);
        
    }
    
    
    public void setSensorEntriesSmall(ArrayList<SensorEntrySmall> sesList) {
        // The same list goes to both panes; the private overload decides which half of the entries
        // each pane shows.
        setSensorEntriesSmall(TAB_DATA_LOGGING.getConnectedSensorsScrollList(), sesList);
        setSensorEntriesSmall(TAB_LIVE_CHART.getConnectedSensorsScrollList(), sesList);
    }
    
    private void setSensorEntriesSmall(JScrollPane pane, ArrayList<SensorEntrySmall> sesList) {
        // A new panel is created on every call, unlike setSensorsConnected, which reuses the panel
        // owned by its tab.
        JPanel scrollList = new JPanel();
        scrollList.setBackground(Color.WHITE);
        pane.setBackground(Color.WHITE);
        GroupLayout paneLayout = new GroupLayout(scrollList);
        scrollList.setLayout(paneLayout);
        GroupLayout.ParallelGroup hor = paneLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup ver = paneLayout.createParallelGroup(GroupLayout.Alignment.LEADING);

        GroupLayout.SequentialGroup horSeq = paneLayout.createSequentialGroup();
        GroupLayout.SequentialGroup verSeq = paneLayout.createSequentialGroup();
        GroupLayout.ParallelGroup horSeqPlaceHolder = paneLayout.createParallelGroup();
        
        // Container gaps are placed before and after the entries in both directions, giving a
        // margin around the list.
        horSeq.addContainerGap();
        verSeq.addContainerGap();
 
        // The branch is chosen by comparing the pane with the live chart's scroll pane. That pane
        // gets the entries at even indexes 0, 2, 4 and so on; any other pane gets the odd indexes
        // 1, 3, 5. With five entries, the chart shows 0, 2 and 4 and logging shows 1 and 3.
        if (pane.equals(TAB_LIVE_CHART.getConnectedSensorsScrollList())) {
            for (int i = 0; i < sesList.size(); i = i+2) {
                SensorEntrySmall next = sesList.get(i);
                horSeqPlaceHolder.addComponent(next.getSensorEntrySmall());
                verSeq.addComponent(next.getSensorEntrySmall(), GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
                verSeq.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            }
        }
        else {
            // Starting at 1 means a list with a single entry leaves this pane empty.
            for (int i = 1; i < sesList.size(); i = i+2) {
                SensorEntrySmall next = sesList.get(i);
                horSeqPlaceHolder.addComponent(next.getSensorEntrySmall());
                verSeq.addComponent(next.getSensorEntrySmall(), GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
                verSeq.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            }
        }
        
        horSeq.addGroup(horSeqPlaceHolder);
        horSeq.addContainerGap();
        verSeq.addContainerGap();
        
        hor.addGroup(horSeq);
        paneLayout.setHorizontalGroup(hor);        
        ver.addGroup(verSeq);          
        paneLayout.setVerticalGroup(ver); 
        // Replaces whatever panel the pane showed before, so the previous entries disappear from
        // view.
        pane.setViewportView(scrollList);
    }
    
    public void setSensorComboBoxes(ArrayList<SensorEntrySmall> sesList) {        
        // Both detail tabs get the same names from the even-indexed entries. Each tab is then
        // refreshed once for whatever sensor its rebuilt combo box now selects.
        JComboBox<String> sensorDetailsSensorList = TAB_SENSOR_DETAILS.getSensorListComboBox();
        JComboBox<String> calDetailsSensorList = TAB_CALIBRATION_DETAILS.getSensorListComboBox();
        setComboBox(sensorDetailsSensorList, sesList);
        setComboBox(calDetailsSensorList, sesList);
        TAB_CALIBRATION_DETAILS.updateValuesOnce(TAB_CALIBRATION_DETAILS.getSelectedSensor());
        TAB_SENSOR_DETAILS.updateValuesOnce(TAB_SENSOR_DETAILS.getSelectedSensor());
        
    }
    
    private void setComboBox(JComboBox<String> sensorList, ArrayList<SensorEntrySmall> sesList) {
        ArrayList<String> newSensorEntries = new ArrayList<>();
        // As with the live chart list, only even indexes are used. For example, six entries
        // produce three names, taken from toString on entries 0, 2 and 4.
        for (int i = 0; i < sesList.size(); i = i + 2) {
            newSensorEntries.add(sesList.get(i).toString());
        }
        // A new model replaces all items at once; an empty list leaves the combo box with no
        // items.
        sensorList.setModel(new javax.swing.DefaultComboBoxModel<>(newSensorEntries.toArray(new String[0])));
    }
    
    public void setSelectedSensor(Sensor sensor) {
        if (sensor == null) {
            // Clearing only resets the field; the detail tabs keep showing the previous sensor.
            selectedSensor = null;
        }
        else {
            // The index is the sensor's position as known to UserInterfaceManager. It is passed on
            // so that both detail tabs select the same row.
            int index = UserInterfaceManager.getSensorIndex(sensor);
            setSelectedSensor(sensor, index);
        }
    }
    
    public void setSelectedSensor(Sensor sensor, int index) {
        // The field changes immediately on the calling thread, while the tab updates below run
        // later on a worker thread. Code that reads getSelectedSensor right after this call sees
        // the new sensor before the tabs do.
        selectedSensor = sensor;
        // The tab updates run in doInBackground, which keeps them off the event dispatch thread
        // while they fetch details and values.
        SwingWorker swingWorker = new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                // The sensor details tab is updated in this order: selection, then communication
                // settings, then sensor details, then values for all entries. The calibration tab
                // follows with its selection and a single value refresh.
                TAB_SENSOR_DETAILS.setSelectedSensor(index);
                TAB_SENSOR_DETAILS.setCommunicationSettings(sensor);
                TAB_SENSOR_DETAILS.setSensorDetails(sensor);                
                TAB_SENSOR_DETAILS.updateValues(UserInterfaceManager.getSensorEntries());
                TAB_CALIBRATION_DETAILS.setSelectedSensor(index);
                TAB_CALIBRATION_DETAILS.updateValuesOnce(sensor);
                return true;
            }

            @Override
            protected void done() {
                // done runs on the event dispatch thread after doInBackground returns or throws.
                // An exception thrown in the background only comes out through the worker's get(),
                // so the worker is handed to HelperMethods.printStackTraceSwingWorker.
                HelperMethods.printStackTraceSwingWorker(this);
            }
        };
        swingWorker.execute();
    } 
    
    public void setTabConnectedSensors(List<String> comPorts, List<String> sensorTypes) {
        // The type combo boxes are emptied first, so the new types replace the old ones rather
        // than being appended to them.
        TAB_CONNECTED_SENSORS.emptySensorTypeComboBoxes();
        TAB_CONNECTED_SENSORS.setSensorTypesConnect(sensorTypes);
        TAB_CONNECTED_SENSORS.setComPorts(comPorts);
    }
    
    /**
     * Callback method if no COM ports have been found.
     */
    public void noCOMPortsFound() {
        // After the message is shown, the connection controls are disabled but refreshing the port
        // list stays available, so the user can scan again.
        HelperMethods.showMessage("No Ports Found", "No serial ports could be found.\n" +
                "Perhaps another application is using the port?", JOptionPane.INFORMATION_MESSAGE);
        TAB_CONNECTED_SENSORS.setControlsAvailable(false);
        TAB_CONNECTED_SENSORS.setUpdatePortsAvailable(true);
    }
    
    /**
     * Callback method used by the UserInterfaceManager to set the COM ports found on this system.
     * If no COM ports have been found, the specific method for this will be called.
     * @param COMPorts the list of COM ports found on this system
     */
    public void setCOMPorts(List<String> COMPorts) {        
        // The ports are given to the tab even when the list is empty, so ports from an earlier
        // scan are always replaced.
        TAB_CONNECTED_SENSORS.setComPorts(COMPorts);
        if (!COMPorts.isEmpty()) {
            setControlsAvailable(true);                
        }
        else {
            if (UserInterfaceManager.sensorOperationsVerbose) {
                System.out.println("No serial ports could be found.");
            }
            noCOMPortsFound();
        }      
    }
    
    public void updateValues(ArrayList<SensorEntry> sensorEntries) {
        // Both detail tabs are refreshed on every call. Each optional window below is refreshed
        // only once it has been created.
        TAB_SENSOR_DETAILS.updateValues(sensorEntries);
        TAB_CALIBRATION_DETAILS.updateValues(sensorEntries);
        if (registerPanel != null) {
            updateRegisterValues();
        }
        if (sensorDiagnosticsPanelElaborate != null) {
            sensorDiagnosticsPanelElaborate.updateValues();
        }
        if (sensorDiagnosticsPanelSimple != null) {
            sensorDiagnosticsPanelSimple.updateValues();
        }
        if (leakDetectionPanel != null) {
            leakDetectionPanel.updateValues();
        }
        if (tiltRotationIndicationPanel != null) {
            tiltRotationIndicationPanel.updateValues();
        }
    }
    
    public void updateRegisterValues() {
        // Register values are refreshed only while the register window has focus; the call is
        // skipped otherwise.
        if (registerPanel != null && registerPanel.isFocused()) {
            registerPanel.updateRegisterValues();
        } 
    }
    
    public void updateRegisterValue(RegisterEntry regEntry) {
        // Unlike updateRegisterValues, a single entry is pushed to the register window whether or
        // not it has focus.
        if (registerPanel != null) {
            registerPanel.updateRegisterValue(regEntry);
        }
    }
    
    public void updateCalibrationDetails(Sensor sensor) {
        // Refreshes the calibration tab once for the given sensor, whether or not that sensor is
        // the selected one.
        TAB_CALIBRATION_DETAILS.updateValuesOnce(sensor);
    }
    
    public void updateRegisterPanel(ArrayList<SensorEntry> sensorEntries) {
        // Does nothing until the register window exists; setSensorsConnected calls this on every
        // rebuild of the sensor list.
        if (registerPanel != null) {            
            registerPanel.setSensorEntries(sensorEntries);
        }
    }
    
    public void updateFileDataLogging(File file) {
        // Passes the chosen file to the logging tab.
        TAB_DATA_LOGGING.updateFileDataLogging(file);
    }
    
    public void serialSettingsChanged(Sensor sensor) {
        TAB_SENSOR_DETAILS.serialSettingsChanged(sensor);
    }
    
    public interface SetComponentToFloatValueListener {
        void setValue(Sensor sensor, SensorValue sensorValue, int decimalPlaces);
    }
    
    // METHODS FOR OPENING DIFFERENT PANELS
    
    /**
     * Shows the Advanced Sensor Settings window for the selected sensor.
     */
    private void openSensorSettingsPanel() {
        // The null check comes first, because the type test and the value reads below need a
        // sensor.
        if (selectedSensor == null) {
            HelperMethods.showMessage("No Sensor Connected", "Connect a sensor first in order to\n" + 
                                                 "view the advanced sensor settings.", JOptionPane.INFORMATION_MESSAGE);            
        }
        else {
            // Any earlier settings window of either kind is disposed, whichever type of sensor it
            // was opened for.
            disposePanelIfNotNull(advancedSettingsPanelHuksSensor);
            disposePanelIfNotNull(advancedSettingsPanelADCSensors);
            try {
                // The name and serial are read before the window is built. A
                // CommunicationException while reading them skips window creation and shows the
                // message in the catch below instead.
                String sensorType = HelperMethods.getSensorName(selectedSensor);
                String sensorSerial = GetSensorValues.getValueAsString(selectedSensor, SensorValue.serial_number);
                // A VirtualSensor gets the same window as a HuksSensor; every other Sensor gets
                // the ADC settings window.
                if (selectedSensor instanceof HuksSensor || selectedSensor instanceof VirtualSensor) {
                    advancedSettingsPanelHuksSensor = new AdvancedSettingsPanelHuksSensor(this.selectedSensor, sensorType, sensorSerial);
                    advancedSettingsPanelHuksSensor.setVisible(true);
                }
                else {
                    advancedSettingsPanelADCSensors = new AdvancedSettingsPanelADCSensors(this.selectedSensor, sensorType, sensorSerial);
                }
                
            } catch (CommunicationException e) {
                HelperMethods.showMessage("Error Occured", 
                        "The update calibration details window could not be opened:\n" + e.getLocalizedMessage(),
                        JOptionPane.INFORMATION_MESSAGE);
            }             
        }
    }
    
    /**
     * Shows the register panel for the connected sensors.
     * A new panel will only be created if none exists yet.
     */
    private void openRegisterPanel() {
        // At least one connected sensor entry is required; otherwise the message at the end is
        // shown.
        if (!UserInterfaceManager.getSensorEntries().isEmpty()) {
            if (registerPanel == null) {
                // The password is asked only when the window is created; bringing back an existing
                // window needs none. When checkPassword returns false, nothing is created.
                if (!HelperMethods.checkPassword()) {
                    return;
                }
                // The cancel button is hidden because the worker below offers no way to cancel.
                // The worker disposes this wait panel in done once the register window has been
                // built.
                WaitPanel waitPanel = new WaitPanel(this, "Initialising register window...", 
                                                "This may take a few seconds\n\n");          
                waitPanel.setCancelBtnVisible(false);
                initRegistersWithWaitPanel(waitPanel).execute();
            }         
            else {
                // An existing register window is focused and made visible again instead of being
                // rebuilt.
                registerPanel.requestFocus();
                registerPanel.setVisible(true);
            }
        }
        else {
            HelperMethods.showMessage("No Sensor Connected", "Connect a sensor first in order\n" +
                                                 "to access the register window.", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
     * Shows the Update Calibration Details window. To open this window, a password must
     * be inserted. After this the current calibration details are read and the window comes into view.
     * If these details could not be reached, an error message will be shown.
     */
    private void openUpdateCalibrationDetailsPanel() {
        if (selectedSensor == null) {
            HelperMethods.showMessage("No Sensor Connected", "Connect a sensor first in order to\n" + 
                                                 "update the calibration details.", JOptionPane.INFORMATION_MESSAGE);  
        }        
        else {            
            // Check for the password
            if (HelperMethods.checkPassword()) {                
                // The password is asked on every opening; only after it passes is a previous
                // calibration window disposed.
                disposePanelIfNotNull(updateCalibrationPanel);
                try {
                    // The current calibration date and sensitivity are read before the window is
                    // built. If any read throws CommunicationException, no new window appears, and
                    // the previous window has already been disposed.
                    String currCalibrationDate = GetSensorValues.getValueAsString(this.selectedSensor, SensorValue.calibration_date, true);
                    Sensor.Value currSensitivity = GetSensorValues.getValue(this.selectedSensor, SensorValue.sensitivity);
                    // The sensitivity is converted with asFloat and formatted with 3 passed as the
                    // precision argument.
                    String currSensitivityFormatted = HelperMethods.decimalNotationFormatted(currSensitivity.asFloat(), 3);
                    String sensorType = HelperMethods.getSensorName(selectedSensor);
                    String sensorSerial = GetSensorValues.getValueAsString(selectedSensor, SensorValue.serial_number);
                    // The window receives both the current calibration date and the formatted
                    // sensitivity.
                    updateCalibrationPanel = new UpdateCalibrationPanel(this.selectedSensor, currCalibrationDate, 
                            currSensitivityFormatted, sensorType, sensorSerial);                
                    updateCalibrationPanel.requestFocus();
                    updateCalibrationPanel.setVisible(true);
                } catch (CommunicationException e) {
                    HelperMethods.showMessage("Error Occured", 
                            "The update calibration details window could not be opened:\n" + e.getLocalizedMessage(),
                            JOptionPane.ERROR_MESSAGE);
                }    
            }             
        }
    }  
    
    /**
     * Shows the Sensor Diagnostics window. In this window
     * detailed information about the status of the Huks Sensor can be seen.
     * If no Huks Sensor is selected, an error message will be shown.
     */
    private void openSensorDiagnosticsPanel() {
        if (selectedSensor == null) {
            HelperMethods.showMessage("No Sensor Connected", "Connect a sensor first in order to\n" + 
                                                 "check the sensor diagnostics.", JOptionPane.INFORMATION_MESSAGE);  
        }        
        else if (selectedSensor instanceof HuksSensor) {
            // Only a HuksSensor reaches this branch. Unlike the settings window, a VirtualSensor
            // falls through to the unsupported message.
            disposePanelIfNotNull(sensorDiagnosticsPanelElaborate);
            disposePanelIfNotNull(sensorDiagnosticsPanelSimple);
            try {
                String sensorType = HelperMethods.getSensorName(selectedSensor);
                String sensorSerial = GetSensorValues.getValueAsString(selectedSensor, SensorValue.serial_number);                
                // The elaborate window is chosen when the sensor can read at least one of
                // led_mode, leak_indication, device_status_1 or device_status_2; otherwise the
                // simple window is used. A sensor that can read only device_status_2, for example,
                // still gets the elaborate window.
                if (selectedSensor.hasReadValue(SensorValue.led_mode) || selectedSensor.hasReadValue(SensorValue.leak_indication)
                        || selectedSensor.hasReadValue(SensorValue.device_status_1) || selectedSensor.hasReadValue(SensorValue.device_status_2)) {
                    sensorDiagnosticsPanelElaborate = new SensorDiagnosticsPanelElaborate(this.selectedSensor, sensorType, sensorSerial);
                }
                else {
                    sensorDiagnosticsPanelSimple = new SensorDiagnosticsPanelSimple(this.selectedSensor, sensorType, sensorSerial);
                }
                            
            } catch (CommunicationException e) {
                HelperMethods.showMessage("Error Occured", 
                        "The sensor diagnostics window could not be opened:\n" + e.getLocalizedMessage(),
                        JOptionPane.INFORMATION_MESSAGE);
            }            
        }
        else {
            HelperMethods.showMessage("Sensor Doesn't Support Diagnostics", 
                    "Select a sensor that supports sensor diagnostics to continue.",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
     * Shows the Leak Detection window. In this window
     * detailed information about the leak indication of the sensor can be seen.
     * If the sensor does not support this feature, an error message will be shown.
     */
    private void openLeakDetectionPanel() {
        if (selectedSensor == null) {
            HelperMethods.showMessage("No Sensor Connected", "Connect a sensor first in order to\n" + 
                                                 "check the leak detection.", JOptionPane.INFORMATION_MESSAGE);  
        }
        // check if leak indication is possible using the sensorvalue.
        else if (selectedSensor.hasReadValue(SensorValue.leak_indication) && selectedSensor.hasReadValue(SensorValue.leak_detection_reference)) {     
            // Reached only when both leak_indication and leak_detection_reference are readable; a
            // sensor with either one alone gets the unsupported message.
            disposePanelIfNotNull(leakDetectionPanel);
            try {
                String sensorType = HelperMethods.getSensorName(selectedSensor);
                String sensorSerial = GetSensorValues.getValueAsString(selectedSensor, SensorValue.serial_number);  
                leakDetectionPanel = new LeakDetectionPanel(this.selectedSensor, sensorType, sensorSerial);
                leakDetectionPanel.requestFocus();
                leakDetectionPanel.setVisible(true);
            }
            catch (CommunicationException e) {
                HelperMethods.showMessage("Error Occured", 
                        "The leak detection window could not be opened:\n" + e.getLocalizedMessage(),
                        JOptionPane.INFORMATION_MESSAGE);
            }          
        }
        else {
            HelperMethods.showMessage("Sensor Doesn't Support Leak Detection", 
                    "Select a sensor that supports leak detection to continue.", JOptionPane.INFORMATION_MESSAGE);
        }   
    }
    
    /**
     * Shows the Tilt or Rotation Indication window. In this window
     * detailed information about the tilt and rotation indication of the sensor can be seen.
     * If the sensor does not support this feature, an error message will be shown.
     */
    private void openTiltRotationIndicationPanel() {
        if (selectedSensor == null) {
            HelperMethods.showMessage("No Sensor Connected", "Connect a sensor first in order to\n" + 
                                                 "check the tilt / rotation indication.", JOptionPane.INFORMATION_MESSAGE);
        }
        else if (!selectedSensor.hasReadValue(SensorValue.tilt_indicator) && 
                 !selectedSensor.hasReadValue(SensorValue.rotation_indicator)) {
            // Shown only when neither tilt_indicator nor rotation_indicator is readable; either
            // one is enough to open the window.
            HelperMethods.showMessage("Sensor Doesn't Support Tilt / Rotation Indication", 
                    "Select a sensor that supports tilt / rotation indication to continue.", JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            // Any earlier indication window is disposed first, so at most one instance made here
            // is open at a time.
            disposePanelIfNotNull(tiltRotationIndicationPanel);
            try {
                String sensorType = HelperMethods.getSensorName(selectedSensor);
                String sensorSerial = GetSensorValues.getValueAsString(selectedSensor, SensorValue.serial_number);
                tiltRotationIndicationPanel = new TiltRotationIndicationPanel(this.selectedSensor, sensorType, sensorSerial);
                tiltRotationIndicationPanel.setVisible(true);
            }
            catch (CommunicationException e) {
                HelperMethods.showMessage("Error Occured", 
                        "The tilt / rotation indication window could not be opened:\n" + e.getLocalizedMessage(),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
    
    /**
     * Accepts any MyJFrame, which is the common base of the optional windows above; null means
     * that window was never opened.
     */
    private void disposePanelIfNotNull(MyJFrame panel) {
        if (panel != null) {
            panel.dispose();
        }
    }
    
    
    // MAIN FRAME
    private void initComponents() {

        // Creates every Swing component of the frame, lays out the header band and the tabbed
        // pane, and builds the menu bar. It finishes with pack(), which fixes the frame size that
        // initOwnComponents reads.
        jMenu2 = new javax.swing.JMenu();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        TabbedPane = new javax.swing.JTabbedPane();
        jPanel5 = new javax.swing.JPanel();
        logo = new javax.swing.JLabel();
        versionLabel = new javax.swing.JLabel();
        jMenuBar1 = new javax.swing.JMenuBar();
        aboutMenu = new javax.swing.JMenu();
        helpMenu = new javax.swing.JMenu();
        consoleMenu = new javax.swing.JMenu();
        advanced = new javax.swing.JMenu();
        // Each Advanced menu item is built around an AbstractAction, so choosing it runs the
        // matching open...Panel method. The "My Menu Item" name is replaced by the setText calls
        // further down.
        sensorSettingsMenuItem = new javax.swing.JMenuItem(new AbstractAction("My Menu Item") {
            public void actionPerformed(ActionEvent e) {
               openSensorSettingsPanel();
            }
        });
        updateCalibrationDetailsMenuItem = new javax.swing.JMenuItem(new AbstractAction("My Menu Item") {
            public void actionPerformed(ActionEvent e) {
               openUpdateCalibrationDetailsPanel();
            }
        });
        sensorDiagnosticsMenuItem = new javax.swing.JMenuItem(new AbstractAction("My Menu Item") {
            public void actionPerformed(ActionEvent e) {
               openSensorDiagnosticsPanel();
            }
        });
        LeakDetectionMenuItem = new javax.swing.JMenuItem(new AbstractAction("My Menu Item") {
            public void actionPerformed(ActionEvent e) {
               openLeakDetectionPanel();
            }
        });
        tiltRotationIndicationMenuItem = new javax.swing.JMenuItem(new AbstractAction("My Menu Item") {
            public void actionPerformed(ActionEvent e) {
               openTiltRotationIndicationPanel();
            }
        });
        registersMenuItem = new javax.swing.JMenuItem(new AbstractAction("My Menu Item") {
            public void actionPerformed(ActionEvent e) {
               openRegisterPanel();
            }
        });
         programSettingsMenuItem = new javax.swing.JMenu();
        autoUpdateValuesCB = new javax.swing.JCheckBoxMenuItem();
        showSupportedSensorsCB = new javax.swing.JCheckBoxMenuItem();
        connectionSettingsMenuItem = new javax.swing.JMenu();
        connectWithDefaultModbusMapCB = new javax.swing.JCheckBoxMenuItem();

        jMenu2.setText("jMenu2");

        // Repeats the close operation set in setSystemSettings; closing is still handled only by
        // the window listener.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Evnelia Sensor Manager");
        // The frame cannot be resized, so tab label widths computed once from the packed width
        // stay correct.
        setResizable(false);

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));
        jPanel2.setForeground(new java.awt.Color(255, 255, 255));

        TabbedPane.setBackground(new java.awt.Color(255, 255, 255));

        jPanel5.setBackground(Constants.DEFAULT_BLUE);

        logo.setText("");

        versionLabel.setFont(new java.awt.Font("Verdana", 0, 10)); // NOI18N
        versionLabel.setForeground(new java.awt.Color(255, 255, 255));
        versionLabel.setText("version number");

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // Header, horizontally: the logo starts 26 px from the left in a 218 px slot, a flexible
        // gap pushes the version label to the right, and a 45 px right margin follows.
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                .addGap(26, 26, 26)
                .addComponent(logo, javax.swing.GroupLayout.PREFERRED_SIZE, 218, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(versionLabel)
                .addGap(45, 45, 45))
        );
        // Header, vertically: the version label sits 47 px from the top, while the logo is
        // bottom-aligned in a 73 px slot with 33 px below it.
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGap(47, 47, 47)
                .addComponent(versionLabel)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(logo, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(33, 33, 33))
        );

        // The logo image is scaled to 157 by 67 pixels, which fits inside the 218 by 73 slot
        // defined above.
        ImageIcon logoIcon = new javax.swing.ImageIcon(getClass().getResource("/evnelia/logo_white.png"));
        Image img = logoIcon.getImage();
        Image newImg = img.getScaledInstance(157, 67,  java.awt.Image.SCALE_SMOOTH);
        logo.setIcon(new javax.swing.ImageIcon(newImg));

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The tabbed pane is at least 1019 px wide, and the header band stretches to the same
        // width because both share one parallel group.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(TabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 1019, Short.MAX_VALUE)
                    .addComponent(jPanel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(0, 0, Short.MAX_VALUE))
        );
        // From top to bottom: a flexible gap, the 91 px header, an unrelated gap, the 565 px
        // tabbed pane and a container gap.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE, 91, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(TabbedPane, javax.swing.GroupLayout.PREFERRED_SIZE, 565, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        aboutMenu.setText("About");
        // About, Help and Console have no items of their own; each reacts to a mouse click on the
        // menu title through its listener.
        aboutMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                aboutMenuMouseClicked(evt);
            }
        });
        jMenuBar1.add(aboutMenu);

        helpMenu.setText("Help");
        helpMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                helpMenuMouseClicked(evt);
            }
        });
        jMenuBar1.add(helpMenu);

        consoleMenu.setText("Console");
        consoleMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                consoleMenuMouseClicked(evt);
            }
        });
        jMenuBar1.add(consoleMenu);

        advanced.setText("Advanced");

        // This single scaled 16 px image is reused as the icon for three entries: sensor settings,
        // program settings and connection settings.
        ImageIcon settingsIcon = new javax.swing.ImageIcon(getClass().getResource("/evnelia/iconSettingsGrey.png"));
        Image imageSettings = settingsIcon.getImage();
        int width = 16;
        Image scaledSettings = imageSettings.getScaledInstance(width, width,  java.awt.Image.SCALE_SMOOTH);
        
        sensorSettingsMenuItem.setIcon(new javax.swing.ImageIcon(scaledSettings));
        sensorSettingsMenuItem.setText("Sensor Settings");
        sensorSettingsMenuItem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                sensorSettingsMenuItemMouseClicked(evt);
            }
        });
        advanced.add(sensorSettingsMenuItem);
        
        
        // Icon for the calibration details menu item
        ImageIcon calibrationIcon = new javax.swing.ImageIcon(getClass().getResource("/evnelia/update_calibration_details_icon.png"));
        Image imageCalibration = calibrationIcon.getImage();
        Image scaledCalibrationIcon = imageCalibration.getScaledInstance(16, 16,  java.awt.Image.SCALE_SMOOTH);
        updateCalibrationDetailsMenuItem.setIcon(new javax.swing.ImageIcon(scaledCalibrationIcon));
        updateCalibrationDetailsMenuItem.setText("Update Calibration Details");
        
        advanced.add(updateCalibrationDetailsMenuItem);
        
        // Icon for the diagnostics menu item
        ImageIcon diagnosticsIcon = new javax.swing.ImageIcon(getClass().getResource("/evnelia/diagnostics_icon.png"));
        Image imageDiagnostics = diagnosticsIcon.getImage();
        Image scaledDiagnostics = imageDiagnostics.getScaledInstance(16, 16,  java.awt.Image.SCALE_SMOOTH);
        sensorDiagnosticsMenuItem.setIcon(new javax.swing.ImageIcon(scaledDiagnostics));
        sensorDiagnosticsMenuItem.setText("Sensor Diagnostics");        
        advanced.add(sensorDiagnosticsMenuItem);
        
        // Icon for the leak detection menu item
        ImageIcon leakDetectionIcon = new javax.swing.ImageIcon(getClass().getResource("/evnelia/leak_detection_icon.png"));
        Image imageLeakDetection = leakDetectionIcon.getImage();
        Image scaledLeakDetection = imageLeakDetection.getScaledInstance(16, 16,  java.awt.Image.SCALE_SMOOTH);
        LeakDetectionMenuItem.setIcon(new javax.swing.ImageIcon(scaledLeakDetection));
        LeakDetectionMenuItem.setText("Leak Detection");        
        advanced.add(LeakDetectionMenuItem);   
        
        // Icon for the tilt/rotation indication menu item
        ImageIcon indicatorIcon = new javax.swing.ImageIcon(getClass().getResource("/evnelia/indicator_icon.png"));
        Image imageIndicator = indicatorIcon.getImage();
        Image scaledIndicatorIcon = imageIndicator.getScaledInstance(16, 16,  java.awt.Image.SCALE_SMOOTH);
        tiltRotationIndicationMenuItem.setIcon(new javax.swing.ImageIcon(scaledIndicatorIcon));
        tiltRotationIndicationMenuItem.setText("Tilt / Rotation Indication");        
        advanced.add(tiltRotationIndicationMenuItem); 
        
        // Scaled to the same 16 px as the other Advanced menu icons, so the entries line up.
        ImageIcon modbusIcon = new javax.swing.ImageIcon(getClass().getResource("/evnelia/iconRegistersGrey.png"));
        Image imageModbus = modbusIcon.getImage();
        int widthImg = 16;
        Image scaledImg = imageModbus.getScaledInstance(widthImg, widthImg,  java.awt.Image.SCALE_SMOOTH);
        
        
        registersMenuItem.setIcon(new javax.swing.ImageIcon(scaledImg));        
        registersMenuItem.setText("Registers");
        registersMenuItem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                registersMenuItemMouseClicked(evt);
            }
        });
        advanced.add(registersMenuItem);
        
        programSettingsMenuItem.setText("Program Settings");
        programSettingsMenuItem.setIcon(new javax.swing.ImageIcon(scaledSettings));

        // Selected before its listener is attached, so this initial state does not trigger
        // autoUpdateValuesCBItemStateChanged.
        autoUpdateValuesCB.setSelected(true);
        autoUpdateValuesCB.setText("Auto-update values");
        autoUpdateValuesCB.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                autoUpdateValuesCBItemStateChanged(evt);
            }
        });
        
        showSupportedSensorsCB.setToolTipText("The Evnelia Sensor Manager software supports some Evnelia special sensors as well as non-Evnelia sensors");
        programSettingsMenuItem.add(autoUpdateValuesCB); 
        
        showSupportedSensorsCB.setText("Show all supported sensors");
        // Ticking this box requires a password in showSupportedSensorsCBItemStateChanged;
        // unticking it does not.
        showSupportedSensorsCB.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                showSupportedSensorsCBItemStateChanged(evt);                
            }
        });
        
        showSupportedSensorsCB.setToolTipText("The Evnelia Sensor Manager software supports some Evnelia special sensors as well as non-Evnelia sensors");
        programSettingsMenuItem.add(showSupportedSensorsCB);
        
        advanced.add(programSettingsMenuItem);
        
        connectionSettingsMenuItem.setText("Connection Settings");
        connectionSettingsMenuItem.setIcon(new javax.swing.ImageIcon(scaledSettings));
        
        connectWithDefaultModbusMapCB.setText("Default modbus map (Connect manually only)");        
        // The handler asks for confirmation when the box is ticked and clears it again if the user
        // answers No.
        connectWithDefaultModbusMapCB.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                connectWithDefaultModbusMapCBItemStateChanged(evt);
            }
        });
        
        showSupportedSensorsCB.setToolTipText("The Evnelia Sensor Manager software supports some Evnelia special sensors as well as non-Evnelia sensors");
        connectionSettingsMenuItem.add(connectWithDefaultModbusMapCB);
        
        
        advanced.add(connectionSettingsMenuItem);
        
        jMenuBar1.add(advanced);

        setJMenuBar(jMenuBar1);

        // The content pane holds only jPanel1, which wraps jPanel2, which holds the header band
        // and the tabbed pane.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        // pack sizes the frame to the preferred sizes of the layouts above. Both
        // setTabSizesAndText and setWindowCentered depend on this size.
        pack();
    }                 

  
    private void consoleMenuMouseClicked(java.awt.event.MouseEvent evt) {   
        // The console is created on the first click only. Later clicks show the same window again
        // and focus it, so its content is kept.
        if (!consoleMade) {
            consoleMade = true;
            console = new Console();
            console.setVisible(true);
        }
        else {
            console.setVisible(true);
            console.requestFocus();
        }
    }                                        

    private void helpMenuMouseClicked(java.awt.event.MouseEvent evt) {    
        try {
            // The URL constructor can throw MalformedURLException, which is caught below. The
            // boolean returned by openWebpage is ignored, so a failure to open the browser shows
            // nothing.
            URL url = new URL("https://www.sensor-maker.example/products/sensor-manager");
            openWebpage(url);
        }
        catch(java.net.MalformedURLException ex) {
            ex.getMessage();
        }
    }                                        

    private void aboutMenuMouseClicked(java.awt.event.MouseEvent evt) {                                       
        // A new AboutScreen is created on every click.
        new AboutScreen(this, true);
    }     
    
    // WINDOW TAB METHODS
    
    private SwingWorker initRegistersWithWaitPanel(WaitPanel waitPanel) {       
        // Returns a worker that has not been started; the caller must call execute, as
        // openRegisterPanel does.
        return new SwingWorker<Boolean, Void>() {
            
            @Override
            public Boolean doInBackground() {
                // registerPanel is assigned from the worker thread once construction finishes.
                registerPanel = new RegisterPanel(UserInterfaceManager.getSensorEntries());                  
                return true;
            }            
            @Override
            public void done() {
                // The wait panel is disposed in done whether doInBackground finished normally or
                // threw.
                waitPanel.dispose();
                HelperMethods.printStackTraceSwingWorker(this);
            }           
        };        
    }
    
    private void registersMenuItemMouseClicked(java.awt.event.MouseEvent evt) {                                                
        // Performs the same checks as openRegisterPanel, but builds RegisterPanel directly on the
        // event thread without a wait panel. An existing window is only asked for focus here.
        if (!UserInterfaceManager.getSensorEntries().isEmpty()) {
            if (registerPanel == null) {
                boolean correctPwGiven = HelperMethods.checkPassword();
                if (correctPwGiven) {
                    registerPanel = new RegisterPanel(UserInterfaceManager.getSensorEntries());
                }                
            }
            else {
                registerPanel.requestFocus();
            }
        }
        else {
            HelperMethods.showMessage("No Sensor Connected", "Please connect a sensor first in order\n" +
                                                 "to access the register window.", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void sensorSettingsMenuItemMouseClicked(java.awt.event.MouseEvent evt) {
        // Goes through the same null and type checks as the Advanced menu action.
        openSensorSettingsPanel();
    }
    
    private void showSupportedSensorsCBItemStateChanged(java.awt.event.ItemEvent evt) {
        // The new state of the box is read here, so the branch matches what the user just did.
        boolean showAllSupportedSensors = showSupportedSensorsCB.isSelected();
        if (showAllSupportedSensors) {
            // Enabling all sensor types needs the password; only after it passes are the shared
            // flag and the sensor type lists updated and the message shown.
            if (HelperMethods.checkPassword()) {                          
                UserInterfaceManager.showAllSupportedSensors = showAllSupportedSensors;
                UserInterfaceManager.setCOMPortsAndSensorTypes(showAllSupportedSensors);
                String message = "All supported sensors now available.\n" +
                           "See the About screen for an overview.";
                HelperMethods.showMessage("All Supported Sensors Available", message, JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                // Clearing the box here fires this listener again with the box unticked. That call
                // takes the else branch and reloads the lists with false.
                showSupportedSensorsCB.setSelected(false);
            }
        }
        else {
            // Disabling needs no password; the flag is cleared and the lists are reloaded with
            // only the default types.
            UserInterfaceManager.showAllSupportedSensors = showAllSupportedSensors;
            UserInterfaceManager.setCOMPortsAndSensorTypes(showAllSupportedSensors);
        }
        
    }
    
    private void autoUpdateValuesCBItemStateChanged(java.awt.event.ItemEvent evt) {             
        // Passes the box state straight to the manager's update thread, which turns automatic
        // value refreshing on or off.
        UserInterfaceManager.getUpdateValuesThread().setAutoUpdate(autoUpdateValuesCB.isSelected());
    }
    
    private void connectWithDefaultModbusMapCBItemStateChanged(java.awt.event.ItemEvent evt) {      
        boolean selected = connectWithDefaultModbusMapCB.isSelected();
        // The shared flag is set before the confirmation dialog, so it is already true while the
        // dialog is showing.
        UserInterfaceManager.connectWithDefaultModbusMap = selected;
        if (selected) {
            // An HTML message with the list of sensors from getAllHuksSensors, one per line, each
            // prefixed with a dash.
            String message = "<html><font color=#ff0000><b>Warning: Using this feature connects a sensor using the<br>" + 
                    "default communication settings.<br>" +    
                            "</b></font><b>This means you can't restart this sensor, otherwise the<br>connection will be lost.</b><br><br>" +
                            "Supported sensors for this feature are:<br>" +
                            HelperMethods.getAllHuksSensors("<br>", "  - ") + "<br><br>" +
                    "Would you like to connect a sensor using this feature?<br><br>" + "</html>";
            int ans = JOptionPane.showConfirmDialog(null, message, "Connect using default modbus map?", JOptionPane.YES_NO_OPTION);
            // Only an explicit No reverts the setting; closing the dialog keeps it on. Calling
            // setSelected(false) runs this handler again, which sets the flag back to false.
            if (ans == JOptionPane.NO_OPTION) {
                connectWithDefaultModbusMapCB.setSelected(false);
            }
        } 
    }
    
    /**
     * Open a webpage in default browser.
     *
     * @param uri - the webpage to be opened
     *
     * @return true if successful, false otherwise
     */
    private static boolean openWebpage(URI uri) {
        // Desktop is used only when the platform supports it; otherwise desktop stays null and the
        // method returns false.
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                // Returns true once the browser has been asked to open the URI. An IOException, or
                // a platform without BROWSE support, falls through to false.
                desktop.browse(uri);
                return true;
            }
            catch (IOException e) { }
        }
        return false;
    }

    /**
     * Open a webpage in default browser.
     *
     * @param url - the webpage to be opened
     *
     * @return true if successful, false otherwise
     */
    private static boolean openWebpage(URL url) {
        try {
            // A URL that cannot be converted to a URI throws URISyntaxException, which is caught
            // and turned into false.
            return openWebpage(url.toURI());
        }
        catch (URISyntaxException ignore) { }
        return false;
    }
    
    // LOGGING DATA METHODS
    
    public void setScrollLayoutLogging(ArrayList<SensorBeingLogged> entries, JScrollPane scrollpane) {
        // entries must hold at least four items: exactly the first four are placed, any further
        // ones are ignored, and fewer makes ArrayList.get throw IndexOutOfBoundsException.
        JPanel scrollList = new JPanel();
        scrollList.setBackground(Color.WHITE);
        GroupLayout sensorLoggingLayout = new GroupLayout(scrollList);
        scrollList.setLayout(sensorLoggingLayout);
        GroupLayout.ParallelGroup hor = sensorLoggingLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup ver = sensorLoggingLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup horSeq = sensorLoggingLayout.createSequentialGroup();
        GroupLayout.SequentialGroup verSeq = sensorLoggingLayout.createSequentialGroup();
        
    
        horSeq.addContainerGap();
        // The four entries share one parallel group, so they line up in a single column with
        // container gaps on both sides.
        horSeq.addGroup(sensorLoggingLayout.createParallelGroup()
                    .addComponent(entries.get(0))
                    .addComponent(entries.get(1))
                    .addComponent(entries.get(2))
                    .addComponent(entries.get(3)));
        horSeq.addContainerGap();
        
        verSeq.addContainerGap();
        // The entries are stacked top to bottom at their preferred heights, with a related gap
        // after each one, including the last.
        verSeq.addComponent(entries.get(0), GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        verSeq.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        verSeq.addComponent(entries.get(1), GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        verSeq.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        verSeq.addComponent(entries.get(2), GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        verSeq.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        verSeq.addComponent(entries.get(3), GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        verSeq.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        
        hor.addGroup(horSeq);
        sensorLoggingLayout.setHorizontalGroup(hor);
        
        ver.addGroup(verSeq);
        sensorLoggingLayout.setVerticalGroup(ver);
        // The scroll pane given by the caller now shows this new panel in place of its previous
        // content.
        scrollpane.setViewportView(scrollList);
    }
    
    /**
     * Sets the controls available based on whether at least one sensor type and port are available.
     * @param available 
     */
    public void setControlsAvailable(boolean available) {        
        // Delegates to the connected-sensors tab; setCOMPorts calls this with true whenever at
        // least one port is found.
        TAB_CONNECTED_SENSORS.setControlsAvailable(available);
    }   

    // Variables declaration                   
    private javax.swing.JMenu aboutMenu;
    private javax.swing.JMenuItem LeakDetectionMenuItem;
    /**
     * The main tabbed pane. Its five tabs are added in addTabs and labelled by index in
     * setTabSizesAndText, so both methods depend on the same order.
     */
    private javax.swing.JTabbedPane TabbedPane;
    private javax.swing.JMenu advanced;
    private javax.swing.JCheckBoxMenuItem autoUpdateValuesCB;
    private javax.swing.JCheckBoxMenuItem showSupportedSensorsCB;
    private javax.swing.JCheckBoxMenuItem connectWithDefaultModbusMapCB;
    private javax.swing.JMenu connectionSettingsMenuItem;
    private javax.swing.JMenu consoleMenu;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JLabel logo;
    private javax.swing.JMenu programSettingsMenuItem;
    private javax.swing.JMenuItem registersMenuItem;
    private javax.swing.JMenuItem sensorDiagnosticsMenuItem;
    private javax.swing.JMenuItem sensorSettingsMenuItem;
    private javax.swing.JMenuItem tiltRotationIndicationMenuItem;
    private javax.swing.JMenuItem updateCalibrationDetailsMenuItem;
    private javax.swing.JLabel versionLabel;
    // End of variables declaration                    

}
