/*
 * Generates the report selected in a report table and shows the dialog that comes back. The
 * selected view row is mapped through the table's TableSorter to the model row, whose Report is
 * loaded by a ReportLoadTask. Nothing happens when no row is selected. Any failure while loading
 * or showing is passed to an ErrorEvent instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Generates the report selected in a domain's report table and shows it.
 */
final class ReportViewAction extends ContextAction {
    private static final String nameKey = "ReportViewAction.name";
    private static final String descriptionKey = "ReportViewAction.description";

    private final JTable table;
    private final ReportTableModel reports;

    public ReportViewAction(EventContext context, JTable table, ReportTableModel reports) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(reports);
        this.reports = reports;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // A value of -1 means no row is selected.
        if (row == -1) {
            return;
        }
        // Sorting changes the row order on screen, so the view row is converted to the model index
        // before the report is looked up. This cast assumes the table's model is a TableSorter.
        Report report = reports.getReport(((TableSorter) table.getModel()).modelIndex(row));
        try {
            HelpPageDialog dialog = new ReportLoadTask(context, report).await().getResult();
            dialog.setVisible(true);
            // The dialog is disposed once setVisible returns.
            dialog.dispose();
        } catch (Throwable t) {
            // Any Throwable is caught here, including errors from the task, so the action never
            // lets an exception escape to the event thread.
            new ErrorEvent(context, t, true).fire();
        }
    }
}
