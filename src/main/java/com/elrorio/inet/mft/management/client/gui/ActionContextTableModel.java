/*
 * A Swing table model over an ordered list of action contexts, showing each context's action class
 * in column 0 and a stored description in column 1. Each row is an ActionContextEntry that pairs
 * the context with a description. That description is computed once, by creating an instance of
 * the action class, when the row is added or replaced. Every mutator changes the list and then
 * fires a full data-changed event. moveUp and moveDown return the row's new index so callers can
 * keep the selection on it. Column headers are resolved through StringResource once, at
 * construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class ActionContextTableModel extends AbstractTableModel implements RowList {
    private static final String EMPTY = "";
    private static final int ACTION_COLUMN = 0;
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};
    /**
     * One resource key per column; the length of this array sets the column count.
     */
    private static final String[] columnKeys = new String[]{decode(toChars("")), decode(toChars(""))};
    private final String[] columnNames;
    /**
     * Holds ActionContextEntry objects in row order, not bare ActionContext values.
     */
    private final List contexts;
    static Class actionColumnClass;
    static Class descriptionColumnClass;
    
    public ActionContextTableModel(EventContext context) {
        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            // Headers are looked up once here, so a later change of resource language is not
            // reflected.
            columnNames[i] = new StringResource(context, columnKeys[i]).toString();
        }
        contexts = new ArrayList();
    }
    
    /**
     * Copies the contexts into a fresh array in row order; an empty model yields an empty array.
     */
    public ActionContext[] getActionContexts() {
        ActionContext[] result = new ActionContext[contexts.size()];
        for (int i = 0, size = contexts.size(); i < size; i++) {
            result[i] = ((ActionContextEntry)contexts.get(i)).context;
        }
        return result;
    }
    
    /**
     * Each addActionContext call fires its own event, so loading n contexts fires n+1 change
     * events; a null array throws NullPointerException after the list has already been cleared.
     */
    public void setActionContexts(ActionContext[] newContexts) {
        this.contexts.clear();
        for (int i = 0; i < newContexts.length; i++) {
            addActionContext(newContexts[i]);
        }
        fireTableDataChanged();
    }
    
    public void addActionContext(ActionContext context) {
        Assert.notNull(context);
        // The description is computed now and cached in the entry, so it is not recomputed when
        // the table repaints.
        contexts.add(new ActionContextEntry(context, describeAction(context)));
        fireTableDataChanged();
    }
    
    public void removeRow(int row) {
        // A row outside 0..size-1 throws IndexOutOfBoundsException from the list, and no event is
        // fired.
        contexts.remove(row);
        fireTableDataChanged();
    }
    
    public ActionContext getActionContext(int row) {
        return ((ActionContextEntry)contexts.get(row)).context;
    }
    
    public void setActionContext(int row, ActionContext context) {
        Assert.notNull(context);
        // Replacing a row recomputes its description for the new context's action class.
        contexts.set(row, new ActionContextEntry(context, describeAction(context)));
        fireTableDataChanged();
    }
    
    public boolean containsActionContext(ActionContext context) {
        // Matching relies on ActionContextEntry equality, using a probe entry that carries an
        // empty description.
        return contexts.contains(new ActionContextEntry(context, EMPTY));
    }
    
    /**
     * Example: row 3 is removed and reinserted at index 2, and 2 is returned; row 0 stays where it
     * is, 0 is returned, and no event is fired.
     */
    public int moveUp(int row) {
        if (row > 0) {
            contexts.add(row - 1, contexts.remove(row));
            fireTableDataChanged();
            return row - 1;
        } else {
            return row;
        }
    }
    
    /**
     * Example with 5 rows: row 1 moves to 2 and 2 is returned, while row 4 is already last and is
     * returned unchanged.
     */
    public int moveDown(int row) {
        if (row < getRowCount() - 1) {
            contexts.add(row + 1, contexts.remove(row));
            fireTableDataChanged();
            return row + 1;
        } else {
            return row;
        }
    }
    
    public int getColumnCount() {
        return columnNames.length;
    }
    
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == ACTION_COLUMN) {
            // Column 0 uses the class named by strings[1]. Every other index uses strings[0]. Both
            // classes are cached in static fields after the first lookup.
            return actionColumnClass == null ? (actionColumnClass = classForName(strings[1])) : actionColumnClass;
        }
        return descriptionColumnClass == null ? (descriptionColumnClass = classForName(strings[0])) : descriptionColumnClass;
    }
    
    public int getRowCount() {
        return contexts.size();
    }
    
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        ActionContextEntry entry = (ActionContextEntry)contexts.get(rowIndex);
        switch (columnIndex) {
        // Column 0 gives the action's Class object, not an instance.
        case ACTION_COLUMN: 
            return entry.context.getActionClass();
        case 1: 
            return entry.description;
        default: 
            // Any column index other than 0 or 1 throws IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
    }
    
    private String describeAction(ActionContext context) {
        Class actionClass = context.getActionClass();
        try {
            // Needs an accessible no-argument constructor and an AbstractAction subtype. Any
            // Exception, including a failed cast, gives an empty description rather than an error.
            AbstractAction action = (AbstractAction)actionClass.newInstance();
            return action.getDescription();
        } catch (Exception ignore) {
            return EMPTY;
        }
    }
    
    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original as its
     * cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    /**
     * XORs the character only when the input has exactly one character.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }
    
    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // XORs each character with one of five keys chosen by index modulo 5, then interns the
        // string.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 46;
                break;
            case 1:
                key = 101;
                break;
            case 2:
                key = 49;
                break;
            case 3:
                key = 15;
                break;
            default:
                key = 117;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
