/*
 * Node for a delete or del line; Parser.readArguments stores its one required value, word or
 * quoted string, in filename, and accept passes the node to the visitor.
 */
package com.elrorio.script;

/**
 * Script command that deletes a remote file.
 */
public class DeleteFileCommand extends TreeNode {
    String filename;

    public DeleteFileCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getFilename() {
        return filename;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
