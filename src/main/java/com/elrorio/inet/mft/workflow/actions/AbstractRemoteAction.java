/*
 * Holds the connection settings used by the FTP, FTPS and SSH actions (host, port, credentials,
 * transfer mode and debug file), along with two helpers those actions call. The settings are plain
 * fields, set through the setters and read when a subclass creates its client, so they must be set
 * before that call. createDebugStream opens the optional log file, and createRegex turns an
 * optional pattern into a Regex.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractRemoteAction extends AbstractAction {

    protected static final String AUTO = decode(toCharArray3(""));
    protected static final String ASCII = decode(toCharArray3(""));
    protected static final String BINARY = decode(toCharArray3(""));

    /**
     * A single static factory is shared by all instances and used only by createRegex.
     */
    protected static final RegexFactory REGEX_FACTORY = new Perl5RegexFactory();

    protected String hostname;
    /**
     * Stays 0 until setPort is called and is passed unchanged to the client constructors.
     */
    protected int port;
    protected String username;
    protected String password;
    /**
     * Each subclass's setTransferMode compares this against its own mode names, and null matches
     * none of them.
     */
    protected String transferMode;
    protected String debugFile;

    public static int bypassFlag;
    public static int controlFlag;
    public static int counter;
    public static int flowControl;
    public static int loopGuard;
    public static int stopFlag;
    public static int c;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(String transferMode) {
        this.transferMode = transferMode;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    /**
     * Each call opens a new stream that appends to debugFile, so creating several clients never
     * truncates the log. Returns null when StringTools.isValidString rejects debugFile, and
     * callers then skip debug setup; failures to open surface as IOException.
     */
    protected PrintStream createDebugStream() throws IOException {
        if (StringTools.isValidString(debugFile)) {
            return new PrintStream(new FileOutputStream(debugFile, true));
        }
        return null;
    }

    /**
     * A pattern rejected by StringTools.isValidString yields a PositiveRegex instead of being
     * compiled. Otherwise the Perl5 factory compiles the pattern, and any compile error propagates
     * to the caller.
     */
    protected Regex createRegex(String regexp) throws Exception {
        Regex regex;
        if (StringTools.isValidString(regexp)) {
            regex = REGEX_FACTORY.create(regexp);
        } else {
            regex = new PositiveRegex();
        }
        return regex;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] array) {
        // XORs each character in place with a key chosen by position modulo 5, then interns the
        // result.
        char[] encrypted;
        int length = (encrypted = array).length;
        for (int i = 0; i < length; i++) {
            char toEncrypt = encrypted[i];
            switch (i % 5) {
                case 0:
                    toEncrypt = (char) (toEncrypt ^ '\n');
                    break;
                case 1:
                    toEncrypt = (char) (toEncrypt ^ '\003');
                    break;
                case 2:
                    toEncrypt = (char) (toEncrypt ^ 'f');
                    break;
                case 3:
                    toEncrypt = (char) (toEncrypt ^ 'X');
                    break;
                default:
                    toEncrypt = (char) (toEncrypt ^ 127);
            }
            encrypted[i] = toEncrypt;
        }
        return new String(encrypted).intern();
    }

    /**
     * Only one-character inputs get an extra XOR, with the key decode uses at positions 4, 9 and
     * so on.
     */
    private static char[] toCharArray3(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 127);
        }
        return result;
    }
}
