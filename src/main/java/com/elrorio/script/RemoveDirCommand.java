/*
 * Node for an rmdir line, whose single required value Parser.readArguments stores in directory;
 * accept routes the node to the visitor's execute.
 */
package com.elrorio.script;

/**
 * Script command that removes a remote directory.
 */
public class RemoveDirCommand extends TreeNode {
    String directory;

    public RemoveDirCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getDirectory() {
        return directory;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
