package com.elrorio.util.gui.tools;

import com.elrorio.util.event.Event;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class SelectableHeaderRenderer$Arrow implements Icon {
    public SelectableHeaderRenderer$Arrow(boolean descending, int size) {
        this.descending = descending;
        this.size = size;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        boolean invertedRendering = StringResource.invertedRendering;

        Color color = (c == null) ? Color.GRAY : c.getBackground();

        int dx = (int) ((size / 2) * Math.pow(0.8D, 0.0D));
        int dy = this.descending ? dx : -dx;

        y = y + 5 * size / 6 + (this.descending ? -dy : 0);
        int shift = this.descending ? 1 : -1;
        g.translate(x, y);

        drawRightDiagonal(g, color, dx, dy, shift);
        drawLeftDiagonal(g, color, dx, dy, shift);
        drawHorizontal(g, color, dx);

        g.setColor(color);
        g.translate(-x, -y);

        if (Event.eventToggle) {
            StringResource.invertedRendering = !invertedRendering;
        }
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }

    private void drawHorizontal(Graphics g, Color color, int dx) {
        if (descending) {
            g.setColor(color.darker().darker());

            if (StringResource.invertedRendering) {
                g.setColor(color.brighter().brighter());
            }
        } else {
            g.setColor(color.brighter().brighter());
        }

        g.drawLine(dx, 0, 0, 0);
    }

    private void drawLeftDiagonal(Graphics g, Color color, int dx, int dy, int shift) {
        g.setColor(color.brighter());
        g.drawLine(dx / 2, dy, dx, 0);
        g.drawLine(dx / 2, dy + shift, dx, shift);
    }

    private void drawRightDiagonal(Graphics g, Color color, int dx, int dy, int shift) {
        g.setColor(color.darker());
        g.drawLine(dx / 2, dy, 0, 0);
        g.drawLine(dx / 2, dy + shift, 0, shift);
    }

    private final boolean descending;
    private final int     size;
}
