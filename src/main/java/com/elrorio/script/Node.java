package com.elrorio.script;

/**
 * A node of the syntax tree that the script parser builds.
 */
public interface Node {

    public void onEnter();

    public void onExit();

    public void setParent(Node parent);

    public Node getParent();

    public void setChild(Node child, int index);

    public Node getChild(int index);

    public int childCount();

    /**
     * Each node calls the Visitor overload for its own class.
     */
    public Object accept(Visitor visitor, Object data) throws ConfigException;
}
