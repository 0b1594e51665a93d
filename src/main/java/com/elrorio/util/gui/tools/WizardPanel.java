package com.elrorio.util.gui.tools;

/**
 * A step of a wizard that decides whether the wizard may leave it.
 */
public interface WizardPanel {

    /**
     * Returning false keeps the wizard on this step in that direction.
     */
    boolean allowsNext();

    boolean allowsPrevious();
}
