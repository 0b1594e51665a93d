/*
 * Builds a JFreeChart bar chart from ChartData. createDataset turns each key into one category
 * with one bar per value. createChart passes the title, the axis labels, the orientation and the
 * legend, tooltip and URL flags to ChartFactory.createBarChart.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Draws the data of a chart as bars: one group of bars per key, one bar per column.
 */
public class IndexedTally extends AbstractChartRenderer {

    public IndexedTally(int mode) {
        super(mode);
    }

    protected JFreeChart createChart(ChartData chartData) {
        return ChartFactory.createBarChart(chartData.getTitle(), chartData.getKeyColumn(),
            chartData.getValueColumn(), createDataset(chartData), getOrientation(), chartData.isShowLegend(),
            chartData.isVisible(), chartData.isSelectable());
    }

    /**
     * Subclasses override this to lay the bars out horizontally.
     */
    protected PlotOrientation getOrientation() {
        return PlotOrientation.VERTICAL;
    }

    private DefaultCategoryDataset createDataset(ChartData chartData) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        List keys = chartData.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            // Keys must be Comparable, as the dataset requires for category keys.
            Comparable key = (Comparable) keys.get(i);
            Number[] values = chartData.getValues(key);
            for (int j = 0; j < values.length; j++) {
                // With one value, the series takes the value axis name. Example: key alice with
                // values [3, 5] and columns Uploads and Downloads gives two bars, Uploads=3 and
                // Downloads=5.
                String series = values.length == 1 ? chartData.getValueColumn() : chartData.getColumnName(j);
                dataset.addValue(values[j], series, key);
            }
        }
        return dataset;
    }
}
