/*
 * Turns script text into a node tree: parse loops over lines, command looks up the first word in
 * KEYWORDS, createNode builds the node for that kind and readArguments fills its package-private
 * fields from the tokens that follow. Tokens come from readToken over a CharStream, with one token
 * of lookahead cached in token.next and handed out by peek and next. Each node is pushed on the
 * NodeStack with pushMark and closed once its arguments are read. Syntax errors surface as
 * ParseException2, while a broken quoted string raises FormatError, which is unchecked since
 * readString declares no exceptions.
 */
package com.elrorio.script;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Parses a file transfer script into a tree of command nodes.
 * <p>
 * A script holds one command a line: a keyword followed by its arguments.
 * An argument is a word or a quoted string ("..." or '...', the quotes are
 * kept in the node and removed when the command runs). A '#' starts a
 * comment that runs to the end of the line. Keywords ignore case.
 * <pre>
 * open | connect                    close | disconnect | bye | quit
 * user VALUE                        pass | password VALUE
 * cd VALUE        lcd VALUE         mkdir VALUE       rmdir VALUE
 * delete VALUE    ldelete VALUE     lrmdir VALUE
 * get VALUE       getdir VALUE      put VALUE
 * upload VALUE [VALUE]              putdir VALUE [VALUE]
 * rename VALUE VALUE                lrename VALUE VALUE
 * copy VALUE VALUE                  move VALUE VALUE
 * ls | dir [VALUE]                  sleep SECONDS
 * echo VALUE      exec VALUE        action VALUE      alias VALUE
 * set NAME [=] VALUE                option NAME [=] VALUE
 * var NAME [=] VALUE                define NAME [=] VALUE
 * prompt NAME VALUE                 promptpassword NAME VALUE
 * noop
 * </pre>
 */
public class Parser implements NodeNames {
    /**
     * Token kinds; each value is also the index of its display text in tokenImage, which expect
     * passes along when it reports an error.
     */
    public static final int EOF = 0;
    public static final int EOL = 1;
    public static final int WORD = 2;
    public static final int STRING = 3;

    public static final String[] tokenImage = {"<EOF>", "<EOL>", "<WORD>", "<STRING>"};

    /**
     * Maps lowercase keyword to its Integer kind; command lowercases the word before lookup, so an
     * entry registered with capitals would never match.
     */
    private static final Hashtable KEYWORDS = new Hashtable();

    static {
        keyword(NOOP, "noop");
        keyword(ALIAS, "alias");
        keyword(SHELL, "exec");
        keyword(SHELL, "shell");
        keyword(COPY, "copy");
        keyword(MOVE, "move");
        keyword(PASS, "pass");
        keyword(PASS, "password");
        keyword(ECHO, "echo");
        keyword(VAR, "var");
        keyword(DEFINE, "define");
        keyword(PROMPT, "prompt");
        keyword(PROMPTPASSWORD, "promptpassword");
        keyword(OPTION, "option");
        keyword(SET, "set");
        keyword(USER, "user");
        keyword(LCD, "lcd");
        keyword(OPEN, "open");
        keyword(OPEN, "connect");
        keyword(CLOSE, "close");
        keyword(CLOSE, "disconnect");
        keyword(CLOSE, "bye");
        keyword(CLOSE, "quit");
        keyword(CD, "cd");
        keyword(MKDIR, "mkdir");
        keyword(LDELETE, "ldelete");
        keyword(LRMDIR, "lrmdir");
        keyword(RMDIR, "rmdir");
        keyword(DELETE, "delete");
        keyword(DELETE, "del");
        keyword(GET, "get");
        keyword(PUTDIR, "putdir");
        keyword(UPLOAD, "upload");
        keyword(PUT, "put");
        keyword(GETDIR, "getdir");
        keyword(ACTION, "action");
        keyword(LRENAME, "lrename");
        keyword(RENAME, "rename");
        keyword(LS, "ls");
        keyword(LS, "dir");
        keyword(SLEEP, "sleep");
    }

    /**
     * Registers one spelling for a kind; calling it twice with the same word keeps only the later
     * kind.
     */
    private static void keyword(int kind, String word) {
        KEYWORDS.put(word, new Integer(kind));
    }

    private final CharStream input;
    private final NodeStack nodes = new NodeStack();
    /**
     * Last consumed token; its next field holds the single lookahead token, so the initial empty
     * Token only serves as the anchor for the first peek.
     */
    private Token token = new Token();

