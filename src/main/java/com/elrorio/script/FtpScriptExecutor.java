/*
 * Runs parsed script commands as a visitor. Each execute overload resolves its arguments by
 * stripping quotes and expanding variables, then either works on the local file system through
 * FileOperations or forwards to the current client object. Connection settings such as host, user,
 * password, key file, port, timeout, protocol, modes, local directory and output stream are held
 * in fields. A connect command copies them into a new ConnectionHandler, ClientConfig or
 * SftpClient, chosen by protocol prefix. Later commands test the client with instanceof and call
 * the matching method. Script variables share one Hashtable with the settings, and file, transfer
 * and connection events are echoed through echoLine.
 */
package com.elrorio.script;

import com.elrorio.ClientEventListener;
import com.elrorio.CopyStartedEvent;
import com.elrorio.FileOperations;
import com.elrorio.MessageEvent;
import com.elrorio.MoveEvent;
import com.elrorio.inet.listing.SendLineEvent;
import com.elrorio.inet.listing.ConnectedEvent;
import com.elrorio.inet.listing.ConnectionHandler;
import com.elrorio.inet.listing.ConnectFailedEvent;
import com.elrorio.inet.listing.CreateDirectoryEvent;
import com.elrorio.inet.listing.DeleteDirectoryEvent;
import com.elrorio.inet.listing.DeleteFileEvent;
import com.elrorio.inet.listing.DirectoryEntry;
import com.elrorio.inet.listing.DisconnectedEvent;
import com.elrorio.inet.listing.DownloadEvent;
import com.elrorio.inet.listing.FtpListener;
import com.elrorio.inet.listing.ListEvent;
import com.elrorio.inet.listing.TransferProgressEvent;
import com.elrorio.inet.listing.RenameFileEvent;
import com.elrorio.inet.listing.ResponseEvent;
import com.elrorio.inet.listing.FileEntryEvent;
import com.elrorio.inet.message.SftpClient;
import com.elrorio.inet.ftp.ClientConfig;
import com.elrorio.inet.io.ConnectionOptions;
import com.elrorio.util.PasswordField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Three listener roles meet here: ClientEventListener receives copy and move events from the
 * FileOperations instance, while FtpListener and ProgressListener receive events from the network
 * clients. Every callback that reacts at all does so by echoing one line.
 */
