package com.elrorio.script;

/**
 * Script command that names a server alias; running it does nothing.
 */
public class ServerAliasSource extends TreeNode {
    public ServerAliasSource(Parser parser, int kind) {
        super(parser, kind);
    }

    /**
     * Dispatched like any other node; doing nothing is up to the visitor.
     */
    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
