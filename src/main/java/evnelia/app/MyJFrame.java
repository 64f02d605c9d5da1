package evnelia.app;

import evnelia.utils.HelperMethods;

/**
 * Base of the program's secondary windows: it carries the program icon and can centre itself.
 */
public class MyJFrame extends javax.swing.JFrame {

    /**
     * @param resizable whether the user may resize the window
     */
    public MyJFrame(boolean resizable) {
        setResizable(resizable);
        HelperMethods.setIcon(this);
    }

    /**
     * Places the window at the centre of the screen; call it after the size is known (pack).
     */
    public void setWindowCentered() {
        setLocationRelativeTo(null);
    }
}
