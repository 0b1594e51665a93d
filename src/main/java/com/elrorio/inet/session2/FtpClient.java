/*
 * Talks to a server over one socket using numbered command tags. Each command gets a new tag from
 * commandCounter and is written with LINE_END. Reply lines are read until one starts with that tag
 * plus the COMMANDS[15] marker, while a tag followed by COMMANDS[2] or COMMANDS[6] marks a
 * failure. connect must run first: it opens the socket, reads the greeting, signs in through
 * authenticate or login depending on mode, and sends one more command. sendCommand handles plain
 * exchanges, while the message reads and storeFile handle byte counts announced in braces
 * themselves. Listeners hear about commands, replies, progress, messages and connection changes
 * through the fire methods.
 */
package com.elrorio.inet.session2;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Serializable, but the streams, socket, listener list and log are transient, so only settings
 * such as host, credentials, directory, timeouts and proxy data are written out. A restored object
 * never carries a live connection, because input comes back null.
 */
public class FtpClient implements Serializable {
    /**
     * Created by connect over the socket's input; isConnected tests only whether this is non-null,
     * so clearing it is what marks the client as disconnected.
     */
    protected transient BufferedInputStream input;
    /**
     * Commands are written here and then flushed explicitly; without the flush the bytes would
     * stay in the buffer and no reply would come.
     */
    protected transient BufferedOutputStream out;
    /**
     * Holds FtpListener objects; add and remove synchronize on this, and the fire methods work on
     * a clone of it.
     */
    protected transient Vector listeners;
    /**
     * Current folder, set by connect to COMMANDS[45] and by changeDirectory after the server
     * accepted the change; getMessageCount puts it, quoted, into its request.
     */
    protected String directory;
    protected String host;
    protected String password;
    protected String username;
    /**
     * 0 signs in with login and 1 with the challenge exchange in authenticate; setMode stores any
     * other value as 0.
     */
    protected int mode;
    /**
     * Milliseconds handed to TimedSocket when opening the connection; 30000 by default.
     */
    protected int connectTimeout;
    protected int port;
    /**
     * Read timeout in milliseconds applied to the socket by connect, but only when greater than
     * zero.
     */
    protected int soTimeout;
    /**
     * Value last passed to setTimeout, which also copies it into connectTimeout and soTimeout.
     */
    protected int timeout;
    /**
     * Destination of logLine output, System.out by default; nothing is written unless debug is
     * true.
     */
    private transient PrintStream log;
    private transient Socket socket;
    private boolean debug;
    /**
     * When true, retrieveFile calls deleteMessage for the number it just read, after the tagged
     * completion line has been consumed.
     */
    private boolean autoDelete;
    /**
     * Post-incremented for each tagged write, so the first tag is "0", the next "1", and so on;
     * replies are matched to commands by this number as a prefix.
     */
    private int commandCounter;
    /**
     * Port stored at construction and by resetProxy when no proxy port has been chosen.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;
    /**
     * A non-null proxyHost makes connect use the TimedSocket overload that takes all five proxy
     * settings; null means a direct connection.
     */
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;
    /**
     * readLine drops CR bytes and ends a line at LF, so both CRLF and bare LF line ends give the
     * same text.
     */
    private static final byte CR = 13;
    private static final byte LF = 10;
    /**
     * The two values setMode keeps as given.
     */
    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
    /**
     * Valid indexes into FLAG_NAMES for the flag argument of issueRangeRequest; deleteMessage uses
     * 1.
     */
    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    private static final String[] FLAG_NAMES;
    /**
     * Valid indexes into OPTION_NAMES for the option argument of issueRangeRequest; deleteMessage
     * uses 3.
     */
    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;
    private static final String[] OPTION_NAMES;
    /**
     * Appended to every written command and reply line collected here; StringTokenizer also uses
     * it as the delimiter set when reply text is split back into lines.
     */
    private static final String LINE_END;
    /**
     * Command words, reply markers and message texts used by index throughout the class. Index 15
     * follows the tag on a completion line, 2 and 6 follow it on a failure line, 14 is the
     * not-connected message, 4 and 7 prefix logged received and sent lines.
     */
    private static final String[] COMMANDS;

