package com.elrorio.inet.mft.management.server;

/**
 * Shared switches read by loops of this package; all start at zero.
 */
public class ControlFlags {

    /**
     * Static, so one value is shared by every reader in the class loader.
     */
    public static int loopBreakFlag;
    public static int mode;
}
