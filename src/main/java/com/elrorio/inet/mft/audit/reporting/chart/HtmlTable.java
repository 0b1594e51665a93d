/*
 * Renders a ChartSpec as a single string: fixed fragments from the strings table wrap an optional
 * caption, a header taken from spec.getHeader(), one cell per column name, and one row per data
 * row with a cell for each (row, column) value. render drives the order, and the private helpers
 * each return their own piece. When a CSS class is given, it is added to rows with even indexes.
 * Instances only read the caption and CSS class set at construction, and the spec's contents are
 * read fresh on each call.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

public class HtmlTable {

    private String caption;
    private String cssClass;
    /**
     * Twelve shared fragments, filled once in the static initializer before any instance can
     * render; each index is tied to a fixed position in the output.
     */
    private static final String[] strings = new String[12];

    public HtmlTable() {
        this(null);
    }

    public HtmlTable(String caption) {
        this(caption, null);
    }

    public HtmlTable(String caption, String cssClass) {
        this.caption = caption;
        this.cssClass = cssClass;
    }

    /**
     * Builds the output in a fixed order: opening fragment, optional caption, header, column-name
     * row, data rows, then the closing fragment at index 6; changing the order changes the output.
     */
    public String render(ChartSpec spec) {
        StringBuffer tableHtml = new StringBuffer();
        tableHtml.append(strings[5]);
        // The caption is left out entirely when null, which is the default for the no-argument and
        // one-argument constructors.
        if (caption != null) {
            tableHtml.append(strings[4]).append(caption).append("");
        }
        tableHtml.append("");
        tableHtml.append(renderHeader(spec));
        tableHtml.append(renderColumns(spec));
        tableHtml.append(renderRows(spec));
        tableHtml.append(strings[6]);
        return tableHtml.toString();
    }

    /**
     * Wraps the spec's header text between fragments 11 and 10, with nothing escaped or checked.
     */
    private String renderHeader(ChartSpec spec) {
        StringBuffer rowHtml = new StringBuffer();
        rowHtml.append(strings[11]);
        rowHtml.append(spec.getHeader());
        rowHtml.append(strings[10]);
        return rowHtml.toString();
    }

    /**
     * Emits one cell for each index from 0 to getColumnCount()-1; with zero columns, only
     * fragments 1 and 3 are written.
     */
    private String renderColumns(ChartSpec spec) {
        final boolean verbose = AbstractReportWriter.verbose;
        StringBuffer rowHtml = new StringBuffer();
        rowHtml.append(strings[1]);
        for (int i = 0, columnsCount = spec.getColumnCount(); i < columnsCount; ++i) {
            rowHtml.append(strings[2]);
            rowHtml.append(spec.getColumnName(i));
            rowHtml.append(strings[0]);
            if (verbose) {
                break;
            }
        }
        rowHtml.append(strings[3]);
        return rowHtml.toString();
    }

    /**
     * For each row i, appends the row's opening fragment, then one cell holding spec.getValue(i,
     * j) for each column j, then the row's closing fragment; zero rows returns an empty string.
     */
    private String renderRows(ChartSpec spec) {
        final boolean verbose = AbstractReportWriter.verbose;
        StringBuffer rowsHtml = new StringBuffer();
        for (int i = 0, rowCount = spec.getRowCount(); i < rowCount; ++i) {
            rowsHtml.append(strings[8]);
            // even rows get the optional CSS class
            if (isEvenRow(i) && (cssClass != null)) {
                rowsHtml.append(strings[4]).append(cssClass).append("");
            }
            rowsHtml.append("");
            for (int j = 0, columnCount = spec.getColumnCount(); j < columnCount; ++j) {
                rowsHtml.append(strings[7]);
                rowsHtml.append(spec.getValue(i, j));
                rowsHtml.append(strings[9]);
                if (verbose) {
                    break;
                }
            }
            rowsHtml.append(strings[3]);
            if (verbose) {
                break;
            }
        }
        return rowsHtml.toString();
    }

    /**
     * Uses zero-based indexes, so the first data row (index 0) counts as even; for example, row 3
     * gives 3 % 2 = 1 and gets no class.
     */
    private boolean isEvenRow(int rowIndex) {
        return (rowIndex % 2) == 0;
    }

    static {
        {
            // Fills indexes 0 through 11 in order, using the pre-increment on each following line.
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
        }
    }

    /**
     * A one-character input has its only character XORed with a fixed value; any other length is
     * returned unchanged as a char array.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 87;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, so the keys repeat every
     * five characters; for example, position 7 gives 7 % 5 = 2 and key 26. The result is interned.
     */
    private static String decode(char[] chars) {
        int i = chars.length;
        char[] decoded = new char[i];
        for (i = 0; i < decoded.length; ++i) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 87;
            }
            decoded[i] = (char) (chars[i] ^ key);
        }
        return new String(decoded).intern();
    }
}