    public Parser(InputStream in) {
        this.input = new CharStream(in, 1, 1);
    }

    public Parser(Reader in) {
        this.input = new CharStream(in, 1, 1);
    }

    /**
     * Reads the whole script.
     *
     * @return the root node, whose children are the commands in script order
     */
    public TreeNode parse() throws ParseException2 {
        // Root SCRIPT node is marked first so every command node built inside the loop is pushed
        // above it.
        nodes.reset();
        TreeNode root = new TreeNode(this, SCRIPT);
        nodes.pushMark(root);
        boolean complete = false;
        try {
            // Blank lines produce a bare EOL, which is consumed here without building a node.
            while (peek().kind != EOF) {
                if (peek().kind != EOL) {
                    command();
                    // After a command only a line end or the end of input may follow, so "cd a b"
                    // fails: cd reads "a", then expect(EOL) meets the word "b". The EOF test lets
                    // the last line omit its line break.
                    if (peek().kind != EOF)
                        expect(EOL);
                } else {
                    next();
                }
            }
            // Set only when the loop finishes, so an exception leaves it false and the finally
            // block unwinds to the root instead of closing it, while the exception still
            // propagates.
            complete = true;
        } finally {
            if (complete)
                nodes.closeNodesOrRollback(root, true);
            else
                nodes.unwindTo(root);
        }
        // Hands back the root left on the stack after closing, cast to TreeNode.
        return (TreeNode) nodes.pop();
    }

    private void command() throws ParseException2 {
        // A command must start with a bare word; a line opening with a quoted string fails here.
        Token word = expect(WORD);
        // Lookup ignores case: "CD" lowers to "cd" and yields kind 18.
        Integer kind = (Integer) KEYWORDS.get(word.image.toLowerCase());
        // Reports the word as written, with its own line and column.
        if (kind == null)
            throw new ParseException2("Unknown command \"" + word.image + "\" at line " + word.line
                    + ", column " + word.column + ".");
        TreeNode node = createNode(kind.intValue());
        // Same mark, close-or-unwind pattern as parse, here around a single command so a failing
        // argument read unwinds just to this node.
        nodes.pushMark(node);
        boolean complete = false;
        try {
            readArguments(node);
            complete = true;
        } finally {
            if (complete)
                nodes.closeNodesOrRollback(node, true);
            else
                nodes.unwindTo(node);
        }
    }

    /**
     * Only kinds found in KEYWORDS arrive here, and every one of them has a case except SLEEP, so
     * the default branch builds nodes for sleep alone.
     */
    private TreeNode createNode(int kind) {
        switch (kind) {
            case NOOP: return new NoOpCommand(this, kind);
            case ALIAS: return new ServerAliasSource(this, kind);
            case SHELL: return new ShellCommand(this, kind);
            case COPY: return new CopyCommand(this, kind);
            case MOVE: return new MoveCommand(this, kind);
            case PASS: return new PasswordCommand(this, kind);
            case ECHO: return new EchoCommand(this, kind);
            case VAR: return new VariableDefinition(this, kind);
            case DEFINE: return new VariableDeclaration(this, kind);
            case PROMPT: return new KeyException(this, kind);
            case PROMPTPASSWORD: return new PasswordPromptCommand(this, kind);
            case OPTION: return new SettingCommand(this, kind);
            case SET: return new SetCommand(this, kind);
            case USER: return new UserCommand(this, kind);
            case LCD: return new LocalDirectoryCommand(this, kind);
            case OPEN: return new ConnectCommand(this, kind);
            case CLOSE: return new DisconnectCommand(this, kind);
            case CD: return new ChangeDirCommand(this, kind);
            case MKDIR: return new MakeDirCommand(this, kind);
            case LDELETE: return new LocalDeleteCommand(this, kind);
            case LRMDIR: return new LocalRemoveCommand(this, kind);
            case RMDIR: return new RemoveDirCommand(this, kind);
            case DELETE: return new DeleteFileCommand(this, kind);
            case GET: return new DownloadCommand(this, kind);
            case PUTDIR: return new UploadDirCommand(this, kind);
            case UPLOAD: return new UploadCommand(this, kind);
            case PUT: return new PutCommand(this, kind);
            case GETDIR: return new DownloadDirCommand(this, kind);
            case ACTION: return new ActionCommand(this, kind);
            case LRENAME: return new RenameLocalCommand(this, kind);
            case RENAME: return new RenameCommand(this, kind);
            case LS: return new ListCommand(this, kind);
            default: return new SleepCommand(this, kind);
        }
    }

