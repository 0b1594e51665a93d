package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * An image of a domain (its logo) as served to browsers. Its modification time is the time the
 * server first served these bytes under this name, so that browsers keep it cached until it changes.
 */
public class DomainImage {

    /**
     * Maps an image name to its byte hash and the time first served. Shared by all instances, and
     * guarded by its own lock.
     */
    private static final Map firstServed = new HashMap();

    private final String name;
    private final byte[] data;
    private final long lastModified;

    public DomainImage(String name, byte[] data) {
        Assert.isValidString(name);
        this.name = name;
        Assert.notNull(data);
        this.data = data;
        this.lastModified = firstServed(name, data);
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    public long getLastModified() {
        return lastModified;
    }

    private static long firstServed(String name, byte[] data) {
        Integer hash = new Integer(Arrays.hashCode(data));
        synchronized (firstServed) {
            Object[] seen = (Object[]) firstServed.get(name);
            // New bytes under a known name, found by a changed hash, restart the time, so browsers
            // fetch the changed image.
            if (seen == null || !seen[0].equals(hash)) {
                seen = new Object[] {hash, new Long(System.currentTimeMillis())};
                firstServed.put(name, seen);
            }
            return ((Long) seen[1]).longValue();
        }
    }
}
