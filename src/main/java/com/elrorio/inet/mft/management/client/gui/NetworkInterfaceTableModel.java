/*
 * A Swing table model listing the network interfaces reported by the manager settings, with one
 * row per interface. Its columns show the name, the display name and the combined addresses. The
 * interface array is fetched once in the constructor and never reloaded, so the rows reflect the
 * settings as they were at construction. Cells are read-only through AbstractTableModel's default
 * isCellEditable. Column headers are resolved through string resources each time they are
 * requested.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.table.AbstractTableModel;

public class NetworkInterfaceTableModel extends AbstractTableModel {

    /**
     * Resource keys for the three column headers; the array length also sets getColumnCount.
     */
    private static final String[] columnNames = {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };
    private final EventContext context;
    private NetworkInterfaceInfo[] interfaces;

    public NetworkInterfaceTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        try {
            interfaces = ManagerSettings.load(this.context).getNetworkInterfaces();
        } catch (Throwable throwable) {
            interfaces = new NetworkInterfaceInfo[0];
        }
    }

    public int getRowCount() {
        return interfaces.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        // Looks the key up through the context on every call rather than caching the resolved
        // text.
        return new StringResource(context, columnNames[column]).toString();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return interfaces[rowIndex].getName();
            case 1:
                return interfaces[rowIndex].getDisplayName();
            case 2:
                // Combines all addresses of the interface into the value of a single cell.
                return StringTools.combine(interfaces[rowIndex].getAddresses(), "");
            default:
                // Column indexes outside 0 to 2 are rejected here, while a row index out of range
                // fails earlier on the array access.
                throw new IndexOutOfBoundsException();
        }
    }

    private static char[] xorChars(String key) {
        char[] k = key.toCharArray();
        if (k.length == 1) {
            k[0] ^= 'm';
        }
        return k;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so index 5 reuses the
     * index-0 key, and then interns the string.
     */
    private static String xorToString(char[] a) {
        for (int i = 0, len = a.length; i < len; i++) {
            final char payload = a[i];
            final char hash;
            switch (i % 5) {
                case 0:
                    hash = '\n';
                    break;
                case 1:
                    hash = '{';
                    break;
                case 2:
                    hash = 'F';
                    break;
                case 3:
                    hash = 'o';
                    break;

                default:
                    hash = 'm';
            }
            a[i] = (char) (payload ^ hash);
        }
        return new String(a).intern();
    }


}
