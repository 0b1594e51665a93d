/*
 * A Swing table model holding an ordered list of ServiceInfo rows, each resolved from a
 * ServiceDescriptor by dispatching a ServiceDescriptorEvent. Setting, adding and replacing all go
 * through that resolution. A descriptor whose dispatch fails is logged as a warning and left out,
 * so there can be fewer rows than descriptors given. Rows can be removed or moved one step, and
 * each change fires tableDataChanged. Four column headers are localized once in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ServiceTableModel extends AbstractTableModel {

    /**
     * One resource key per column; their count sets getColumnCount, and getValueAt handles indices
     * 0 to 3 to match.
     */
    private static final String[] columnKeys = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    private final EventContext context;
    private final String[] columnNames;
    /**
     * ServiceInfo objects in display order, where the row index equals the list index.
     */
    private final List items;
    private final Logger logger;

    /**
     * Element 0 is the logger name, and elements 2 and 1 are the texts placed before and after a
     * descriptor in warnings.
     */
    private static final String[] logMessages = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public ServiceTableModel(EventContext context, ServiceDescriptor[] descriptors) {
        super();
        Assert.notNull(context);
        this.context = context;

        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(this.context, columnKeys[i]).toString();
        }

        // items and logger must exist before setDescriptors runs, because it uses both.
        items = new ArrayList();
        logger = Logger.getLogger(logMessages[0]);
        setDescriptors(descriptors);
    }

    public ServiceInfo[] getItems() {
        // Returns a new array, so changing it does not change the model.
        return (ServiceInfo[]) items.toArray(new ServiceInfo[items.size()]);
    }

    public ServiceDescriptor[] getDescriptors() {
        ServiceDescriptor[] d = new ServiceDescriptor[items.size()];
        for (int i = 0, n = items.size(); i < n; i++) {
            ServiceInfo item = (ServiceInfo) items.get(i);
            d[i] = item.getServiceDescriptor();
        }
        return d;
    }

    public void setDescriptors(ServiceDescriptor[] descriptors) {
        // Old rows are cleared first, so a descriptor that fails to resolve leaves no previous row
        // behind.
        items.clear();
        for (int i = 0; i < descriptors.length; i++) {
            ServiceDescriptor descriptor = descriptors[i];
            try {
                ServiceInfo item = new
                        ServiceDescriptorEvent(context, descriptor).dispatch().getResult();
                items.add(item);
            }
            catch (HandleException e) {
                logger.log(Level.WARNING, new StringBuffer().append(logMessages[2]).append(descriptor).append
                    (logMessages[1]).toString());
            }
        }
        // Fires a single change event after the whole batch.
        fireTableDataChanged();
    }

    public ServiceDescriptor getDescriptor(int row) {
        ServiceInfo item = (ServiceInfo) items.get(row);
        return item.getServiceDescriptor();
    }

    public void addDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ServiceInfo item = new ServiceDescriptorEvent(context, descriptor).dispatch().getResult();
            items.add(item);
            // Nothing is added and no event fires when the dispatch fails.
            fireTableDataChanged();
        }
        catch (HandleException e) {
            logger.log(Level.WARNING, new StringBuffer().append(logMessages[2]).append(descriptor).append(logMessages[1]).toString());
        }
    }

    public void setDescriptor(int row, ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ServiceInfo item = new ServiceDescriptorEvent(context, descriptor).dispatch().getResult();
            // Replaces in place; an out-of-range row makes ArrayList.set throw, but only after the
            // dispatch has run.
            items.set(row, item);
            fireTableDataChanged();
        }
        catch (HandleException e) {
            logger.log(Level.WARNING, new StringBuffer().append(logMessages[2]).append(descriptor).append
                (logMessages[1]).toString());
        }
    }

    public void removeDescriptor(int row) {
        // Later rows shift up by one, and an out-of-range row throws IndexOutOfBoundsException.
        items.remove(row);
        fireTableDataChanged();
    }

    public boolean containsDescriptor(ServiceDescriptor descriptor) {
        // Linear scan that returns true at the first row whose descriptor equals the argument.
        for (int i = 0, n = items.size(); i < n; i++) {
            ServiceInfo item = (ServiceInfo) items.get(i);
            if (item.getServiceDescriptor().equals(descriptor)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsMatch(String transportScheme, int port) {
        for (int i = 0, n = items.size(); i < n; i++) {
            ServiceInfo item = (ServiceInfo) items.get(i);
            // True as soon as any row's ServiceInfo accepts the given transport scheme and port.
            if (item.isAllowedOnPort(transportScheme, port)) {
                return true;
            }
        }
        return false;
    }

    public int moveUp(int row) {
        // With rows [A,B,C], moveUp(2) removes C and inserts it at 1, giving [A,C,B] and returning
        // 1; moveUp(0) changes nothing, fires no event and returns 0.
        if (row > 0) {
            items.add(row - 1, items.remove(row));
            row--;
            fireTableDataChanged();
        }
        return row;
    }

    public int moveDown(int row) {
        // With three rows, moveDown(0) gives [B,A,C] and returns 1, while moveDown(2) leaves the
        // last row in place and returns 2; the result is always the row's new position.
        if (row < (getRowCount() - 1)) {
            items.add(row + 1, items.remove(row));
            row++;
            fireTableDataChanged();
        }
        return row;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return items.size();
    }

    public Object getValueAt(int row, int column) {
        ServiceInfo item = (ServiceInfo) items.get(row);
        switch (column) {
            case 0:
                return item.getName();
            case 1:
                return item.getDisplayName();
            case 2:
                return item.getGroupName();
            case 3:
                return item.getDescription();
            default:
                // Any column other than 0 to 3, negative ones included, throws.
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    // Undoes the XOR obfuscation of the string constants
    private static String decodeString(char[] chars) {
        // Same five-key cycle by index modulo 5, with this class's keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x38;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 0x11;
                    break;
                case 3:
                    key = 0x58;
                    break;
                default:
                    key = 0x35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-char input also gets the fifth key applied, in place.
        if (chars.length == 1) {
            chars[0] ^= 0x35;
            return chars;
        }
        return chars;
    }
}
