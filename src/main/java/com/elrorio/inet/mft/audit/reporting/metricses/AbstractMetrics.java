/*
 * Base of metrics that hold one long count, read and set through getValue/setValue; reset zeroes
 * it, and subclasses supply getName, update and clone.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;

/**
 * A metrics that counts one number.
 */
public abstract class AbstractMetrics implements Metrics {

    public static boolean singleIteration;
    public static boolean metricsToggle;

    protected long value;

    protected AbstractMetrics() {
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void reset() {
        value = 0;
    }

    public abstract Object clone();
}
