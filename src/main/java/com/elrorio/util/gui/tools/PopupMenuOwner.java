package com.elrorio.util.gui.tools;

import java.awt.Component;

/**
 * An item that shows its own popup menu.
 */
public interface PopupMenuOwner {

    /**
     * invoker is the component the menu appears over, at x and y.
     */
    void showMenu(Component invoker, int x, int y);
}
