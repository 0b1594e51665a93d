/*
 * A settings panel and tree node for one named public key, showing a read-only one-row table with
 * a localized label and the key's algorithm under a tab titled with the name. The name serves as
 * the description, the tree text and toString. The icon is static and shared by every instance,
 * while the id is fetched once per instance through a GetIdRequest. Order matters in the
 * constructor: the table is built from the record first, then initTable configures it and
 * initPanel places it into the inherited tabs.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class PublicKeyItem extends AbstractSettingsPanel implements Describable, TreeItem, Identifiable {

    private static final String rowLabelKey = xorToString(xorChars(""));
    private static final String nameColumnKey = xorToString(xorChars(""));
    private static final String valueColumnKey = xorToString(xorChars(""));

    private static final String borderPosition = xorToString(xorChars(""));

    /**
     * This is built once during class initialization from a resource found through a class loaded
     * by name; if that class is missing, loadClass throws NoClassDefFoundError and class
     * initialization fails.
     */
    private static Icon icon =
        new ImageIcon(loadClass(xorToString(xorChars(""))).getResource(xorToString(xorChars(""))), "");
    
    private final String name;
    private final PublicKeyRecord record;
    private final JTable table;
    private final String id;

    public PublicKeyItem(EventContext context, String name, PublicKeyRecord record) {
        super(context);

        Assert.notNull(name);
        this.name = name;
        // Both checks come before the table is built, because createTableData reads record.
        Assert.notNull(record);
        this.record = record;

        // createTableData runs here, after record is assigned, and the two header strings come
        // from the inherited context.
        table = new JTable(createTableData(), new Object[] {
                new StringResource(this.context, nameColumnKey).toString(),
                new StringResource(this.context, valueColumnKey).toString() } 
        );
        // The id is fetched once by firing a request on the context and stays fixed for the item's
        // lifetime.
        id = new GetIdRequest(this.context).fire().getId().toString();
        
        initTable();
        initPanel();
    }
    
    public String describe() {
        return name;
    }

    public PublicKeyRecord getRecord() {
        return record;
    }

    // TreeItem and Identifiable methods

    public String getText() {
        // Tree text is the key name, through toString.
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }
    
    public String getId() {
    	return id;
    }
    
    public String toString() {
        return name;
    }

    // Construction helpers

    private void initTable() {
        // Column 1 holds the algorithm value and gets a renderer with tooltips.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // Disabling the table makes it display-only; the selection settings above would apply if
        // it were enabled again.
        table.setEnabled(false);
    }
    
    private void initPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // borderPosition is the BorderLayout constraint for the scroll pane.
        panel.add(new JScrollPane(table), borderPosition);
        panel.setBorder(UITools.createRecommendedBorder());
        // tabs is inherited, and the tab is titled with the key name.
        tabs.addTab(toString(), panel);
    }
    
    private Object[][] createTableData() {
        // One row and two columns: the localized label, then the algorithm.
        Object[][] tableData = new Object[1][2];
        tableData[0][0] = new StringResource(context, rowLabelKey).toString();
        // The algorithm is read once at construction, so the table does not follow later changes
        // to the record.
        tableData[0][1] = record.getKey().getAlgorithm();

        return tableData;
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException exception) {
            // A missing class becomes NoClassDefFoundError with the original exception as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // A one-character input gets an extra XOR before the index-based pass.
            cs[0] ^= 37;
        }
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] cs) {
        // The value is chosen by the index modulo 5 and repeats every five characters.
        for (int i = 0, len = cs.length; i < len; i++) {
            cs[i] = (char) (cs[i] ^ switch (i % 5) {
            case 0 -> 69;
            case 1 -> 66;
            case 2 -> 39;
            case 3 -> 21;
            default -> 37;
            });
        }
        return new String(cs).intern();
    }

}
