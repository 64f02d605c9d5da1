package evnelia.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Test helper: a repaint manager that keeps each component asked to repaint off the event thread,
 * as a component changed off the event thread asks. install() puts it in place; uninstall()
 * brings back a plain one.
 */
class OffEventThreadRepaints extends RepaintManager {

    final List<JComponent> components = new CopyOnWriteArrayList<>();

    static OffEventThreadRepaints install() {
        OffEventThreadRepaints repaints = new OffEventThreadRepaints();
        RepaintManager.setCurrentManager(repaints);
        return repaints;
    }

    static void uninstall() {
        RepaintManager.setCurrentManager(null);
    }

    @Override
    public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
        if (!SwingUtilities.isEventDispatchThread()) {
            components.add(c);
        }
        super.addDirtyRegion(c, x, y, w, h);
    }
}
