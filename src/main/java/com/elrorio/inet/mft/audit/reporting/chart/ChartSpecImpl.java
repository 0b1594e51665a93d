/*
 * Table view over a row-major array: data[row] holds one row, with cells at the same positions as
 * columnNames.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

/**
 * A {@link ChartSpec} over an array of rows.
 */
public class ChartSpecImpl implements ChartSpec {

    private final Object[][] data;
    private final String[] columnNames;
    private final String header;

    /**
     * The arrays are stored as given, so later changes the caller makes to them show through.
     */
    public ChartSpecImpl(Object[][] data, String[] columnNames, String header) {
        Assert.notNull(data);
        Assert.notNull(columnNames);
        Assert.notNull(header);
        this.data = data;
        this.columnNames = columnNames;
        this.header = header;
    }

    public String getHeader() {
        return header;
    }

    /**
     * The column count comes from the names, not the rows, so every row needs at least that many
     * cells or getValue throws ArrayIndexOutOfBoundsException.
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public int getRowCount() {
        return data.length;
    }

    public Object getValue(int rowIndex, int columnIndex) {
        return data[rowIndex][columnIndex];
    }
}
