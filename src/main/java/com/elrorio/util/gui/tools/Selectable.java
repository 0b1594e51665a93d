package com.elrorio.util.gui.tools;

/**
 * An item that may refuse to be selected.
 */
public interface Selectable {

    /**
     * Returning false keeps the item from being selected.
     */
    boolean canSelect();
}
