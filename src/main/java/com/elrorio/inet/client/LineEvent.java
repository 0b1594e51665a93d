package com.elrorio.inet.client;

import java.util.EventObject;

/**
 * Tells that a line was received from the mail server.
 */
public class LineEvent extends EventObject {

    private String line;

    /**
     * One received line, stored as given; a null is not rejected.
     */
    public LineEvent(Object source, String line) {
        super(source);
        this.line = line;
    }

    public String getLine() {
        return line;
    }
}
