/*
 * Starts the whole program through UserInterface.main and checks the window it shows. The test
 * polls the open frames until a UserInterface is showing. It then walks the content pane's
 * component tree on the Swing event thread, collecting the items of every combo box and the text
 * of every label. The checks cover the tab count, a version label, and one combo box listing every
 * serial port the system reports, so at least one port must exist.
 */
package evnelia.app;

import evnelia.commlib.COMPort;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Test;

public class UserInterfaceStartTest {

    /**
     * The program's start shows the main window with its five tabs, the version and a port list
     * holding the system's serial ports.
     */
    @Test(timeout = 30000)
    public void testStartShowsWindowWithPorts() throws Exception {
        List<String> ports = COMPort.listAvailablePorts();
        Assert.assertFalse("this test needs a serial port", ports.isEmpty());

        UserInterface.main(new String[0]);
        UserInterface window = null;
        // The window can appear after main returns, so the frames are rescanned every 100 ms until
        // one is showing; the 30 second timeout ends the test if none appears.
        while (window == null) {
            Thread.sleep(100);
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof UserInterface && frame.isShowing()) {
                    window = (UserInterface) frame;
                }
            }
        }

        List<Component> components = new ArrayList<>();
        List<List<String>> comboItems = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        UserInterface shown = window;
        // invokeAndWait reads the components on the event thread and blocks until collection ends,
        // so the lists are complete before the assertions read them.
        SwingUtilities.invokeAndWait(() -> {
            collect(shown.getContentPane(), components);
            for (Component c : components) {
                if (c instanceof JComboBox) {
                    List<String> items = new ArrayList<>();
                    JComboBox<?> combo = (JComboBox<?>) c;
                    for (int i = 0; i < combo.getItemCount(); i++) {
                        items.add(String.valueOf(combo.getItemAt(i)));
                    }
                    comboItems.add(items);
                } else if (c instanceof JLabel) {
                    labels.add(((JLabel) c).getText());
                }
            }
        });
        JTabbedPane tabs = (JTabbedPane) components.stream().filter(c -> c instanceof JTabbedPane).findFirst().get();
        Assert.assertEquals(5, tabs.getTabCount());
        Assert.assertTrue(labels.contains("Version v2423"));
        // containsAll on a single combo box's items means one box must hold every port; extra
        // items are allowed.
        Assert.assertTrue("ports " + ports + " not in " + comboItems,
                comboItems.stream().anyMatch(items -> items.containsAll(ports)));
        // Disposing on the event thread closes the window the test opened.
        SwingUtilities.invokeAndWait(shown::dispose);
    }

    /**
     * Walks depth first and adds each descendant before its children.
     */
    private static void collect(Container container, List<Component> into) {
        for (Component child : container.getComponents()) {
            into.add(child);
            if (child instanceof Container) {
                collect((Container) child, into);
            }
        }
    }
}
