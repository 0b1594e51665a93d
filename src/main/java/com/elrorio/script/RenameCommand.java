/*
 * Node for a rename line; Parser.readArguments reads two required values, the first into oldName
 * and the second into newName, and accept dispatches to the visitor.
 */
package com.elrorio.script;

/**
 * Script command that renames a remote file.
 */
public class RenameCommand extends TreeNode {
    String oldName;
    String newName;

    public RenameCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
