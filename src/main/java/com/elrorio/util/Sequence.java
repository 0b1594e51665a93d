package com.elrorio.util;

/**
 * Hands out consecutive numbers from a range, starting at its lower bound and starting over
 * after its upper bound. Thread-safe.
 */
public final class Sequence {

    private final Counter counter;

    public Sequence(long lowerBound, long upperBound) {
        counter = new Counter(lowerBound, upperBound, true);
    }

    /**
     * Answers the next number of the sequence.
     */
    public synchronized long nextValue() {
        long value = counter.getValue();
        counter.increment();
        return value;
    }
}
