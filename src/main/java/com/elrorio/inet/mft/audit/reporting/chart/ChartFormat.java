package com.elrorio.inet.mft.audit.reporting.chart;

import java.io.File;
import java.io.IOException;

/**
 * Draws the chart of a metrics into an image file, and gives the HTML that shows it.
 */
public interface ChartFormat {

    /**
     * The file name ending of the images it draws.
     */
    String getLabel();

    /**
     * Draws the chart into the file and returns the HTML showing it.
     */
    String renderHtml(ChartData chartData, File file) throws IOException;
}