    /**
     * Picks the argument layout by node class. Kinds with no branch here (noop, open, close and
     * their aliases) read nothing, so any trailing word on their lines fails at expect(EOL) in
     * parse.
     */
    private void readArguments(TreeNode node) throws ParseException2 {
        if (node instanceof ShellCommand) {
            ((ShellCommand) node).command = value();
        } else if (node instanceof CopyCommand) {
            ((CopyCommand) node).source = value();
            ((CopyCommand) node).target = value();
        } else if (node instanceof MoveCommand) {
            ((MoveCommand) node).source = value();
            ((MoveCommand) node).target = value();
        } else if (node instanceof PasswordCommand) {
            ((PasswordCommand) node).password = value();
        } else if (node instanceof EchoCommand) {
            ((EchoCommand) node).message = value();
        } else if (node instanceof VariableDefinition) {
            ((VariableDefinition) node).name = name();
            ((VariableDefinition) node).value = value();
        } else if (node instanceof VariableDeclaration) {
            ((VariableDeclaration) node).name = name();
            ((VariableDeclaration) node).value = value();
        } else if (node instanceof KeyException) {
            ((KeyException) node).variableName = expect(WORD).image;
            ((KeyException) node).prompt = value();
        } else if (node instanceof PasswordPromptCommand) {
            ((PasswordPromptCommand) node).variableName = expect(WORD).image;
            ((PasswordPromptCommand) node).prompt = value();
        } else if (node instanceof SettingCommand) {
            ((SettingCommand) node).name = name();
            ((SettingCommand) node).value = value();
        } else if (node instanceof SetCommand) {
            ((SetCommand) node).name = name();
            ((SetCommand) node).value = value();
        } else if (node instanceof UserCommand) {
            ((UserCommand) node).user = value();
        } else if (node instanceof LocalDirectoryCommand) {
            ((LocalDirectoryCommand) node).directory = value();
        } else if (node instanceof ChangeDirCommand) {
            ((ChangeDirCommand) node).directory = value();
        } else if (node instanceof MakeDirCommand) {
            ((MakeDirCommand) node).directory = value();
        } else if (node instanceof LocalDeleteCommand) {
            ((LocalDeleteCommand) node).path = value();
        } else if (node instanceof LocalRemoveCommand) {
            ((LocalRemoveCommand) node).path = value();
        } else if (node instanceof RemoveDirCommand) {
            ((RemoveDirCommand) node).directory = value();
        } else if (node instanceof DeleteFileCommand) {
            ((DeleteFileCommand) node).filename = value();
        } else if (node instanceof DownloadCommand) {
            ((DownloadCommand) node).filename = value();
        } else if (node instanceof UploadDirCommand) {
            ((UploadDirCommand) node).localPath = value();
            ((UploadDirCommand) node).remotePath = optionalValue();
        } else if (node instanceof UploadCommand) {
            ((UploadCommand) node).localPath = value();
            ((UploadCommand) node).remotePath = optionalValue();
        } else if (node instanceof PutCommand) {
            ((PutCommand) node).localPath = value();
        } else if (node instanceof DownloadDirCommand) {
            ((DownloadDirCommand) node).path = value();
        } else if (node instanceof ActionCommand) {
            ((ActionCommand) node).action = value();
        } else if (node instanceof RenameLocalCommand) {
            ((RenameLocalCommand) node).oldName = value();
            ((RenameLocalCommand) node).newName = value();
        } else if (node instanceof RenameCommand) {
            ((RenameCommand) node).oldName = value();
            ((RenameCommand) node).newName = value();
        } else if (node instanceof ListCommand) {
            ((ListCommand) node).directory = optionalValue();
        } else if (node instanceof SleepCommand) {
            // Seconds must be a bare word, so a quoted number is rejected by expect before
            // parsing.
            Token seconds = expect(WORD);
            try {
                ((SleepCommand) node).seconds = Integer.parseInt(seconds.image);
            } catch (NumberFormatException e) {
                // Turns a parse failure such as "5s" or an int overflow like "99999999999" into a
                // ParseException2 with the token's position; a negative number like "-3" passes.
                throw new ParseException2("Number expected at line " + seconds.line + ", column "
                        + seconds.column + ": " + seconds.image);
            }
        } else if (node instanceof ServerAliasSource) {
            // The alias value is read and dropped so the line still ends where parse expects it.
            value();
        }
    }

