/*
 * Checks HelperMethods and DateAndTimeUtils by their outputs: number formatting, report dates with
 * a fallback, device address ranges, dump type tags and a password prompt. The password test calls
 * checkPassword on the test thread. Meanwhile a second thread looks for any showing option pane,
 * fills in a wrong password and confirms it. It keeps doing this, which also closes the error
 * message that follows.
 */
package evnelia.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Test;

public class HelperMethodsTest {

    @Test
    public void testDecimalNotation() {
        // At 1 and above, the count is decimal places: 2.1 with 2 gives two decimals, padded with
        // a zero.
        Assert.assertEquals("2.10", HelperMethods.decimalNotationFormatted(2.1f, 2));
        Assert.assertEquals("0.00", HelperMethods.decimalNotationFormatted(0f, 2));
        // Below 1 the decimals become significant digits, trailing zeros kept.
        Assert.assertEquals("0.89", HelperMethods.decimalNotationFormatted(0.89f, 2));
        // 0.00001134 with 3 keeps the three significant digits 1, 1 and 3.
        Assert.assertEquals("0.0000113", HelperMethods.decimalNotationFormatted(0.00001134f, 3));
        // 0.999 to two significant digits rounds up to 1, which is then shown with two decimals
        // like any value of 1.
        Assert.assertEquals("1.00", HelperMethods.decimalNotationFormatted(0.999f, 2));
    }

    @Test
    public void testReportDates() {
        Assert.assertEquals("18 SEP, 2022", DateAndTimeUtils.parseStringToReportString("2022-09-18"));
        Assert.assertEquals("---", DateAndTimeUtils.parseStringToReportString("not a date"));
        Assert.assertEquals("---", DateAndTimeUtils.parseStringToReportString(null));
    }

    @Test
    public void testDeviceAddressRange() {
        // The range 10 to 14 is inclusive, with 11 and 13 excluded; 20 lies outside the range and
        // changes nothing.
        Assert.assertArrayEquals(new int[]{10, 12, 14}, HelperMethods.getDeviceAddressRange(10, 14, Arrays.asList(11, 13, 20)));
        // A one-address range whose only address is excluded gives an empty array.
        Assert.assertArrayEquals(new int[0], HelperMethods.getDeviceAddressRange(5, 5, Arrays.asList(5)));
    }

    @Test
    public void testDataDumpTypeTags() {
        Assert.assertEquals("Long", HelperMethods.getObjectType(12L));
        Assert.assertEquals("String", HelperMethods.getObjectType("SR30-D1"));
        // Types that the dump cannot read back are written as text.
        Assert.assertEquals("String", HelperMethods.getObjectType(Boolean.TRUE));
    }

    /**
     * A helper thread types a wrong password into the dialog and confirms it, then confirms the
     * error message that follows.
     */
    @Test(timeout = 20000)
    public void testCheckPasswordRefusesWrongAnswer() {
        Thread answerer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window window : Window.getWindows()) {
                    // Only showing windows are searched, so closed dialogs still listed by
                    // Window.getWindows are skipped.
                    JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class) : null;
                    if (pane != null) {
                        JPasswordField field = find(pane, JPasswordField.class);
                        // The text and value are set on the event thread, and setting the value to
                        // OK closes the dialog.
                        SwingUtilities.invokeLater(() -> {
                            // The error message that follows has no password field, so only its
                            // value is set.
                            if (field != null) {
                                field.setText("not-the-password");
                            }
                            pane.setValue(JOptionPane.OK_OPTION);
                        });
                    }
                }
                try {
                    // The 200 ms pause lets the dialog close before the windows are scanned again.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        answerer.start();
        try {
            Assert.assertFalse(HelperMethods.checkPassword());
        } finally {
            // Interrupting stops the helper thread whether or not the assertion passed.
            answerer.interrupt();
        }
    }

    /**
     * Searches depth first and returns the first component of the given type, or null if there is
     * none.
     */
    private static <T extends Component> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
