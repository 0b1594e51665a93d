/*
 * Node for an mkdir line, whose single required value Parser.readArguments stores in directory;
 * accept passes the node to the visitor's execute overload.
 */
package com.elrorio.script;

/**
 * Script command that creates a remote directory.
 */
public class MakeDirCommand extends TreeNode {
    String directory;

    public MakeDirCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getDirectory() {
        return directory;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
