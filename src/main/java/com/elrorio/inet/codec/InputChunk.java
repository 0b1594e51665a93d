/*
 * Event holding a piece of text received by a Connection2, with that connection as its source.
 */
package com.elrorio.inet.codec;

import java.util.EventObject;

/**
 * Text received by a {@link Connection2}.
 */
public class InputChunk extends EventObject {

    private final String data;

    public InputChunk(Connection2 source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
