package com.elrorio.inet.mft.management.server;

/**
 * Shared switches read by loops and checks of this package; all start at zero.
 */
public class ServerFlags {

    public static int forceFlag;
    public static int controlFlag;
    public static int flowState;
    public static int flowCounter;
    public static int flag;
    public static int count;
}
