/*
 * Wires the audit report writers into application start-up. The constructor binds this object in
 * the event context under a class looked up by name. When an InitApplicationRequest arrives,
 * handle builds a ReportFileWriter over a fixed report directory and a shared array of report
 * formats. Those formats share one HtmlTable configuration and one IndexedTally counter, and all
 * of them are built once when the class loads, as are the text constants produced by the two
 * private string helpers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.MetricFormat;
import com.elrorio.inet.mft.audit.reporting.chart.ChartFormat;
import com.elrorio.inet.mft.audit.reporting.chart.DailyReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.DefaultReportFilter;
import com.elrorio.inet.mft.audit.reporting.chart.GeneralStatisticsReport;
import com.elrorio.inet.mft.audit.reporting.chart.HourlyReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.HtmlTable;
import com.elrorio.inet.mft.audit.reporting.chart.IndexedTally;
import com.elrorio.inet.mft.audit.reporting.chart.MonthlyStatisticsReport;
import com.elrorio.inet.mft.audit.reporting.chart.ReportFileWriter;
import com.elrorio.inet.mft.audit.reporting.chart.TopAttachmentsReceivedReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopAttachmentsSentReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopDownloadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopErrorsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopExternalDownloadsChart;
import com.elrorio.inet.mft.audit.reporting.chart.TopExternalUploadsChart;
import com.elrorio.inet.mft.audit.reporting.chart.TopHostsChart;
import com.elrorio.inet.mft.audit.reporting.chart.TopUploadsChart;
import com.elrorio.inet.mft.audit.reporting.chart.TopUsersChart;
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;

import java.io.File;

public class AuditReportingInitializer implements com.elrorio.util.application.InitApplicationRequest.Handler {
    /**
     * Name of the class under which the constructor binds this handler; it is resolved through
     * loadClass.
     */
    private static final String strings = decodeStaticString(toEncodedChars(""));

    private static final String reportTitle =
            decodeStaticString(toEncodedChars(""));
    /**
     * One table configuration, with a null first argument and the decoded title, reused by every
     * report format below.
     */
    private static final HtmlTable reportConfig = new HtmlTable(null, reportTitle);
    /**
     * A single tally shared by every format except the general statistics one, which takes a
     * DefaultReportFilter instead.
     */
    private static final ChartFormat counter = new IndexedTally(0);
    private static final File reportDirectory = new File(decodeStaticString(toEncodedChars("")));

    /**
     * Built once per class load and handed to each ReportFileWriter in this order.
     */
    private static final MetricFormat[] reporters = new MetricFormat[]{
            new GeneralStatisticsReport(reportConfig, new DefaultReportFilter()),
            new HourlyReportWriter(reportConfig, counter),
            new DailyReportWriter(reportConfig, counter),
            new MonthlyStatisticsReport(reportConfig, counter),
            new TopUsersChart(reportConfig, counter),
            new TopHostsChart(reportConfig, counter),
            new TopUploadsChart(reportConfig, counter),
            new TopExternalUploadsChart(reportConfig, counter),
            new TopDownloadsReport(reportConfig, counter),
            new TopExternalDownloadsChart(reportConfig, counter),
            new TopAttachmentsSentReport(reportConfig, counter),
            new TopAttachmentsReceivedReport(reportConfig, counter),
            new TopErrorsReport(reportConfig, counter)
    };

    private final EventContext eventContext;

    public AuditReportingInitializer(EventContext context) {
        Assert.notNull(context);
        eventContext = context;
        // The handler class is loaded on the first construction and cached in the static field,
        // and later instances reuse it. A missing class surfaces as NoClassDefFoundError from
        // loadClass.
        eventContext.bind(handlerClass == null ? (handlerClass = loadClass(strings)) : handlerClass, this);
    }

    public void handle(InitApplicationRequest req) {
        // The new writer is not stored in a field. Only its constructor receives the event
        // context, the directory and the formats.
        new ReportFileWriter(eventContext, reportDirectory, reporters);
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
     * keeps the original as its cause, so constructors that call this need no throws clause.
     */
    static Class loadClass(String classString) {
        try {
            return Class.forName(classString);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class handlerClass;

    /**
     * Turns a constant into a mutable char array. A single-character input has that character
     * XORed with a fixed value first; longer inputs pass through unchanged.
     */
    private static char[] toEncodedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // Reverses the per-position XOR applied to the string constants.
    private static String decodeStaticString(char[] chars) {
        // Each position i is XORed with one of five keys chosen by i mod 5, so positions 0 and 5
        // use the same key. The array is changed in place, and the resulting string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
