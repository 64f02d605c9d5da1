package evnelia.app;

import evnelia.utils.CancelControl;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A small window that tells the user to wait while an operation runs. It shows itself when it is
 * made and does not block; the operation disposes it when done. It has an optional progress bar
 * and a Cancel button.
 */
public class WaitPanel extends JDialog {

    /** Told when the user presses Cancel. */
    public interface OnCancelListener {
        void onCancel();
    }

    private final JLabel mainLabel = new JLabel();
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JButton cancelBtn = new JButton("Cancel");
    private final OnCancelListener onCancelListener;
    private final CancelControl cancelControl;

    public WaitPanel(JFrame parent, String mainText, String subText) {
        this(parent, mainText, subText, null, null);
    }

    public WaitPanel(JFrame parent, String mainText, String subText, OnCancelListener onCancelListener) {
        this(parent, mainText, subText, onCancelListener, null);
    }

    /**
     * @param onCancelListener told when Cancel is pressed, or null
     * @param cancelControl    its cancelOperation is set when Cancel is pressed, or null
     */
    public WaitPanel(JFrame parent, String mainText, String subText, OnCancelListener onCancelListener,
                     CancelControl cancelControl) {
        super(parent, "Please Wait", false);
        this.onCancelListener = onCancelListener;
        this.cancelControl = cancelControl;

        mainLabel.setText(mainText);
        mainLabel.setFont(new Font("Verdana", Font.BOLD, 12));
        JLabel subLabel = new JLabel("<html>" + subText.trim().replace("\n", "<br>") + "</html>");
        subLabel.setFont(new Font("Verdana", Font.PLAIN, 11));
        progressBar.setStringPainted(true);
        progressBar.setVisible(false);
        progressBar.setAlignmentX(LEFT_ALIGNMENT);
        cancelBtn.addActionListener(e -> cancel());

        JPanel texts = new JPanel();
        texts.setLayout(new BoxLayout(texts, BoxLayout.Y_AXIS));
        texts.add(mainLabel);
        texts.add(Box.createVerticalStrut(6));
        texts.add(subLabel);
        texts.add(Box.createVerticalStrut(6));
        texts.add(progressBar);
        JPanel buttons = new JPanel();
        buttons.add(cancelBtn);
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(12, 16, 8, 16));
        content.add(texts, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setAlwaysOnTop(true);
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /**
     * Sets the cancel control and tells the listener, then closes this window.
     */
    private void cancel() {
        if (cancelControl != null) {
            cancelControl.cancelOperation = true;
        }
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
        dispose();
    }

    public void setCancelBtnVisible(boolean visible) {
        cancelBtn.setVisible(visible);
    }

    public void setProgressBarVisible(boolean visible) {
        progressBar.setVisible(visible);
        pack();
    }

    /**
     * @param value the progress in percent, 0 to 100
     */
    public void setProgressBarValue(int value) {
        SwingUtilities.invokeLater(() -> progressBar.setValue(value));
    }

    public void setMainText(String text) {
        SwingUtilities.invokeLater(() -> mainLabel.setText(text));
    }
}
