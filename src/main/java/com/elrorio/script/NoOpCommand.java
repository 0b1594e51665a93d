/*
 * Node for a noop line; it takes no arguments, so any extra word on the line fails parsing where a
 * line end is expected.
 */
package com.elrorio.script;

/**
 * Script command that does nothing.
 */
public class NoOpCommand extends TreeNode {
    public NoOpCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
