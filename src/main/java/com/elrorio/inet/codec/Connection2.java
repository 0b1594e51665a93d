/*
 * Wraps one client connection and one session channel in a connect, exchange text, then disconnect
 * lifecycle, and reports these steps to registered listeners. The options and factory given at
 * construction are used by connect. It asks the factory for a connection, opens a channel with the
 * window and packet sizes, requests a pseudo terminal, starts the shell, notifies listeners and
 * starts a reader thread. While the channel is open, callers write through writeString, sendLine
 * or the raw streams, and InputStreamPump passes received characters back through
 * fireDataReceived. connect, disconnect and the channel methods lock the instance, while the
 * listener list is guarded by its own lock.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.IpRuleTableModel;
import com.elrorio.inet.ClientConnection;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.io.ConnectionOptions;
import com.elrorio.inet.io.ConnectionSettings;
import com.elrorio.inet.io.ProxyAdapter;
import com.elrorio.inet.io.ProxyConfig;
import com.elrorio.inet.io.ProxySettings;
import com.elrorio.util.Assert;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Connection2 {

    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 20;
    public static final int CODE_8 = 21;
    public static final int CODE_9 = 30;
    public static final int CODE_10 = 31;
    public static final int CODE_11 = 50;
    public static final int CODE_12 = 51;
    public static final int CODE_13 = 52;
    public static final int CODE_14 = 53;
    public static final int CODE_15 = 60;
    public static final int CODE_16 = 80;
    public static final int CODE_17 = 81;
    public static final int CODE_18 = 82;
    public static final int CODE_19 = 90;
    public static final int CODE_20 = 91;
    public static final int CODE_21 = 92;
    public static final int CODE_22 = 93;
    public static final int CODE_23 = 94;
    public static final int CODE_24 = 95;
    public static final int CODE_25 = 96;
    public static final int CODE_26 = 97;
    public static final int CODE_27 = 98;
    public static final int CODE_28 = 99;
    public static final int CODE_29 = 100;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;
    public static final int OPTION_6 = 6;
    public static final int OPTION_7 = 7;
    public static final int OPTION_8 = 8;
    public static final int OPTION_9 = 9;
    public static final int OPTION_10 = 10;
    public static final int OPTION_11 = 11;
    public static final int OPTION_12 = 12;
    public static final int OPTION_13 = 13;
    public static final int OPTION_14 = 14;
    public static final int OPTION_15 = 15;
    public static final String TEXT_1 = decodeString(toXoredChars(""));
    public static final String TEXT_2 = decodeString(toXoredChars(""));
    public static final String TEXT_3 = decodeString(toXoredChars(""));
    public static final String TEXT_4 = decodeString(toXoredChars(""));
    public static final String TEXT_5 = decodeString(toXoredChars(""));
    public static final String TEXT_6 = decodeString(toXoredChars(""));
    public static final String TEXT_7 = decodeString(toXoredChars(""));
    public static final String TEXT_8 = decodeString(toXoredChars(""));
    public static final String TEXT_9 = decodeString(toXoredChars(""));
    public static final String TEXT_10 = decodeString(toXoredChars(""));
    public static final String TEXT_11 = decodeString(toXoredChars(""));
    public static final String TEXT_12 = decodeString(toXoredChars(""));
    public static final String TEXT_13 = decodeString(toXoredChars(""));
    public static final String TEXT_14 = decodeString(toXoredChars(""));
    public static final String TEXT_15 = decodeString(toXoredChars(""));
    public static final String TEXT_16 = decodeString(toXoredChars(""));
    public static final String TEXT_17 = decodeString(toXoredChars(""));
    public static final String TEXT_18 = decodeString(toXoredChars(""));
    public static final String TEXT_19 = decodeString(toXoredChars(""));
    public static final String TEXT_20 = decodeString(toXoredChars(""));
    public static final String TEXT_21 = decodeString(toXoredChars(""));
    public static final String TEXT_22 = decodeString(toXoredChars(""));
    public static final String TEXT_23 = decodeString(toXoredChars(""));
    public static final String TEXT_24 = decodeString(toXoredChars(""));
    public static final String TEXT_25 = decodeString(toXoredChars(""));
    public static final String TEXT_26 = decodeString(toXoredChars(""));
    public static final String TEXT_27 = decodeString(toXoredChars(""));
    public static final String TEXT_28 = decodeString(toXoredChars(""));
    public static final String TEXT_29 = decodeString(toXoredChars(""));
    public static final String TEXT_30 = decodeString(toXoredChars(""));
    public static final String TEXT_31 = decodeString(toXoredChars(""));
    public static final String TEXT_32 = decodeString(toXoredChars(""));
    public static final String TEXT_33 = decodeString(toXoredChars(""));
    public static final String TEXT_34 = decodeString(toXoredChars(""));
    public static final String TEXT_35 = decodeString(toXoredChars(""));
    public static final String TEXT_36 = decodeString(toXoredChars(""));
    public static final String TEXT_37 = decodeString(toXoredChars(""));
    public static final String TEXT_38 = decodeString(toXoredChars(""));
    public static final String TEXT_39 = decodeString(toXoredChars(""));
    public static final String TEXT_40 = decodeString(toXoredChars(""));
    public static final String TEXT_41 = decodeString(toXoredChars(""));
    public static final String TEXT_42 = decodeString(toXoredChars(""));
    public static final String TEXT_43 = decodeString(toXoredChars(""));
    public static final String TEXT_44 = decodeString(toXoredChars(""));
    public static final String TEXT_45 = decodeString(toXoredChars(""));
    public static final String TEXT_46 = decodeString(toXoredChars(""));
    public static final String TEXT_47 = decodeString(toXoredChars(""));
    public static final String TEXT_48 = decodeString(toXoredChars(""));
    public static final String TEXT_49 = decodeString(toXoredChars(""));
    public static final String TEXT_50 = decodeString(toXoredChars(""));
    public static final String TEXT_51 = decodeString(toXoredChars(""));
    public static final String TEXT_52 = decodeString(toXoredChars(""));
    public static final String TEXT_53 = decodeString(toXoredChars(""));
    public static final String TEXT_54 = decodeString(toXoredChars(""));
    public static final String TEXT_55 = decodeString(toXoredChars(""));
    public static final String TEXT_56 = decodeString(toXoredChars(""));
    public static final String TEXT_57 = decodeString(toXoredChars(""));
    private static final int DEFAULT_PORT = 22;
    private static final int DEFAULT_TIMEOUT = 30000;
    private static final int MAX_WINDOW_SIZE = 65535;
    private static final int MAX_PACKET_SIZE = 32768;
    public static final String TEXT_58 = decodeString(toXoredChars(""));
    private static final int DEFAULT_COLUMNS = 80;
    private static final int DEFAULT_ROWS = 24;
    private static final int DEFAULT_PIXEL_WIDTH = 640;
    private static final int DEFAULT_PIXEL_HEIGHT = 480;
    /**
     * Holds Listener objects; add, remove and copyListeners all lock this Vector itself, so a
     * listener may register or leave while an event is being dispatched.
     */
    private final Vector listeners;
    private Logger logger;
    private ConnectionOptions config;
    private ConnectionFactory factory;
    /**
     * Set by connect and cleared by disconnect; disconnect calls close on it without a null check,
     * so it relies on connect having run first.
     */
    private ClientConnection connection;
    /**
     * isConnected reads this: it is connected only while this is non-null and not closed.
     */
    private SessionChannel channel;
    /**
     * Passed with maxPacketSize to openSocket when connect opens the channel; changing them
     * afterwards does not affect an open channel.
     */
    private int windowSize;
    private int maxPacketSize;
    /**
     * The terminal type and size fields are sent once, in the pseudo terminal request made during
     * connect.
     */
    private String terminalType;
    private int terminalWidth;
    private int terminalHeight;
    private int pixelWidth;
    private int pixelHeight;
    /**
     * Read only by startReaderThread, so it must be set before connect to have any effect.
     */
    private boolean asyncReadEnabled;
    private boolean compressionEnabled;
    /**
     * Used both for outgoing text in sendLine and for incoming text in InputStreamPump; null means
     * the platform default charset.
     */
    private String charset;
    private static final String[] messages;

    static {
        // Index 0 is the message for setLogStream, 1 for ensureConnected, 2 is the reader thread
        // name, and 3 and 4 are the prefixes for the width and height checks.
        messages = new String[]{decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars(""))};
    }

    /**
     * Every field gets its default before the null checks and the license check. If the check
     * fails, a RuntimeException carrying the checker's messages is thrown and config and factory
     * stay unset. Otherwise a new ConnectionOptions is built from the argument and stored.
     */
    public Connection2(ConnectionOptions config, ConnectionFactory factory) {
        boolean debug = StreamWriter.debug;
        this.listeners = new Vector();
        this.logger = new Logger(Logger.Level.OFF, System.out);
        this.config = null;
        this.factory = null;
        this.connection = null;
        this.channel = null;
        this.windowSize = MAX_WINDOW_SIZE;
        this.maxPacketSize = MAX_PACKET_SIZE;
        this.terminalType = TEXT_58;
        this.terminalWidth = DEFAULT_COLUMNS;
        this.terminalHeight = DEFAULT_ROWS;
        this.pixelWidth = DEFAULT_PIXEL_WIDTH;
        this.pixelHeight = DEFAULT_PIXEL_HEIGHT;
        this.asyncReadEnabled = true;
        this.compressionEnabled = false;
        this.charset = null;
        Assert.notNull(config);
        Assert.notNull(factory);
        LicenseChecker checker = new LicenseChecker();
        if (!checker.isValid()) {
            throw new RuntimeException(checker.getMessages());
        } else {
            this.config = new ConnectionOptions(config);
            this.factory = factory;
        }
        // flips the shared debug flag when the event toggle is set
        if (Event.invertDebug) {
            StreamWriter.debug = !debug;
        }
    }

    public Connection2(ConnectionOptions config) {
        this(config, new ConnectionFactory());
        // Hands the proxy configuration from the options to the new factory, so that getProxy
        // reads it later; the other constructors do not do this.
        this.factory.getOptions().setProxyConfig(config.getProxyConfig());
    }

    public Connection2(String host, int port, String username, String password, ConnectionFactory factory) {
        // The string constructors all lead here, so each gets a read timeout of 30000. For
        // example, Connection2(host, user) uses password "" and port 22, creates a fresh factory
        // and sets that timeout.
        this(new ConnectionOptions(host, port, username, password), factory);
        this.config.setReadTimeout(DEFAULT_TIMEOUT);
    }

    public Connection2(String host, int port, String username, String password) {
        this(host, port, username, password, new ConnectionFactory());
    }

    public Connection2(String host, int port, String username) {
        this(host, port, username, "");
    }

    public Connection2(String host, String username, String password) {
        this(host, DEFAULT_PORT, username, password);
    }

    public Connection2(String host, String username) {
        this(host, username, "");
    }

    public String getHost() {
        return this.config.getHost();
    }

    public int getPort() {
        return this.config.getPort();
    }

    public boolean isAsyncReadEnabled() {
        return this.asyncReadEnabled;
    }

    public void setAsyncReadEnabled(boolean value) {
        this.asyncReadEnabled = value;
    }

    public void addListener(Listener listener) {
        synchronized(this.listeners) {
            this.listeners.addElement(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized(this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Sets the same level on both the factory and this object's logger: FINE when enabled and OFF
     * otherwise.
     */
    public synchronized void setLoggingEnabled(boolean enabled) {
        Logger.Level level = enabled ? Logger.Level.FINE : Logger.Level.OFF;
        this.factory.setLogLevel(level);
        this.logger.setLevel(level);
    }

    public synchronized boolean isLoggingEnabled() {
        return this.logger.getLevel() != Logger.Level.OFF;
    }

    public synchronized PrintStream getLogStream() {
        return this.logger.getStream();
    }

    /**
     * Allowed only while not connected. The old logger is closed, the factory is given the new
     * stream, and the factory creates the logger that is used from then on.
     */
    public synchronized void setLogStream(PrintStream out) {
        if (this.isConnected()) {
            throw new IllegalStateException(messages[0]);
        } else {
            this.logger.close();
            this.factory.setLogStream(out);
            this.logger = this.factory.createLogger();
        }
    }

    public void setTerminalType(String termType) {
        Assert.notNull(termType);
        this.terminalType = termType;
    }

    public boolean isCompressionEnabled() {
        return this.compressionEnabled;
    }

    public void setCompressionEnabled(boolean enabled) {
        this.compressionEnabled = enabled;
    }

    public int getReadTimeout() {
        return this.config.getReadTimeout();
    }

    public void setReadTimeout(int timeout) {
        this.config.setReadTimeout(timeout);
    }

    public int getWriteTimeout() {
        return this.config.getWriteTimeout();
    }

    public void setWriteTimeout(int timeout) {
        this.config.setWriteTimeout(timeout);
    }

    public ProxySettings getProxy() {
        ProxyConfig proxyConfig = this.factory.getOptions().getProxyConfig();
        // Returns settings only when the factory's proxy configuration is a ProxyAdapter; any
        // other kind, or none at all, gives null.
        return proxyConfig instanceof ProxyAdapter ? ((ProxyAdapter)proxyConfig).getProxySettings() : null;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return this.charset;
    }

    public synchronized boolean isConnected() {
        return this.channel != null && !this.channel.isClosed();
    }

    /**
     * The pseudo terminal request and the shell start are each wrapped in their own catch, so a
     * failure in either does not stop connect, and listeners are still told it is connected. Any
     * other failure, such as from the factory or from opening the channel, is rethrown as a
     * ClientException. The reader thread starts last because it needs the channel's input stream.
     */
    public synchronized void connect() throws ClientException {
        try {
            ConnectionParameters params = this.config.getConnectionParameters();
            ConnectionSettings settings = this.config.getConnectionSettings();
            this.connection = this.factory.connect(params, settings);
            this.channel = this.connection.openSocket(this.windowSize, this.maxPacketSize);

            try {
                this.requestPseudoTerminal(this.terminalType, this.terminalWidth, this.terminalHeight, this.encodeTerminalModes());
            } catch (ClientException ignored) {
            }

            try {
                this.startShell();
            } catch (Exception ignored) {
            }

            this.fireConnected();
            this.startReaderThread();
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Waits one second before shutting down. The channel is shut down only if it is still open,
     * but the connection is always closed. Both references are cleared before listeners are told,
     * and the listeners still get host and port because those come from config.
     */
    public synchronized void disconnect() {
        try {
            Thread.sleep(1000L);
        } catch (Exception ignored) {
        }

        if (this.isConnected()) {
            this.channel.shutdown();
        }

        this.connection.close();
        this.channel = null;
        this.connection = null;
        this.fireDisconnected();
    }

    /**
     * Throws IllegalStateException when not connected; getOutputStream does the same.
     */
    public synchronized InputStream getInputStream() {
        this.ensureConnected();
        return this.channel.getInputStream();
    }

    public synchronized OutputStream getOutputStream() {
        this.ensureConnected();
        return this.channel.getOutputStream();
    }

    /**
     * Passes the text to the channel's execute call, so it is not written to the output stream the
     * way sendLine writes.
     */
    public synchronized void writeString(String line) throws ClientException {
        Assert.notNull(line);
        this.ensureConnected();

        try {
            this.channel.execute(line);
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Sends a line of text to the shell, ended by a line feed.
     */
    public synchronized void sendLine(String line) {
        Assert.notNull(line);
        this.ensureConnected();
        try {
            OutputStream out = this.channel.getOutputStream();
            String text = line + "\n";
            out.write(this.charset == null ? text.getBytes() : text.getBytes(this.charset));
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends what is still buffered for the shell.
     */
    public synchronized void flush() {
        this.ensureConnected();
        try {
            this.channel.getOutputStream().flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Does not call ensureConnected. When the channel is null, the resulting NullPointerException
     * is caught and rethrown as a ClientException. The pixel arguments are sent as given, and the
     * stored pixel fields are not updated.
     */
    public synchronized void resizeWindow(int columns, int rows, int pixelWidth, int pixelHeight) throws ClientException {
        try {
            this.channel.sendRequestData(new IpRuleTableModel(columns, rows, pixelWidth, pixelHeight));
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * The thread is a daemon, so it does not keep the JVM alive. Because getInputStream is called
     * here, this must run after the channel is open.
     */
    protected void startReaderThread() {
        if (this.asyncReadEnabled) {
            InputStreamPump pump = new InputStreamPump(this, this.getInputStream());
            Thread thread = new Thread(pump);
            thread.setName(messages[2]);
            thread.setDaemon(true);
            thread.start();
        }

    }

    protected void logMessage(String message) {
        this.logger.fine(message);
    }

    private byte[] encodeTerminalModes() {
        // The codec is built with a single serializer and encodes a single message, the
        // compression flag. The array is sized to the list, so toArray fills it and returns that
        // same array.
        MessageCodec codec = new MessageCodec(new MessageSerializer[]{new BooleanSerializer2()});
        List modeMessages = new ArrayList();
        modeMessages.add(new BooleanMessage(this.compressionEnabled));
        Message[] encoded = new Message[modeMessages.size()];
        encoded = (Message[])modeMessages.toArray(encoded);
        return codec.encode(encoded);
    }

    protected void ensureConnected() {
        if (!this.isConnected()) {
            throw new IllegalStateException(messages[1]);
        }
    }

    /**
     * Its only channel call is sendEof; any failure is wrapped in a ClientException, which connect
     * then ignores.
     */
    protected synchronized void startShell() throws ClientException {
        this.ensureConnected();

        try {
            this.channel.sendEof();
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    protected synchronized void requestPseudoTerminal(String termType, int termWidth, int termHeight, byte[] modes) throws ClientException {
        Assert.notNull(termType);
        // Width and height must be above zero. A zero width fails with message 3 followed by the
        // value, for example the prefix followed by "0".
        Assert.greater(termWidth, 0L, messages[3] + termWidth);
        Assert.greater(termHeight, 0L, messages[4] + termHeight);
        this.ensureConnected();
        // The pixel size comes from the fields, which keep their defaults of 640 by 480 unless
        // changed inside this class.
        IpRuleTableModel data = new IpRuleTableModel(termWidth, termHeight, this.pixelWidth, this.pixelHeight);

        try {
            this.channel.sendRequest(termType, data, modes);
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Builds one ServerEvent and passes it to each listener in the snapshot taken by
     * copyListeners. Listener calls run without the list lock, on the thread that called connect.
     */
    protected void fireConnected() {
        boolean debug = StreamWriter.debug;
        List list = this.copyListeners();
        ServerEvent e = new ServerEvent(this, this.getHost(), this.getPort());

        for(int i = 0; i < list.size(); ++i) {
            ((Listener)list.get(i)).connected(e);
            if (debug) {
                break;
            }
        }

    }

    /**
     * Uses a ClientEvent, unlike the ServerEvent of fireConnected. It runs while disconnect still
     * holds the instance lock.
     */
    protected void fireDisconnected() {
        boolean debug = StreamWriter.debug;
        List list = this.copyListeners();
        ClientEvent e = new ClientEvent(this, this.getHost(), this.getPort());

        for(int i = 0; i < list.size(); ++i) {
            ((Listener)list.get(i)).disconnected(e);
            if (debug) {
                break;
            }
        }

    }

    /**
     * Runs on the reader thread and wraps each received piece of text in an InputChunk shared by
     * all listeners in the snapshot.
     */
    protected void fireDataReceived(String data) {
        boolean debug = StreamWriter.debug;
        List list = this.copyListeners();
        InputChunk e = new InputChunk(this, data);

        for(int i = 0; i < list.size(); ++i) {
            ((Listener)list.get(i)).dataReceived(e);
            if (debug) {
                break;
            }
        }

    }

    /**
     * Copying under the lock lets listeners call addListener or removeListener during dispatch
     * without changing the list being looped over.
     */
    protected List copyListeners() {
        List copy;
        synchronized(this.listeners) {
            copy = new ArrayList(this.listeners);
        }

        return copy;
    }

    /**
     * Static so that InputStreamPump in this package can read the private charset field.
     */
    static String charsetOf(Connection2 session) {
        return session.charset;
    }

    // first step of the string decoding: single characters get an extra xor
    private static char[] toXoredChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char)(c[0] ^ 55);
        }

        return c;
    }

    // second step of the string decoding: xor with a repeating five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for(int i = 0; i < length; i++) {
            int mask;
            switch(i % 5) {
            case 0:
                mask = 12;
                break;
            case 1:
                mask = 123;
                break;
            case 2:
                mask = 68;
                break;
            case 3:
                mask = 41;
                break;
            default:
                mask = 55;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }

        // Interning makes equal results share one String instance.
        return (new String(chars)).intern();
    }
}
