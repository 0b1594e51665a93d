package com.elrorio;

/**
 * Holds the state switch read by the PGP output stream.
 */
final class StateFlags {
    /**
     * Starts false, and only code outside this class can change it.
     */
    static boolean enabled = false;

    private StateFlags() {
    }
}
