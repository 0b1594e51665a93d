/*
 * Deletes the report in the selected table row after the user confirms. It maps the view row to a
 * model index, runs the deletion through a ConnectionTask2 for the account, and removes the report
 * from the table model only after that task completes. Errors are reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Deletes a report action.
 */
final class DeleteReportAction extends ContextAction {

    private final JTable table;
    private final String accountName;
    private final ReportTableModel reportStore;

    /**
     * Four strings built at class load: the first two label the action, and the last two title and
     * word the confirmation.
     */
    private static final String nameText = decode(prepareChars(""));
    private static final String descriptionText = decode(prepareChars(""));
    private static final String confirmTitle = decode(prepareChars(""));
    private static final String confirmText = decode(prepareChars(""));

    /**
     * Create new <code>DeleteReportAction</code>.
     */
    public DeleteReportAction(EventContext context, String accountName, JTable table, ReportTableModel reportStore) {
        super(context, nameText, descriptionText);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountName);
        this.accountName = accountName;
        Assert.notNull(reportStore);
        this.reportStore = reportStore;
    }

    /**
     * Handles an event.
     */
    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();

        // -1 means no row is selected, so nothing happens.
        if (row == -1) {
            return;
        }

        // The selected row is a view index. The table's model must be a TableSorter, which maps
        // the row to the index in reportStore, so a sorted view still targets the right report.
        int index = ((TableSorter) table.getModel()).modelIndex(row);
        Report report = reportStore.getReport(index);

        if (!confirmDelete(report)) {
            return;
        }

        try {
            // The report leaves the store only after executeAndCheck returns. On any failure the
            // error is reported and the table keeps the report.
            new ConnectionTask2(context, accountName, report.getName()).executeAndCheck();
            reportStore.removeReport(index);
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }

    private boolean confirmDelete(Report report) {
        return new Confirmation(context, confirmTitle, confirmText).show(report.getName());
    }

    /**
     * A one-character input is XORed with a fixed value; input of any other length is returned
     * unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7c);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a constant chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String decode(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; i++) {
            char by = chars[i];
            int n;

            switch (i % 5) {
                case 0:
                    n = 47;
                    break;
                case 1:
                    n = 30;
                    break;
                case 2:
                    n = 83;
                    break;
                case 3:
                    n = 81;
                    break;
                default:
                    n = 124;
            }

            chars[i] = (char) (by ^ n);
        }

        return (new String(chars)).intern();
    }

}
