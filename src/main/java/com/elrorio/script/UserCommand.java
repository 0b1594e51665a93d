package com.elrorio.script;

/**
 * Script command that sends the user name.
 */
public class UserCommand extends TreeNode {
    /**
     * User name as given; null until code in this package sets it.
     */
    String user;

    public UserCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getUser() {
        return user;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
