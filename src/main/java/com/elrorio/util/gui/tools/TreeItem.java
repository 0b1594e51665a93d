package com.elrorio.util.gui.tools;

import javax.swing.Icon;

/**
 * An item shown in a tree with its own text and icon.
 */
public interface TreeItem {

    String getText();

    /**
     * StandardTreeCellRenderer shows this icon; null leaves the node without one.
     */
    Icon getIcon();
}
