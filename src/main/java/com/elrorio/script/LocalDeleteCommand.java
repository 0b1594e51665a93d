/*
 * Node for an ldelete line, whose one required value Parser.readArguments stores in path; accept
 * hands the node to the visitor's matching execute.
 */
package com.elrorio.script;

/**
 * Script command that deletes a local file.
 */
public class LocalDeleteCommand extends TreeNode {
    String path;

    public LocalDeleteCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getPath() {
        return path;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
