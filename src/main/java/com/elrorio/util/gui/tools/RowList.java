package com.elrorio.util.gui.tools;

/**
 * A list model whose rows can be moved.
 */
public interface RowList {

    /**
     * Moves a row one place up.
     * @return the new index of the row
     */
    int moveUp(int index);

    /**
     * Moves a row one place down.
     * @return the new index of the row
     */
    int moveDown(int index);
}
