/*
 * Writes a report to a single file in an output directory and tells a callback the outcome. The
 * constructor checks or creates the directory, maps each MetricFormat by the metrics class it
 * handles, and binds the writer to the event context under a class loaded by name; destroy unbinds
 * it under the same cached class. writeReport builds the whole document in memory: fixed
 * fragments, the report name, styles, then a section where each Metrics object is rendered by its
 * formatter. The files that formatters return are passed to the callback with the report file. A
 * failing formatter is logged and its metric is left out, while any other failure goes to
 * callback.fail.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.MetricFormat;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportFileWriter implements Destroyable, ReportWriter {

    /**
     * One fixed file name, so every writeReport call on the same output directory truncates and
     * rewrites the same file.
     */
    private static final String fileName;
    /**
     * event context for binding.
     */
    private final EventContext eventContext;
    /**
     * metrics formatters binded to metrics type.
     */
    private final Map metricsByType;
    /**
     * output directory for report file.
     */
    private final File outputDir;
    /**
     * reference to logger entry.
     */
    private final Logger logger;
    /**
     * Cached class used for binding to the event context.
     */
    static Class selfClass;
    /**
     * Indexes 0–6 hold the styles, 7 follows each metric, 8 is the log message, 9 the logger name,
     * 10 the directory assertion message, 11 the class name used for binding, and 12–21 the
     * document skeleton.
     */
    private static final String[] strings = new String[22];

    /**
     * The formatters array must not be null, since its length is read directly; if two formatters
     * share a metrics class, the later one replaces the earlier in the map.
     */
    public ReportFileWriter(EventContext eventContext, File outputDir, MetricFormat[] formatters) {
        final boolean verbose = AbstractReportWriter.verbose;
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // Accepts a path that does not exist yet or an existing directory; an existing regular
        // file fails the assertion.
        Assert.isTrue((
                (!outputDir.exists()) ||
                        outputDir.isDirectory())
                , strings[10]);
        if (!outputDir.exists()) {
            // mkdirs also creates any missing parent directories.
            outputDir.mkdirs();
        }
        this.outputDir = outputDir;
        this.metricsByType = new HashMap();
        for (int i = 0; i < formatters.length; ++i) {
            MetricFormat formatter = formatters[i];
            // Keyed by the exact class object, so findFormatter matches only Metrics whose runtime
            // class equals a registered class, not subclasses of it.
            metricsByType.put(formatter.getMetricsClass(), formatter);
            if (verbose) {
                break;
            }
        }
        this.logger = Logger.getLogger(strings[9]);
        // selfClass is loaded by name on first use and cached in a static field, so the bind here
        // and the unbind in destroy use the same class object.
        this.eventContext.bind(ReportFileWriter.selfClass == null ? (ReportFileWriter.selfClass = loadClass(strings[11])) : ReportFileWriter.selfClass, this);
    }

    /**
     * {@inheritDoc}.
     */
    public void writeReport(ReportCallback callback) {
        Report report = callback.getReport();
        Writer writer = null;
        // Collects the file each formatter returns while the document is built; these become the
        // related files passed to the callback.
        List imageFiles = new ArrayList();
        try {
            File reportFile = new File(this.outputDir, fileName);
            // The file is opened, which creates or truncates it, before the document is built, so
            // a failure while building leaves an empty file and reports the error through
            // callback.fail.
            writer = new FileWriter(reportFile);
            String document = buildDocument(report, imageFiles);
            writer.write(document);
            File[] relatedFiles = (File[]) imageFiles.toArray(new File[imageFiles.size()]);
            callback.complete(reportFile, relatedFiles);
        } catch (Exception e) {
            // Any exception, including one from opening the file, goes to callback.fail, and
            // complete is not called on that path.
            callback.fail(e);
        } finally {
            // Runs on both the success path and the failure path.
            IOTools.close(writer);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public void destroy() {
        this.eventContext.unbind(ReportFileWriter.selfClass == null ? (ReportFileWriter.selfClass = loadClass(strings[11])) : ReportFileWriter.selfClass, this);
    }

    /**
     * The report name is inserted twice: once between fragments 21 and 18 before the styles, and
     * once between 19 and 17 after fragments 15 and 16; the metrics section comes before the
     * closing fragments 14 and 20.
     */
    private String buildDocument(Report report, List imageFiles) {
        StringBuffer document = new StringBuffer();
        document.append(strings[12]);
        document.append(strings[13]);
        document.append(strings[21]).append(report.getName()).append(strings[18]);
        document.append(buildStyles());
        document.append(strings[15]);
        document.append(strings[16]);
        document.append(strings[19]).append(report.getName()).append(strings[17]);
        document.append(buildMetricsSection(report.getMetricses(), imageFiles));
        document.append(strings[14]);
        document.append(strings[20]);
        return document.toString();
    }

    /**
     * Concatenates each metric's output in array order; an empty array yields an empty section.
     */
    private String buildMetricsSection(Metrics[] metricses, List imageFiles) {
        final boolean verbose = AbstractReportWriter.verbose;
        StringBuffer metricsHtml = new StringBuffer();
        for (int i = 0; i < metricses.length; ++i) {
            Metrics metrics = metricses[i];
            metricsHtml.append(buildMetric(metrics, imageFiles));
            if (verbose) {
                break;
            }
        }
        return metricsHtml.toString();
    }

    /**
     * Metrics with no registered formatter produce an empty string without any log entry.
     * Otherwise the formatter writes into a StringWriter, its returned file is recorded, and
     * fragment 7 is appended after its output.
     */
    private String buildMetric(Metrics metrics, List imageFiles) {
        MetricFormat formatter = findFormatter(metrics);
        if (formatter == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        try {
            final File reportFile = formatter.writeReport(metrics, writer, outputDir);
            imageFiles.add(reportFile);
            writer.write(strings[7]);
            return writer.toString();
        } catch (Exception e) {
            // A failing formatter only costs its own metric: the warning is logged, any partial
            // output in the StringWriter is dropped, and the other metrics still render.
            logger.log(Level.WARNING, strings[8], e);
            return "";
        }
    }

    /**
     * Appends the fragments in the order 0, 3, 2, 4, 5, 6, 1 rather than by index; reordering them
     * changes the output.
     */
    private String buildStyles() {
        StringBuffer styles = new StringBuffer();
        styles.append(strings[0]);
        styles.append(strings[3]);
        styles.append(strings[2]);
        styles.append(strings[4]);
        styles.append(strings[5]);
        styles.append(strings[6]);
        styles.append(strings[1]);
        return styles.toString();
    }

    private MetricFormat findFormatter(Metrics metrics) {
        // Returns null when no formatter is registered for the metrics object's runtime class.
        return (MetricFormat) this.metricsByType.get(metrics.getClass());
    }

    static {
        {
            // fileName is set first, then all 22 entries of strings in index order.
            fileName = decode(decodeChars(""));
            int i = 0;
            strings[i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
            strings[++i] = decode(decodeChars(""));
        }
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the
     * original as its cause, so a bad class name surfaces from the constructor or from destroy.
     */
    static Class loadClass(String s) {
        Class clazz;
        try {
            clazz = Class.forName(s);
        } catch (ClassNotFoundException e) {
            final NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw (NoClassDefFoundError) error;
        }
        return clazz;
    }

    /**
     * Applies the same single-character XOR as the other decoders, using this class's own
     * constant.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 63;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its position modulo 5 from this class's five
     * values, and the result is interned.
     */
    private static String decode(char[] chars) {
        int i = chars.length;
        char[] decoded = new char[i];
        for (i = 0; i < decoded.length; ++i) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 63;
            }
            decoded[i] = (char) (chars[i] ^ key);
        }
        return new String(decoded).intern();
    }
}
