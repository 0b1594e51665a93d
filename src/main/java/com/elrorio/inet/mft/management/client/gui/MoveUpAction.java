/*
 * Moves the selected table row up one place through the table model, which must implement RowList,
 * then reselects the row at its new index. When update is set, the action also listens to the
 * table's selection and enables itself only while a row below the first is selected. Without
 * update, its enabled state is left as the base class sets it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MoveUpAction extends ContextAction
    implements ListSelectionListener
{

    public MoveUpAction(EventContext context, JTable table)
    {
        this(context, table, false);
    }

    public MoveUpAction(EventContext context, JTable table, boolean update)
    {
        super(context, actionName, description);
        Assert.notNull(table);
        this.table = table;
        // The cast fails at construction if the table's model is not a RowList.
        rowList = (RowList)this.table.getModel();
        if(update)
        {
            // Enabled state is computed once right away, so it is correct before the first
            // selection change arrives.
            this.table.getSelectionModel().addListSelectionListener(this);
            updateEnabled();
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        int rowIndex = table.getSelectedRow();
        // moveUp returns the row's new index, and that index becomes the single selection, so
        // repeated use keeps moving the same row.
        int newSelection = rowList.moveUp(rowIndex);
        table.getSelectionModel().setSelectionInterval(newSelection, newSelection);
    }

    public void valueChanged(ListSelectionEvent event)
    {
        updateEnabled();
    }

    private void updateEnabled()
    {
        int rowIndex = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected. Only rows 1 and up enable the
        // action, because row 0 has nowhere to move.
        setEnabled(rowIndex != -1 && rowIndex > 0);
    }

    private static final String actionName;
    private final JTable table;
    private final RowList rowList;
    /**
     * This initialiser runs before the static block that assigns actionName, following textual
     * order.
     */
    private static final String description = decode(prepareChars(""));

    static 
    {
        actionName = decode(prepareChars(""));
    }

    /**
     * A one-character input is XORed with 0x5a, and decode then applies key 6 at index 0.
     */
    private static char[] prepareChars(String s)
    {
        char original[] = s.toCharArray();
        if(original.length == 1)
            original[0] = (char)(original[0] ^ 0x5a);
        return original;
    }

    // Undoes the XOR encoding of the string constants with a five-value key
    private static String decode(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            char original[] = chars;
            int index = i;
            original[index] = (char)(original[index] ^ xorWith(i));
        }

        return new String(chars).intern();
    }

    /**
     * Index 3 gives key 83; index 4 falls to the default, 90; index 5 wraps to remainder 0 and key
     * 6.
     */
    private static int xorWith(int i)
    {
        switch(i % 5)
        {
        default:
            return 90;

        case 0: // '\0'
            return 6;

        case 1: // '\001'
            return 88;

        case 2: // '\002'
            return 95;

        case 3: // '\003'
            return 83;
        }
    }
}
