package com.elrorio.script;

/**
 * Script command that declares a variable with a value.
 */
public class VariableDeclaration extends TreeNode {
    String name;
    String value;

    public VariableDeclaration(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Has its own visitor overload, separate from VariableDefinition, although both hold a name
     * and value.
     */
    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
