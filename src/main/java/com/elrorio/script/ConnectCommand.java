package com.elrorio.script;

/**
 * Script command that connects to the server.
 */
public class ConnectCommand extends TreeNode {
    /**
     * Takes no arguments; anything after the keyword fails the end-of-line check.
     */
    public ConnectCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
