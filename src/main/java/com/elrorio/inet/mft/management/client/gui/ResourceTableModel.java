/*
 * Swing table model over resource rows, each built by dispatching a ResourceEvent2 for a
 * ResourceDescriptor and taking its ResourceRow result. A descriptor whose dispatch throws
 * HandleException is logged as a warning and skipped rather than failing the operation. Rows are
 * read, replaced, removed and reordered by index, and every change fires a full data-changed
 * event. The six columns map to the six ResourceRow column getters.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ResourceTableModel extends AbstractTableModel {
    private final String[] columnNames;
    private final Logger logger;
    /**
     * Holds ResourceRow objects, not descriptors; the getters unwrap them with getDescriptor.
     */
    private final List descriptors;
    private final EventContext context;

    public ResourceTableModel(EventContext context) {
        super();
        Assert.notNull(context);
        this.context = context;
        this.columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i ++) {
            this.columnNames[i] = new StringResource(this.context, columnKeys[i]).toString();
        }
        descriptors = new ArrayList();
        logger = Logger.getLogger(logMessages[2]);
    }

    public ResourceDescriptor[] getResourceDescriptors() {
        ResourceDescriptor[] result = new ResourceDescriptor[descriptors.size()];
        for (int i = 0, len = descriptors.size(); i < len; i ++) {
            result[i] = ((ResourceRow)descriptors.get(i)).getDescriptor();
        }
        return result;
    }

    /**
     * Replaces every row, and an empty array leaves the table empty. Descriptors whose dispatch
     * throws HandleException are logged and left out, so the row count can end up smaller than the
     * array length.
     */
    public void setResourceDescriptors(ResourceDescriptor[] resources) {
        descriptors.clear();
        for (int i = 0; i < resources.length; i ++) {
            ResourceDescriptor descriptor = resources[i];
            try {
                ResourceRow row = new ResourceEvent2(context, descriptor).dispatch().getResult();
                descriptors.add(row);
            } catch (HandleException e) {
                logger.log(Level.WARNING, new StringBuffer().append(logMessages[1]).append(descriptor).append(logMessages[0]).toString());
            }
        }
        fireTableDataChanged();
    }

    public ResourceDescriptor getResourceDescriptor(int index) {
        return ((ResourceRow)descriptors.get(index)).getDescriptor();
    }

    /**
     * A null descriptor fails the assertion; on HandleException nothing is added and no change
     * event fires.
     */
    public void addResourceDescriptor(ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ResourceRow row = new ResourceEvent2(context, descriptor).dispatch().getResult();
            descriptors.add(row);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, new StringBuffer().append(logMessages[1]).append(descriptor).append(logMessages[0]).toString());
        }
    }

    /**
     * The index must name an existing row or set throws IndexOutOfBoundsException; on
     * HandleException the old row stays in place.
     */
    public void replaceResourceDescriptor(int index, ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ResourceRow row = new ResourceEvent2(context, descriptor).dispatch().getResult();
            descriptors.set(index, row);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, new StringBuffer().append(logMessages[1]).append(descriptor).append(logMessages[0]).toString());
        }
    }

    public void removeResourceDescriptor(int index) {
        descriptors.remove(index);
        fireTableDataChanged();
    }

    /**
     * Compares names only, so a different descriptor with an equal name counts as present.
     */
    public boolean containsResourceNamed(ResourceDescriptor descriptor) {
        for (int i = 0, len = descriptors.size(); i < len; i ++) {
            if (((ResourceRow)descriptors.get(i)).getDescriptor().getName().equals(descriptor.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Java evaluates the first argument, the old index, before the decrement inside remove. For
     * index 3, row 2 is removed and reinserted at 3, so the former row 3 now sits at 2 and 2 is
     * returned. At index 0 nothing moves and 0 is returned.
     */
    public int moveUp(int index) {
        if (index > 0) {
            // takes the row above and reinserts it below, so the row at index moves up
            descriptors.add(index, descriptors.remove(--index));
            fireTableDataChanged();
        }
        return index;
    }

    /**
     * Mirror case: with four rows and index 1, row 2 is removed and reinserted at 1, so the former
     * row 1 ends at 2 and 2 is returned. The last row stays put and its index is returned.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            // takes the row below and reinserts it above, so the row at index moves down
            descriptors.add(index, descriptors.remove(++index));
            fireTableDataChanged();
        }
        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return descriptors.size();
    }

    /**
     * Columns 0 to 5 map to the six ResourceRow getters in order, and any other column throws, so
     * the column count taken from columnKeys has to stay at six.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        ResourceRow row = (ResourceRow)descriptors.get(rowIndex);
        switch (columnIndex) {
        case 0:
            return row.getFirstColumnValue();
        case 1:
            return row.getSecondColumnValue();
        case 2:
            return row.getThirdColumnValue();
        case 3:
            return row.getFourthColumnValue();
        case 4:
            return row.getFifthColumnValue();
        case 5:
            return row.getSixthColumnValue();
        default :
            throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Decodes in place with an XOR key that cycles every five positions, then interns.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars[i] ^= i % 5 == 2? (char)37 : i % 5 == 1? (char)40 : i % 5 == 0? (char)21 : i % 5 == 3? (char)31 : (char)17;
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 17;
        }
        return chars;
    }

    private static final String[] columnKeys;

    static {
        columnKeys = new String[]{
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
        };
    }

    /**
     * Index 1 and index 0 wrap the descriptor in the warning text, and index 2 names the logger.
     */
    private static final String[] logMessages = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
    };
}
