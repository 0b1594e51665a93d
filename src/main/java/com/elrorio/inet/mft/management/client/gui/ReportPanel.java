/*
 * Collects the inputs for a new audit report and turns them into a Report. The metrics on offer
 * are fetched once, at construction, by dispatching a ClientOptionsEvent, and are listed by name.
 * The period bounds are two date spinners, each guarded by a check box, that start at one month
 * ago and at now. buildReport reads the fields afresh on every call and checks nothing. isCorrect
 * is the separate gate: it requires a name and at least one selected metric, and it reports the
 * first failure to the user.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.client.ClientOptionsEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;

/**
 * Lets the user define a new report of a domain's audit log: its name and description, the
 * period and the user it covers, and the metrics it gathers.
 */
final class ReportPanel extends ContextPanel implements Verifiable {
    private static final String nameKey = "ReportPanel.name";
    private static final String descriptionKey = "ReportPanel.description";
    private static final String startKey = "ReportPanel.startDate";
    private static final String endKey = "ReportPanel.endDate";
    private static final String userKey = "ReportPanel.username";
    private static final String metricsKey = "ReportPanel.metrics";
    private static final String nameRequiredKey = "ReportPanel.nameRequired";
    private static final String metricsRequiredKey = "ReportPanel.metricsRequired";
    private static final String errorTitleKey = "ReportPanel.errorTitle";
    private static final int columns = 20;
    /**
     * Number of metric rows visible before the list scrolls.
     */
    private static final int visibleMetrics = 8;

    private final JTextField nameField = new JTextField(columns);
    private final JTextField descriptionField = new JTextField(columns);
    private final JCheckBox startBox;
    private final JSpinner startSpinner;
    private final JCheckBox endBox;
    private final JSpinner endSpinner;
    private final JTextField usernameField = new JTextField(columns);
    private final JList metricsList;

    public ReportPanel(EventContext context) {
        super(context);
        Calendar monthAgo = Calendar.getInstance();
        // Calendar.add adjusts the day when the earlier month is shorter, so 31 March becomes the
        // last day of February.
        monthAgo.add(Calendar.MONTH, -1);
        startBox = new JCheckBox(new StringResource(this.context, startKey).toString());
        // Null minimum and maximum leave the date unbounded. The DAY_OF_MONTH step makes the
        // arrows move one day at a time. The spinner holds a date even while its check box is
        // unchecked.
        startSpinner = new JSpinner(new SpinnerDateModel(monthAgo.getTime(), null, null, Calendar.DAY_OF_MONTH));
        endBox = new JCheckBox(new StringResource(this.context, endKey).toString());
        endSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH));
        // The metric list is taken from the options once; options that change later appear only in
        // a newly built panel.
        metricsList = new JList(new ClientOptionsEvent(this.context).dispatch().getMetrics());
        // Any set of rows can be selected, including rows that are not next to each other.
        metricsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        metricsList.setVisibleRowCount(visibleMetrics);
        metricsList.setCellRenderer(new MetricsNameRenderer());
        layoutComponents();
    }

    /**
     * Returns a new report built from the user's input.
     */
    public Report buildReport() {
        Report report = new Report();
        // The name is trimmed, while the description is stored exactly as typed.
        report.setName(nameField.getText().trim());
        report.setDescription(descriptionField.getText());
        // An unchecked box gives null, which leaves that side of the period open; the spinner's
        // value is ignored in that case.
        report.setStartDate(startBox.isSelected() ? (Date) startSpinner.getValue() : null);
        report.setEndDate(endBox.isSelected() ? (Date) endSpinner.getValue() : null);
        // The user name is trimmed; an empty field gives an empty string, not null.
        report.setUsername(usernameField.getText().trim());
        // The selected values come back in increasing row order, so the report's metrics follow
        // the list's order, not the order of clicking.
        List selected = metricsList.getSelectedValuesList();
        Metrics[] metrics = new Metrics[selected.size()];
        for (int i = 0; i < metrics.length; i++) {
            // Each selected metric is cloned, so the report gets its own objects rather than the
            // entries the list shows.
            metrics[i] = (Metrics) ((Metrics) selected.get(i)).clone();
        }
        report.setMetricses(metrics);
        return report;
    }

    public boolean isCorrect() {
        try {
            // The name is checked first, so when both the name and the metrics are missing, only
            // the name message is shown.
            ComponentVerifier.notEmpty(nameField, new StringResource(context, nameRequiredKey).toString());
            if (metricsList.isSelectionEmpty()) {
                // There is no list helper in ComponentVerifier, so the exception is built by hand;
                // the list is the component that gets focus.
                throw new VerificationException(metricsList, new StringResource(context, metricsRequiredKey).toString());
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private void layoutComponents() {
        StandardPanel fields = new StandardPanel();
        fields.addTextField(new MarkedLabel(new StringResource(context, nameKey).toString()), nameField);
        fields.addTextField(new JLabel(new StringResource(context, descriptionKey).toString()), descriptionField);
        fields.addCheckBox(startBox);
        // An empty label fills the label position of the spinner's row.
        fields.addSpinner(new JLabel(), startSpinner);
        fields.addCheckBox(endBox);
        fields.addSpinner(new JLabel(), endSpinner);
        fields.addTextField(new JLabel(new StringResource(context, userKey).toString()), usernameField);
        // A MarkedLabel is used for the two required inputs, name and metrics, and a plain JLabel
        // for the optional ones.
        fields.addList(new MarkedLabel(new StringResource(context, metricsKey).toString()), metricsList);
        setLayout(new BorderLayout());
        add(fields, BorderLayout.CENTER);
    }

    /**
     * Shows metrics by their names.
     */
    private static final class MetricsNameRenderer extends javax.swing.DefaultListCellRenderer {
        public java.awt.Component getListCellRendererComponent(JList list, Object value, int index,
                                                               boolean selected, boolean focused) {
            // Passing the metric's name instead of the Metrics object makes the default renderer
            // show getName() rather than toString().
            return super.getListCellRendererComponent(list, ((Metrics) value).getName(), index, selected, focused);
        }
    }
}
