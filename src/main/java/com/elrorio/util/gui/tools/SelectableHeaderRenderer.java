/*
 * Decorates table header cells produced by another renderer. The chosen column gets a lowered
 * bevel border, and every other column gets the look-and-feel border named by borderKey. The
 * wrapped renderer still renders the value; this class only swaps the border and puts back the
 * preferred size the cell had before. The nested Arrow icon draws a small shaded triangle that
 * points up or down.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class SelectableHeaderRenderer extends DefaultTableCellRenderer {
    /**
     * The selected column is a view column index. A value that matches no column leaves every
     * header with the plain border.
     */
    public SelectableHeaderRenderer(javax.swing.table.TableCellRenderer renderer, int selectedColumn) {
        Assert.notNull(renderer);
        this.defaultRenderer = renderer;

        setSelectedColumn(selectedColumn);
    }

    public void setSelectedColumn(int index) {
        this.selectedColumn = index;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (component instanceof JComponent) {
            JComponent c = (JComponent) component;
            // The size is read before the border changes and set back afterwards, so switching
            // between the bevel and the default border does not resize the header.
            Dimension size = component.getPreferredSize();

            if (selectedColumn == column) {
                c.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.LIGHT_GRAY, Color.DARK_GRAY));

                if (StringResource.invertedRendering) {
                    c.setBorder(UIManager.getBorder(borderKey));
                }
            } else {
                c.setBorder(UIManager.getBorder(borderKey));
            }

            c.setPreferredSize(size);
        }

        return component;
    }

    private Icon getHeaderRendererIcon(int column) {
        return null;
    }

    private static char[] toXorChars(String characters) {
        char[] chars = characters.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 123);
        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        int length = chars.length;

        for (int i = 0; i < length; i++)
            chars[i] = ((char) (chars[i] ^ keys[(i % 5)]));
        return new String(chars).intern();
    }

    private final TableCellRenderer defaultRenderer;
    private int                     selectedColumn;
    private boolean                 descending;

    private static final int[] keys        = new int[]{ 121, 12, 6, 31, 123 };
    private static final String borderKey = xorDecode(toXorChars(""));

    static class Arrow implements Icon {
        public Arrow(boolean descending, int size) {
            this.descending = descending;
            this.size = size;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            boolean invertedRendering = StringResource.invertedRendering;

            // Shades are derived from the component's background, or from gray when no component
            // is given.
            Color color = (c == null) ? Color.GRAY : c.getBackground();

            // Math.pow(0.8, 0) is 1, so dx is half the size. Size 12 gives dx 6, with dy 6 when
            // descending (apex below the base, pointing down) and -6 otherwise.
            int dx = (int) ((size / 2) * Math.pow(0.8D, 0.0D));
            int dy = this.descending ? dx : -dx;

            // Places the base line. For size 12 it sits 10 pixels below y when ascending and
            // 10-6=4 pixels below when descending, so either triangle spans y+4 to y+10.
            y = y + 5 * size / 6 + (this.descending ? -dy : 0);
            // Each edge is drawn twice, with the second line one pixel further toward the apex
            // side, which gives a two-pixel edge.
            int shift = this.descending ? 1 : -1;
            // Drawing uses coordinates moved to the left end of the base. The translate is undone
            // below so the caller's Graphics is left as it was.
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

        /**
         * The base is a strong dark line on a descending arrow and a strong light line otherwise.
         */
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
}
