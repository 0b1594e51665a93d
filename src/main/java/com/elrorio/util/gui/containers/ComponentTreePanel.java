/*
 * A horizontal split pane with a scrollable ComponentTree on the left and a CardPanel on the
 * right, where each item's component is a card named by the item's getName. addNode and removeNode
 * update both sides together. Callers choose the visible card, for example with a tree selection
 * listener that passes getSelectedNodeName to showComponent.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ComponentTree.Item;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionListener;

public class ComponentTreePanel extends JSplitPane {

    private static final Dimension MINIMUM_SIZE = new Dimension(0, 0);
    private static final int DIVIDER_LOCATION = 130;

    protected final ComponentTree tree;
    protected final CardPanel viewPanel;


    public ComponentTreePanel(Item root) {
        super(JSplitPane.HORIZONTAL_SPLIT);

        tree = new ComponentTree(root);

        viewPanel = new CardPanel();

        if ( root != null ) {
            viewPanel.add(root.getComponent(), root.getName());
        }

        composePanel();
    }

    /**
     * Rootless form: hiding the root and its handles makes top-level items appear as the first
     * rows.
     */
    public ComponentTreePanel() {
        this(null);

        tree.setRootVisible(false);
        tree.setShowsRootHandles(false);
    }

    public Item getRoot() {
        return tree.getRoot();
    }

    /**
     * A null root places cadr at top level. Its card is named by cadr.getName(), which is the
     * string showComponent expects.
     */
    public void addNode(Item root, Item cadr) {
        Assert.notNull(cadr);
        tree.addNode(root, cadr);
        viewPanel.add(cadr.getComponent(), cadr.getName());
    }

    /**
     * Null is ignored. Only this item's own component is removed from the card panel, so cards
     * added for its child items remain.
     */
    public void removeNode(Item node) {
        if (node == null) {
            return;
        }

        tree.removeNode(node);
        viewPanel.remove(node.getComponent());
    }

    /**
     * Needs a selection; with none, getSelectedNode returns null and this call throws
     * NullPointerException.
     */
    public String getSelectedNodeName() {
        return tree.getSelectedNode().getName();
    }

    public void showComponent(String componentName) {
        viewPanel.show(componentName);
    }

    public void addTreeSelectionListener(TreeSelectionListener listener) {
        tree.addTreeSelectionListener(listener);
    }

    /**
     * Zero minimum sizes let the divider move all the way to either edge.
     */
    private void composePanel() {
        viewPanel.setMinimumSize(MINIMUM_SIZE);

        JScrollPane leftplane = new JScrollPane(tree);
        leftplane.setMinimumSize(MINIMUM_SIZE);
        setLeftComponent(leftplane);

        setRightComponent(viewPanel);

        setDividerSize(5);
        setDividerLocation(DIVIDER_LOCATION);
        setOneTouchExpandable(true);
        setContinuousLayout(true);
    }
}
