package com.elrorio.script;

/**
 * Script command that runs a local shell command.
 */
public class ShellCommand extends TreeNode {
    /**
     * Command text as stored; null until code in this package sets it.
     */
    String command;

    public ShellCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getCommand() {
        return command;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
