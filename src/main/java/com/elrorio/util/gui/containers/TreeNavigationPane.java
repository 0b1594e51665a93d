/*
 * Pairs a Tree on the left of a split pane with a CardPanel on the right, where each JComponent is
 * both a tree node's user object and a card registered under its id. Selecting a node shows its
 * card, and a right-click selects the nearest node and opens that component's popup menu. The pane
 * listens to its own tree for selection and mouse events, and its addNode and removeNode keep the
 * tree and the cards in step.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.Selectable;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class TreeNavigationPane extends JSplitPane
    implements MouseListener, TreeSelectionListener
{

    public TreeNavigationPane(JComponent component)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        tree = new Tree(component);
        container = new CardPanel();
        // The root component's card is registered under the same id that the selection handler
        // will look up later.
        container.add(component, getId(component));
        composePanel();
    }

    public void valueChanged(TreeSelectionEvent event)
    {
        showSelectedNode();
    }

    public void mouseClicked(MouseEvent event)
    {
        // Only right-button clicks act; the other mouse callbacks are empty.
        if(SwingUtilities.isRightMouseButton(event))
            showPopupMenu(event.getX(), event.getY());
    }

    public void mousePressed(MouseEvent event)
    {
    }

    public void mouseReleased(MouseEvent event)
    {
    }

    public void mouseEntered(MouseEvent event)
    {
    }

    public void mouseExited(MouseEvent event)
    {
    }

    public Tree getTree()
    {
        return tree;
    }

    public JPanel getContainer()
    {
        return container;
    }

    public JComponent getRoot()
    {
        return (JComponent)tree.getRoot();
    }

    public void addNode(JComponent parent, JComponent child)
    {
        Assert.notNull(child);
        // The tree step runs first, so its assertions stop a bad parent or a duplicate child
        // before any card is added.
        tree.addNode(parent, child);
        String id = getId(child);
        container.add(child, id);
    }

    public void removeNode(JComponent component)
    {
        // A null component returns here instead of reaching Tree.removeNode, which would fail its
        // assertion.
        if(component == null)
        {
            return;
        } else
        {
            tree.removeNode(component);
            container.remove(component);
            return;
        }
    }

    public JComponent getSelectedNode()
    {
        return (JComponent)tree.getSelectedNode();
    }

    protected void composePanel()
    {
        container.setMinimumSize(MINIMUM_SIZE);
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(this);
        JScrollPane pane = new JScrollPane(tree);
        pane.setMinimumSize(MINIMUM_SIZE);
        setLeftComponent(pane);
        setRightComponent(container);
        setDividerSize(5);
        setDividerLocation(DIVIDER_LOCATION);
        setOneTouchExpandable(true);
        setContinuousLayout(true);
    }

    private void showSelectedNode()
    {
        JComponent component = getSelectedNode();
        // A null selection, or a Selectable component that refuses selection, falls back to
        // selecting the root; a permitted component shows the card stored under its id.
        if(selectionAllowed(component))
        {
            container.show(getId(component));
            if(!ContextPanel.singleStep)
                return;
        }
        tree.selectRoot();
    }

    private void showPopupMenu(int x, int y)
    {
        // Selecting the node under the pointer also triggers valueChanged, which shows that node's
        // card when selection is allowed.
        tree.selectNode(x, y);
        JComponent component = getSelectedNode();
        if(selectionAllowed(component) && (component instanceof PopupMenuOwner))
            ((PopupMenuOwner)component).showMenu(tree, x, y);
    }

    private boolean selectionAllowed(JComponent component)
    {
        // Components that are not Selectable are always allowed, and null never is.
        return component != null && (!(component instanceof Selectable) || ((Selectable)component).canSelect());
    }

    private String getId(JComponent component)
    {
        // Cards are looked up by this id, so it must give the same value when a card is added and
        // when it is shown.
        return (component instanceof Identifiable) ? ((Identifiable)component).getId() : component.toString();
    }

    protected final Tree tree;
    protected final CardPanel container;
    /**
     * A zero minimum size lets the divider move fully to either side.
     */
    private static final Dimension MINIMUM_SIZE = new Dimension(0, 0);
    /**
     * Initial divider position in pixels, which sets the starting width of the tree pane.
     */
    private static final int DIVIDER_LOCATION = 130;

}
