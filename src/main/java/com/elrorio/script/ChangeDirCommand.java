/*
 * Node for a cd line, whose one required argument Parser.readArguments stores in directory; accept
 * passes the node to the visitor's matching execute overload.
 */
package com.elrorio.script;

/**
 * Script command that changes the remote directory.
 */
public class ChangeDirCommand extends TreeNode {
    String directory;

    public ChangeDirCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getDirectory() {
        return directory;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
