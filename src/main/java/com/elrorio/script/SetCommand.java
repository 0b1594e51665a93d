/*
 * Node for a set line: name comes from Parser.name, which skips an '=' written as a separate word,
 * and value is the required word or quoted string after it.
 */
package com.elrorio.script;

/**
 * Script command that sets a setting or variable.
 */
public class SetCommand extends TreeNode {
    String name;
    String value;

    public SetCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