    /** A setting or variable name, followed by an optional '='. */
    private String name() throws ParseException2 {
        // The '=' is skipped only as a separate word: "set a = b" gives name a and value b, while
        // "set a=b" takes "a=b" as the name and then fails because no value follows.
        String name = expect(WORD).image;
        if (peek().kind == WORD && peek().image.equals("="))
            next();
        return name;
    }

    /**
     * Accepts a quoted string or a bare word; anything else, such as a line end, fails inside
     * expect(WORD) with a message naming <WORD>.
     */
    private String value() throws ParseException2 {
        if (peek().kind == STRING)
            return next().image;
        return expect(WORD).image;
    }

    /**
     * Returns null without consuming anything at a line end or the end of input, so upload and
     * putdir may omit their second value and ls its only one.
     */
    private String optionalValue() throws ParseException2 {
        if (peek().kind == STRING || peek().kind == WORD)
            return next().image;
        return null;
    }

    private Token expect(int kind) throws ParseException2 {
        // Passes the last consumed token, whose next field holds the offending lookahead, together
        // with the single expected kind.
        if (peek().kind != kind)
            throw new ParseException2(token, new int[][]{{kind}}, tokenImage);
        return next();
    }

    /**
     * Reads from the input only when no lookahead is cached, so repeated peeks return the same
     * token.
     */
    private Token peek() {
        if (token.next == null)
            token.next = readToken();
        return token.next;
    }

    private Token next() {
        // The new current token is a fresh one from readToken, so the following peek reads ahead
        // again.
        token = peek();
        return token;
    }

    /** Reads the next token from the input. */
    private Token readToken() {
        char c;
        try {
            c = input.peekChar();
            // Skips spaces, tabs and comments before a token; the loop relies on peekChar moving
            // past the character it returns. A comment is read up to its line break, and backup(1)
            // returns that break so it still becomes an EOL token.
            while (c == ' ' || c == '\t' || c == '#') {
                if (c == '#') {
                    do {
                        c = input.readChar();
                    } while (c != '\n' && c != '\r');
                    input.backup(1);
                }
                c = input.peekChar();
            }
        } catch (IOException e) {
            // Running out of input while skipping, including inside a final comment without a line
            // break, yields an EOF token with an empty image at the stream's end position.
            Token eof = new Token();
            eof.kind = EOF;
            eof.image = "";
            eof.line = eof.endLine = input.getEndLine();
            eof.column = eof.endColumn = input.getEndColumn();
            return eof;
        }
        int kind;
        if (c == '\n') {
            kind = EOL;
        } else if (c == '\r') {
            kind = EOL;
            try {
                if (input.readChar() != '\n')
                    input.backup(1);
            } catch (IOException e) {
                // the script ends after the line break
            }
        } else if (c == '"' || c == '\'') {
            // Both quote characters start a string, and it closes only on the same character, so
            // "it's" inside double quotes is fine.
            kind = STRING;
            readString(c);
        } else {
            // A word runs to the next blank or line break, so '#' and quotes inside it are part of
            // the word: a#b is one word, not a word and a comment.
            kind = WORD;
            try {
                while (true) {
                    char d = input.readChar();
                    if (d == ' ' || d == '\t' || d == '\n' || d == '\r') {
                        input.backup(1);
                        break;
                    }
                }
            } catch (IOException e) {
                // the word ends the script
            }
        }
        Token t = new Token();
        t.kind = kind;
        // Image and positions come from the stream state left by the scan above.
        t.image = input.getImage();
        t.line = input.getBeginLine();
        t.column = input.getBeginColumn();
        t.endLine = input.getEndLine();
        t.endColumn = input.getEndColumn();
        return t;
    }

    /**
     * Reads up to the matching closing quote. A backslash takes the next character without
     * checking it for the quote, so \" does not end the string.
     */
    private void readString(char quote) {
        try {
            while (true) {
                char d = input.readChar();
                if (d == '\\') {
                    d = input.readChar();
                } else if (d == quote) {
                    return;
                }
                // A line break is refused even when escaped, because the character after a
                // backslash goes through this check too.
                if (d == '\n' || d == '\r')
                    throw new FormatError(false, 0, input.getEndLine(), input.getEndColumn(),
                            input.getImage(), d, FormatError.CODE_ZERO);
            }
        } catch (IOException e) {
            // Reaching the end of input before the closing quote raises the error with the opening
            // quote character.
            throw new FormatError(true, 0, input.getEndLine(), input.getEndColumn(),
                    input.getImage(), quote, FormatError.CODE_ZERO);
        }
    }
}
