package com.elrorio.script;

/**
 * Script command that disconnects from the server.
 */
public class DisconnectCommand extends TreeNode {
    /**
     * Takes no arguments; anything after the keyword fails the end-of-line check.
     */
    public DisconnectCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
