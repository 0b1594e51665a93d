package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The size of a terminal, as a pseudo-terminal request or a window change sends it: columns and rows
 * in characters, width and height in pixels.
 */
public class IpRuleTableModel {

    private final int columns;
    private final int rows;
    private final int width;
    private final int height;

    public IpRuleTableModel(int columns, int rows, int width, int height) {
        // No value is checked here; each is written as given.
        this.columns = columns;
        this.rows = rows;
        this.width = width;
        this.height = height;
    }

    /**
     * Four unsigned integers in the fixed order columns, rows, width, height.
     */
    public void writeTo(OutputStream out) throws IOException {
        UnsignedInt.writeUnsignedInt(columns, out);
        UnsignedInt.writeUnsignedInt(rows, out);
        UnsignedInt.writeUnsignedInt(width, out);
        UnsignedInt.writeUnsignedInt(height, out);
    }
}
