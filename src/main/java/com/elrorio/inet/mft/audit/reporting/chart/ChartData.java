package com.elrorio.inet.mft.audit.reporting.chart;

import java.util.List;

/**
 * The data of a chart: values under keys (one value per column for each key),
 * with the chart's title, axis labels, size and options.
 */
public interface ChartData {

    List getKeys();

    void addValue(Object key, double number);

    void addValue(Object key, Number number);

    /**
     * Replaces every value of the key, one per column.
     */
    void setValues(Object key, Number[] numbers);

    /**
     * One value per column, in column order.
     */
    Number[] getValues(Object key);

    String getTitle();

    String getKeyColumn();

    String getValueColumn();

    /**
     * Names the series of a column when a key has more than one value.
     */
    String getColumnName(int columnIndex);

    int getWidth();

    int getHeight();

    boolean isShowLegend();

    boolean isVisible();

    boolean isSelectable();
}
