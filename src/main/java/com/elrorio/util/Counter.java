package com.elrorio.util;

import java.io.Serializable;

/**
 * <p>This class provides incrementing/decrementing counter functionality. Class
 * provides <code>increment</code>, <code>decrement</code>,
 * <code>incrementAllowed</code>, <code>decrementAllowed</code>, and <code>reset</code>
 * methods to enable caller to easily maintain counter. <code>getValue</code> allows
 * caller to retrieve the current counter value.</p>
 *
 */
public final class Counter
        implements Serializable {

    private long lowerBound;
    private long upperBound;
    private long value;
    private boolean wrapped;

    private static final String[] strings =
            {decode(toXorChars("")),
                    decode(toXorChars("")),
                    decode(toXorChars(""))};

    /**
     * <p>Public class constructor. Requires caller to specify <code>lowerBound</code>,
     * <code>upperBound</code>, and behavior when either <code>upper</code>
     * or <code>lower</code> limit is reached. If <code>wrapped</code> is set to
     * true, the counter rolls over to the opposite limit; otherwise moving past
     * a limit is not allowed.</p>
     */
    public Counter(long lowerBound, long upperBound, boolean wrapped) {
        Assert.greaterOrEqual(upperBound, lowerBound, strings[2]
        );

        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        reset();
        this.wrapped = wrapped;
    }

    /**
     * <p>Public class copy constructor.</p>
     *
     * @param source Counter instance.
     */
    public Counter(Counter source) {
        this(source.lowerBound, source.upperBound, source.wrapped);
    }

    /**
     * <p>Returns the counter lower limit.</p>
     *
     * @return counter lower limit.
     */
    public long getLowerBound() {
        return lowerBound;
    }

    /**
     * <p>Returns the counter upper limit.</p>
     *
     * @return counter upper limit.
     */
    public long getUpperBound() {
        return upperBound;
    }

    /**
     * <p>Returns counter rollover flag.</p>
     *
     * @return counter rollover flag.
     */
    public boolean isWrapped() {
        return wrapped;
    }

    /**
     * <p>Returns current counter value</p>
     *
     * @return current counter value.
     */
    public synchronized long getValue() {
        return value;
    }

    /**
     * <p>Indicates whether increment is allowed.</p>
     *
     * @return true if increment is allowed, otherwise false.
     */
    public synchronized boolean incrementAllowed() {
        return wrapped || (value != upperBound);
    }

    /**
     * <p>Indicates whether decrement is allowed.</p>
     *
     * @return true if decrement is allowed, otherwise false.
     */
    public synchronized boolean decrementAllowed() {
        return wrapped || (value != lowerBound);
    }

    /**
     * <p>Increments the counter.</p>
     * <p/>
     * <p>Throws <code>IllegalStateException</code> if increment is not allowed.</p>
     */
    public synchronized void increment() {
        Assert.isValidState(incrementAllowed(), strings[1]
        );

        value++;
        if (wrapped && (value == (upperBound + 1))) {
            value = lowerBound;
        }
    }

    /**
     * <p>Decrements the counter.</p>
     * <p/>
     * <p>Throws <code>IllegalStateException</code> if decrement is not allowed.</p>
     */
    public synchronized void decrement() {
        Assert.isValidState(decrementAllowed(), strings[0]
        );

        value--;
        if (wrapped && (value == (lowerBound - 1))) {
            value = upperBound;
        }
    }

    /**
     * <p>Resets the counter to it's lower limit.</p>
     */
    public synchronized void reset() {
        value = lowerBound;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if ((other == null) || (getClass() != other.getClass())) {
            return false;
        }

        Counter counter = (Counter) other;

        return (lowerBound == counter.lowerBound) &&
                (upperBound == counter.upperBound);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return (29 * ((int) (lowerBound ^ (lowerBound >>> 32)))) +
                ((int) (upperBound ^ (upperBound >>> 32)));
    }

    /**
     * <p>Returns counter value string representation.</p>
     *
     * @return counter value string representation.
     */
    public String toString() {
        return Long.toString(value);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }

        return chars;
    }

    private static String decode(final char[] chars) {
        char[] copy = chars;
        for (int i = 0, len = copy.length; i < len; i++) {
            copy[i] ^= (i % 5 == 3) ? 0x1d : (i % 5 == 1) ? 0x1c : (i % 5 == 0) ? 0x71 : (i % 5 == 2) ? 0x20 : 0x34;
        }

        return new String(copy).intern();
    }
}
