package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * The message that reports a fatal error of the other side, with its text.
 *
 * @see TextLineCodec
 */
public final class TextMessage2 implements Message {

    private final String text;

    public TextMessage2(String text) {
        // Null is refused, but an empty error text is accepted.
        Assert.notNull(text);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
