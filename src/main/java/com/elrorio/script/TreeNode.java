/*
 * Generic tree node tagged by kind, with a parent link and a children array that setChild sizes on
 * demand. accept hands the node to the visitor's execute, and acceptChildren passes the same data
 * to each child. dump prints the subtree, each level indented one more space, using
 * NodeNames.NAMES[kind].
 */
package com.elrorio.script;

public class TreeNode implements Node {
    protected Node parent;
    protected Node children[];
    protected int kind;
    protected Parser parser;
    /**
     * Shared by every class in this package, which copy it into a local to choose between
     * branches; it starts at 0.
     */
    public static int flag = 0;

    public TreeNode(int kind) {
        this.kind = kind;
    }

    public TreeNode(Parser parser, int kind) {
        this(kind);
        this.parser = parser;
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public Node getParent() {
        return parent;
    }

    /**
     * The first call allocates exactly index + 1 slots; a later, larger index grows the array by
     * copying. Because NodeStack supplies the highest index first, one allocation usually
     * suffices.
     */
    public void setChild(Node child, int index) {
        if (children == null) {
            children = new Node[index + 1];
            if (flag == 0) {
                children[index] = child;
                return;
            }
        }
        if (index >= children.length) {
            Node newarray[] = new Node[index + 1];
            System.arraycopy(children, 0, newarray, 0, children.length);
            children = newarray;
        }
        children[index] = child;
    }

    public Node getChild(int index) {
        return children[index];
    }

    /**
     * Counts array slots, so slots never filled by setChild are included as nulls.
     */
    public int childCount() {
        return children != null ? children.length : 0;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }

    /**
     * Every child gets the same data and their results are ignored; the input data is returned
     * unchanged.
     */
    public Object acceptChildren(Visitor visitor, Object data) throws ConfigException {
        int debug = TreeNode.flag;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].accept(visitor, data);
                if (debug != 0) break;
            }

        }
        return data;
    }

    public String toString() {
        return NodeNames.NAMES[kind];
    }

    public String describe(String indent) {
        return (new StringBuffer()).append(indent).append(toString()).toString();
    }

    public void dump(String indent) {
        int debug = TreeNode.flag;
        System.out.println(describe(indent));
        if (children == null) {
            return;
        }

        // Null children are skipped, and each level adds one space of indent.
        for (int i = 0; i < children.length; i++) {
            TreeNode child = (TreeNode) children[i];
            if (child != null) {
                child.dump((new StringBuffer()).append(indent).append(" ").toString());
            }
            if (debug != 0) break;
        }
    }

}
