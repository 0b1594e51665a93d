/*
 * Tree renderer that keeps the default look for selection and focus, but shows a TreeItem's own
 * text and icon.
 */
package com.elrorio.util.gui.tools;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the tree nodes holding a {@link TreeItem} with the item's text and icon.
 */
public class StandardTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The call to super runs first, so colours, border and default text are set before the
        // item's text and icon replace them.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // DefaultMutableTreeNode wraps the real item, so the user object is tested; other node
        // types are tested as they are.
        Object userObject = value instanceof DefaultMutableTreeNode
                ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        // Any other value keeps the text and icon the default renderer chose.
        if (userObject instanceof TreeItem) {
            TreeItem item = (TreeItem) userObject;
            setText(item.getText());
            setIcon(item.getIcon());
        }
        return this;
    }
}
