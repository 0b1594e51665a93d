/*
 * Node for an ls or dir line; directory stays null when the line has no argument, because
 * Parser.readArguments reads it with optionalValue.
 */
package com.elrorio.script;

/**
 * Script command that lists a remote directory.
 */
public class ListCommand extends TreeNode {
    String directory;

    public ListCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getDirectory() {
        return directory;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
