package com.elrorio.script;

/**
 * Script command that uploads a directory.
 */
public class UploadDirCommand extends TreeNode {
    String localPath;
    String remotePath;

    public UploadDirCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    /**
     * Uses its own visitor overload, so a directory upload is handled apart from a single file
     * upload.
     */
    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
