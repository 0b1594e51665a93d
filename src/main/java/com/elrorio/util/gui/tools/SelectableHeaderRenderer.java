package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class SelectableHeaderRenderer extends DefaultTableCellRenderer {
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
}
