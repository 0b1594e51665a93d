/*
 * Node for a get line: filename receives the single required value read by Parser.readArguments,
 * and accept sends the node to the visitor's execute for this type.
 */
package com.elrorio.script;

/**
 * Script command that downloads a file.
 */
public class DownloadCommand extends TreeNode {
    String filename;

    public DownloadCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getFilename() {
        return filename;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
