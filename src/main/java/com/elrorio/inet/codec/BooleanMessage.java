package com.elrorio.inet.codec;

/**
 * A setting that is on or off.
 *
 * @see BooleanSerializer2
 */
public class BooleanMessage implements Message {

    /**
     * The value is final and set once in the constructor, so an instance never changes.
     */
    private final boolean value;

    public BooleanMessage(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
