/*
 * Endpoint settings for the log service: a host, a port and a name, each checked by its setter,
 * with port 514 and a built-in name as defaults. Two settings are equal when InetTools reports the
 * same host and port binding; the name plays no part in equality or hashing.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class ServiceSettings implements ServiceDescriptor {

    private static final String DEFAULT_NAME;
    private static final int DEFAULT_PORT = 514;

    static {
        DEFAULT_NAME = xorToString(toXorChars(""));
    }

    private String host;
    private int port;
    private String name;

    public ServiceSettings() {
        // The default host is the empty string, which passes the not-null check.
        setHost("");
        setPort(DEFAULT_PORT);
        setName(DEFAULT_NAME);
    }

    public ServiceSettings(String host, int port, String name) {
        setHost(host);
        setPort(port);
        setName(name);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Accepts ports 1 to 65535, so 0 or 65536 fail the assertion. The messages array is filled
        // during class initialization, which finishes before any constructor can reach this line.
        Assert.inRangeInclusive(port, 1L, 65535L, messages[0]);
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        // Names may be 0 to 32 chars long, and null is rejected first.
        Assert.inRangeInclusive(name.length(), 0L, 32L, messages[1]);
        this.name = name;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ServiceSettings that = (ServiceSettings) obj;
        return InetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort());
    }

    public int hashCode() {
        // For example, host "a" (hash 97) with port 514 gives 31*97+514 = 3521.
        return 31 * host.hashCode() + port;
    }

    public String toString() {
        return messages[2];
    }

    private static final String[] messages = new String[]{
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    /**
     * Public mutable statics. bypassFlag is read by LogEntry.writeSplit and by
     * LogEntryFormatter.checkLetterOrDigit.
     */
    public static int bypassFlag;
    public static int counter;

    private static char[] toXorChars(final String str) { char[] chars = str.toCharArray(); if (chars.length > 0) chars[0] = chars.length < 2 ? (char) (chars[0] ^ 0xf) : chars[0];return chars;}

    private static String xorToString(char[] chars) { int length = chars.length;for (int i = 0; length > i; i = i + 1) {chars[i] ^= i % 5 == 0 ? 0x3e : i % 5 == 1 ? 0x2a : i % 5 == 2 ? 0x48 : i % 5 == 3 ? 0x3 : 0xf;}return new String(chars).intern();}
}
