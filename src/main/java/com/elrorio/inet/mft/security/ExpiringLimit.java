/*
 * Pairs a Limit counter with a deadline set at construction as now plus expiresIn milliseconds.
 * All three operations are synchronized, so increments and checks from several threads share one
 * state.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Limit;

public final class ExpiringLimit {

    private final Limit counter;
    private long expiresAt;

    public ExpiringLimit(int maxCount, long expiresIn) {
        counter = new Limit(maxCount);
        expiresAt = System.currentTimeMillis() + expiresIn;
    }

    public synchronized void increment() {
        counter.increment();
    }

    public synchronized boolean isLimitExceeded() {
        return counter.isExceeded();
    }

    public synchronized boolean isExpired() {
        // Strict <, so in the exact deadline millisecond the limit is not yet expired.
        return expiresAt < System.currentTimeMillis();
    }

}
