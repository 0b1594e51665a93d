package com.elrorio.inet.mft.audit.reporting;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes one kind of {@link Metrics} as a part of an HTML report: a chart image
 * and a table.
 */
public interface MetricFormat {

    /**
     * The class of the metrics it writes.
     */
    Class getMetricsClass();

    /**
     * Writes the HTML part to the writer and the chart image into the directory.
     *
     * @return the chart image file
     */
    File writeReport(Metrics metrics, Writer writer, File directory) throws IOException;
}
