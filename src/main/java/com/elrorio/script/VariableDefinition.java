package com.elrorio.script;

/**
 * Script command that defines a variable.
 */
public class VariableDefinition extends TreeNode {
    String name;
    String value;

    public VariableDefinition(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Has its own visitor overload, separate from VariableDeclaration, although both hold a name
     * and value.
     */
    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
