/*
 * Node for a copy line: Parser.readArguments fills source from the first value and target from the
 * second, both required, and accept hands the node to the visitor.
 */
package com.elrorio.script;

/**
 * Script command that copies a local file.
 */
public class CopyCommand extends TreeNode {
    String source;
    String target;

    public CopyCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
