/*
 * Node for a pass or password line; password holds the single required value from
 * Parser.readArguments, and accept hands the node to the visitor.
 */
package com.elrorio.script;

/**
 * Script command that sends the password.
 */
public class PasswordCommand extends TreeNode {
    String password;

    public PasswordCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getPassword() {
        return password;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
