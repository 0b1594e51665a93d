package com.elrorio.util.gui.tools;

/**
 * A panel whose input can be checked before it is accepted.
 */
public interface Verifiable {

    /**
     * Returning false keeps the input from being accepted.
     */
    boolean isCorrect();
}
