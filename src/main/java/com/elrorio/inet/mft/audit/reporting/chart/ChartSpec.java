package com.elrorio.inet.mft.audit.reporting.chart;

/**
 * The table that goes with a chart: a header, named columns, and rows of values.
 */
public interface ChartSpec {

    String getHeader();

    int getColumnCount();

    String getColumnName(int columnIndex);

    /**
     * Rows are indexed from 0 to getRowCount() - 1.
     */
    int getRowCount();

    Object getValue(int rowIndex, int columnIndex);
}
