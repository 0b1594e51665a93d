package com.elrorio.inet.chunked;

import java.util.EventObject;

/**
 * A message event of a request client about a URL.
 */
public class MessageEvent extends EventObject {
    private String url;

    /**
     * The URL is stored as given; a null is not rejected.
     */
    public MessageEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
