/*
 * Node for an echo line; message holds its single required value as read, quotes included if
 * quoted, and accept passes the node to the visitor.
 */
package com.elrorio.script;

/**
 * Script command that prints a message.
 */
public class EchoCommand extends TreeNode {
    String message;

    public EchoCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getMessage() {
        return message;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
