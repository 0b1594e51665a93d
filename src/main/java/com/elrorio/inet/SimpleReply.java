package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * The message that starts a directory, with the directory's name; the entries
 * of the directory follow until an {@link EndOfDirectory}.
 *
 * @see DeleteCommand
 */
public final class SimpleReply implements Message {

    private final String value;

    public SimpleReply(String value) {
        // The name must pass Assert.isValidString. The entries that follow belong to this
        // directory until EndOfDirectory.
        Assert.isValidString(value);
        this.value = value;
    }

    /**
     * @return the name of the directory
     */
    public String getValue() {
        return value;
    }
}
