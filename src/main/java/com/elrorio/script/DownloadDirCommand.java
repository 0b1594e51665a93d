/*
 * Node for a getdir line, whose one required value Parser.readArguments writes into path; accept
 * routes the node to the visitor's execute overload.
 */
package com.elrorio.script;

/**
 * Script command that downloads a directory.
 */
public class DownloadDirCommand extends TreeNode {
    String path;

    public DownloadDirCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getPath() {
        return path;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
