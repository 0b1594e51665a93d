/*
 * Node for an lrmdir line; path holds the one required value set by Parser.readArguments, and
 * accept dispatches the node to the visitor.
 */
package com.elrorio.script;

/**
 * Script command that removes a local directory.
 */
public class LocalRemoveCommand extends TreeNode {
    String path;

    public LocalRemoveCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getPath() {
        return path;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
