package com.elrorio.util.gui.tools;

/**
 * A list element with a check mark.
 */
public class SelectableElement {

    private final Object value;
    private boolean selected;


    /**
     * value may be null and is kept as given.
     */
    public SelectableElement(Object value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    public Object getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Toggles the check mark.
     */
    public void onClick() {
        // Each click flips the mark, so two clicks restore it.
        selected = !selected;
    }
}
