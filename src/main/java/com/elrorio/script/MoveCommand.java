/*
 * Node for a move line; Parser.readArguments reads two required values in order into source and
 * target, and accept passes the node to the visitor's execute overload.
 */
package com.elrorio.script;

/**
 * Script command that moves a local file.
 */
public class MoveCommand extends TreeNode {
    String source;
    String target;

    public MoveCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
