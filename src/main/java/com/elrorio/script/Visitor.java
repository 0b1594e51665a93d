package com.elrorio.script;

/**
 * Runs the nodes of a parsed script: one method for each kind of node.
 */
public interface Visitor {

    /**
     * Overload for the base type. Overloads are chosen at compile time: each node's accept reaches
     * its own overload only because this has the subclass type there. A call made through a
     * TreeNode reference lands here, whatever the runtime class.
     */
    public Object execute(TreeNode node, Object data) throws ConfigException;

    public Object execute(NoOpCommand node, Object data) throws ConfigException;

    public Object execute(ServerAliasSource node, Object data) throws ConfigException;

    public Object execute(ShellCommand node, Object data) throws ConfigException;

    public Object execute(CopyCommand node, Object data) throws ConfigException;

    public Object execute(MoveCommand node, Object data) throws ConfigException;

    public Object execute(PasswordCommand node, Object data) throws ConfigException;

    public Object execute(EchoCommand node, Object data) throws ConfigException;

    public Object execute(VariableDefinition node, Object data) throws ConfigException;

    public Object execute(VariableDeclaration node, Object data) throws ConfigException;

    public Object execute(KeyException node, Object data) throws ConfigException;

    public Object execute(PasswordPromptCommand node, Object data) throws ConfigException;

    public Object execute(SettingCommand node, Object data) throws ConfigException;

    public Object execute(SetCommand node, Object data) throws ConfigException;

    public Object execute(UserCommand node, Object data) throws ConfigException;

    public Object execute(LocalDirectoryCommand node, Object data) throws ConfigException;

    public Object execute(ConnectCommand node, Object data) throws ConfigException;

    public Object execute(DisconnectCommand node, Object data) throws ConfigException;

    public Object execute(ChangeDirCommand node, Object data) throws ConfigException;

    public Object execute(MakeDirCommand node, Object data) throws ConfigException;

    public Object execute(LocalDeleteCommand node, Object data) throws ConfigException;

    public Object execute(LocalRemoveCommand node, Object data) throws ConfigException;

    public Object execute(RemoveDirCommand node, Object data) throws ConfigException;

    public Object execute(DeleteFileCommand node, Object data) throws ConfigException;

    public Object execute(DownloadCommand node, Object data) throws ConfigException;

    public Object execute(UploadDirCommand node, Object data) throws ConfigException;

    public Object execute(UploadCommand node, Object data) throws ConfigException;

    public Object execute(PutCommand node, Object data) throws ConfigException;

    public Object execute(DownloadDirCommand node, Object data) throws ConfigException;

    public Object execute(ActionCommand node, Object data) throws ConfigException;

    public Object execute(RenameLocalCommand node, Object data) throws ConfigException;

    public Object execute(RenameCommand node, Object data) throws ConfigException;

    public Object execute(ListCommand node, Object data) throws ConfigException;

    /**
     * A new node type needs a method here, and every implementation must then provide it.
     */
    public Object execute(SleepCommand node, Object data) throws ConfigException;
}
