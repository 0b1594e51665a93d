package com.elrorio.inet.mft.management.client.gui.config;

/**
 * Flags read by the loops of this package; a non-zero value stops them after one pass.
 */
final class ConfigFlags {

    static int mode;
    static int cancelled;

    private ConfigFlags() {
    }
}
