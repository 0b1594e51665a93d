package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Assert;

/**
 * A count kept under a name (a user, a host, a file...) by a top list metrics.
 */
public class NamedEntry {

    private String name;
    private long value;

    /**
     * Starts with an empty name and a zero count; the name is never null.
     */
    public NamedEntry() {
        this("", 0L);
    }

    public NamedEntry(String name, long value) {
        Assert.notNull(name);
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * A null name is refused, as in the constructor.
     */
    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void increment() {
        value++;
    }
}
