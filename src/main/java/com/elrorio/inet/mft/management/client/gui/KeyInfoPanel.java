/*
 * Builds a read-only summary panel for a key: an icon beside a header and a name, then a size
 * label above a certificate table and a date label above a public-key table. The constructor sets
 * label texts from resource keys, then places everything on a MigLayout grid. Both tables are
 * disabled, single-selection, with fixed header columns and a fixed preferred scroll size.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.HeaderLabel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

final class KeyInfoPanel extends ContextPanel {

    /**
     * Runs when the class is initialized. The image is looked up as a resource relative to the
     * class returned by loadClass, so a missing class fails initialization with
     * NoClassDefFoundError.
     */
    private static final Icon keyIcon = new ImageIcon(loadClass(decode(
            toChars(""))).getResource(
            decode(toChars(""))), "");
    /**
     * Preferred size, 200 by 84 pixels, shared by both table scroll panes.
     */
    private static final Dimension tableSize = new Dimension(200, 84);
    /**
     * Entry 0 is used as the column and row gap in layoutComponents; entries 1 to 5 are resource
     * keys for the labels.
     */
    private static final String[] labelKeys = new String[] { decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), };

    private final JLabel headerLabel = new HeaderLabel(6);
    private final JLabel nameLabel = new JLabel();
    private final JLabel typeLabel = new JLabel();
    private final JLabel sizeLabel = new JLabel();
    private final JLabel dateLabel = new JLabel();

    public KeyInfoPanel(EventContext eventContext) {
        super(eventContext);
        loadLabelText();
        layoutComponents();
    }

    /**
     * The index order differs from the field order: header 5, name 3, type 1, size 2, date 4.
     */
    private void loadLabelText() {
        headerLabel.setText(new StringResource(context, labelKeys[5]).toString());
        nameLabel.setText(new StringResource(context, labelKeys[3]).toString());
        typeLabel.setText(new StringResource(context, labelKeys[1]).toString());
        sizeLabel.setText(new StringResource(context, labelKeys[2]).toString());
        dateLabel.setText(new StringResource(context, labelKeys[4]).toString());
    }

    /**
     * The icon spans column 0 over rows 0 and 1, and header and name sit in column 1. Every later
     * row spans three columns, and the two tables also grow horizontally.
     */
    private void layoutComponents() {
        setLayout(new MigLayout(new LC(), new AC().gap(labelKeys[0]), new AC().gap(labelKeys[0])));
        add(new JLabel(keyIcon), new CC().cell(0, 0, 1, 2));
        add(headerLabel, new CC().cell(1, 0));
        add(nameLabel, new CC().cell(1, 1));
        add(sizeLabel, new CC().cell(0, 2, 3, 1));
        add(createCertificateTable(), new CC().cell(0, 3, 3, 1).growX());
        add(dateLabel, new CC().cell(0, 4, 3, 1));
        add(createPublicKeyTable(), new CC().cell(0, 5, 3, 1).growX());
    }

    /**
     * Column 1 gets a tooltip renderer, so the model must have at least two columns or getColumn
     * throws. Disabling the table blocks selection and editing, leaving it display-only.
     */
    private JComponent createCertificateTable() {
        TableModel tableModel = new LicenseTableModel(context);
        JTable table = new JTable(tableModel);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.setEnabled(false);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(tableSize);
        return scrollPane;
    }

    /**
     * Same setup as the certificate table, but both columns 1 and 2 get tooltip renderers, so the
     * model needs at least three columns.
     */
    private JComponent createPublicKeyTable() {
        TableModel tableModel = new NetworkInterfaceTableModel(context);
        JTable table = new JTable(tableModel);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new TooltipTableCellRenderer());
        table.setEnabled(false);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(tableSize);
        return scrollPane;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error that keeps the original as
     * its cause, so a static field initializer can call it.
     */
    static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Helpers for the encoded string constants.
    private static char[] toChars(String s) {
        // Only one-character strings are changed, with their first character XORed with 0x17.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 from 2, 75, 114, 61, 23, then
     * interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
