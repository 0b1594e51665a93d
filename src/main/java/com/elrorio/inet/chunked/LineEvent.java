package com.elrorio.inet.chunked;

import java.util.EventObject;

/**
 * A line event of a request client about a URL.
 */
public class LineEvent extends EventObject {
    private String url;

    /**
     * The URL is stored as given; a null is not rejected.
     */
    public LineEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
