/*
 * A Swing table model over a mutable list of IP access rules, showing each rule's address mask,
 * its reason and a localized allowed or denied label. Column headers and both labels are looked up
 * once through StringResource in the constructor. Every mutator changes the list first and then
 * fires a full data-changed event, so attached tables redraw after any edit. The move methods
 * return the row where the rule ended up, so a caller can reselect it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class IPAccessRuleTableModel extends AbstractTableModel implements RowList {

    /**
     * columnNames is sized from this array, so getColumnCount follows its length.
     */
    private static final String columnKeys[] = new String[] { xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")) };
    private static final String allowedKey = xorToString(xorChars(""));
    private static final String deniedKey = xorToString(xorChars(""));
    
    private final String columnNames[] = new String[columnKeys.length];
    private final List rules;
    private final String allowedLabel;
    private final String deniedLabel;
    
    public IPAccessRuleTableModel(EventContext context, IPAccessRule rules[]) {
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, columnKeys[i]).toString();
        }

        // The list must exist before setRules, which clears and refills it.
        this.rules = new ArrayList();

        allowedLabel = new StringResource(context, allowedKey).toString();
        deniedLabel = new StringResource(context, deniedKey).toString();

        setRules(rules);
    }

    public IPAccessRule[] getRules() {
        // The rules are copied into a new array, so changing that array does not change the model.
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    public void setRules(IPAccessRule rules[]) {
        this.rules.clear();
        // The list is cleared before Arrays.asList runs, so a null array throws only after the old
        // rules are already gone.
        this.rules.addAll(Arrays.asList(rules));

        fireTableDataChanged();
    }

    public IPAccessRule getRule(int row) {
        return (IPAccessRule) rules.get(row);
    }

    public void addRule(IPAccessRule rule) {
        rules.add(rule);

        fireTableDataChanged();
    }

    public void setRule(int row, IPAccessRule rule) {
        rules.set(row, rule);

        fireTableDataChanged();
    }

    public void removeRule(int row) {
        rules.remove(row);

        fireTableDataChanged();
    }

    public boolean containsRule(IPAccessRule rule) {
        // The match relies on IPAccessRule's equals.
        return rules.contains(rule);
    }

    /**
     * Row 0 cannot move up, so it comes back unchanged and no event fires; for example, row 3 is
     * removed, reinserted at 2, and 2 is returned.
     */
    public int moveUp(int row) {
        int newRow = row;
        
        if (row > 0) {
            newRow--;

            Object moved = rules.remove(row);
            rules.add(newRow, moved);

            fireTableDataChanged();
        }

        return newRow;
    }

    /**
     * The last row stays where it is; otherwise, for example, row 1 of 4 is removed, the later
     * rows shift down, and reinserting at 2 places it after its old successor.
     */
    public int moveDown(int row) {
        int newRow = row;
        
        if (row < getRowCount() - 1) {
            newRow++;

            Object moved = rules.remove(row);
            rules.add(newRow, moved);

            fireTableDataChanged();
        }

        return newRow;
    }

    // AbstractTableModel methods
    
    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rules.size();
    }

    public Object getValueAt(int row, int column) {
        IPAccessRule rule = getRule(row);
        
        switch (column) {
        case 0:
            return rule.getAddressMask();
        case 1:
            return rule.getReason();
        case 2:
            // Column 2 shows one of the localized labels instead of the raw boolean.
            return rule.isAllowed() ? allowedLabel : deniedLabel;
        default:
            // A column index outside 0 to 2 is rejected here.
            throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }
    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= '<';
        }
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] cs) {
        for (int i = 0, len = cs.length; i < len; i++) {
            cs[i] = (char) (cs[i] ^ switch (i % 5) {
            case 0 -> ',';
            case 1 -> 19;
            case 2 -> 'M';
            case 3 -> 'n';
            default -> '<';
            });
        }
        return new String(cs).intern();
    }

}
