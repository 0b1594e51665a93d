package com.elrorio.script;

/**
 * Script command that waits some seconds.
 */
public class SleepCommand extends TreeNode {
    /**
     * Defaults to zero until code in this package sets it.
     */
    int seconds;

    public SleepCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public int getSeconds() {
        return seconds;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
