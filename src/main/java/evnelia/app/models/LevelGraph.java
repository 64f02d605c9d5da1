package evnelia.app.models;

import evnelia.utils.Constants;
import evnelia.utils.Vector3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A spirit level: a bubble inside a circle that shows how far the sensor is tilted, drawn from
 * its acceleration vector. The bubble sits in the centre when the sensor is level and reaches the
 * rim at {@link #FULL_SCALE_DEGREES} of tilt or more.
 */
public class LevelGraph extends JPanel {

    /** Tilt in degrees at which the bubble touches the outer circle. */
    private static final double FULL_SCALE_DEGREES = 10.0;

    private Vector3 tilt = new Vector3(0, 0, 1);

    public LevelGraph() {
        setPreferredSize(new Dimension(120, 120));
        setOpaque(false);
    }

    /**
     * Takes a new acceleration vector and redraws the level.
     *
     * @param vector acceleration vector of the sensor; a zero vector puts the bubble in the centre
     */
    public void updateTilt(Vector3 vector) {
        tilt = vector;
        repaint();
    }

    /**
     * Returns the bubble position as a fraction of the radius, {x, y}, each from -1 to 1.
     */
    private double[] getBubblePosition() {
        double x = Math.toDegrees(Math.atan2(tilt.getX(), Math.abs(tilt.getZ())));
        double y = Math.toDegrees(Math.atan2(tilt.getY(), Math.abs(tilt.getZ())));
        if (tilt.getX() == 0 && tilt.getY() == 0) {
            return new double[]{0, 0};
        }
        double length = Math.hypot(x, y);
        double scale = Math.min(length, FULL_SCALE_DEGREES) / FULL_SCALE_DEGREES / length;
        return new double[]{x * scale, y * scale};
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int size = Math.min(getWidth(), getHeight()) - 4;
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        int radius = size / 2;
        int bubble = Math.max(radius / 4, 4);

        g2.setColor(Color.WHITE);
        g2.fillOval(cx - radius, cy - radius, size, size);
        g2.setColor(Constants.GREY);
        g2.drawOval(cx - radius, cy - radius, size, size);
        g2.drawOval(cx - radius / 2, cy - radius / 2, radius, radius);
        g2.drawLine(cx - radius, cy, cx + radius, cy);
        g2.drawLine(cx, cy - radius, cx, cy + radius);

        double[] pos = getBubblePosition();
        int bx = cx + (int) Math.round(pos[0] * (radius - bubble));
        int by = cy - (int) Math.round(pos[1] * (radius - bubble));
        g2.setColor(isEnabled() ? Constants.GREEN_ON_COLOR : Constants.GREY);
        g2.fillOval(bx - bubble, by - bubble, 2 * bubble, 2 * bubble);
        g2.dispose();
    }
}
