package com.elrorio.script;

/**
 * Script command that uploads a file.
 */
public class UploadCommand extends TreeNode {
    /**
     * Source and target paths are package visible and null until set within this package.
     */
    String localPath;
    String remotePath;

    public UploadCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
