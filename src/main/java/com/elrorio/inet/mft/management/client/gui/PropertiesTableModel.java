/*
 * Table model over a java.util.Properties object, with one row per property name in sorted order,
 * the name in column 0 and its value in column 1, which is editable. setProperties keeps the
 * object by reference and takes a snapshot of its names, and edits write straight back into it.
 * Column headers come from string resources resolved once in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public final class PropertiesTableModel extends AbstractTableModel {
    private static final String[] columnKeys = {decodeString(decodeChars("")), decodeString(decodeChars(""))};
    private static final String encodedKey = decodeString(decodeChars(""));
    private final String[] columnNames = new String[columnKeys.length];
    /**
     * Holds the sorted names captured by the last setProperties call; rows index into this list,
     * so a name added to properties afterwards has no row until setProperties runs again.
     */
    private final List rowKeys;

    /**
     * Stays null until setProperties is called; until then the row list is empty, so no cell reads
     * it.
     */
    private Properties properties;

    public PropertiesTableModel(EventContext context) {
        super();
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, columnKeys[i]).toString();
        }
        rowKeys = new ArrayList();
    }

    public void setProperties(Properties properties) {
        Assert.notNull(properties);
        this.properties = properties;
        rowKeys.clear();
        // propertyNames also includes names that exist only in the object's defaults, and
        // getProperty in column 1 resolves them the same way.
        Enumeration keys = this.properties.propertyNames();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            rowKeys.add(key);
        }
        // Names are sorted as Strings, so names b, a, c become rows a, b, c.
        Collections.sort(rowKeys);
        fireTableDataChanged();
    }

    public Properties getProperties() {
        return properties;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return rowKeys.size();
    }

    public Object getValueAt(int row, int column) {
        String key = (String)rowKeys.get(row);
        switch (column) {
            case 0:
                return key;

            case 1:
                return properties.getProperty(key);

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Every edit stores value.toString() under the row's name whatever the column, while
     * isCellEditable limits edits to column 1; a null value throws NullPointerException.
     */
    public void setValueAt(Object value, int row, int column) {
        String key = (String)rowKeys.get(row);
        properties.setProperty(key, value.toString());
        fireTableCellUpdated(row, column);
    }

    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    /**
     * Every column reports the same class, which is loaded by name on the first call and cached in
     * columnClass.
     */
    public Class getColumnClass(int index) {
        return columnClass == null ? (columnClass = loadClass(encodedKey)) : columnClass;
    }

    static Class columnClass;
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character key has that character XORed with 0x2a before decodeString runs.
     */
    private static char[] decodeChars(String key) {
        char[] c = key.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x2a;
        }
        return c;
    }
    
    // Decodes an obfuscated string constant with a repeating five-byte XOR key.
    private static String decodeString(char[] value) {
        // The XOR value depends on the index modulo 5, so index 2 uses 0x3d and index 4 uses 0x2a.
        for (int i = 0, c = value.length; i < c; i++) {
            switch (i % 5) {
                case 3:
                    value[i] ^= 0x4a;
                    continue;
                case 4:
                    value[i] ^= 0x2a;
                    continue;
                case 1:
                    value[i] ^= 0x67;
                    continue;
                case 2:
                    value[i] ^= 0x3d;
                    continue;
                case 0:
                    value[i] ^= 0x19;
                    continue;
                default:
                    value[i] ^= 0x2a;
                    continue;
            }
        }
        return (new String(value)).intern();
    }
}
