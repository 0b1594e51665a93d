/*
 * Backs a Swing table with an ordered list of Report rows, showing name, formatted date,
 * description and a progress text per row. The constructor looks up the column headers once
 * through StringResource. The row list starts empty. Every mutator ends in fireTableDataChanged,
 * so an attached JTable redraws all rows after each change. Cell values are computed from the
 * stored Report on each getValueAt call and are not cached.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class ReportTableModel extends AbstractTableModel implements RowList {

    /**
     * Header resource keys in column order. The array length sets getColumnCount, so a new column
     * case in getValueAt needs a key here.
     */
    private static final String[] resourceKeys = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    private static final String datePattern = decode(toChars(""));
    private static final String errorText = decode(toChars(""));

    private final String[] columnNames  = new String[resourceKeys.length];
    /**
     * Row index equals list index. Indexes outside 0..size-1 make get, set and remove throw
     * IndexOutOfBoundsException.
     */
    private final List     reports;


    public ReportTableModel(EventContext context) {
        super();
        int flowFlag = AbstractSettingsPanel.tabCount;
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = (new StringResource(context, resourceKeys[i])).toString();
            // When AbstractSettingsPanel.tabCount is nonzero, the loop stops after the first
            // header and leaves the other columnNames entries null.
            if (flowFlag != 0) {
                break;
            }
        }
        this.reports = new ArrayList();
    }


    public Report[] getReports() {
        return (Report[]) reports.toArray(new Report[reports.size()]);
    }


    public void setReports(Report[] reports) {
        this.reports.clear();
        // The old rows are cleared first, so the array replaces the content rather than extending
        // it.
        this.reports.addAll(Arrays.asList(reports));
        fireTableDataChanged();
    }


    public Report getReport(int index) {
        return (Report) reports.get(index);
    }


    public void addReport(Report report) {
        Assert.notNull(report);
        reports.add(report);
        fireTableDataChanged();
    }


    public void setReport(int index, Report report) {
        Assert.notNull(report);
        reports.set(index, report);
        fireTableDataChanged();
    }


    public void removeReport(int index) {
        reports.remove(index);
        fireTableDataChanged();
    }


    public boolean containsReport(Report report) {
        return reports.contains(report);
    }


    public int moveUp(int index) {
        // Removes the row and reinserts it one slot earlier: index 2 moves to 1 and 1 is returned.
        // Index 0 returns 0 without firing an event, so callers can always reselect the returned
        // index.
        if (index > 0) {
            int newIndex = index - 1;
            reports.add(newIndex, reports.remove(index));
            fireTableDataChanged();
            return newIndex;
        }
        return index;
    }


    public int moveDown(int index) {
        // Mirrors moveUp, and the last row stays in place. On an empty list, getRowCount()-1 is
        // -1, so no index qualifies.
        if (index < (getRowCount() - 1)) {
            int newIndex = index + 1;
            reports.add(newIndex, reports.remove(index));
            fireTableDataChanged();
            return newIndex;
        }
        return index;
    }


    public int getColumnCount() {
        return columnNames.length;
    }


    public int getRowCount() {
        return reports.size();
    }


    public Object getValueAt(int rowIndex, int columnIndex) {
        Report report = (Report) reports.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return report.getName();
            case 1:
                // A fresh SimpleDateFormat is built per cell, so no formatter instance is shared
                // between calls.
                return new SimpleDateFormat(datePattern).format(report.getDate());
            case 2:
                return report.getDescription();
            case 3:
                return getProgressText(report);
            default:
                throw new IndexOutOfBoundsException();
        }
    }


    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }


    private String getProgressText(Report report) {
        // Any non-empty error message replaces the percentage with errorText. Otherwise the number
        // is turned into a string, so 75 becomes "75".
        return (report.getErrorMessage().length() > 0) ?
               errorText :
                report.getCompletenessPercents() + "";
    }


    // Decodes an obfuscated string constant.
    private static String decode(char chars[]) {
        // XORs each char in place with one of five keys, chosen by index modulo 5; index 7, for
        // example, uses the case 2 key. Interning lets equal constants share one instance.
        for (int i = 0, l=chars.length; i<l; i++) {
            switch (i%5) {
                case 0:
                    chars[i] ^= 15;
                    break;
                case 1:
                    chars[i] ^= 123;
                    break;
                case 2:
                    chars[i] ^= 46;
                    break;
                case 3:
                    chars[i] ^= 74;
                    break;
                default:
                    chars[i] ^= 111;
                    break;
            }
        }
        return (new String(chars)).intern();
    }


    private static char[] toChars(String s) {
        char c[] = s.toCharArray();
        // A one-char input is XORed with the default key here, and decode then applies its index-0
        // key on top.
        if (c.length == 1) {
            c[0] ^= 111;
        }
        return c;
    }
}
