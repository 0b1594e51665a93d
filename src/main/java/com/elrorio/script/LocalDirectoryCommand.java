/*
 * Node for an lcd line; Parser.readArguments puts its single required value into directory, and
 * accept forwards the node to the visitor's execute overload.
 */
package com.elrorio.script;

/**
 * Script command that changes the local directory.
 */
public class LocalDirectoryCommand extends TreeNode {
    String directory;

    public LocalDirectoryCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getDirectory() {
        return directory;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
