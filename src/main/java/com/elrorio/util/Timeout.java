package com.elrorio.util;

/**
 * A time limit that starts running when created.
 */
public final class Timeout {

    private final long start;
    private final long duration;

    /**
     * @param duration the limit, in milliseconds from now
     */
    public Timeout(long duration) {
        Assert.greaterOrEqual(duration, 0L);
        this.duration = duration;
        this.start = System.currentTimeMillis();
    }

    public boolean isExceeded() {
        return getRemaining() == 0;
    }

    /**
     * The milliseconds left, 0 once exceeded.
     */
    public long getRemaining() {
        return Math.max(0L, start + duration - System.currentTimeMillis());
    }
}
