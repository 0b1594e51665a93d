/*
 * Fixed set of four access-entry types held as shared constants. The private constructor stops any
 * other instance being made, so types compare by identity and print as their label.
 */
package com.elrorio.inet.filesystem;

/**
 * Type of an access control entry.
 */
public final class ChannelType {

    public static final ChannelType ACCESS_ALLOWED = new ChannelType("ACCESS_ALLOWED");

    public static final ChannelType ACCESS_DENIED = new ChannelType("ACCESS_DENIED");

    public static final ChannelType SYSTEM_AUDIT = new ChannelType("SYSTEM_AUDIT");

    public static final ChannelType SYSTEM_ALARM = new ChannelType("SYSTEM_ALARM");

    private final String label;

    private ChannelType(String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }
}
