package com.elrorio.script;

/**
 * Script command that uploads a file to the current remote directory.
 */
public class PutCommand extends TreeNode {
    /**
     * Only a local path is held; the target is the current remote directory.
     */
    String localPath;

    public PutCommand(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getLocalPath() {
        return localPath;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
