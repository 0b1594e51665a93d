package com.elrorio.script;

/**
 * Script command that sets the pending transfer action.
 */
public class ActionCommand extends TreeNode {
    /**
     * Set by the parser; a quoted argument keeps its quotes here.
     */
    String action;

    public ActionCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getAction() {
        return action;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
