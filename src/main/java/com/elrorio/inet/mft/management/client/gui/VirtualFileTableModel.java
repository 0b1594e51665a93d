/*
 * Swing table model over a list of VirtualFileInfo rows. Each row comes from dispatching a
 * VirtualFileEvent for a VirtualFileDescriptor through the event context. Adding, replacing or
 * bulk-setting descriptors dispatches one event per descriptor. If a dispatch fails with
 * HandleException, the model logs a warning and leaves that descriptor out, so there can be fewer
 * rows than descriptors passed in. Each successful change calls fireTableDataChanged, and moveUp
 * and moveDown return the row's new index so the caller can keep it selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

public final class VirtualFileTableModel
    extends AbstractTableModel
    implements RowList
{

    public VirtualFileTableModel(EventContext eventContext)
    {
        Assert.notNull(eventContext);
        this.context = eventContext;
        // One title per key, in key order, so the number of keys also fixes getColumnCount.
        this.columnTitles = new String[columnKeys.length];
        for(int i = 0; i < columnTitles.length; i++)
        {
            StringResource resource = new StringResource(context, columnKeys[i]);
            columnTitles[i] = resource.toString();
        }

        rows = new ArrayList();
        // The logger name comes from strings[2], which is initialized before any constructor runs.
        logger = Logger.getLogger(strings[2]);
    }

    public VirtualFileDescriptor[] getDescriptors()
    {
        // Rebuilt from the rows, so descriptors dropped by a failed dispatch do not come back.
        VirtualFileDescriptor descriptors[] = new VirtualFileDescriptor[rows.size()];
        for(int i = 0; i < rows.size(); i++)
        {
            VirtualFileInfo info = (VirtualFileInfo)rows.get(i);
            descriptors[i] = info.getDescriptor();
        }

        return descriptors;
    }

    public void setDescriptors(VirtualFileDescriptor descriptors[])
    {
        // Rows are cleared before any dispatch. If every dispatch fails, the table ends up empty,
        // and a null array throws NullPointerException after the clear.
        rows.clear();
        for(int i = 0; i < descriptors.length; i++)
        {
            VirtualFileDescriptor descriptor = descriptors[i];
            try
            {
                VirtualFileEvent event = new VirtualFileEvent(context, descriptor);
                VirtualFileInfo info = event.dispatch().getResult();
                rows.add(info);
            }
            catch(HandleException e)
            {
                // The warning reads strings[1], the descriptor, then strings[0]; the loop goes on
                // with the next descriptor.
                logger.log(Level.WARNING, (new StringBuffer()).append(strings[1]).append(descriptor).append(strings[0]).toString());
            }
        }

        // A single notification covers the whole batch rather than one per row.
        fireTableDataChanged();
    }

    public VirtualFileDescriptor getDescriptor(int i)
    {
        // An index outside 0 to getRowCount() - 1 throws IndexOutOfBoundsException from the list.
        VirtualFileInfo info = (VirtualFileInfo)rows.get(i);
        return info.getDescriptor();
    }

    public void addDescriptor(VirtualFileDescriptor descriptor)
    {
        Assert.notNull(descriptor);
        try
        {
            VirtualFileEvent event = new VirtualFileEvent(context, descriptor);
            VirtualFileInfo info = event.dispatch().getResult();
            rows.add(info);
            // The change is announced only after a row was added. A failed dispatch leaves the
            // table unchanged and reaches the caller only through the log.
            fireTableDataChanged();
        }
        catch(HandleException e)
        {
            logger.log(Level.WARNING, (new StringBuffer()).append(strings[1]).append(descriptor).append(strings[0]).toString());
        }
    }

    public void setDescriptor(int i, VirtualFileDescriptor descriptor)
    {
        Assert.notNull(descriptor);
        try
        {
            VirtualFileEvent event = new VirtualFileEvent(context, descriptor);
            VirtualFileInfo info = event.dispatch().getResult();
            // A bad index throws IndexOutOfBoundsException here, after the dispatch. Only
            // HandleException is caught, so it propagates.
            rows.set(i, info);
            fireTableDataChanged();
        }
        catch(HandleException e)
        {
            logger.log(Level.WARNING, (new StringBuffer()).append(strings[1]).append(descriptor).append(strings[0]).toString());
        }
    }

    public void removeRow(int i)
    {
        // The int argument selects List.remove by index, not by object.
        rows.remove(i);
        fireTableDataChanged();
    }

    public boolean containsPath(VirtualFileDescriptor descriptor)
    {
        for(int i = 0; i < rows.size(); i++)
        {
            VirtualFileInfo info = (VirtualFileInfo)rows.get(i);
            // Rows match on path alone, using equals; a null descriptor throws
            // NullPointerException.
            if(info.getDescriptor().getPath().equals(descriptor.getPath()))
                return true;
        }

        return false;
    }

    public int moveUp(int n)
    {
        if(n > 0)
        {
            // The removed row is reinserted one place earlier. moveUp(3) returns 2, while
            // moveUp(0) returns 0 and changes nothing.
            rows.add(n - 1, rows.remove(n));
            fireTableDataChanged();
            n--;
        }
        return n;
    }

    public int moveDown(int n)
    {
        if(n < getRowCount() - 1)
        {
            // With 5 rows, moveDown(2) returns 3, and moveDown(4) returns 4 unchanged because row
            // 4 is already last.
            rows.add(n + 1, rows.remove(n));
            fireTableDataChanged();
            n++;
        }
        return n;
    }

    public int getColumnCount()
    {
        return columnTitles.length;
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public Object getValueAt(int row, int column)
    {
        VirtualFileInfo vinfo = (VirtualFileInfo)rows.get(row);
        // Column 0 is the name, 1 the path and 2 the label. Any other column falls through to the
        // IndexOutOfBoundsException.
        switch(column)
        {
        case 0:
            return vinfo.getName();

        case 1:
            return vinfo.getPath();

        case 2:
            return vinfo.getLabel();
        }
        throw new IndexOutOfBoundsException();
    }

    public String getColumnName(int n)
    {
        return columnTitles[n];
    }

    private final EventContext context;
    private final String columnTitles[];
    private static final String columnKeys[];
    private final List rows;
    private final Logger logger;
    /**
     * Entries 0 and 1 frame the warning message and entry 2 is the logger name. This initializer
     * runs before the columnKeys block because it comes first in the source.
     */
    private static final String strings[] = {
        decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray(""))
    };

    static 
    {
        columnKeys = (new String[] {
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray(""))
        });
    }

    private static char[] toCharArray(String s)
    {
        char ac[] = s.toCharArray();
        // A one-character input ends with net key 0x65 ^ 0x0d = 0x68 after decodeString.
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 0x65);
        return ac;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
            switch(i % 5)
            {
            case 0:
                ac[i] = (char)(ac[i] ^ 0xd);
                break;

            case 1:
                ac[i] = (char)(ac[i] ^ 0x7d);
                break;

            case 2:
                ac[i] = (char)(ac[i] ^ 0x18);
                break;

            case 3:
                ac[i] = (char)(ac[i] ^ 0x67);
                break;

            default:
                ac[i] = (char)(ac[i] ^ 0x65);
                break;
            }

        return (new String(ac)).intern();
    }
}
