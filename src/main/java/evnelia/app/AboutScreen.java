package evnelia.app;

import evnelia.utils.Constants;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The About dialog: the program's version, the copyright line and the sensors it supports. It
 * shows itself when it is made.
 */
public class AboutScreen extends JDialog {

    public AboutScreen(java.awt.Frame parent, boolean modal) {
        super(parent, "About", modal);

        JLabel name = new JLabel("Evnelia Sensor Manager");
        name.setFont(new Font("Verdana", Font.BOLD, 14));
        JPanel texts = new JPanel();
        texts.setLayout(new BoxLayout(texts, BoxLayout.Y_AXIS));
        texts.add(name);
        texts.add(new JLabel(Constants.VERSION_STRING + Constants.VERSION));
        texts.add(new JLabel(Constants.COPYRIGHT_STATEMENT_STRING));
        texts.add(Box.createVerticalStrut(10));
        texts.add(new JLabel("Supported sensors:"));

        // The type names come from UserInterfaceManager, filtered by its showAllSupportedSensors
        // flag, and the list keeps them in the order that call returns.
        JList<String> sensors = new JList<>(UserInterfaceManager.getSensorTypes(UserInterfaceManager.showAllSupportedSensors)
                .toArray(new String[0]));
        // Ten rows set the scroll pane's preferred height, so pack sizes the dialog for ten names
        // and longer lists scroll.
        sensors.setVisibleRowCount(10);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(12, 16, 8, 16));
        content.add(texts, BorderLayout.NORTH);
        content.add(new JScrollPane(sensors), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // pack must come before setLocationRelativeTo, since centring uses the packed size.
        pack();
        setLocationRelativeTo(parent);
        // setVisible comes last because, for a modal dialog, it does not return until the user
        // closes the dialog.
        setVisible(true);
    }
}
