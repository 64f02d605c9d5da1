/*
 * Shows one Modbus sensor's readable registers in a table and lets the user pick the sensor from a
 * combo box built from SensorEntry objects. showRegisters rebuilds the table and the
 * registerEntries list together, so table row i matches entry i. Editing a value cell calls
 * writeValue, which writes through the sensor's ModbusConnection and then rereads that register.
 * updateRegisterValue rereads under shownLock and posts the cell change to the event thread. The
 * fillingComboBox flag keeps combo box events from reloading registers while the list is refilled.
 */
package evnelia.app;

import evnelia.app.models.RegisterEntry;
import evnelia.app.models.SensorEntry;
import evnelia.commlib.ConnectionManager;
import evnelia.commlib.ModbusConnection;
import evnelia.commlib.ModbusHwInterface;
import evnelia.commlib.ModbusSensor;
import evnelia.commlib.Sensor;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.front_back_end_communication.RegisterOperations;
import evnelia.utils.Constants;
import evnelia.utils.DataDump;
import evnelia.utils.HelperMethods;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The register window (Advanced > Registers). It lists the registers of one connected sensor with
 * their values, writes a new value typed into a writable register's value cell, and saves or
 * loads a register data dump. The window shows itself when it is built.
 */
public class RegisterPanel extends JFrame {

    private static final String[] COLUMNS = {"Register id", "Address", "Data type", "Access level", "Value"};
    /**
     * Index of "Value" in COLUMNS and the only column that can be edited.
     */
    private static final int VALUE_COLUMN = 4;
    /**
     * Passed to writeToRegister as the attempt count, so each edit is tried once.
     */
    private static final int WRITE_ATTEMPTS = 1;

    private final JComboBox<String> sensorComboBox = new JComboBox<>();
    private final DefaultTableModel tableModel;
    /**
     * Copy of the list given to setSensorEntries; combo box index i maps to element i.
     */
    private ArrayList<SensorEntry> sensorEntries = new ArrayList<>();
    private ArrayList<RegisterEntry> registerEntries = new ArrayList<>();
    private Sensor shownSensor;
    /** Guards shownSensor and registerEntries, which are replaced together. */
    private final Object shownLock = new Object();
    /**
     * True while setSensorEntries refills the combo box, whose remove, add and select calls fire
     * action events.
     */
    private boolean fillingComboBox;

    public RegisterPanel(ArrayList<SensorEntry> sensorEntries) {
        setTitle("Registers");
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        HelperMethods.setIcon(this);

        tableModel = new DefaultTableModel(COLUMNS, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // row indexes registerEntries, which holds one entry per table row in the same
                // order.
                return column == VALUE_COLUMN
                        && registerEntries.get(row).getRegisterDefinition().regAccessLevel.isWriteRegister();
            }
        };
        JTable table = new JTable(tableModel) {
            @Override
            public void setValueAt(Object newValue, int row, int column) {
                // Reached when the user finishes editing a value cell: the value is written to
                // the sensor, and the cell then shows what the sensor holds.
                writeValue(registerEntries.get(row), newValue.toString());
            }
        };
        sensorComboBox.addActionListener(e -> {
            // Reloads only when the selection differs from the shown sensor, so selecting the same
            // sensor again does not reread every register.
            if (!fillingComboBox && getSelectedSensor() != shownSensor) {
                showRegisters(getSelectedSensor());
            }
        });

