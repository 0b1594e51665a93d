/*
 * Defines the kind numbers the Parser gives its nodes, with a parallel table of names; Parser
 * implements this interface so its keyword table and createNode switch can use the constants
 * unqualified.
 */
package com.elrorio.script;

/**
 * Kinds of the script syntax tree nodes and their names.
 */
public interface NodeNames {
    /**
     * Kinds run without gaps from 0 to 33; SCRIPT is used only for the root built by Parser.parse
     * and has no keyword, while several keywords may share one kind, such as exec and shell for
     * SHELL.
     */
    public int SCRIPT = 0;
    public int NOOP = 1;
    public int ALIAS = 2;
    public int SHELL = 3;
    public int COPY = 4;
    public int MOVE = 5;
    public int PASS = 6;
    public int ECHO = 7;
    public int VAR = 8;
    public int DEFINE = 9;
    public int PROMPT = 10;
    public int PROMPTPASSWORD = 11;
    public int OPTION = 12;
    public int SET = 13;
    public int USER = 14;
    public int LCD = 15;
    public int OPEN = 16;
    public int CLOSE = 17;
    public int CD = 18;
    public int MKDIR = 19;
    public int LDELETE = 20;
    public int LRMDIR = 21;
    public int RMDIR = 22;
    public int DELETE = 23;
    public int GET = 24;
    public int PUTDIR = 25;
    public int UPLOAD = 26;
    public int PUT = 27;
    public int GETDIR = 28;
    public int ACTION = 29;
    public int LRENAME = 30;
    public int RENAME = 31;
    public int LS = 32;
    public int SLEEP = 33;

    /**
     * Indexed by kind, so the order must follow the constants above: NAMES[PROMPT], index 10, is
     * "KeyException", the class createNode builds for that kind.
     */
    public String[] NAMES = {
        "Script",
        "NoOpCommand",
        "ServerAliasSource",
        "ShellCommand",
        "CopyCommand",
        "MoveCommand",
        "PasswordCommand",
        "EchoCommand",
        "VariableDefinition",
        "VariableDeclaration",
        "KeyException",
        "PasswordPromptCommand",
        "SettingCommand",
        "SetCommand",
        "UserCommand",
        "LocalDirectoryCommand",
        "ConnectCommand",
        "DisconnectCommand",
        "ChangeDirCommand",
        "MakeDirCommand",
        "LocalDeleteCommand",
        "LocalRemoveCommand",
        "RemoveDirCommand",
        "DeleteFileCommand",
        "DownloadCommand",
        "UploadDirCommand",
        "UploadCommand",
        "PutCommand",
        "DownloadDirCommand",
        "ActionCommand",
        "RenameLocalCommand",
        "RenameCommand",
        "ListCommand",
        "SleepCommand",
    };
}
