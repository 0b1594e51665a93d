/*
 * Backs a three-column Swing table of IP access rules kept in an ordered list, showing each rule's
 * address mask, reason and a localized allowed or denied label. The constructor resolves the
 * column headers and both status labels once through the event context and then fills the list
 * with setRules. Every method that changes the list then calls fireTableDataChanged, so attached
 * views reload all rows. getValueAt and getColumnName read that same state. Row order matters and
 * is changed only by moveUp and moveDown, which return the rule's new index.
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

final class IpAccessRuleTableModel extends AbstractTableModel implements RowList {

    /**
     * Texts are resolved before setRules so they are ready when the first data-changed event
     * fires; a null rules array fails inside Arrays.asList.
     */
    public IpAccessRuleTableModel(EventContext context, IPAccessRule[] rules) {
        boolean guard = IpAccessRulePanel.guard;
        
        for (int i=0; i<columnNames.length; i++) {
            columnNames[i] = new StringResource(context, COLUMN_NAMES[i]).toString();
            if (guard) {
                break;
            }
        }

        // The list must exist before setRules, which clears it and refills it rather than
        // replacing it.
        this.rules = new ArrayList();
        allowedText = new StringResource(context, ALLOWED_LABEL_KEY).toString();
        deniedText = new StringResource(context, DENIED_LABEL_KEY).toString();
        setRules(rules);
    }

    /**
     * Returns a new array, so callers can change it without affecting the model's rows.
     */
    public IPAccessRule[] getRules() {
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    public void setRules(IPAccessRule[] rules) {
        this.rules.clear();
        this.rules.addAll(Arrays.asList(rules));
        fireTableDataChanged();
    }

    /**
     * An index outside 0..size-1 throws IndexOutOfBoundsException from the list; getValueAt relies
     * on this for bad row indexes.
     */
    public IPAccessRule getRule(int index) {
        return (IPAccessRule) rules.get(index);
    }

    public void addRule(IPAccessRule rule) {
        rules.add(rule);
        fireTableDataChanged();
    }

    public void setRule(int index, IPAccessRule rule) {
        rules.set(index, rule);
        fireTableDataChanged();
    }

    public void removeRule(int index) {
        rules.remove(index);
        fireTableDataChanged();
    }

    /**
     * Uses List.contains, so a match depends on IPAccessRule's equals rather than identity.
     */
    public boolean containsRule(IPAccessRule rule) {
        return rules.contains(rule);
    }

    /**
     * Removes the rule and reinserts it one slot earlier, so with rows [A,B,C] index 2 yields
     * [A,C,B] and returns 1; index 0 is returned unchanged and fires no event.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            rules.add(newIndex, rules.remove(index));
            fireTableDataChanged();
            return newIndex;
        }

        return index;
    }

    /**
     * With rows [A,B,C,D] index 1 is removed, leaving [A,C,D], and reinserted at 2, giving
     * [A,C,B,D]; the last index, 3 here, is returned unchanged with no event.
     */
    public int moveDown(int index) {
        if (index < (getRowCount() - 1)) {
            int newIndex = index + 1;
            rules.add(newIndex, rules.remove(index));
            fireTableDataChanged();
            return newIndex;
        }

        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rules.size();
    }

    /**
     * Column 0 is the mask, 1 the reason and 2 the status text; any other column throws
     * IndexOutOfBoundsException.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        IPAccessRule rule = getRule(rowIndex);

        switch (columnIndex) {
            case 0:
                return rule.getAddressMask();
            case 1:
                return rule.getReason();
            case 2:
                return rule.isAllowed() ? allowedText : deniedText;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    /**
     * Sized from the static key table, which is set during class initialization before any
     * instance exists, so the column count always equals the number of header keys.
     */
    private final String[] columnNames = new String[COLUMN_NAMES.length];
    private final List rules;

    private final String allowedText;
    private final String deniedText;

    /**
     * Resource keys are built in static blocks through decodeString(encodeChars(...)).
     */
    private static final String[] COLUMN_NAMES;

    static {
        COLUMN_NAMES =
                new String[]{decodeString(encodeChars("")),
                             decodeString(encodeChars("")), decodeString(encodeChars(""))};
    }

    private static final String ALLOWED_LABEL_KEY;

    static {
        ALLOWED_LABEL_KEY = decodeString(encodeChars(""));
    }

    private static final String DENIED_LABEL_KEY;

    static {
        DENIED_LABEL_KEY = decodeString(encodeChars(""));
    }

    // Applies the extra key to single-character strings before decoding
    private static char[] encodeChars(String original){
        // toCharArray returns a new array, so decodeString can overwrite it in place without
        // touching the literal.
        char[] chars = ((String) original).toCharArray();
        if (chars.length == 1){
            chars[0] = (char) (chars[0] ^ (char) 113);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String decodeString(char[] chars){
        // The key is chosen by i % 5: positions 0, 5, 10 use 17, positions 1, 6 use 11, 2 uses 50,
        // 3 uses 73 and 4 uses 113; a one-character input is therefore XORed with 113 and then
        // with 17.
        for (int i = 0, length = chars.length; i<length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 17 : (i % 5) == 1 ?
                                                  11 : (i % 5) == 2 ? 50 : (i % 5) == 3 ?
                                                                            73 : 113));
        }
        // Interning makes equal decoded strings share a single instance.
        return new String(chars).intern();
    }
}