public class FtpScriptExecutor implements Visitor, ClientEventListener, FtpListener,
        com.elrorio.inet.progress.ProgressListener {

    /**
     * Holds a ConnectionHandler, ClientConfig or SftpClient, or null before the first connect.
     * Commands branch on its runtime type. With null, most remote commands do nothing, while the
     * upload, put and download-directory commands fail with a ScriptException.
     */
    private Object client;
    private String host;
    private String username;
    private String password;
    private String keyFile;
    /**
     * The value -1 means no port was set; each create method passes a port to the client only when
     * it differs from -1.
     */
    private int port = -1;
    /**
     * Kept in seconds; each create method multiplies it by 1000 in int arithmetic, so 60 becomes
     * 60000 and values above 2147483 overflow.
     */
    private int timeoutSeconds = 60;
    /**
     * echoLine writes here; close() closes it only when it has been replaced, so System.out itself
     * stays open.
     */
    private PrintStream output = System.out;
    /**
     * Besides gating echoLine, this flag is handed to the client as setOverwrite on a
     * ConnectionHandler and as setDebug on the other two types.
     */
    private boolean echoEnabled = true;
    private boolean passiveMode = false;
    /**
     * createClient picks the client type by testing prefixes of this text, so it takes effect only
     * at the next connect.
     */
    private String protocol = strings[71];
    private boolean binaryMode = true;
    /**
     * The last text given by an action command; it starts as the same table entry that the action
     * command compares for its second mode pair.
     */
    private String pendingAction = strings[27];
    /**
     * When set, local path commands try the path under this directory first and fall back to the
     * path as given; null means paths resolve against the process working directory.
     */
    private File baseDir = null;
    private String logFile;
    /**
     * Maps names to strings. Hashtable rejects null names and values with NullPointerException,
     * which the execute methods wrap into ScriptException.
     */
    private Hashtable variables = new Hashtable();
    /**
     * The constructor registers this executor as its listener, so copy and move events are echoed.
     */
    private FileOperations fileManager = new FileOperations();

    public FtpScriptExecutor() {
        fileManager.addListener(this);
    }

    /**
     * Replaces any earlier value under the same name; a null name or value throws
     * NullPointerException from Hashtable.
     */
    public void putVariable(String name, String value) {
        variables.put(name, value);
    }

    /**
     * Returns null for a name never stored; expandVariables then appends that null, which
     * StringBuffer writes as the text null.
     */
    public String getVariable(String name) {
        return (String) variables.get(name);
    }

    /**
     * Quotes are stripped before expansion, so references inside quoted text are still expanded
     * and unescaped. Null stays null through both steps.
     */
    private String resolveValue(String value) {
        return expandVariables(stripQuotes(value));
    }

    /**
     * Returns null for null input. When the start and end tests pass, the first and last
     * characters are dropped; otherwise the text is returned unchanged.
     */
    public static String stripQuotes(String str) {
        String result = null;
        if (str != null) {
            if ((str.startsWith("") && str.endsWith(""))
                    || (str.startsWith("") && str.endsWith(""))) {
                // A matching text of length 5 becomes substring(1, 4), its three middle
                // characters. Texts of length 2 or less become empty instead, since substring(1,
                // 0) on a one-character text would throw.
                if (str.length() > 2) {
                    result = str.substring(1, str.length() - 1);
                } else {
                    result = "";
                }
            } else {
                result = str;
            }
        }
        return result;
    }

    /**
     * Builds a ConnectionHandler from the fields without connecting it; the connect command then
     * calls clearBuffers. Host, username and password go to sendCommand, setDescription and
     * setAliasName. The port goes to setRetryCount only when set, and binaryMode chooses between
     * setBinaryMode and setAsciiMode.
     */
    public void createFtpClient() throws Exception {
        ConnectionHandler handler = new ConnectionHandler();
        handler.addListener(this);
        handler.sendCommand(host);
        handler.setDescription(username);
        handler.setAliasName(password);
        if (port != -1) {
            handler.setRetryCount(port);
        }
        // For the default of 60 seconds this passes 60000.
        handler.setMaxConnections(timeoutSeconds * 1000);
        handler.setOverwrite(echoEnabled);
        handler.setLogStream(output);
        if (baseDir != null) {
            handler.setDirectory(baseDir);
        }
        if (binaryMode) {
            handler.setBinaryMode();
        } else {
            handler.setAsciiMode();
        }
        // Assigned only after every setter has run, so an exception above leaves client null, as
        // createClient set it.
        client = handler;
    }

    /**
     * Builds a ClientConfig, whose connection factory depends on the exact protocol text. A
     * protocol equal to none of the four compared entries leaves the factory as the ClientConfig
     * constructor set it. binaryMode chooses setClearDataMode or setSecureDataMode, and the object
     * is not connected until the connect command calls connect.
     */
    public void createSftpClient() throws Exception {
        ClientConfig config = new ClientConfig();

        if (protocol.equals(strings[54]) || protocol.equals(strings[56])) {
            config.setConnectionFactory(ClientConfig.PLAIN_FACTORY);
        } else if (protocol.equals(strings[55])) {
            config.setConnectionFactory(ClientConfig.SECURE_FACTORY);
        } else if (protocol.equals(strings[53])) {
            config.setConnectionFactory(ClientConfig.IMPLICIT_SSL_FACTORY);
        }
        config.addListener(this);
        config.setHost(host);
        config.setUsername(username);
        config.setPassword(password);
        if (port != -1) {
            config.setPort(port);
        }
        config.setTimeout(timeoutSeconds * 1000);
        config.setDebug(echoEnabled);
        config.setLogStream(output);
        if (baseDir != null) {
            config.setLocalDirectory(baseDir);
        }
        if (binaryMode) {
            config.setClearDataMode();
        } else {
            config.setSecureDataMode();
        }
        client = config;
    }

    /**
     * Builds an SftpClient from a ConnectionOptions holding host, username and password, adding
     * the key file and port only when they are set. binaryMode is not applied on this path, and
     * this method declares no checked exceptions.
     */
    public void createSecureFtpClient() {
        ConnectionOptions options = new ConnectionOptions(host, username,
                                                          password);
        if (keyFile != null) {
            options.setPrivateKey(new File(keyFile));
        }
        if (port != -1) {
            options.setPort(port);
        }
        SftpClient sftp = new SftpClient(
                options
        );
        sftp.addListener(this);
        sftp.setConnectTimeout(timeoutSeconds * 1000);
        sftp.setDebug(echoEnabled);
        sftp.setLogStream(output);
        if (baseDir != null) {
            sftp.setLocalDir(baseDir);
        }

        client = sftp;
    }

    /**
     * Clears client first so that a failure in any create method leaves no stale client. The
     * strings[67] prefix is tested before strings[54], so a protocol matching both gets an
     * SftpClient; anything else gets a ConnectionHandler. applyVariableSetting turns passive mode
     * on for these same two prefixes.
     */
    public void createClient() throws Exception {
        client = null;
        if (protocol.startsWith(strings[67])) {
            createSecureFtpClient();
            return;
        }
        if (protocol.startsWith(strings[54])) {
            createSftpClient();
            return;
        }
        // default is just plain ftp client
        createFtpClient();
    }

    /**
     * These three node types have no effect when visited and return null.
     */
    public Object execute(TreeNode cmd, Object context) {
        return null;
    }

    public Object execute(NoOpCommand cmd, Object context) {
        return null;
    }

    public Object execute(ServerAliasSource cmd, Object context) {
        return null;
    }

    /**
     * Runs a local command after variable expansion. On operating systems whose lowercased name
     * starts with strings[13], the command gets the strings[11] prefix unless it already starts
     * with strings[12]. Runtime.exec(String) splits the command at whitespace. The process is
     * waited for before any output is read, and standard output is echoed in full before standard
     * error, so the two are never interleaved.
     */
    public Object execute(ShellCommand cmd, Object context)
            throws ScriptException {
        String os = System.getProperty(strings[9]).toLowerCase();
        String command = resolveValue(cmd.getCommand());
        if (os.startsWith(strings[13])) {
            if (!command.startsWith(strings[12])) {
                command = strings[11] + command;
            }
        }

        Runtime runtime = Runtime.getRuntime();
        int exitVal = -1;
        try {
            Process proc = runtime.exec(command);
            exitVal = proc.waitFor();
            BufferedReader bi = new BufferedReader(new InputStreamReader(proc
                    .getInputStream()));
            BufferedReader be = new BufferedReader(new InputStreamReader(proc
                    .getErrorStream()));
            String line = bi.readLine();
            while (line != null) {
                echoLine(line);
                line = bi.readLine();
            }
            line = be.readLine();
            while (line != null) {
                echoLine(line);
                line = be.readLine();
            }
            exitVal = proc.exitValue();
        } catch (Exception e) {
            // The message quotes the command as written in the script, before variable expansion.
            throw new ScriptException(strings[10] +
                                                  cmd.getCommand() + strings[8] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * Both paths are used as resolved, without trying baseDir first as the other local commands
     * do.
     */
    public Object execute(CopyCommand cmd, Object context)
            throws ScriptException {
        File src = new File(resolveValue(cmd.getSource()));
        File dest = new File(resolveValue(cmd.getTarget()));
        try {
            fileManager.copyPath(src, dest);
        } catch (Exception e) {
            throw new ScriptException(strings[16] +
                                                  src + strings[2] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * Like copy, the move uses both resolved paths as given, not relative to baseDir.
     */
    public Object execute(MoveCommand cmd, Object context)
            throws ScriptException {
        File src = new File(resolveValue(cmd.getSource()));
        File dest = new File(resolveValue(cmd.getTarget()));
        try {
            fileManager.moveFile(src, dest);
        } catch (Exception e) {
            throw new ScriptException(strings[46] +
                                                  src + strings[2] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * Only ConnectionHandler and ClientConfig receive the new password; an SftpClient just gets a
     * message echoed. The local variable shadows the field, so the stored password used by the
     * next connect and by the user command on an SftpClient is unchanged.
     */
    public Object execute(PasswordCommand cmd, Object context)
            throws ScriptException {
        String password = resolveValue(cmd.getPassword());
        try {
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).setAliasName(password);
            }

            if (client instanceof SftpClient) {
                echoLine(strings[90]);
            }

            if (client instanceof ClientConfig) {
                ((ClientConfig) client).setPassword(password);

            }
        } catch (Exception e) {
            throw new ScriptException(strings[89]
                                                  + strings[2] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * Nothing is shown when echo is disabled, since output goes through echoLine.
     */
    public Object execute(EchoCommand cmd, Object context)
            throws ScriptException {
        try {
            String message = resolveValue(cmd.getMessage());
            echoLine(message);
        } catch (Exception e) {
            throw new ScriptException(e.getMessage(), e);
        }
        return null;
    }

    /**
     * The raw value is stored without quote stripping or expansion, and it bypasses
     * applyVariableSetting, so using a setting name here changes no connection field.
     */
    public Object execute(VariableDefinition cmd, Object context)
            throws ScriptException {
        try {
            putVariable(cmd.getName(), cmd.getValue());
        } catch (Exception e) {
            throw new ScriptException(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Same as the definition case: the value is stored verbatim and no setter runs.
     */
    public Object execute(VariableDeclaration cmd, Object context)
            throws ScriptException {
        try {
            putVariable(cmd.getName(), cmd.getValue());
        } catch (Exception e) {
            throw new ScriptException(e.getMessage(), e);
        }
        return null;
    }

    /**
     * The prompt goes straight to System.out, not to output, so it appears even when output has
     * been redirected. At end of input readLine returns null. That null reaches putVariable and
     * fails as a ScriptException, possibly after a setter has already stored it.
     */
    public Object execute(KeyException cmd, Object context)
            throws ScriptException {
        try {
            String variableName = cmd.getVariableName();
            String prompt = resolveValue(cmd.getPrompt());
            BufferedReader input = new BufferedReader(new InputStreamReader(
                    System.in));
            System.out.print(prompt);
            String value = input.readLine();
            applyVariableSetting(variableName, value);
        } catch (Exception e) {
            throw new ScriptException(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Reads a hidden entry through PasswordField and converts the characters to a String before
     * applying it as a setting, so it passes through the same setter chain as a typed value.
     */
    public Object execute(PasswordPromptCommand cmd, Object context)
            throws ScriptException {
        try {
            String variableName = cmd.getVariableName();
            String prompt = resolveValue(cmd.getPrompt());
            PasswordField field = new PasswordField();
            char[] password = PasswordField.getPassword(System.in, prompt);
            String value = String.valueOf(password);
            applyVariableSetting(variableName, value);
        } catch (Exception e) {
            throw new ScriptException(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Always goes through applyVariableSetting, unlike the set command, which tests for boolean
     * and integer text first and may skip the named setters.
     */
    public Object execute(SettingCommand cmd, Object context)
            throws ScriptException {
        try {
            String variableName = cmd.getName();
            String value = resolveValue(cmd.getValue());
            applyVariableSetting(variableName, value);
        } catch (Exception e) {
            throw new ScriptException(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Names are compared exactly, with case, against table entries. Known names call their setter,
     * and all other names are tried as an integer and then as boolean text. The raw value is
     * stored as a variable last, so a setter that throws prevents storing. For an integer setting,
     * applyIntSetting first stores the parsed form, then this method overwrites it: 007 ends up
     * stored as 007, not 7.
     */
    private void applyVariableSetting(String variableName, String value)
            throws ScriptException {
        if (variableName.equals(strings[80])) {
            setHost(value);
        } else if (variableName.equals(strings[81])) {
            setUsername(value);
        } else if (variableName.equals(strings[77])) {
            setPassword(value);
        } else if (variableName.equals(strings[82])) {
            setLogFile(value);
        } else if (variableName.equals(strings[78])) {
            setKeyFile(value);
        } else if (variableName.equals(strings[76])) {
            setLineTerminator(value);
        } else if (variableName.equals(strings[79])) {
            setProtocol(value);
            // Passive mode follows the protocol prefix. If setPassiveMode refuses, the protocol
            // field has already changed but the variable is not stored.
            if (value.startsWith(strings[54]) ||
                    value.startsWith(strings[67])) {
                setPassiveMode(true);
            } else {
                setPassiveMode(false);
            }
        } else {
            // Non-numeric text throws NumberFormatException, which is ignored so the value can
            // still be tested as boolean text.
            try {
                int intVal = Integer.parseInt(value);
                applyIntSetting(variableName, intVal);
            } catch (Exception e) {
                ;
            }
            // Boolean.valueOf returns true only for text equal to true ignoring case, so any other
            // matching entry maps to false.
            if (value.equals(strings[57]) ||
                    value.equals(strings[58])) {
                applyBooleanSetting(variableName, Boolean.valueOf(value)
                        .booleanValue());
            }
        }
        putVariable(variableName, value);
    }

    /**
     * The strings[86] name sets passive mode and also forces the protocol to the strings[67]
     * entry, so the next connect builds an SftpClient. The binary mode setting changes only the
     * field, which the next createClient reads. The variable is stored as the Boolean text of the
     * value, or not at all if setPassiveMode throws.
     */
    private void applyBooleanSetting(String variableName, boolean value)
            throws ScriptException {
        if (variableName.equals(strings[86])) {
            setPassiveMode(value);
            setProtocol(strings[67]);
        } else if (variableName.equals(strings[87])) {
            setEchoEnabled(value);
        } else if (variableName.equals(strings[85])) {
            setBinaryMode(value);
        }
        putVariable(variableName, new Boolean(value).toString());
    }

    /**
     * The port and timeout are copied to fields only; neither reaches a live client until the next
     * connect. No range is checked, and a port of -1 means unset again. The early return after
     * setting the port only skips a second identical store.
     */
    public void applyIntSetting(String variableName, int value) {

        if (variableName.equals(strings[20])) {
            setPort(value);
            putVariable(variableName, Integer.toString(value));
            return;
        } else if (variableName.equals(strings[21])) {
            setTimeoutSeconds(value);
        }

        putVariable(variableName, Integer.toString(value));
    }

    /**
     * Boolean text is tested first, then integer text, and only other values reach
     * applyVariableSetting. So numeric text such as 10 given for the host setting name goes to
     * applyIntSetting and is only stored as a variable; setHost is not called.
     */
    public Object execute(SetCommand cmd, Object context)
            throws ScriptException {
        String variableName = cmd.getName();
        String value = resolveValue(cmd.getValue());
        try {
            if (isBooleanText(value)) {
                applyBooleanSetting(variableName, Boolean.valueOf(value)
                        .booleanValue());
                return null;
            }
            if (isInteger(value)) {
                applyIntSetting(variableName, Integer.parseInt(value));
                return null;
            }
            applyVariableSetting(variableName, value);
        } catch (Exception e) {
            throw new ScriptException(e.getMessage(), e);
        }
        return null;
    }

    /**
     * parseInt accepts an optional sign and decimal digits within int range, so 12a, 2147483648
     * and null all give false.
     */
    private boolean isInteger(String value) {
        boolean result = true;
        try {
            Integer.parseInt(value);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Null gives false; otherwise the text must equal one of two table entries exactly, with case.
     */
    private boolean isBooleanText(String value) {
        if (value != null) {
            if (value.equals(strings[57]) ||
                    value.equals(strings[58])) {
                return true;
            }
        }
        return false;
    }

    /**
     * An SftpClient gets setLogin with the new user and the stored password field; the other two
     * types get only the user. The username field is not updated, so a later connect rebuilds the
     * client with the old username.
     */
    public Object execute(UserCommand cmd, Object context)
            throws ScriptException {
        String user = resolveValue(cmd.getUser());
        try {
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).setDescription(user);
            }

            if (client instanceof SftpClient) {
                ((SftpClient) client).setLogin(user, password);
            }

            if (client instanceof ClientConfig) {
                ((ClientConfig) client).setUsername(user);
            }

        } catch (Exception e) {
            throw new ScriptException(strings[1] + user +
                                                  strings[2] + e.getMessage(),
                                                  e);
        }
        return null;
    }

    /**
     * Unlike user and password, this updates the baseDir field, so it survives reconnects and
     * steers later local path lookups. The directory is not checked for existence.
     */
    public Object execute(LocalDirectoryCommand cmd, Object context)
            throws ScriptException {
        baseDir = new File(resolveValue(cmd.getDirectory()));
        try {
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).setDirectory(baseDir);
            }
            if (client instanceof SftpClient) {
                ((SftpClient) client).setLocalDir(baseDir);
            }
            if (client instanceof ClientConfig) {
                ((ClientConfig) client).setLocalDirectory(baseDir);
            }

        } catch (Exception e) {
            throw new ScriptException(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Always builds a fresh client from the fields, replacing any previous one, so settings
     * applied only to the old object through user or password commands are lost. A
     * ConnectionHandler only has clearBuffers called here; the other two types call connect. The
     * stack trace is printed to standard error before the failure is wrapped.
     */
    public Object execute(ConnectCommand cmd, Object context)
            throws ScriptException {
        try {
            createClient();
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).clearBuffers();
            }
            if (client instanceof SftpClient) {
                ((SftpClient) client).connect();
            }
            if (client instanceof ClientConfig) {
                ((ClientConfig) client).connect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new ScriptException(strings[19] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * The client field keeps the disconnected object, so later commands still dispatch to it until
     * the next connect replaces it.
     */
    public Object execute(DisconnectCommand cmd, Object context)
            throws ScriptException {
        try {
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).abort();
            }

            if (client instanceof SftpClient) {
                ((SftpClient) client).disconnect();
            }

            if (client instanceof ClientConfig) {
                ((ClientConfig) client).disconnect();
            }
        } catch (Exception e) {
            throw new ScriptException(strings[72] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * With no client the command does nothing and reports no error.
     */
    public Object execute(ChangeDirCommand cmd, Object context)
            throws ScriptException {
        String dir = resolveValue(cmd.getDirectory());
        try {
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).changeDirectory(dir);
            }

            if (client instanceof SftpClient) {
                ((SftpClient) client).changeDirectory(dir);
            }
            if (client instanceof ClientConfig) {
                ((ClientConfig) client).changeDirectory(dir);
            }
        } catch (Exception e) {
            throw new ScriptException(strings[45] +
                                                  dir + strings[2] + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Each client type has its own call for this command; with no client nothing happens.
     */
    public Object execute(MakeDirCommand cmd, Object context)
            throws ScriptException {
        String dir = resolveValue(cmd.getDirectory());
        try {
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).changeOrCreateDirectory(dir);
            }

            if (client instanceof SftpClient) {
                ((SftpClient) client).makeDirectories(dir);
            }

            if (client instanceof ClientConfig) {
                ((ClientConfig) client).changeDirectoryPath(dir);
            }
        } catch (Exception e) {
            throw new ScriptException(strings[68] +
                                                  dir + strings[2] + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Lookup order: with baseDir, the path is tried under baseDir, then as given, then passed to
     * deleteMatching with baseDir; without baseDir, the path as given, then deleteMatching with
     * null. For baseDir /tmp/w and a.txt, /tmp/w/a.txt is tried first, then a.txt under the
     * working directory. Each existing match returns at once after deleteRecursively.
     */
    public Object execute(LocalDeleteCommand cmd, Object context)
            throws ScriptException {
        String dir = resolveValue(cmd.getPath());
        File df = null;
        try {
            if (baseDir != null) {
                df = new File(baseDir, dir);
                if (df.exists()) {
                    fileManager.deleteRecursively(df);
                    return null;
                }
                df = new File(dir);
                if (df.exists()) {
                    fileManager.deleteRecursively(df);
                    return null;
                }
                fileManager.deleteMatching(baseDir, dir);
            } else {
                df = new File(dir);
                if (df.exists()) {
                    fileManager.deleteRecursively(df);
                    return null;
                }
                fileManager.deleteMatching(null, dir);
            }
        } catch (Exception e) {
            // df holds the last File tried, so after a deleteMatching failure the message shows
            // the path as given, not a match.
            throw new ScriptException(strings[3] +
                                                  df.getAbsolutePath() + strings[2] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * Like the delete command, but without a pattern fallback: when nothing exists under baseDir,
     * the path as given is passed to deleteRecursively whether or not it exists. Only IOException
     * is wrapped here; runtime exceptions propagate unchanged.
     */
    public Object execute(LocalRemoveCommand cmd, Object context)
            throws ScriptException {
        String dir = resolveValue(cmd.getPath());
        File df = null;
        try {
            if (baseDir != null) {
                df = new File(baseDir, dir);
                if (df.exists()) {
                    fileManager.deleteRecursively(df);
                    return null;
                }
                df = new File(dir);
                fileManager.deleteRecursively(df);
            } else {
                df = new File(dir);
                fileManager.deleteRecursively(df);
            }
        } catch (IOException e) {
            throw new ScriptException(strings[83] +
                                                  df + strings[2] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * Dispatches the resolved directory to the method that each client type uses for this command;
     * with no client nothing happens.
     */
    public Object execute(RemoveDirCommand cmd, Object context)
            throws ScriptException {
        String dir = resolveValue(cmd.getDirectory());
        try {
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).deleteRemote(dir);
            }

            if (client instanceof SftpClient) {
                ((SftpClient) client).deleteDirectory(dir);
            }

            if (client instanceof ClientConfig) {
                ((ClientConfig) client).makeDirectory(dir);
            }
        } catch (Exception e) {
            throw new ScriptException(strings[17] +
                                                  dir + strings[2] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * Dispatches the resolved name to the method each client type uses for this command; with no
     * client nothing happens.
     */
    public Object execute(DeleteFileCommand cmd, Object context)
            throws ScriptException {
        String dir = resolveValue(cmd.getFilename());
        try {
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).deleteFile(dir);
            }
            if (client instanceof SftpClient) {
                ((SftpClient) client).deleteFile(dir);
            }
            if (client instanceof ClientConfig) {
                ((ClientConfig) client).removeDirectory(dir);
            }
        } catch (Exception e) {
            throw new ScriptException(strings[70] +
                                                  dir + strings[2] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * Hands the resolved remote name to the download call of the current client type; with no
     * client nothing happens.
     */
    public Object execute(DownloadCommand cmd, Object context)
            throws ScriptException {
        String filename = resolveValue(cmd.getFilename());
        try {
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).fetchFile(filename);
            }
            if (client instanceof SftpClient) {
                ((SftpClient) client).downloadFile(filename);
            }
            if (client instanceof ClientConfig) {
                ((ClientConfig) client).downloadFileByName(filename);
            }
        } catch (Exception e) {
            throw new ScriptException(strings[64] + e.getMessage(), e);
        }
        return null;
    }

    /**
     * The local directory is taken under baseDir when it exists there and otherwise as given. A
     * null or blank remote path uses the client's default upload call, and any other text names
     * the remote target. With no client the ScriptException thrown inside is caught and wrapped
     * again with the local path.
     */
    public Object execute(UploadDirCommand cmd, Object context)
            throws ScriptException {
        String localPath = resolveValue(cmd.getLocalPath());
        String remotePath = resolveValue(cmd.getRemotePath());
        File localDir = null;
        try {
            if (client instanceof ConnectionHandler) {
                ConnectionHandler handler = (ConnectionHandler) client;
                if (baseDir != null) {
                    localDir = new File(baseDir, localPath);
                    if (!localDir.exists()) {
                        localDir = new File(localPath);
                    }
                } else {
                    localDir = new File(localPath);
                }
                if (remotePath == null || remotePath.trim().length() == 0) {
                    handler.uploadDirectory(localDir);
                } else {
                    handler.uploadDirectoryAs(localDir, remotePath);
                }
            } else if (client instanceof SftpClient) {
                SftpClient sftp = (SftpClient) client;
                if (baseDir != null) {
                    localDir = new File(baseDir, localPath);
                    if (!localDir.exists()) {
                        localDir = new File(localPath);
                    }
                } else {
                    localDir = new File(localPath);
                }
                if (remotePath == null || remotePath.trim().length() == 0) {
                    sftp.uploadFile2(localDir);
                } else {
                    sftp.uploadTree(localDir, remotePath, null);
                }
            } else if (client instanceof ClientConfig) {
                ClientConfig connectionHandler = (ClientConfig) client;
                if (baseDir != null) {
                    localDir = new File(baseDir, localPath);
                    if (!localDir.exists()) {
                        localDir = new File(localPath);
                    }
                } else {
                    localDir = new File(localPath);
                }
                if (remotePath == null || remotePath.trim().length() == 0) {
                    connectionHandler.uploadDirectory(localDir);
                } else {
                    connectionHandler.uploadDirectoryTree(localDir, remotePath);
                }
            } else {
                throw new ScriptException(strings[25]);
            }
        } catch (Exception e) {
            throw new ScriptException(strings[26] +
                                                  localPath + strings[2] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * Same resolution as the directory upload: with baseDir /data and report.txt, /data/report.txt
     * is used if it exists, else report.txt in the working directory. The error message prefers
     * the resolved absolute path, falling back to the text when no File was built.
     */
    public Object execute(UploadCommand cmd, Object context)
            throws ScriptException {
        String localPath = resolveValue(cmd.getLocalPath());
        String remotePath = resolveValue(cmd.getRemotePath());
        File localFile = null;
        try {
            if (client instanceof ConnectionHandler) {
                ConnectionHandler handler = (ConnectionHandler) client;
                if (baseDir != null) {
                    localFile = new File(baseDir, localPath);
                    if (!localFile.exists()) {
                        localFile = new File(localPath);
                    }
                } else {
                    localFile = new File(localPath);
                }
                if (remotePath == null
                        || (remotePath.trim().length() == 0)) {
                    handler.uploadFileDefault(localFile);
                } else {
                    handler.uploadFileAsName(localFile, remotePath);
                }
            } else if (client instanceof SftpClient) {
                SftpClient sftp = (SftpClient) client;
                if (baseDir != null) {
                    localFile = new File(baseDir, localPath);
                    if (!localFile.exists()) {
                        localFile = new File(localPath);
                    }
                } else {
                    localFile = new File(localPath);
                }
                if (remotePath == null
                        || (remotePath.trim().length() == 0)) {
                    sftp.uploadFile(localFile);
                } else {
                    sftp.uploadFile(localFile, remotePath);
                }
            } else if (client instanceof ClientConfig) {
                ClientConfig connectionHandler = (ClientConfig) client;
                if (baseDir != null) {
                    localFile = new File(baseDir, localPath);
                    if (!localFile.exists()) {
                        localFile = new File(localPath);
                    }
                } else {
                    localFile = new File(localPath);
                }
                if (remotePath == null
                        || (remotePath.trim().length() == 0)) {
                    connectionHandler.uploadFileDefault(localFile);
                } else {
                    connectionHandler.uploadFileAs(localFile, remotePath);
                }
            } else {
                throw new ScriptException(strings[22]);
            }
        } catch (Exception e) {
            throw new ScriptException(strings[23] +
                                                  (localFile != null ? localFile.getAbsolutePath() : localPath)
                                                  + strings[2] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * Despite its name, the remotePath variable holds the local path from the command. The file is
     * resolved like the upload command's and always sent under its default name.
     */
    public Object execute(PutCommand cmd, Object context)
            throws ScriptException {
        String remotePath = resolveValue(cmd.getLocalPath());
        File localFile = null;
        try {
            if (client instanceof ConnectionHandler) {
                ConnectionHandler handler = (ConnectionHandler) client;
                if (baseDir != null) {
                    localFile = new File(baseDir, remotePath);
                    if (!localFile.exists()) {
                        localFile = new File(remotePath);
                    }
                } else {
                    localFile = new File(remotePath);
                }
                handler.uploadFileDefault(localFile);
            } else if (client instanceof SftpClient) {
                SftpClient sftp = (SftpClient) client;
                if (baseDir != null) {
                    localFile = new File(baseDir, remotePath);
                    if (!localFile.exists()) {
                        localFile = new File(remotePath);
                    }
                } else {
                    localFile = new File(remotePath);
                }
                sftp.uploadFile(localFile);
            } else if (client instanceof ClientConfig) {
                ClientConfig connectionHandler = (ClientConfig) client;
                if (baseDir != null) {
                    localFile = new File(baseDir, remotePath);
                    if (!localFile.exists()) {
                        localFile = new File(remotePath);
                    }
                } else {
                    localFile = new File(remotePath);
                }
                connectionHandler.uploadFileDefault(localFile);
            } else {
                throw new ScriptException(strings[7]);
            }
        } catch (Exception e) {
            throw new ScriptException(strings[6] +
                                                  (localFile != null ? localFile.getAbsolutePath() : remotePath)
                                                  + strings[2] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * The branches are exclusive here, so only one call runs, and no client raises a
     * ScriptException that is wrapped with the strings[4] prefix.
     */
    public Object execute(DownloadDirCommand cmd, Object context)
            throws ScriptException {
        String filename = resolveValue(cmd.getPath());
        try {
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).mirrorDirectory(filename);
            } else if (client instanceof SftpClient) {
                ((SftpClient) client).downloadTree(filename);
            } else if (client instanceof ClientConfig) {
                ((ClientConfig) client).downloadDirectory(filename);
            } else {
                throw new ScriptException(
                                                              strings[5]);
            }
        } catch (Exception e) {
            throw new ScriptException(strings[4] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * The action is stored even without a client. With a client, the strings[28] and strings[27]
     * entries each select one method per client type, and other text only changes the field.
     * binaryMode is not touched, so the next connect applies the field value, not this action.
     */
    public Object execute(ActionCommand cmd, Object context)
            throws ScriptException {
        pendingAction = resolveValue(cmd.getAction());
        try {
            if (client != null) {
                if (client instanceof ConnectionHandler) {
                    if (pendingAction.equals(strings[28])) {
                        ((ConnectionHandler) client).setAsciiMode();
                    }
                    if (pendingAction.equals(strings[27])) {
                        ((ConnectionHandler) client).setBinaryMode();
                    }
                }

                if (client instanceof SftpClient) {
                    if (pendingAction.equals(strings[28])) {
                        ((SftpClient) client).setPassiveMode();
                    }
                    if (pendingAction.equals(strings[27])) {
                        ((SftpClient) client).setActiveMode();
                    }
                }

                if (client instanceof ClientConfig) {
                    if (pendingAction.equals(strings[28])) {
                        ((ClientConfig) client).setSecureDataMode();
                    }
                    if (pendingAction.equals(strings[27])) {
                        ((ClientConfig) client).setClearDataMode();
                    }
                }
            }
        } catch (Exception e) {
            throw new ScriptException(strings[29] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * With baseDir, both names resolve under it when the old file exists there; otherwise both are
     * used as given. File.renameTo reports failure by returning false, and that false becomes a
     * ScriptException naming both script paths.
     */
    public Object execute(RenameLocalCommand cmd, Object context)
            throws ScriptException {
        boolean success = false;
        File oldFile = null, newFile = null;
        String oldp = resolveValue(cmd.getOldName());
        String newp = resolveValue(cmd.getNewName());

        try {
            if (baseDir != null) {
                oldFile = new File(baseDir, oldp);
                newFile = new File(baseDir, newp);
                if (oldFile.exists()) {
                    success = oldFile.renameTo(newFile);
                } else {
                    oldFile = new File(oldp);
                    newFile = new File(newp);
                    success = oldFile.renameTo(new File(newp));
                }
            } else {
                oldFile = new File(oldp);
                success = oldFile.renameTo(new File(newp));
            }
        } catch (Exception e) {
            throw new ScriptException(strings[73] +
                                                  oldFile.getAbsolutePath() + strings[2] +
                                                  e.getMessage(), e);
        }
        if (!success) {
            throw new ScriptException(strings[75] +
                                                  oldp + strings[74] +
                                                  newp);
        } else {
            return null;
        }
    }

    /**
     * With no client the rename does nothing and reports no error.
     */
    public Object execute(RenameCommand cmd, Object context)
            throws ScriptException {
        String oldPath = resolveValue(cmd.getOldName());
        String newPath = resolveValue(cmd.getNewName());
        try {
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).renameFile(oldPath, newPath);
            }
            if (client instanceof SftpClient) {
                ((SftpClient) client).renameEntry(oldPath, newPath);
            }
            if (client instanceof ClientConfig) {
                ((ClientConfig) client).renameFile(oldPath, newPath);
            }
        } catch (Exception e) {
            throw new ScriptException(strings[49] +
                                                  oldPath + strings[2] +
                                                  e.getMessage(), e);
        }
        return null;
    }

    /**
     * The listing text returned by the client is echoed, so it is visible only with echo enabled.
     * A null directory selects the no-argument listing on SftpClient and ClientConfig. With no
     * client, status stays null and println writes the text null.
     */
    public Object execute(ListCommand cmd, Object context)
            throws ScriptException {
        String message = resolveValue(cmd.getDirectory());
        String status = null;
        try {
            if (client instanceof ConnectionHandler) {
                if (message != null) {
                    status = ((ConnectionHandler) client).getFileInfo(message);
                } else {
                    status = ((ConnectionHandler) client).getFileInfo(message);
                }
            } else if (client instanceof SftpClient) {
                if (message != null) {
                    status = ((SftpClient) client).listNamesText(message);
                } else {
                    status = ((SftpClient) client).listNamesText();
                }
            } else if (client instanceof ClientConfig) {
                if (message != null) {
                    status = ((ClientConfig) client).getListing(message);
                } else {
                    status = ((ClientConfig) client).getCurrentListing();
                }
            }
        } catch (Exception e) {
            throw new ScriptException(strings[44] +
                                                  e.getMessage(), e);
        }
        echoLine(status);
        return null;
    }

    /**
     * The product is int arithmetic in milliseconds, so 5 seconds becomes 5000. An interrupt ends
     * the wait early and is swallowed, which also clears the interrupt flag. A negative count
     * makes Thread.sleep throw IllegalArgumentException, which is not caught here.
     */
    public Object execute(SleepCommand cmd, Object context)
            throws ScriptException {
        int seconds = cmd.getSeconds();
        try {
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException e) {

        }
        return null;
    }


    public boolean isEchoEnabled() {
        return echoEnabled;
    }

    public String getHost() {
        return host;
    }

    public File getBaseDir() {
        return baseDir;
    }

    public String getLogFile() {
        return logFile;
    }

    public String getPendingAction() {
        return pendingAction;
    }

    public boolean isBinaryMode() {
        return binaryMode;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public boolean isPassiveMode() {
        return passiveMode;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Also pushes the flag to a live client; any exception is printed rather than thrown, so the
     * field changes even if forwarding fails.
     */
    public void setEchoEnabled(boolean echoEnabled) {
        this.echoEnabled = echoEnabled;
        if (client != null) {
            try {
                if (client instanceof ConnectionHandler) {
                    ((ConnectionHandler) client).setOverwrite(this.echoEnabled);
                }
                if (client instanceof SftpClient) {
                    ((SftpClient) client).setDebug(this.echoEnabled);
                }
                if (client instanceof ClientConfig) {
                    ((ClientConfig) client).setDebug(this.echoEnabled);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes only the field; a live client keeps its host until the next connect rebuilds it.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Acts only on a live SftpClient, mapping each of three table entries to one setWorkingDir
     * argument. Other texts and other client types are ignored. Nothing is kept in a field, so a
     * client built by a later connect does not receive it.
     */
    public void setLineTerminator(String line) {
        if (client instanceof SftpClient) {
            if (line.equals(strings[40])) {
                ((SftpClient) client)
                        .setWorkingDir(strings[41]);
                return;
            }
            if (line.equals(strings[43])) {
                ((SftpClient) client).setWorkingDir("\r");
                return;
            }
            if (line.equals(strings[42])) {
                ((SftpClient) client).setWorkingDir("\n");
            }
        }
    }

    public void setBaseDir(File baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * Opening the FileOutputStream truncates an existing file. When it cannot be opened, mkdirs is
     * tried on the log path, and a failed mkdirs raises a ScriptException. The stream then
     * replaces output through setOutput, so echoed lines and client logs go to the file.
     */
    public void setLogFile(String logFile) throws ScriptException {
        this.logFile = logFile;
        File f = new File(this.logFile);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(this.logFile));
        } catch (FileNotFoundException e) {
            boolean success = f.mkdirs();
            if (!success) {
                throw new ScriptException(strings[38] +
                                                      f.getAbsolutePath());
            }
        } catch (IOException e) {
            throw new ScriptException(strings[38] +
                                                  f.getAbsolutePath());
        }
        setOutput(new PrintStream(fos));
    }

    /**
     * Also hands the stream to a live client, so echoed lines and client logging go to the same
     * place.
     */
    public void setOutput(PrintStream output) {
        this.output = output;
        if (client != null) {
            if (client instanceof ConnectionHandler) {
                ((ConnectionHandler) client).setLogStream(this.output);
            }
            if (client instanceof SftpClient) {
                ((SftpClient) client).setLogStream(this.output);
            }
            if (client instanceof ClientConfig) {
                ((ClientConfig) client).setLogStream(this.output);
            }
        }
    }

    public void setPendingAction(String action) {
        this.pendingAction = action;
    }

    /**
     * Field only; createFtpClient and createSftpClient read it at the next connect, and the
     * SftpClient path ignores it.
     */
    public void setBinaryMode(boolean binaryMode) {
        this.binaryMode = binaryMode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTimeoutSeconds(int seconds) {
        this.timeoutSeconds = seconds;
    }

    // Passive mode is refused on some operating systems.
    public void setPassiveMode(boolean passiveMode) throws ScriptException {
        // Turning it off is always accepted. The operating system name comes from a system
        // property and is compared by case-sensitive prefix. A refusal throws before the
        // assignment, so the old value stays.
        if (passiveMode) {
            String osName = System.getProperty(strings[36]);
            if (osName.startsWith(strings[32])
                    || osName.startsWith(strings[35])
                    || osName.startsWith(strings[37])
                    || osName.startsWith(strings[31])
                    || osName.startsWith(strings[30])) {
                throw new ScriptException(strings[33] +
                                                      osName + strings[34]);
            }
        }
        this.passiveMode = passiveMode;
    }

    public void setUsername(String user) {
        this.username = user;
    }

    // Replaces variable references with their values, then unescapes the result.
    public String expandVariables(String text) {
        // Each pass substitutes only the first reference, with the name taken from two characters
        // after its start up to variableEnd, then recurses on the new text. A value that itself
        // contains a reference is expanded in turn. Unescaping runs once, on the final text, when
        // no reference remains.
        if (text != null) {
            StringBuffer expandedText = new StringBuffer();
            int variableStart = text
                    .indexOf(strings[18]);
            int variableEnd = text.indexOf("",
                                           text
                                                   .indexOf(strings[18]));
            if (variableStart != -1 && variableEnd != -1) {
                expandedText.append(text.substring(0, variableStart));
                String variableName = text.substring(variableStart + 2,
                                                     variableEnd);
                String value = getVariable(variableName);
                expandedText.append(value);
                expandedText.append(text.substring(variableEnd + 1));
                return expandVariables(expandedText.toString());
            } else {
                expandedText.append(text);
                return unescape(expandedText.toString());
            }
        }
        return null;
    }

    /**
     * A backslash before r, n or t becomes a carriage return, newline or tab. A backslash before a
     * quote or a second backslash consumes both characters in one step, and a backslash before
     * anything else is kept as is. A trailing backslash makes charAt(i + 1) throw, and the empty
     * catch ends the loop, so ab followed by a backslash yields ab. Null input throws from
     * orig.length() before the try.
     */
    public static String unescape(String orig) {
        StringBuffer sb = new StringBuffer(orig.length());

        int i = 0;
        try {
            for (; i < orig.length(); i++) {
                char c = orig.charAt(i);
                if ((orig.charAt(i) == '\\' && orig.charAt(i + 1) == '\"')) {
                    sb.append("");
                    i++;
                    continue;
                }
                if ((orig.charAt(i) == '\\' && orig.charAt(i + 1) == 'r')) {
                    sb.append("\r");
                    i++;
                    continue;
                }
                if ((orig.charAt(i) == '\\' && orig.charAt(i + 1) == 'n')) {
                    sb.append("\n");
                    i++;
                    continue;
                }
                if ((orig.charAt(i) == '\\' && orig.charAt(i + 1) == 't')) {
                    sb.append("\t");
                    i++;
                    continue;
                }
                if ((orig.charAt(i) == '\\' && orig.charAt(i + 1) == '\\')) {
                    sb.append("");
                    i++;
                } else {
                    sb.append(orig.charAt(i));
                }
            }
        } catch (Exception e) {

        }
        return sb.toString();
    }

    /**
     * Writes to output, which may be a log file rather than the console; nothing is written when
     * echo is disabled.
     */
    public void echoLine(String line) {
        if (echoEnabled) {
            output.println(line);
        }
    }

    /**
     * Called by FileOperations when a copy starts; it echoes the source and target.
     */
    public void onError(CopyStartedEvent evt) {
        echoLine(strings[88] +
                             evt.getSource() + strings[15] + evt.getTarget());
    }

    /**
     * Status messages from FileOperations are echoed with the strings[48] prefix.
     */
    public void onStatus(MessageEvent evt) {
        echoLine(strings[48] + evt.getMessage());
    }

    /**
     * Move events from FileOperations echo the source and target, in the same form as copies but
     * with their own prefix.
     */
    public void onProgress(MoveEvent evt) {
        echoLine(strings[50] +
                             evt.getSource() + strings[15] +
                             evt.getTarget());
    }

    public void deleteDir(DeleteDirectoryEvent evt) {
        echoLine(strings[84] + evt.getPath());
    }

    public void deleteFile(DeleteFileEvent evt) {
        echoLine(strings[65] + evt.getPath());
    }

    public void renameFile(RenameFileEvent evt) {
        echoLine(strings[14] +
                             evt.getOldPath() + strings[15] +
                             evt.getNewPath());
    }

    public void createDir(CreateDirectoryEvent evt) {
        echoLine(strings[24] +
                             evt.getPath());
    }

    public void changeDir(DirectoryEntry evt) {
        echoLine(strings[47] + evt.getName());
    }

    /**
     * Sent commands, connection failures, progress ticks, listings and raw responses are
     * deliberately not echoed; the progress listener's directory listing and progress callbacks
     * below are empty too.
     */
    public void commandSent(SendLineEvent evt) {
    }

    public void connected(ConnectedEvent evt) {
        echoLine(strings[0] + evt.getName());

    }

    public void connectionLost(ConnectFailedEvent evt) {
    }

    public void disconnected(DisconnectedEvent evt) {
        echoLine(strings[39] + evt.getName());
    }

    /**
     * Reports the local path, offset and length carried by the event, in the same bracketed format
     * that uploads use.
     */
    public void download(DownloadEvent evt) {
        echoLine(strings[66] +
                             evt.getLocalPath() + strings[60] + evt.getOffset() +
                             strings[62] + evt.getLength() + strings[59]);
    }

    public void progress(TransferProgressEvent evt) {
    }

    public void listing(ListEvent evt) {
    }

    public void responseReceived(ResponseEvent evt) {
    }

    public void upload(FileEntryEvent evt) {
        echoLine(strings[61] + evt.getName() +
                             strings[60] + evt.getSize() + strings[62] +
                             evt.getModified() + strings[59]);
    }

    /**
     * From here on, the handlers serve the progress listener interface and mirror the listing
     * events above with that package's event types.
     */
    public void connected(com.elrorio.inet.progress.ConnectEvent evt) {
        echoLine(strings[0] + evt.getHost());
    }

    public void deleteDir(com.elrorio.inet.progress.DeleteDirectoryEvent evt) {
        echoLine(strings[84] +
                             evt.getName());
    }

    public void deleteFile(com.elrorio.inet.progress.DeleteFileEvent evt) {
        echoLine(strings[65] +
                             evt.getName());
    }

    public void renameFile(com.elrorio.inet.progress.RenameEvent evt) {
        echoLine(strings[63] + evt.getName() +
                             strings[15] + evt.getTarget());
    }

    public void createDir(com.elrorio.inet.progress.CreateDirectoryEvent evt) {
        echoLine(strings[69] + evt.getName());
    }

    public void changeDir(com.elrorio.inet.progress.ChangeDirectoryEvent evt) {
        echoLine(strings[47] + evt.getPath());
    }

    public void dirListing(com.elrorio.inet.progress.ListEvent evt) {
    }

    /**
     * The reported size is end minus start, so a transfer spanning bytes 100 to 600 shows 500
     * alongside the bytes done.
     */
    public void download(com.elrorio.inet.progress.DownloadInfo evt) {
        echoLine(strings[66] + evt.getRemoteName() +
                             strings[60] + evt.getBytesDone() + strings[62] +
                             (evt.getEnd() - evt.getStart()) + strings[59]);
    }

    public void disconnected(com.elrorio.inet.progress.DisconnectEvent evt) {
        echoLine(strings[39] + evt.getHost());
    }

    public void progress(com.elrorio.inet.progress.TransferProgress evt) {
    }

    /**
     * Uses the same format and size arithmetic as the progress download handler.
     */
    public void upload(com.elrorio.inet.progress.UploadInfo evt) {
        echoLine(strings[61] + evt.getName() +
                             strings[60] + evt.getBytesDone() + strings[62] +
                             (evt.getEnd() - evt.getStart()) + strings[59]);
    }

    public String getKeyFile() {
        return keyFile;
    }

    /**
     * The file must exist when set, and a rejected path leaves the previous key file in place.
     * Only createSecureFtpClient reads it, at the next connect.
     */
    public void setKeyFile(String keyFile) throws ScriptException {
        File f = new File(keyFile);
        if (!f.exists()) {
            throw new ScriptException(strings[52] +
                                                  f.getAbsolutePath() + strings[51]);
        }
        this.keyFile = keyFile;
    }

    /**
     * Leaves any client untouched; only a replaced output stream is closed.
     */
    public void close() {
        if (output != System.out) {
            output.close();
        }
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Not validated; createClient and createSftpClient interpret it at the next connect.
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    // Decoding of the obfuscated string table.
    private static char[] toCharArray(String str) {
        // Only a one-character input has its single character changed before decodeString; longer
        // inputs pass through as their plain character arrays.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys picked by its index modulo 5, so positions 0,
     * 5 and 10 share a key. The array is changed in place and the resulting String is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Filled once during class initialization, before any instance exists, so field initializers
     * such as protocol and pendingAction can index into it safely. Every message prefix and
     * setting name used above is read from this table by index.
     */
    private static final String[] strings = {
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray(""))
    };
}
