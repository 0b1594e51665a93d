/*
 * Wraps a JTree around a DefaultTreeModel whose root holds a caller-supplied object, so callers
 * work with user objects instead of tree nodes. Nodes are located by a recursive depth-first
 * search that compares user objects with equals, and lookups, inserts and removals all start from
 * findNode. Insertions and removals go through the model so the view receives change events, and
 * public removals first move the selection to row 0. The constructor builds the root, model and
 * renderer before compose installs them.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.StandardTreeCellRenderer;

import java.awt.Insets;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class Tree extends JTree
{

    public Tree(Object rootObject)
    {
        root = new DefaultMutableTreeNode(rootObject);
        model = new DefaultTreeModel(root);
        renderer = new StandardTreeCellRenderer();
        // compose runs last because it installs the model and renderer created above.
        compose();
    }

    public Insets getInsets()
    {
        // Adds 5 pixels of padding on the right edge only; the other sides get none.
        return new Insets(0, 0, 0, 5);
    }

    public void selectNode(int x, int y)
    {
        // getClosestPathForLocation picks the nearest row even when the point lies below or beside
        // every row, so a click in empty space still selects a node whenever the tree has rows.
        setSelectionPath(getClosestPathForLocation(x, y));
    }

    public void selectRoot()
    {
        // Row 0 is the root because the root node is shown.
        setSelectionPath(getPathForRow(0));
    }

    public Object getRoot()
    {
        return root.getUserObject();
    }

    public void setRoot(Object rootObject)
    {
        root.setUserObject(rootObject);
        repaint();
    }

    public Object[] getNodes(Object parent)
    {
        boolean singleStep = ContextPanel.singleStep;
        // parent must not be null, because findNode calls equals on it; a parent that matches no
        // node yields an empty array.
        DefaultMutableTreeNode node = findNode(parent, root);
        if(node == null)
            return new Object[0];
        // Only direct children are collected, in model order, and each is returned as its user
        // object.
        Object userObjects[] = new Object[node.getChildCount()];
        int i = 0;
        do
        {
            if(i >= node.getChildCount())
                break;
            userObjects[i] = ((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject();
            i++;
            if(singleStep)
                break;
        } while(true);
        return userObjects;
    }

    public Object getSelectedNode()
    {
        TreePath path = getSelectionPath();
        if(path == null)
            return null;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        return node.getUserObject();
    }

    public void addNode(Object parent, Object child)
    {
        Assert.notNull(child);
        // A null parent means the child goes directly under the root.
        DefaultMutableTreeNode parentNode = parent != null ? findNode(parent, root) : root;
        Assert.isTrue(parentNode != null, errorMessages[0]);
        // The duplicate check searches the whole subtree of the parent, including the parent
        // itself, using equals, so an equal object elsewhere in the tree is not rejected.
        Assert.isTrue(findNode(child, parentNode) == null, errorMessages[1]);
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        // Inserting at index getChildCount places the child last, and going through the model
        // fires the insertion event that the view needs.
        model.insertNodeInto(childNode, parentNode, parentNode.getChildCount());
        // Scrolling to the new path also expands its ancestors so that the node is visible.
        scrollPathToVisible(new TreePath(childNode.getPath()));
        repaint();
    }

    public void removeNode(Object userObject)
    {
        Assert.notNull(userObject);
        // Selection moves to the root before removal so that it never refers to a node that is
        // about to leave the model.
        setSelectionRow(0);
        DefaultMutableTreeNode node = findNode(userObject, root);
        // An object that is not found in the tree is ignored.
        if(node != null)
            removeNode(node);
        repaint();
    }

    public void clearNodes()
    {
        boolean singleStep = ContextPanel.singleStep;
        setSelectionRow(0);
        // Always removes the current first child, because each removal shifts the remaining
        // children down; the root itself is kept.
        while(root.getChildCount() > 0) 
        {
            removeNode((DefaultMutableTreeNode)root.getChildAt(0));
            if(singleStep)
                break;
        }
    }

    protected void compose()
    {
        // The model must be in place before row 0 can be selected, because rows come from it.
        setModel(model);
        // Single selection matches getSelectedNode, which reads only one path.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setShowsRootHandles(true);
        setSelectionRow(0);
        setCellRenderer(renderer);
    }

    protected void removeNode(DefaultMutableTreeNode node)
    {
        boolean singleStep = ContextPanel.singleStep;
        for(int i = 0; i < node.getChildCount(); i++)
        {
            removeNode((DefaultMutableTreeNode)node.getChildAt(i));
            if(singleStep)
                break;
        }

        // removeNodeFromParent detaches the node and notifies the model's listeners; the node must
        // have a parent, so the root cannot be passed here.
        model.removeNodeFromParent(node);
    }

    /**
     * Searches depth-first in pre-order: the node itself is checked before its children, and the
     * first match wins, so among equal user objects the one reached first is returned.
     */
    protected DefaultMutableTreeNode findNode(Object userObject, DefaultMutableTreeNode node)
    {
        boolean singleStep = ContextPanel.singleStep;
        if(userObject.equals(node.getUserObject()))
            return node;
        for(int i = 0; i < node.getChildCount(); i++)
        {
            DefaultMutableTreeNode found = findNode(userObject, (DefaultMutableTreeNode)node.getChildAt(i));
            if(found != null)
                return found;
            if(singleStep)
                break;
        }

        return null;
    }

    private static char[] toKeyChars(String s)
    {
        char chars[] = s.toCharArray();
        // A one-character input has that character XORed with 0x49; input of any other length
        // passes through unchanged.
        if(chars.length == 1)
            chars[0] ^= 0x49;
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char chars[])
    {
        int length = chars.length;
        char result[] = chars;
        for(int index = 0; length > index; index++)
        {
            char target[] = result;
            int position = index;
            char c = target[position];
            int key;
            switch(index % 5)
            {
            case 0: // '\0'
                key = 67;
                break;

            case 1: // '\001'
                key = 74;
                break;

            case 2: // '\002'
                key = 99;
                break;

            case 3: // '\003'
                key = 8;
                break;

            default:
                key = 73;
                break;
            }
            target[position] = (char)(c ^ key);
        }

        return (new String(result)).intern();
    }

    protected DefaultMutableTreeNode root;
    protected DefaultTreeModel model;
    protected StandardTreeCellRenderer renderer;
    /**
     * Messages for the two addNode assertions: the first for a missing parent, the second for a
     * duplicate child.
     */
    private static final String errorMessages[] = {
        decodeString(toKeyChars("")), decodeString(toKeyChars(""))
    };

}