        JPanel top = new JPanel();
        top.add(new JLabel("Sensor:"));
        top.add(sensorComboBox);
        JButton saveButton = new JButton("Save data dump");
        // Only registers whose last read gave a value (non-null) go into the dump.
        saveButton.addActionListener(e -> DataDump.getInstance().createRegisterDataDump(getSelectedSensor(),
                registerEntries.stream().filter(r -> r.getValue() != null).collect(Collectors.toCollection(ArrayList::new))));
        JButton loadButton = new JButton("Load data dump");
        loadButton.addActionListener(e -> {
            DataDump.getInstance().loadInRegisterDataDump(getSelectedSensor());
            // After loading, every listed register is reread so the table shows what the sensor
            // now holds.
            updateRegisterValues();
        });
        JPanel bottom = new JPanel();
        bottom.add(saveButton);
        bottom.add(loadButton);

        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);

        // shownSensor is still null here, so the first sensor, if any, is selected and its
        // registers fill the table before the window appears.
        setSensorEntries(sensorEntries);
        setSize(700, 500);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public Sensor getSelectedSensor() {
        int index = sensorComboBox.getSelectedIndex();
        // An empty combo box has index -1, which yields null.
        return index < 0 ? null : sensorEntries.get(index).getSensor();
    }

    /**
     * Refills the sensor choice. The shown sensor stays selected while it is connected; otherwise
     * the first sensor is shown.
     */
    public void setSensorEntries(ArrayList<SensorEntry> sensorEntries) {
        this.sensorEntries = new ArrayList<>(sensorEntries);
        fillingComboBox = true;
        sensorComboBox.removeAllItems();
        // Starts at the first entry, or -1 (no selection) for an empty list, and is moved to the
        // shown sensor's position if that sensor is still listed. Example: the shown sensor is the
        // third of three entries, so shownIndex becomes 2.
        int shownIndex = this.sensorEntries.isEmpty() ? -1 : 0;
        for (SensorEntry entry : this.sensorEntries) {
            if (entry.getSensor() == shownSensor) {
                // getItemCount before addItem is the index the new item will get.
                shownIndex = sensorComboBox.getItemCount();
            }
            sensorComboBox.addItem(HelperMethods.getSensorName(entry.getSensor()) + " " + GetSensorValues.getSerialNumber(entry.getSensor()));
        }
        sensorComboBox.setSelectedIndex(shownIndex);
        fillingComboBox = false;
        // The selection differs only if the shown sensor is no longer listed; the table is then
        // rebuilt for entry 0, or cleared when the selection is null.
        if (getSelectedSensor() != shownSensor) {
            showRegisters(getSelectedSensor());
        }
    }

    /**
     * Lists the readable registers of the sensor's register map, in map order, each with its value.
     */
    private void showRegisters(Sensor sensor) {
        ArrayList<RegisterEntry> entries = new ArrayList<>();
        // Rows are cleared first, while the new entries replace registerEntries only at the end,
        // under the lock.
        tableModel.setRowCount(0);
        if (sensor != null) {
            // The cast requires every listed sensor to use a ModbusHwInterface.
            ModbusHwInterface hwInterface = (ModbusHwInterface) sensor.hwInterface;
            for (ModbusHwInterface.RegisterDefinition rd : hwInterface.getRegisterDefinitionMap().values()) {
                if (rd.regAccessLevel.isReadRegister()) {
                    RegisterEntry entry = new RegisterEntry(rd);
                    // The value is stored as returned; a null is shown as
                    // Constants.UNAVAILABLE_REGISTER by valueText.
                    entry.setValue(RegisterOperations.readRegister(hwInterface, rd.regId));
                    entries.add(entry);
                    tableModel.addRow(new Object[]{rd.regId, rd.regAddress, rd.type, rd.regAccessLevel, valueText(entry)});
                }
            }
        }
        synchronized (shownLock) {
            shownSensor = sensor;
            registerEntries = entries;
        }
    }

    private void writeValue(RegisterEntry entry, String newValue) {
        Sensor sensor = getSelectedSensor();
        // The cast requires the selected sensor to be a ModbusSensor. The entry's current value is
        // passed along with the typed text.
        ModbusConnection mbc = ConnectionManager.getInstance().getConnection((ModbusSensor) sensor);
        RegisterOperations.writeToRegister(entry.getValue(), newValue, mbc, entry.getRegisterDefinition(), sensor, WRITE_ATTEMPTS);
        // Rereading afterwards makes the cell show what the sensor holds, not what was typed.
        updateRegisterValue(entry);
    }

    /**
     * Reads every listed register again. UserInterface calls this while the window has focus.
     */
    public void updateRegisterValues() {
        for (RegisterEntry entry : registerEntries) {
            updateRegisterValue(entry);
        }
    }

    public void updateRegisterValue(RegisterEntry regEntry) {
        // Only an entry of the shown sensor is read, and from that sensor.
        synchronized (shownLock) {
            // Skips entries that are no longer listed, such as a pending update for a sensor the
            // user has switched away from.
            if (shownSensor == null || !registerEntries.contains(regEntry)) {
                return;
            }
            regEntry.setValue(RegisterOperations.readRegister((ModbusHwInterface) shownSensor.hwInterface, regEntry.getRegId()));
        }
        // The row is looked up again on the event thread because the list may have been replaced
        // meanwhile; -1 means the entry is gone and no cell changes.
        SwingUtilities.invokeLater(() -> {
            int row = registerEntries.indexOf(regEntry);
            if (row >= 0) {
                tableModel.setValueAt(valueText(regEntry), row, VALUE_COLUMN);
            }
        });
    }

    private static String valueText(RegisterEntry entry) {
        return entry.getValue() == null ? Constants.UNAVAILABLE_REGISTER : entry.getValue().toString();
    }
}
