package com.elrorio.util.gui.tools;

/**
 * A component known under a unique id (e.g. as a card of a card layout).
 */
public interface Identifiable {

    /**
     * Must be unique among its siblings, e.g. as the name of a card layout card.
     */
    String getId();
}
