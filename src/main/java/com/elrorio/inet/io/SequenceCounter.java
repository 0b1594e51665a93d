package com.elrorio.inet.io;

/**
 * Hands out consecutive numbers, from zero: channel ids, request ids or packet sequence numbers.
 * After the largest unsigned 32-bit number it starts again from zero.
 */
public final class SequenceCounter {

    private static final long MAX = 0xFFFFFFFFL;

    private long value;

    /**
     * Returns the next number.
     */
    public synchronized long get() {
        long next = value;
        // Wraps after 0xFFFFFFFF, so numbers always fit an unsigned 32-bit field: 4294967295 is
        // followed by 0.
        value = value == MAX ? 0 : value + 1;
        return next;
    }

    /**
     * Returns the next number: the same as {@link #get()}.
     */
    public long nextSequence() {
        return get();
    }
}
