/*
 * Replaces System.out in the constructor with a stream that sends each chunk both to the previous
 * System.out and, via the Swing event thread, to this window's read-only text area. Output printed
 * before a Console is constructed is not captured. Closing the window only hides it, so capture
 * goes on while it is hidden.
 */
package evnelia.app;

import evnelia.utils.HelperMethods;

import java.awt.Font;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A window that shows what the program prints to System.out from the moment it is made. The
 * output still goes to the original System.out as well.
 */
public class Console extends JFrame {

    private final JTextArea textArea = new JTextArea(25, 90);

    public Console() {
        setTitle("Console");
        HelperMethods.setIcon(this);
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(textArea));
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);

        PrintStream original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Single bytes go through the array path so both destinations receive them.
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                String text = new String(b, off, len, StandardCharsets.UTF_8);
                // The append is posted with invokeLater because prints can come from any thread.
                // The text is decoded before posting, so the caller may reuse its array.
                SwingUtilities.invokeLater(() -> textArea.append(text));
            }

            @Override
            public void flush() {
                original.flush();
            }
        }, true, StandardCharsets.UTF_8));
    }
}