    static {
        // Builds the string constants once at class load through xorChars and xorString; COMMANDS
        // gets 49 entries, so the indexes used below run from 0 to 48.
        String[] strings = new String[49];
        DEFAULT_PROXY_TYPE = xorString(xorChars(""));
        LINE_END = xorString(xorChars(""));
        strings[0] = xorString(xorChars(""));
        strings[1] = xorString(xorChars(""));
        strings[2] = xorString(xorChars(""));
        strings[3] = xorString(xorChars(""));
        strings[4] = xorString(xorChars(""));
        strings[5] = xorString(xorChars(""));
        strings[6] = xorString(xorChars(""));
        strings[7] = xorString(xorChars(""));
        strings[8] = xorString(xorChars(""));
        strings[9] = xorString(xorChars(""));
        strings[10] = xorString(xorChars(""));
        strings[11] = xorString(xorChars(""));
        strings[12] = xorString(xorChars(""));
        strings[13] = xorString(xorChars(""));
        strings[14] = xorString(xorChars(""));
        strings[15] = xorString(xorChars(""));
        strings[16] = xorString(xorChars(""));
        strings[17] = xorString(xorChars(""));
        strings[18] = xorString(xorChars(""));
        strings[19] = xorString(xorChars(""));
        strings[20] = xorString(xorChars(""));
        strings[21] = xorString(xorChars(""));
        strings[22] = xorString(xorChars(""));
        strings[23] = xorString(xorChars(""));
        strings[24] = xorString(xorChars(""));
        strings[25] = xorString(xorChars(""));
        strings[26] = xorString(xorChars(""));
        strings[27] = xorString(xorChars(""));
        strings[28] = xorString(xorChars(""));
        strings[29] = xorString(xorChars(""));
        strings[30] = xorString(xorChars(""));
        strings[31] = xorString(xorChars(""));
        strings[32] = xorString(xorChars(""));
        strings[33] = xorString(xorChars(""));
        strings[34] = xorString(xorChars(""));
        strings[35] = xorString(xorChars(""));
        strings[36] = xorString(xorChars(""));
        strings[37] = xorString(xorChars(""));
        strings[38] = xorString(xorChars(""));
        strings[39] = xorString(xorChars(""));
        strings[40] = xorString(xorChars(""));
        strings[41] = xorString(xorChars(""));
        strings[42] = xorString(xorChars(""));
        strings[43] = xorString(xorChars(""));
        strings[44] = xorString(xorChars(""));
        strings[45] = xorString(xorChars(""));
        strings[46] = xorString(xorChars(""));
        strings[47] = xorString(xorChars(""));
        strings[48] = xorString(xorChars(""));
        COMMANDS = strings;
        FLAG_NAMES = new String[]{xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))};
        OPTION_NAMES = new String[]{xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))};
    }

    /**
     * Sets defaults of 30000 ms for all three timeouts, port 143, mode 0, no proxy and logging to
     * System.out. It then asks LicenseChecker, and an invalid result stops construction with a
     * RuntimeException carrying the checker's messages.
     */
    public FtpClient() {
        this.listeners = new Vector();
        this.directory = "";
        this.host = "";
        this.password = "";
        this.username = "";
        this.mode = 0;
        this.connectTimeout = 30000;
        this.port = 143;
        this.soTimeout = 30000;
        this.timeout = 30000;
        this.log = System.out;
        this.debug = false;
        this.commandCounter = 0;
        this.proxyHost = null;
        this.proxyPort = DEFAULT_PROXY_PORT;
        this.proxyUser = null;
        this.proxyPassword = null;
        this.proxyType = DEFAULT_PROXY_TYPE;
        LicenseChecker checker = new LicenseChecker();
        if (!checker.isValid()) {
            throw new RuntimeException(checker.getMessages());
        }
    }

    /**
     * Calls the default constructor first, so the defaults and the license check still apply, then
     * stores the sign-in data; no connection is opened until connect.
     */
    public FtpClient(String host, String username, String password) {
        this();
        this.host = host;
        this.username = username;
        this.setPassword(password);
    }

    /**
     * Values other than 0 and 1 end up stored as 0, so an unknown mode falls back to signing in
     * through login.
     */
    public void setMode(int mode) {
        int count = WrappedException.count;
        switch(mode) {
        case 0:
            this.mode = mode;
            if (count == 0) {
                return;
            }
        case 1:
            this.mode = mode;
            if (count == 0) {
                return;
            }
        default:
            this.mode = 0;
        }
    }

    public int getMode() {
        return this.mode;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    /**
     * Checks only whether the input stream exists and sends nothing to the socket, so a connection
     * the server has dropped still reads as connected until disconnect or a failed connect clears
     * input.
     */
    public boolean isConnected() {
        return this.input != null;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean getDebug() {
        return this.debug;
    }

    /**
     * The stream is used as given; setting null while debug is on makes logLine fail with a
     * NullPointerException.
     */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    public PrintStream getLog() {
        return this.log;
    }

    public void setAutoDelete(boolean autoDelete) {
        this.autoDelete = autoDelete;
    }

    public boolean getAutoDelete() {
        return this.autoDelete;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }

    /**
     * Sends COMMANDS[28] through sendCommand and splits the collected reply into lines.
     */
    public Enumeration getFeatures() throws WrappedException {
        int count = WrappedException.count;
        Vector features = new Vector();
        String reply = this.sendCommand(COMMANDS[28]);
        StringTokenizer tokenizer = new StringTokenizer(reply, LINE_END);

        while(tokenizer.hasMoreTokens()) {
            String line = tokenizer.nextToken();
            // Lines of 10 characters or fewer are dropped; longer ones lose their first 10, e.g. a
            // 14-character line contributes its last 4 characters.
            if (line != null && line.length() > 10) {
                features.addElement(line.substring(10));
            }

            if (count != 0) {
                break;
            }
        }

        return features.elements();
    }

    /**
     * Passes nulls, which listFilesMatching replaces with COMMANDS[19] as the reference and an
     * empty pattern.
     */
    public Enumeration listFiles() throws WrappedException {
        return this.listFilesMatching((String)null, (String)null);
    }

    /**
     * Sends COMMANDS[18] followed by the reference, a space and the pattern, then takes one name
     * from each reply line, either the text inside the last quoted part or the last
     * space-separated word.
     */
    public Enumeration listFilesMatching(String reference, String pattern) throws WrappedException {
        int count = WrappedException.count;
        Vector names = new Vector();
        if (reference == null || reference.length() == 0) {
            reference = COMMANDS[19];
        }

        if (pattern == null || pattern.length() == 0) {
            pattern = "";
        }

        String reply = this.sendCommand(COMMANDS[18] + reference + " " + pattern);
        StringTokenizer tokenizer = new StringTokenizer(reply, LINE_END);

        String name;
        while(tokenizer.hasMoreElements()) {
            name = tokenizer.nextToken();
            if (name.endsWith("")) {
                char[] chars = name.toCharArray();
                int quoteIndex = -1;
                // Starts one before the end so the closing quote at the last position is not taken
                // as the opening one.
                int index = chars.length - 2;

                // Search backwards for the opening quote of the name
                while(index > 0) {
                    if (chars[index] == '"') {
                        quoteIndex = index;
                        if (count == 0) {
                            break;
                        }
                    }

                    --index;
                    if (count != 0) {
                        break;
                    }
                }

                // Keeps the text between the opening quote and the last character. For the line x
                // "a b" the search stops at index 2, so substring(3, 6) gives a b. With no quote
                // found, quoteIndex stays -1 and the text starts at index 0.
                name = name.substring(quoteIndex + 1, name.length() - 1);
                if (count != 0) {
                    name = name.substring(name.lastIndexOf(" ")).trim();
                }
            } else {
                // lastIndexOf points at the space itself, hence the trim; a line without any space
                // makes substring(-1) throw.
                name = name.substring(name.lastIndexOf(" ")).trim();
            }

            if (name.startsWith("") && name.endsWith("")) {
                name = name.substring(1, name.lastIndexOf(""));
            }

            names.addElement(name);
            if (count != 0) {
                break;
            }
        }

        return names.elements();
    }

    /**
     * Reads one message by number, holding the lock for the whole exchange. It sends a tagged
     * COMMANDS[26]/[25] request, skips lines until one begins with COMMANDS[24], the number and
     * COMMANDS[27], and reads the byte count in braces from it. Exactly that many raw bytes then
     * become a MailMessage, and lines are read up to the tagged completion line.
     */
    public MailMessage retrieveFile(int number) throws WrappedException {
        int count = WrappedException.count;
        MailMessage message = null;
        // Holding the lock from the write to the completion line keeps other commands from writing
        // into the middle of the data bytes.
        synchronized(this) {
            String tag = "";
            // Tag is taken inside the lock, so no other locked exchange can obtain the same number
            // in between.
            int counter = this.commandCounter++;
            tag = tag + counter;
            String command = tag + " " + COMMANDS[26] + number + COMMANDS[25];

            try {
                if (!this.isConnected()) {
                    throw new WrappedException(COMMANDS[14]);
                }

                this.out.write((command + LINE_END).getBytes());
                this.out.flush();
                this.fireCommandSent(command);
                this.logLine(COMMANDS[7] + command);
                String line = this.readLine(this.input);
                this.logLine(COMMANDS[4] + line);
                // Only a tagged failure on the first line aborts here; untagged lines are skipped
                // by the search that follows.
                if (line.startsWith(tag + COMMANDS[2]) || line.startsWith(tag + COMMANDS[6])) {
                    throw new WrappedException(line);
                }

                while(!line.startsWith(COMMANDS[24] + number + COMMANDS[27])) {
                    line = this.readLine(this.input);
                    this.logLine(COMMANDS[4] + line);
                    if (count != 0) {
                        break;
                    }
                }

                // The literal size is given between '{' and '}'
                int openBrace = line.indexOf(123);
                // The close is searched from the open brace on, so a line ending in {2048} gives
                // size 2048. A line without braces gives -1 indexes, substring or parseInt throws,
                // and the catch below wraps that.
                int closeBrace = line.indexOf(125, openBrace);
                int size = Integer.parseInt(line.substring(openBrace + 1, closeBrace));
                ByteArrayOutputStream data = new ByteArrayOutputStream();

                // Reads byte by byte instead of by line, because the payload may contain CR and LF
                // bytes that readLine would drop or treat as ends.
                for(int received = 0; received < size; ++received) {
                    int value = this.input.read();
                    if (value == -1) {
                        throw new EOFException("Unexpected end of stream");
                    }

                    data.write((byte)value);
                    // Reports on multiples of 1024 after the first byte: with size 3000 listeners
                    // see 1024 and 2048 here, then 3000 from the call after the loop.
                    if (received != 0 && received % 1024 == 0) {
                        this.fireProgress(number, (long)received, (long)size);
                    }

                    if (count != 0) {
                        break;
                    }
                }

                this.fireProgress(number, (long)size, (long)size);
                message = new MailMessage(data.toByteArray());
                this.fireFileReceived(message);

                // Drains whatever follows the data up to the tagged completion line, so the next
                // command starts reading its own reply; these lines are not logged except the
                // last.
                do {
                    line = this.readLine(this.input);
                } while(!line.startsWith(tag + COMMANDS[15]));

                this.logLine(COMMANDS[4] + line);
                this.fireReplyReceived(line);
                // Runs only after the completion line has been read, because deleteMessage sends
                // its own tagged command and expects the stream to be at its reply.
                if (this.autoDelete) {
                    this.deleteMessage(number);
                }
            } catch (Exception e) {
                throw new WrappedException(e.getMessage(), e);
            }
        }

        if (Event.eventToggle) {
            ++count;
            WrappedException.count = count;
        }

        return message;
    }

    /**
     * Asks about the current directory with COMMANDS[37] and COMMANDS[36], then takes the text in
     * the first pair of parentheses of the reply. The count is what follows its first space, e.g.
     * (X 42) gives 42, and -1 is returned when the reply lacks the keyword or the parentheses.
     */
    public int getMessageCount() throws WrappedException {
        int messageCount = -1;
        String command = COMMANDS[37];
        String arguments = quoteArgument(this.directory) + COMMANDS[36];
        synchronized(this) {
            String reply = this.sendCommand(command + " " + arguments);
            String value = extractArgument(command, reply);
            if (value != null) {
                messageCount = Integer.parseInt(value.substring(value.indexOf(32) + 1));
            }

            return messageCount;
        }
    }

    /**
     * Loads all headers of the message and returns the first whose name matches ignoring case, or
     * null if none does. A null name is refused before anything is sent.
     */
    public MimeHeader findEntry(int number, String name) throws WrappedException {
        MimeHeader header = null;
        if (name == null) {
            throw new WrappedException(COMMANDS[38] + name);
        } else {
            String lowerName = name.toLowerCase();
            Enumeration headers = this.retrieveHeaders(number);

            while(headers.hasMoreElements()) {
                header = (MimeHeader)headers.nextElement();
                if (header.getName().toLowerCase().equals(lowerName)) {
                    break;
                }

                // Reset after each miss, so a search that finds nothing returns null rather than
                // the last header examined.
                header = null;
            }

            return header;
        }
    }

    /**
     * Same exchange as retrieveFile with the COMMANDS[39]/[40] request, but it fires no progress
     * or message events and never deletes. The bytes are parsed into a MailMessage whose parts are
     * returned as the header enumeration.
     */
    public Enumeration retrieveHeaders(int number) throws WrappedException {
        int count = WrappedException.count;
        MailMessage message = null;
        synchronized(this) {
            String tag = "";
            int counter = this.commandCounter++;
            tag = tag + counter;
            String command = tag + COMMANDS[39] + number + COMMANDS[40];

            try {
                if (!this.isConnected()) {
                    throw new WrappedException(COMMANDS[14]);
                }

                this.out.write((command + LINE_END).getBytes());
                this.out.flush();
                this.fireCommandSent(command);
                this.logLine(COMMANDS[7] + command);
                String line = this.readLine(this.input);
                this.logLine(COMMANDS[4] + line);
                if (line.startsWith(tag + COMMANDS[2]) || line.startsWith(tag + COMMANDS[6])) {
                    throw new WrappedException(line);
                }

                while(!line.startsWith(COMMANDS[24] + number + COMMANDS[27])) {
                    line = this.readLine(this.input);
                    this.logLine(COMMANDS[4] + line);
                    if (count != 0) {
                        break;
                    }
                }

                int openBrace = line.indexOf(123);
                int closeBrace = line.indexOf(125, openBrace);
                int size = Integer.parseInt(line.substring(openBrace + 1, closeBrace));
                ByteArrayOutputStream data = new ByteArrayOutputStream();

                for(int received = 0; received < size; ++received) {
                    int value = this.input.read();
                    if (value == -1) {
                        throw new EOFException("Unexpected end of stream");
                    }

                    data.write((byte)value);
                    if (count != 0) {
                        break;
                    }
                }

                message = new MailMessage(data.toByteArray());

                do {
                    line = this.readLine(this.input);
                } while(!line.startsWith(tag + COMMANDS[15]));

                this.logLine(COMMANDS[4] + line);
                this.fireReplyReceived(line);
            } catch (Exception e) {
                throw new WrappedException(e.getMessage(), e);
            }

            // message is set here, because every path that skips the assignment above throws
            // instead.
            return message.getParts();
        }
    }

    /**
     * Sends COMMANDS[35] with the criteria and reads numbers from the part of the reply running
     * from the COMMANDS[34] marker to the next LINE_END. For the part X 3 7 9 the result is {3, 7,
     * 9}. When no numbers follow, null is returned rather than an empty array, which retrieveFiles
     * and retrieveEntries both accept.
     */
    public int[] searchIndexes(String criteria) throws WrappedException {
        int count = WrappedException.count;
        int[] indexes = null;
        Vector numbers = new Vector();
        synchronized(this) {
            String reply = this.sendCommand(COMMANDS[35] + criteria);
            // A reply without the marker gives start -1, and the substring below then throws an
            // unchecked exception that is not wrapped.
            int start = reply.indexOf(COMMANDS[34]);
            int end = reply.indexOf(LINE_END, start);
            StringTokenizer tokenizer = new StringTokenizer(reply.substring(start, end));

            // The first token begins with the marker text, so it is skipped before the numbers are
            // parsed.
            for(tokenizer.nextToken(); tokenizer.hasMoreTokens(); ) {
                numbers.add(new Integer(tokenizer.nextToken()));
                if (count != 0) {
                    break;
                }
            }

            if (numbers.size() != 0) {
                indexes = new int[numbers.size()];
            }

            int index = 0;

            while(index < numbers.size()) {
                indexes[index] = (Integer)numbers.elementAt(index);
                ++index;
                if (count != 0) {
                    break;
                }
            }

            return indexes;
        }
    }

    /**
     * Makes two round trips: a COMMANDS[26]/[30] command whose whole reply text is kept as the
     * header, then a full retrieveFile. With autoDelete on, the second call also deletes the
     * message.
     */
    public ConnectionInfo getEntry(int number) throws WrappedException {
        String header = this.sendCommand(COMMANDS[26] + number + COMMANDS[30]);
        MailMessage message = this.retrieveFile(number);
        return new ConnectionInfo(message, number, header);
    }

    /**
     * Reads the numbers in array order under one lock, so the batch is not interleaved with other
     * locked commands. A null array yields an empty enumeration, and a failure ends the call
     * without returning the messages already read.
     */
    public Enumeration retrieveFiles(int[] numbers) throws WrappedException {
        int count = WrappedException.count;
        Vector messages = new Vector();
        synchronized(this) {
            int index;
            if (numbers != null) {
                index = 0;

                while(index < numbers.length) {
                    MailMessage message = this.retrieveFile(numbers[index]);
                    messages.add(message);
                    ++index;
                    if (count != 0) {
                        break;
                    }
                }
            }

            return messages.elements();
        }
    }

    /**
     * Search and retrieval are two separate locked steps, so other commands may run between them.
     */
    public Enumeration retrieveMatching(String criteria) throws WrappedException {
        int[] numbers = this.searchIndexes(criteria);
        return this.retrieveFiles(numbers);
    }

    /**
     * Reads messages 1 up to getMessageCount; a count of 0 or the -1 failure value reads nothing.
     */
    public Enumeration retrieveAll() throws WrappedException {
        int count = WrappedException.count;
        Vector messages = new Vector();
        synchronized(this) {
            int messageCount = this.getMessageCount();
            int number = 1;

            while(number <= messageCount) {
                MailMessage message = this.retrieveFile(number);
                messages.addElement(message);
                ++number;
                if (count != 0) {
                    break;
                }
            }

            return messages.elements();
        }
    }

    /**
     * Like retrieveFiles, but each number goes through getEntry, costing two round trips per
     * number.
     */
    public Enumeration retrieveEntries(int[] numbers) throws WrappedException {
        int count = WrappedException.count;
        Vector entries = new Vector();
        synchronized(this) {
            int index;
            if (numbers != null) {
                index = 0;

                while(index < numbers.length) {
                    ConnectionInfo entry = this.getEntry(numbers[index]);
                    entries.add(entry);
                    ++index;
                    if (count != 0) {
                        break;
                    }
                }
            }

            return entries.elements();
        }
    }

    public Enumeration retrieveEntriesMatching(String criteria) throws WrappedException {
        int[] numbers = this.searchIndexes(criteria);
        return this.retrieveEntries(numbers);
    }

    /**
     * Numbers entries from 1 up to getMessageCount, each fetched through getEntry.
     */
    public Enumeration retrieveAllEntries() throws WrappedException {
        int count = WrappedException.count;
        Vector entries = new Vector();
        synchronized(this) {
            int messageCount = this.getMessageCount();
            int number = 1;

            while(number <= messageCount) {
                ConnectionInfo entry = this.getEntry(number);
                entries.addElement(entry);
                ++number;
                if (count != 0) {
                    break;
                }
            }

            return entries.elements();
        }
    }

    /**
     * Uses COMMANDS[0] as the search criteria and so returns null when the search finds no
     * numbers.
     */
    public int[] listAllIndexes() throws WrappedException {
        return this.searchIndexes(COMMANDS[0]);
    }

    public Enumeration retrieveAllFiles() throws WrappedException {
        int[] numbers = this.listAllIndexes();
        return this.retrieveFiles(numbers);
    }

    /**
     * Returns ConnectionInfo entries from retrieveEntries, each holding a full message as well as
     * the header reply text.
     */
    public Enumeration retrieveAllHeaders() throws WrappedException {
        int[] numbers = this.listAllIndexes();
        return this.retrieveEntries(numbers);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return this.port;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public int getSoTimeout() {
        return this.soTimeout;
    }

    /**
     * Sets all three timeouts to one value; a later setConnectTimeout or setSoTimeout changes only
     * its own value and leaves timeout as it was.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        this.setConnectTimeout(timeout);
        this.setSoTimeout(timeout);
    }

    public int getTimeout() {
        return this.timeout;
    }

    /**
     * Parses the third whitespace-separated token of the reply, so X Y 512 gives 512. A missing
     * token or a non-number is wrapped in a WrappedException.
     */
    public int getFileSize(int number) throws WrappedException {
        try {
            String reply = this.sendCommand(COMMANDS[31] + number);
            StringTokenizer tokenizer = new StringTokenizer(reply);
            tokenizer.nextToken();
            tokenizer.nextToken();
            return Integer.parseInt(tokenizer.nextToken());
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    /**
     * Asks for the whole range first..last in one command and parses every token after the first
     * two as an int, in reply order.
     */
    public int[] getFileSizes(int first, int last) throws WrappedException {
        int count = WrappedException.count;

        try {
            String reply = this.sendCommand(COMMANDS[31] + first + "" + last);
            StringTokenizer tokenizer = new StringTokenizer(reply);
            Vector sizes = new Vector();
            tokenizer.nextToken();
            tokenizer.nextToken();

            while(tokenizer.hasMoreElements()) {
                // A non-numeric token fails the whole call through the catch below, with no
                // partial result.
                sizes.addElement(new Integer(tokenizer.nextToken()));
                if (count != 0) {
                    break;
                }
            }

            int[] result = new int[sizes.size()];
            int index = 0;

            while(index < sizes.size()) {
                result[index] = (Integer)sizes.elementAt(index);
                ++index;
                if (count != 0) {
                    break;
                }
            }

            return result;
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Synchronized like removeListener so the fire methods never clone the list while it is being
     * changed.
     */
    public synchronized void addListener(FtpListener listener) {
        this.listeners.addElement(listener);
    }

    public void setProxyCredentials(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Setting a non-null host sends the next connect through the proxy; the port is stored whether
     * or not a host is given.
     */
    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Restores the proxy settings that the constructor set, so connect goes direct again.
     */
    public void resetProxy() {
        this.setProxyCredentials((String)null, (String)null);
        this.setProxy((String)null, DEFAULT_PROXY_PORT);
        this.setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Stores the messages into one folder in enumeration order under one lock; the first failure
     * ends the call and the rest are not sent.
     */
    public void storeFiles(String folder, Enumeration messages) throws WrappedException {
        int count = WrappedException.count;
        synchronized(this) {
            while(messages.hasMoreElements()) {
                MailMessage message = (MailMessage)messages.nextElement();
                this.storeFile(folder, message);
                if (count != 0) {
                    break;
                }
            }

        }
    }

    /**
     * Uploads one message: the tagged COMMANDS[3]/[5] command carries the folder and the byte
     * length, one reply line is read, then the raw bytes and LINE_END are written and one more
     * line is read as the result. The method takes no lock and does not call isConnected; without
     * a connection the null stream fails and is wrapped.
     */
    public void storeFile(String folder, MailMessage message) throws WrappedException {
        String tag = "";
        StringBuffer replies = new StringBuffer();
        int counter = this.commandCounter++;
        tag = tag + counter;
        folder = quoteArgument(folder);

        try {
            // Converted before the command is built, because the command must carry the payload's
            // byte length.
            byte[] data = message.toBytes();
            String command = tag + " " + COMMANDS[3] + folder + COMMANDS[5] + data.length + "";
            this.out.write((command + LINE_END).getBytes());
            this.out.flush();
            this.logLine(COMMANDS[7] + command);
            this.fireCommandSent(command);
            String reply = this.readLine(this.input);
            replies.append(reply + LINE_END);
            // A tagged failure here means the server refused the upload, so no message bytes are
            // written.
            if (reply.startsWith(tag + COMMANDS[2]) || reply.startsWith(tag + COMMANDS[6])) {
                throw new WrappedException(reply);
            }

            this.logLine(COMMANDS[4] + reply);
            this.out.write(data);
            this.out.write(LINE_END.getBytes());
            this.out.flush();
            // Only one line is read after the data; a failure marker there is thrown, anything
            // else counts as success.
            reply = this.readLine(this.input);
            replies.append(reply + LINE_END);
            if (reply.startsWith(tag + COMMANDS[2]) || reply.startsWith(tag + COMMANDS[6])) {
                throw new WrappedException(reply);
            }

            this.logLine(COMMANDS[4] + reply);
            this.fireReplyReceived(replies.toString());
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    /**
     * Opens the socket, reads the greeting, signs in according to mode, then sends COMMANDS[46]
     * and sets directory to COMMANDS[45]. Calling it while connected throws with the host and port
     * in the message.
     */
    public void connect() throws WrappedException {
        int count = WrappedException.count;
        synchronized(this) {
            if (this.isConnected()) {
                throw new WrappedException(COMMANDS[47] + this.host + "" + this.port);
            } else {
                try {
                    // Without a proxy host the plain TimedSocket overload is used; otherwise the
                    // overload that also takes proxy host, port, user, password and type.
                    if (this.proxyHost == null) {
                        this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout);
                        if (count != 0) {
                            this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, this.proxyType);
                        }
                    } else {
                        this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, this.proxyType);
                    }

                    // Zero or a negative value leaves the socket's own read timeout in place.
                    if (this.soTimeout > 0) {
                        this.socket.setSoTimeout(this.soTimeout);
                    }

                    // Creating the streams makes isConnected true, which the sign-in commands
                    // below need before they will send anything.
                    this.input = new BufferedInputStream(this.socket.getInputStream());
                    this.out = new BufferedOutputStream(this.socket.getOutputStream());
                    // Listeners are told of the connection before sign-in, so they may see
                    // connected followed by a failed connect.
                    this.fireConnected(this.host);
                } catch (UnknownHostException e) {
                    throw new WrappedException(COMMANDS[44] + this.host, e);
                } catch (IOException e) {
                    throw new WrappedException(e.toString(), e);
                }

                try {
                    String greeting = this.readLine(this.input);
                    this.logLine(COMMANDS[4] + greeting);
                    if (this.mode == 1) {
                        this.authenticate();
                        if (count != 0) {
                            this.login();
                        }
                    } else {
                        this.login();
                    }

                    this.sendCommand(COMMANDS[46]);
                    this.directory = COMMANDS[45];
                } catch (IOException e) {
                    throw new WrappedException(e.getMessage(), e);
                } catch (WrappedException e) {
                    try {
                        this.socket.close();
                    } catch (IOException ignored) {
                        ;
                    }

                    this.input = null;
                    this.out = null;
                    this.socket = null;
                    throw e;
                }
            }
        }
    }

    public void createDirectory(String name) throws WrappedException {
        this.sendCommand(COMMANDS[48] + quoteArgument(name));
    }

    public void deleteFile(String name) throws WrappedException {
        this.sendCommand(COMMANDS[1] + quoteArgument(name));
    }

    /**
     * Sends a single-number range request with FLAG_1 and OPTION_3.
     */
    public void deleteMessage(int number) throws WrappedException {
        this.sendRangeRequest(number, 1, 3);
    }

    /**
     * first must not exceed last; issueRangeRequest refuses such a range before sending.
     */
    public void deleteMessages(int first, int last) throws WrappedException {
        this.issueRangeRequest(first, last, 1, 3);
    }

    /**
     * Does nothing when not connected. Otherwise sends COMMANDS[43] and COMMANDS[42], closes the
     * socket, and in finally clears the streams and notifies listeners, so isConnected turns false
     * even when a command fails.
     */
    public void disconnect() throws WrappedException {
        if (this.isConnected()) {
            try {
                this.sendCommand(COMMANDS[43]);
                this.sendCommand(COMMANDS[42]);
                this.socket.close();
            } catch (IOException ignored) {
                ;
            } finally {
                this.input = null;
                this.out = null;
                this.socket = null;
                this.fireDisconnected(this.host);
            }

        }
    }

    public void quit() throws WrappedException {
        this.sendCommand(COMMANDS[17]);
    }

    /**
     * Basic round trip: writes the tagged command, reads the first line, and throws it as a
     * WrappedException when it is a tagged failure. Otherwise it collects lines, each followed by
     * LINE_END, until the tagged completion line or an empty line, fires replyReceived and returns
     * the collected text.
     */
    public String sendCommand(String command) throws WrappedException {
        StringBuffer reply = new StringBuffer();
        String error = null;
        String tag = "";
        // The tag is taken before entering the lock; the lock then covers the write and all reads.
        int counter = this.commandCounter++;
        tag = tag + counter;
        String taggedCommand = tag + " " + command;
        synchronized(this) {
            if (!this.isConnected()) {
                throw new WrappedException(COMMANDS[14]);
            }

            try {
                this.out.write((taggedCommand + LINE_END).getBytes());
                this.out.flush();
            } catch (IOException e) {
                throw new WrappedException(e.getMessage(), e);
            }

            this.fireCommandSent(taggedCommand);
            this.logLine(COMMANDS[7] + taggedCommand);

            String line;
            try {
                line = this.readLine(this.input);
                // The first line is kept and logged only on success, because a tagged failure is
                // thrown right after.
                if (line.startsWith(tag + COMMANDS[2]) || line.startsWith(tag + COMMANDS[6])) {
                    error = line;
                }

                reply.append(line);
                reply.append(LINE_END);
                this.logLine(COMMANDS[4] + line);
            } catch (IOException e) {
                throw new WrappedException(e.getMessage(), e);
            }

            if (error != null) {
                throw new WrappedException(error);
            } else {
                while(true) {
                    // The completion line is not added to the result unless it was the first line
                    // read; continue returns to this test, which then ends the loop. An empty line
                    // also ends collection.
                    if (!line.startsWith(tag + COMMANDS[15]) && !line.trim().equals("")) {
                        try {
                            line = this.readLine(this.input);
                            this.logLine(COMMANDS[4] + line);
                            if (line.startsWith(tag + COMMANDS[15])) {
                                continue;
                            }

                            reply.append(line);
                            reply.append(LINE_END);
                            continue;
                        } catch (IOException e) {
                            throw new WrappedException(COMMANDS[16] + e.toString());
                        }
                    }

                    this.fireReplyReceived(reply.toString());
                    return reply.toString();
                }
            }
        }
    }

    public synchronized void removeListener(FtpListener listener) {
        this.listeners.removeElement(listener);
    }

    /**
     * Each name is quoted separately when it contains a space, and a single space separates the
     * two.
     */
    public void rename(String oldName, String newName) throws WrappedException {
        this.sendCommand(COMMANDS[29] + quoteArgument(oldName) + " " + quoteArgument(newName));
    }

    /**
     * directory is updated only after sendCommand returns, so a refused change keeps the old
     * value.
     */
    public void changeDirectory(String directory) throws WrappedException {
        synchronized(this) {
            this.sendCommand(COMMANDS[41] + quoteArgument(directory));
            this.directory = directory;
        }
    }

    /**
     * Sends a range whose first and last are the same number.
     */
    public void sendRangeRequest(int number, int flag, int option) throws WrappedException {
        this.issueRangeRequest(number, number, flag, option);
    }

    /**
     * Builds COMMANDS[8] with the number or range, a space and FLAG_NAMES[flag], then COMMANDS[9]
     * and OPTION_NAMES[option], and sends that text through sendCommand. flag must be 0 to 2 and
     * option 0 to 5, and first greater than last is refused before anything is sent.
     */
    public void issueRangeRequest(int first, int last, int flag, int option) throws WrappedException {
        StringBuffer request = new StringBuffer();
        if (first > last) {
            throw new WrappedException(COMMANDS[13]);
        } else {
            if (first == last) {
                request.append(COMMANDS[8] + first);
            }

            if (first != last || WrappedException.count != 0) {
                request.append(COMMANDS[8] + first + "" + last);
            }

            try {
                // The array lookup acts as the range check: an out-of-range flag, including a
                // negative one, is reported with its value between COMMANDS[12] and COMMANDS[10].
                request.append(" " + FLAG_NAMES[flag]);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new WrappedException(COMMANDS[12] + flag + COMMANDS[10]);
            }

            try {
                // Same check for option, whose message uses COMMANDS[11] and COMMANDS[10].
                request.append(COMMANDS[9] + OPTION_NAMES[option] + "");
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new WrappedException(COMMANDS[11] + option + COMMANDS[10]);
            }

            this.sendCommand(request.toString());
        }
    }

    /**
     * Prints only when debug is set. A line starting with COMMANDS[21] and containing COMMANDS[22]
     * that splits into exactly 5 tokens is printed as its first four tokens plus COMMANDS[20].
     * Such lines with any other token count, and all other lines, are printed as they are.
     */
    protected void logLine(String line) {
        int count = WrappedException.count;
        if (this.debug) {
            // Lines of this kind are logged without their last token
            if (line.indexOf(COMMANDS[22]) != -1 && line.startsWith(COMMANDS[21])) {
                StringTokenizer tokenizer = new StringTokenizer(line);
                if (tokenizer.countTokens() == 5) {
                    String first = tokenizer.nextToken();
                    String second = tokenizer.nextToken();
                    String third = tokenizer.nextToken();
                    String fourth = tokenizer.nextToken();
                    this.log.println(first + " " + second + " " + third + " " + fourth + COMMANDS[20]);
                    if (count != 0) {
                        this.log.println(line);
                    }
                } else {
                    this.log.println(line);
                }

                if (count == 0) {
                    return;
                }
            }

            this.log.println(line);
        }

    }

    /**
     * Builds one CommandEvent and calls commandSent on a clone of the listener list taken under
     * the lock. A listener that adds or removes listeners during the callback affects only later
     * events. An exception from a listener propagates to the caller and skips the listeners after
     * it.
     */
    protected void fireCommandSent(String command) {
        int count = WrappedException.count;
        new Vector();
        CommandEvent event = new CommandEvent(this, command);
        Vector copy;
        int index;
        synchronized(this) {
            copy = (Vector)this.listeners.clone();
            index = 0;
        }

        while(index < copy.size()) {
            FtpListener listener = (FtpListener)copy.elementAt(index);
            listener.commandSent(event);
            ++index;
            if (count != 0) {
                break;
            }
        }
    }

    /**
     * Same clone-then-call pattern as fireCommandSent, with a ConnectEvent carrying the host;
     * connect calls it before sign-in.
     */
    protected void fireConnected(String host) {
        int count = WrappedException.count;
        new Vector();
        ConnectEvent event = new ConnectEvent(this, host);
        Vector copy;
        int index;
        synchronized(this) {
            copy = (Vector)this.listeners.clone();
            index = 0;
        }

        while(index < copy.size()) {
            FtpListener listener = (FtpListener)copy.elementAt(index);
            listener.connected(event);
            ++index;
            if (count != 0) {
                break;
            }
        }
    }

    /**
     * Same pattern with a DisconnectEvent; disconnect calls it from finally, after the streams
     * have been cleared.
     */
    protected void fireDisconnected(String host) {
        int count = WrappedException.count;
        new Vector();
        DisconnectEvent event = new DisconnectEvent(this, host);
        Vector copy;
        int index;
        synchronized(this) {
            copy = (Vector)this.listeners.clone();
            index = 0;
        }

        while(index < copy.size()) {
            FtpListener listener = (FtpListener)copy.elementAt(index);
            listener.disconnected(event);
            ++index;
            if (count != 0) {
                break;
            }
        }
    }

    /**
     * Same pattern with a ProgressEvent holding the message number, bytes read so far and the
     * total byte count.
     */
    protected void fireProgress(int number, long transferred, long total) {
        int count = WrappedException.count;
        new Vector();
        ProgressEvent event = new ProgressEvent(this, number, transferred, total);
        Vector copy;
        int index;
        synchronized(this) {
            copy = (Vector)this.listeners.clone();
            index = 0;
        }

        while(index < copy.size()) {
            FtpListener listener = (FtpListener)copy.elementAt(index);
            listener.progress(event);
            ++index;
            if (count != 0) {
                break;
            }
        }
    }

    /**
     * Same pattern with a FileEvent for the message just parsed, sent before the completion line
     * is read.
     */
    protected void fireFileReceived(MailMessage message) {
        int count = WrappedException.count;
        new Vector();
        FileEvent event = new FileEvent(this, message);
        Vector copy;
        int index;
        synchronized(this) {
            copy = (Vector)this.listeners.clone();
            index = 0;
        }

        while(index < copy.size()) {
            FtpListener listener = (FtpListener)copy.elementAt(index);
            listener.fileReceived(event);
            ++index;
            if (count != 0) {
                break;
            }
        }
    }

    /**
     * Same pattern with a ReplyEvent; the reply text is whatever the caller collected, which may
     * be one line or several joined with LINE_END.
     */
    protected void fireReplyReceived(String reply) {
        int count = WrappedException.count;
        new Vector();
        ReplyEvent event = new ReplyEvent(this, reply);
        Vector copy;
        int index;
        synchronized(this) {
            copy = (Vector)this.listeners.clone();
            index = 0;
        }

        while(index < copy.size()) {
            FtpListener listener = (FtpListener)copy.elementAt(index);
            listener.replyReceived(event);
            ++index;
            if (count != 0) {
                break;
            }
        }
    }

    /**
     * Challenge sign-in used when mode is 1. It sends the tagged COMMANDS[33] command, answers the
     * challenge in its reply with an untagged Base64 line, and reads up to the tagged completion
     * line. A tagged failure on either line read here is thrown as a WrappedException after the
     * exchange.
     */
    protected void authenticate() throws WrappedException {
        int count = WrappedException.count;
        StringBuffer reply = new StringBuffer();
        String error = null;
        String tag = "";
        int counter = this.commandCounter++;
        tag = tag + counter;
        String command = tag + " " + COMMANDS[33];
        synchronized(this) {
            if (!this.isConnected()) {
                throw new WrappedException(COMMANDS[14]);
            }

            try {
                this.out.write((command + LINE_END).getBytes());
                this.out.flush();
            } catch (IOException e) {
                throw new WrappedException(e.getMessage(), e);
            }

            this.fireCommandSent(command);
            this.logLine(COMMANDS[7] + command);

            String line;
            try {
                line = this.readLine(this.input);
                // A failure on the first line is only recorded; the challenge is still parsed and
                // answered, and the error is thrown after the second line is read.
                if (line.startsWith(tag + COMMANDS[2]) || line.startsWith(tag + COMMANDS[6])) {
                    error = line;
                }

                this.logLine(COMMANDS[4] + line);
                // Answer the server's Base64 challenge with the user name and an MD5 digest
                StringTokenizer tokenizer = new StringTokenizer(line);
                // The first token is skipped; the second is taken as the Base64 challenge, and a
                // line with fewer tokens throws an unchecked exception that is not wrapped.
                tokenizer.nextToken();
                String challenge = tokenizer.nextToken();
                Base64 base64 = new Base64();
                byte[] decoded = base64.decode(challenge.toCharArray());
                String challengeText = new String(decoded);
                // The hash from MD5 over the decoded challenge and the password is sent as
                // username, a space and the hash, all Base64-encoded.
                MD5 md5 = new MD5(challengeText, this.password);
                String credentials = this.username + " " + md5.getHash();
                char[] encoded = base64.encode(credentials.getBytes());
                String response = new String(encoded);
                this.logLine(COMMANDS[7] + response);
                this.out.write((response + LINE_END).getBytes());
                this.out.flush();
                line = this.readLine(this.input);
                this.logLine(line);
                if (line.startsWith(tag + COMMANDS[2]) || line.startsWith(tag + COMMANDS[6])) {
                    error = line;
                }
            } catch (IOException e) {
                // Any read or write failure during the challenge is reported with the COMMANDS[32]
                // text and the original as cause.
                throw new WrappedException(COMMANDS[32], e);
            }

            if (error != null) {
                throw new WrappedException(error);
            } else {
                // Lines read after the answer up to the completion line are collected and passed
                // to fireReplyReceived, the completion line included.
                while(!line.startsWith(tag + COMMANDS[15])) {
                    try {
                        line = this.readLine(this.input);
                        this.logLine(COMMANDS[4] + line);
                        reply.append(line);
                        reply.append(LINE_END);
                    } catch (IOException e) {
                        throw new WrappedException(COMMANDS[16] + e.toString());
                    }
                }

                this.fireReplyReceived(reply.toString());
            }
        }

        if (count != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * Username and password are sent as given with a single space between them; unlike folder
     * names they are not passed through quoteArgument.
     */
    protected void login() throws WrappedException {
        this.sendCommand(COMMANDS[23] + this.username + " " + this.password);
    }

    // Reads one line, skipping CR and stopping at LF or end of stream
    protected static String readLine(InputStream stream) throws IOException {
        int count = WrappedException.count;
        // Bytes are collected raw and turned into text by toString with the platform default
        // charset.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int read;
        // End of stream also ends the line, so a closed stream returns the bytes read so far,
        // possibly an empty string, instead of throwing.
        while((read = stream.read()) != LF && read != -1) {
            if (read == CR) {
                continue;
            }

            buffer.write((byte)read);
            if (count != 0) {
                break;
            }
        }

        return buffer.toString();
    }

    // Returns the text between the first '(' and the following ')' if the reply contains the keyword
    private static String extractArgument(String keyword, String reply) {
        String argument = null;
        if (reply.indexOf(keyword) != -1) {
            int open = reply.indexOf(40);
            // The close search starts after the open parenthesis, so a (b) c gives open 2, close 4
            // and the result b. With no '(' open is -1 and the check below returns null.
            int close = reply.indexOf(41, open + 1);
            if (open != -1 && close > open) {
                argument = reply.substring(open + 1, close);
            }
        }

        return argument;
    }

    /**
     * Arguments without a space come back unchanged; a null argument makes indexOf throw
     * NullPointerException.
     */
    private static String quoteArgument(String argument) {
        return argument.indexOf(" ") != -1 ? "" + argument + "" : argument;
    }

    /**
     * Only a one-character array is changed, by XOR with 120 in place; longer or empty arrays are
     * returned untouched.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 120);
            return chars;
        } else {
            return chars;
        }
    }

    // Decodes a string constant with a repeating five-value XOR key
    private static String xorString(char[] chars) {
        // Index mod 5 picks the key: positions 0 to 3 get their own value and position 4 keeps the
        // initial 120, so index 7 uses the case-2 key.
        int length = chars.length;

        for(int index = 0; index < length; ++index) {
            char current = chars[index];
            byte key = 120;
            switch(index % 5) {
            case 0:
                key = 116;
                break;
            case 1:
                key = 100;
                break;
            case 2:
                key = 2;
                break;
            case 3:
                key = 61;
            }

            chars[index] = (char)(current ^ key);
        }

        // Interning makes equal constants share one String instance.
        return (new String(chars)).intern();
    }
}
