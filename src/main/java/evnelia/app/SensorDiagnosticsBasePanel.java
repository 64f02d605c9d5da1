package evnelia.app;

import evnelia.commlib.HuksSensor;
import evnelia.commlib.ModbusHwInterface.StatusRegisterBit;
import evnelia.commlib.Sensor;
import evnelia.commlib.SensorValue;
import evnelia.commlib.exceptions.CommunicationException;
import evnelia.utils.HelperMethods;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Base of the sensor diagnostics windows. It lists the set bits of the sensor's ADC/MCU and
 * MCU/SNS status registers by their names, each with the icon of its bit.
 */
public abstract class SensorDiagnosticsBasePanel extends MyJFrame {

    /**
     * The sensor whose diagnostics are shown.
     */
    protected final Sensor sensor;

    private final Map<String, Icon> icons = new HashMap<>();

    public SensorDiagnosticsBasePanel(Sensor sensor) {
        super(false);
        this.sensor = sensor;
    }

    /**
     * Refreshes every value shown from the sensor.
     */
    public abstract void updateValues();

    /**
     * Lets the list show each status register name with the icon of its bit.
     */
    public void setUpStatusRegisterList(JList<String> statusRegList) {
        statusRegList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                label.setIcon(icons.get(value));
                return label;
            }
        });
    }

    /**
     * Reads the status registers and returns the names of their set bits, ADC/MCU first. A
     * register that cannot be read is listed as "ERR".
     */
    public ListModel<String> getStatusRegisters() {
        DefaultListModel<String> model = new DefaultListModel<>();
        if (sensor instanceof HuksSensor) {
            HuksSensor huksSensor = (HuksSensor) sensor;
            addSetBits(model, huksSensor.getAdcmcuPcbStatusRegister(), StatusRegisterBit.AdcmcuValue.values());
            addSetBits(model, huksSensor.getMcusnsPcbStatusRegister(), StatusRegisterBit.McusnsValue.values());
        }
        return model;
    }

    private void addSetBits(DefaultListModel<String> model, SensorValue register, StatusRegisterBit.Value[] bits) {
        if (register == null || !sensor.hasReadValue(register)) {
            return;
        }
        try {
            StatusRegisterBit flags = sensor.getValue(register).asType();
            for (StatusRegisterBit.Value bit : bits) {
                if (flags.getBitValue(bit.getBit())) {
                    icons.computeIfAbsent(bit.getName(), name -> new ImageIcon(getClass().getResource(bit.getActiveIconPath())));
                    model.addElement(bit.getName());
                }
            }
        } catch (CommunicationException e) {
            HelperMethods.print("Error reading " + register + ": " + e.getLocalizedMessage(), UserInterfaceManager.sensorOperationsVerbose);
            model.addElement("ERR");
        }
    }
}
