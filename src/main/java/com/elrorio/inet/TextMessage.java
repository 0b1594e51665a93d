package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * The message that reports a warning of the other side, with its text.
 *
 * @see LineTextCodec
 */
public final class TextMessage implements Message {

    private final String text;

    public TextMessage(String text) {
        // Null is refused, but an empty warning text is accepted.
        Assert.notNull(text);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
