/*
 * Shows a copy of a Properties object in a single-selection JTable backed by PropertiesTableModel,
 * inside a scroll pane whose viewport height is fixed at 250 pixels. The constructor clones the
 * incoming properties before handing them to the model, so edits made through the model reach the
 * clone rather than the caller's object; getProperties returns the model's current properties. The
 * three decoded constants serve as a client-property key, the layout position of the scroll pane
 * and the resource key for the tab title.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class PropertiesPanel extends ContextPanel {

    private static final int viewportHeight = 250;

    private final PropertiesTableModel propertiesModel = new PropertiesTableModel(context);

    private final JTable table;

    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public PropertiesPanel(EventContext context, Properties properties) {
        super(context);
        // Throws NullPointerException when properties is null.
        propertiesModel.setProperties((Properties) properties.clone());
        table = new JTable(propertiesModel);
        configureTable();
        layoutComponents();
    }

    public Properties getProperties() {
        return propertiesModel.getProperties();
    }

    public String toString() {
        return new StringResource(context, strings[2]).toString();
    }

    private void configureTable() {
        table.putClientProperty(strings[1], Boolean.TRUE);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension());
        table.getTableHeader().setReorderingAllowed(false);
        // Under the table's default auto-resize mode these small preferred widths act as
        // proportions, giving column 1 about three times the width of column 0; the minimum of 5
        // keeps either column from collapsing.
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        // The width is taken from the table's current preferred size, so this call must follow the
        // column setup above; only the height is fixed.
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, viewportHeight));
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(table), strings[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    // Single-character constants carry an extra mask on their only character.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // With the index-0 key 101, the total mask on a one-character constant is 0x74 ^ 101 =
            // 17.
            chars[0] ^= 0x74;
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
