/*
 * Drives one FTP control connection: execute writes a command followed by commandEnd, then reads
 * replies until a non-preliminary one, and throws FtpClientException when that reply is an error.
 * Data transfers go through dataChannel, which starts as a ConnectionFactory with port NONE.
 * enterPassiveMode replaces it with a factory for the host and port the server announces, and
 * allocateActive replaces it with an ActiveDataListener; the stream methods hand their transfer
 * command to its acceptConnection. SSL is applied either at construction (implicit) or by
 * enableSsl after a command, with the plain socket kept in backupSocket until sendAuthentication
 * restores it. execute, the channel-replacing methods and enableSsl synchronize on the instance,
 * and the static accessors at the end give other classes in the package its private state.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.listing.SendLineEvent;
import com.elrorio.inet.listing.ResponseEvent;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Control connection of an FTP session.
 */
public class FtpConnection {

    public static final int FTP_PORT = 21;
    /**
     * Port passed to the initial data connection factory, before any passive reply has supplied
     * one.
     */
    public static final int NONE = 0;
    public static final char PROT_CLEAR = 'C';
    public static final char PROT_SAFE = 'S';
    public static final char PROT_CONFIDENTIAL = 'E';
    public static final char PROT_PRIVATE = 'P';
    /**
     * Appended to every command in sendCommand; computed by decode in the first static block.
     */
    public static final String commandEnd;
    /**
     * User-provided FTP configuration.
     */
    private ClientConfig config = null;
    /**
     * General socket connection used for commands and stuff.
     */
    private Socket controlSocket = null;
    /**
     * Used to save the original socket while a new
     * secure socket is negotiated.
     */
    private Socket backupSocket = null;
    /**
     * The last SSL control socket that was replaced when the
     * saved socket was restored.
     */
    private Socket lastSslSocket;
    /**
     * Our SSLContext
     *
     * @see #wrapSsl
     */
    private SSLContext sslContext = null;
    /**
     * Contains the connection that handles
     * opening data channels to the host.
     * This could be either a passive connection
     * or an active connection.
     */
    private ConnectionSource dataChannel = null;
    /**
     * Indicates whether the data channel will be
     * encrypted or not. This is set by setProtectionLevel.
     */
    private boolean dataProtected = false;
    /**
     * Indicates whether Extended Passive Mode will
     * be used.
     */
    private boolean extendedPassiveMode = false;
    /**
     * Indicates the address that will be sent in active mode
     * instead of the local address of the control socket.
     */
    private String externalHost = null;
    /**
     * When set, the configured host is passed before the server host
     * to the data connection factory.
     */
    protected String hostOverride = null;
    /**
     * Whether an SSL control socket is closed when the saved socket is restored.
     */
    protected boolean closeSslSocket = true;
    /**
     * Indicates whether SSL is enabled; passed on to the data connection factory.
     */
    private boolean sslEnabled = false;
    /**
     * When non-null, replaces the enabled cipher suites of every socket that wrapSsl creates.
     */
    private String[] cipherSuites;
    /**
     * The session handler associated with the control channel.
     */
    private SessionHandler sessionHandler = null;
    /**
     * The last ServerReply received from the host that this connection is
     * connected to.
     */
    private ServerReply lastReply = null;
    /**
     * The minimum data port.
     */
    private int minDataPort = -1;
    /**
     * The maximum data port.
     */
    private int maxDataPort = -1;
    /**
     * The address used instead of the one given in a passive mode reply.
     */
    private String externalAddress = null;
    /**
     * The proxy host.
     */
    private String proxyHost = null;
    /**
     * The proxy port.
     */
    private int proxyPort = 1080;
    /**
     * The proxy username.
     */
    private String proxyUserId = null;
    /**
     * The proxy password.
     */
    private String proxyPassword = null;
    /**
     * The proxy type.
     */
    private String proxyType = MESSAGES[43];
    /**
     * The logger that any output should go to.
     */
    private Logger logger = null;
    /**
     * Reply reader cached together with the socket and encoding it was built for; readReply builds
     * a new one when either differs.
     */
    private BufferedReader replyReader = null;
    private Socket replyReaderSocket = null;
    private String replyReaderEncoding = null;

    static {
        // Static blocks run in textual order, so commandEnd is set before MESSAGES; both go
        // through toCharArray and decode.
        commandEnd = decode(toCharArray(""));
    }

    /**
     * Returns the characters of the string; a one-character string has its character XORed with 71
     * here, and decode then applies its own mask on top.
     */
    private static char[] toCharArray(String st) {
        char[] chars = st.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 71);
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by its position modulo 5 and returns the
     * interned result; for example position 7 gives 7 % 5 = 2 and mask 14.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 101;
                    break;
                default:
                    mask = 71;
                    break;
                }
            chars[i] = (char)((int)chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Plain control connection; SSL can be added later through enableSsl.
     */
    public static FtpConnection create(ClientConfig config, ConnectionParameters params, SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpClientException {
        return new FtpConnection(config, params, sslContext, cipherSuites, logger, false);
    }

    /**
     * The control socket is wrapped in SSL right after connecting, and data channels start out
     * protected.
     */
    public static FtpConnection createImplicit(ClientConfig config, ConnectionParameters params, SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpClientException {
        return new FtpConnection(config, params, sslContext, cipherSuites, logger, true);
    }

    /**
     * Opens the control connection and reads the first server reply.
     *
     * @param config   The configuration that user has made.
     * @param params   tell a specific host to connect to.
     * @param logger   the logger that any information outputed should go to.
     * @param implicit Whether to use implicit SSL.
     */
    protected FtpConnection(ClientConfig config, ConnectionParameters params, SSLContext sslContext, String[] cipherSuites, Logger logger, boolean implicit) throws FtpClientException {
        Assert.notNull(params);
        Assert.notNull(sslContext);
        Assert.notNull(logger);
        this.config = config;
        this.logger = logger;
        this.sslContext = sslContext;
        this.cipherSuites = cipherSuites;
        // dataChannel is still null here, so this only records the flag; the factory below
        // receives it through its constructor.
        setSslEnabled(config.isSslEnabled());
        try {
            controlSocket = params.createSocket();
            if (implicit) {
                // With implicit SSL the wrapped socket is created with autoClose set (see
                // wrapSsl), so closing it also closes the underlying socket.
                controlSocket = wrapSsl(controlSocket, true);
            }
            loadProxySettings(params);
            // The two host arguments swap places: with hostOverride set the configured host comes
            // first, otherwise the host from the connection parameters does.
            if (hostOverride != null) {
                dataChannel = new ConnectionFactory(this, this, config.getHost(),
                                                    params.getHost(), NONE,
                                                    config.getTimeout(), implicit, sslEnabled);
            } else {
                dataChannel = new ConnectionFactory(this, this,
                                                    params.getHost(),
                                                    config.getHost(),
                                                    NONE, config.getTimeout(),
                                                    implicit, sslEnabled);
            }
            dataProtected = implicit;
            // The timeout is set on the final control socket, SSL or plain, before the greeting is
            // read.
            applyTimeout(controlSocket);
            // Reads the server greeting; an error reply makes readReply throw and the constructor
            // fails.
            readReply();
        } catch (Exception ex) {
            // Every failure, including an FtpClientException from readReply, is wrapped again with
            // the same message.
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Closes any open connection.
     */
    public void close() {
        // backupSocket is null unless enableSsl ran; closeQuietly absorbs the resulting
        // NullPointerException like any other failure.
        closeQuietly(controlSocket);
        closeQuietly(backupSocket);
        if (dataChannel != null) {
            dataChannel.closeServer();
        }
        // Clearing controlSocket is what makes isClosed true and makes execute refuse further
        // commands.
        controlSocket = null;
        backupSocket = null;
        dataChannel = null;
    }

    private void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reports if the connection has been closed.
     *
     * @return <code>true</code> if connection is closed.
     */
    public boolean isClosed() {
        return (controlSocket == null);
    }

    /**
     * Throws the unchecked IllegalStateException rather than FtpClientException, so callers
     * catching only the latter will not see it.
     */
    private void checkConnected() {
        if (isClosed()) {
            throw new IllegalStateException(MESSAGES[28]);
        }
    }

    private boolean isAddressFormat(String externalAddress) {
        StringTokenizer st = new StringTokenizer(externalAddress.substring(0,
                                                                           externalAddress.length()),
                                                 "");
        return st.countTokens() == 4;
    }

    /**
     * The stored proxy values are used only when enterPassiveMode builds a data connection
     * factory.
     */
    private void loadProxySettings(ConnectionParameters params) {
        proxyHost = params.getProxyHost();
        proxyPort = params.getProxyPort();
        proxyUserId = params.getProxyUserId();
        proxyPassword = params.getProxyPassword();
        proxyType = params.getProxyType();
    }

    public String getExternalHost() {
        return externalHost;
    }

    public void setExternalHost(String externalHost) {
        this.externalHost = externalHost;
    }

    /**
     * Only a ConnectionFactory channel is updated; an ActiveDataListener ignores the flag, and
     * later factories receive it through their constructors.
     */
    public synchronized void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
        if (dataChannel != null && dataChannel instanceof ConnectionFactory) {
            ((ConnectionFactory)dataChannel).setPreConnect(sslEnabled);
        }
    }

    public void setExternalAddress(String externalAddress) throws FtpClientException {
        // The address is stored only when isAddressFormat accepts it; otherwise nothing changes
        // and an exception is thrown.
        if (isAddressFormat(externalAddress)) {
            this.externalAddress = externalAddress;
        } else {
            throw new FtpClientException(MESSAGES[40]);
        }
    }

    public synchronized boolean isSslEnabled() {
        return sslEnabled;
    }

    /**
     * Send and read happen under one lock, so another thread cannot slip a command in between a
     * command and its reply.
     */
    public synchronized ServerReply execute(String command) throws FtpClientException {
        checkConnected();
        sendCommand(command);
        return readReply();
    }

    public synchronized ServerReply getLastReply() {
        return lastReply;
    }

    /**
     * Sends the specified command to the server.
     *
     * @param command The command to send.
     */
    public synchronized void sendCommand(String command) throws FtpClientException {
        Assert.notNull(command);
        try {
            // Does not check isClosed: after close the null socket fails here and surfaces as
            // FtpClientException. Without a configured encoding, getBytes uses the platform
            // default charset.
            OutputStream os = controlSocket.getOutputStream();
            if (config.getEncoding() != null) {
                os.write((command + commandEnd).getBytes(config.getEncoding()));
            } else {
                os.write((command + commandEnd).getBytes());
            }
            os.flush();
            // Listeners are notified only after the bytes have been flushed, and only on success.
            config.notifyListeners(new SendLineEvent(config,
                                                                command));
            // Commands beginning with MESSAGES[26] are logged as the fixed text MESSAGES[27]
            // instead of their own text.
            if (command != null && command.startsWith(MESSAGES[26])) {
                logger.info(MESSAGES[27]);
            } else {
                logger.info(command);
            }
        } catch (Exception ex) {
            logger.error(ex);
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    public synchronized ServerReply readReply() throws FtpClientException {
        try {
            // one reader per control socket and encoding, so that replies it read ahead are kept
            if (replyReaderSocket != controlSocket || !Objects.equals(replyReaderEncoding, config.getEncoding())) {
                replyReaderSocket = controlSocket;
                replyReaderEncoding = config.getEncoding();
                if (config.getEncoding() != null) {
                    replyReader = new BufferedReader(new InputStreamReader(controlSocket.getInputStream(),
                                                                  config.getEncoding()));
                } else {
                    replyReader = new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
                }
            }
            BufferedReader in = replyReader;

            // parse reads one complete reply from the shared reader; preliminary replies are
            // logged and skipped, so the caller only sees the first non-preliminary one.
            ServerReply reply = ServerReply.parse(in);
            while (reply.isPreliminary()) {
                logger.info(reply.toString());
                reply = ServerReply.parse(in);
            }
            config.notifyListeners(new ResponseEvent(config,
                                                                 reply.toString()));
            logger.info(reply.toString());
            // lastReply is set before checkReply, so getLastReply also returns an error reply that
            // made this call throw.
            lastReply = reply;
            checkReply(reply);
            return reply;
        } catch (Exception ex) {
            // The FtpClientException from checkReply is wrapped here too, and it keeps the reply
            // text as its message.
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    private static void checkReply(ServerReply reply) throws FtpClientException {
        if (reply.isError()) {
            throw new FtpClientException(reply.toString());
        }
    }

    public boolean isCloseSslSocket() {
        return closeSslSocket;
    }

    public void setCloseSslSocket(boolean closeSslSocket) {
        this.closeSslSocket = closeSslSocket;
    }

    public synchronized void setExtendedPassiveMode(boolean extendedPassiveMode) {
        this.extendedPassiveMode = extendedPassiveMode;
    }

    public synchronized boolean isExtendedPassiveMode() {
        return extendedPassiveMode;
    }

    public ServerReply changeDirectory(String directory) throws FtpClientException {
        Assert.notNull(directory);
        // The argument is appended straight after the command prefix, so any separator must come
        // from the prefix itself; the other single-command methods below follow the same pattern.
        return execute(MESSAGES[29] + directory);
    }

    public ServerReply makeDirectory(String directory) throws FtpClientException {
        Assert.notNull(directory);
        return execute(MESSAGES[45] + directory);
    }

    public void deleteFile(String filename) throws FtpClientException {
        // No null check here: a null filename is concatenated as the text null.
        execute(MESSAGES[8] + filename);
    }

    public void removeDirectory(String directory) throws FtpClientException {
        Assert.notNull(directory);
        execute(MESSAGES[31] + directory);
    }

    public void noop() throws FtpClientException {
        execute(MESSAGES[49]);
    }

    public void setMarker(String st) throws FtpClientException {
        Assert.notNull(st);
        execute(MESSAGES[2] + st);
    }

    public void abort() throws FtpClientException {
        execute(MESSAGES[4]);
    }

    public void abortQuietly() throws FtpClientException {
        // Only FtpClientException is swallowed; on a closed connection the IllegalStateException
        // from checkConnected still propagates.
        try {
            execute(MESSAGES[41]);
        } catch (FtpClientException ex) {
        }
    }

    public synchronized void allocateActive(int minPort, int maxPort) throws FtpClientException {
        // The old channel is closed first so its listening port is released before the new one
        // binds. The listener must exist before the command is sent, because the command announces
        // its port.
        dataChannel.closeServer();
        // Uses the range passed in, not minDataPort and maxDataPort, and the protection level
        // current at this moment.
        dataChannel = new ActiveDataListener(this, minPort, maxPort,
                                             dataProtected, sslContext);
        String command = buildPortArgument(
            ((ActiveDataListener)dataChannel).getLocalPort());
        execute(MESSAGES[47] + command);
    }

    private String buildPortArgument(int localport) throws FtpClientException {
        try {
            String host = externalHost == null
                ? controlSocket.getLocalAddress().getHostAddress().replace('.', ',') : externalHost.replace(
                '.', ',');
            return host + ',' + localport / 256 + ',' + localport % 256;
        } catch (Exception ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    public synchronized void enterPassiveMode(boolean cpsv) throws FtpClientException {
        ServerReply reply;
        // extendedPassiveMode picks both the command and the way the reply is parsed below.
        if (!extendedPassiveMode) {
            reply = execute(MESSAGES[38]);
        } else {
            reply = execute(MESSAGES[37]);
        }
        String retVal = reply.getText();
        int port = 0;
        String host = "";
        if (!extendedPassiveMode) {
            // Character codes 40, 41 and 44 are '(', ')' and ','; when the reply has parentheses,
            // only the text between them is parsed.
            if (retVal.indexOf(40) == -1) {
                StringTokenizer newToken = new StringTokenizer(retVal, "");
                if (newToken.countTokens() != 6) {
                    throw new FtpClientException(MESSAGES[39]);
                }
            } else {
                retVal = retVal.substring(retVal.indexOf(40) + 1,
                                          retVal.indexOf(41));
            }
            // With an external address configured, the host from the reply is discarded by cutting
            // off the first four comma-separated fields.
            if (StringTools.isValidString(externalAddress)) {
                if (isAddressFormat(externalAddress)) {
                    host = externalAddress;
                    for (int i = 0; i < 4; i++) {
                        retVal = retVal.substring(
                            retVal.indexOf(44) + 1,
                            retVal.length());
                    }
                } else {
                    throw new FtpClientException(MESSAGES[40]);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    host = host + retVal.substring(0, retVal.indexOf(44));
                    retVal = retVal.substring(retVal.indexOf(44) + 1,
                                              retVal.length());
                    if (i != 3) {
                        host = host + "";
                    }
                }
            }
            // The remaining two fields form the port as high * 256 + low; for example, 19 and 137
            // give 19 * 256 + 137 = 5001.
            port = 256 * Integer.parseInt(retVal.substring(0, retVal.indexOf(
                44)))
                + Integer.parseInt(retVal.substring(retVal.indexOf(44) + 1,
                                                    retVal.length()));
        } else {
            // Extended mode carries only a port, so the host is the peer of the control socket.
            host = controlSocket.getInetAddress().getHostAddress();
            port = Integer.parseInt(parseFirstToken(retVal));
        }
        // Proxy settings from the connection parameters are passed on only when a proxy host is
        // set; hostOverride swaps the host arguments as in the constructor.
        if (hostOverride != null) {
            if (proxyHost == null) {
                dataChannel = new ConnectionFactory(this, this, config.getHost(),
                                                    host, port, config.getTimeout(), dataProtected, sslEnabled);
            } else {
                dataChannel = new ConnectionFactory(this, this, config.getHost(),
                                                    host, port, config.getTimeout(), dataProtected, sslEnabled, proxyHost,
                                                    proxyPort, proxyUserId, proxyPassword, proxyType);
            }
        } else {
            if (proxyHost == null) {
                dataChannel = new ConnectionFactory(this, this, host,
                                                    config.getHost(),
                                                    port, config.getTimeout(), dataProtected, sslEnabled);
            } else {
                dataChannel = new ConnectionFactory(this, this, host,
                                                    config.getHost(),
                                                    port, config.getTimeout(), dataProtected, sslEnabled, proxyHost,
                                                    proxyPort, proxyUserId, proxyPassword, proxyType);
            }
        }
    }

    public void retrieve(String filename) throws FtpClientException {
        Assert.notNull(filename);
        execute(MESSAGES[1] + filename);
    }

    public void appendFile(String filename) throws FtpClientException {
        Assert.notNull(filename);
        execute(MESSAGES[46] + filename);
    }

    public void setTransferMode(char mode) throws FtpClientException {
        execute(MESSAGES[36] + mode);
    }

    public void allocate(int bytes) throws FtpClientException {
        execute(MESSAGES[7] + bytes);
    }

    public void allocate(int bytes, int maxrecordsize) throws FtpClientException {
        // Sends both numbers, with MESSAGES[6] between them.
        execute(MESSAGES[7] + bytes + MESSAGES[6] +
                maxrecordsize);
    }

    public void setAccount(String acctinfo) throws FtpClientException {
        execute(MESSAGES[0] + acctinfo);
    }

    public synchronized Socket retrieveStream(String filename) throws FtpClientException {
        // acceptConnection both sends the command and opens the data socket; with an
        // ActiveDataListener it also reads the control reply before returning.
        Assert.notNull(filename, MESSAGES[17]);
        return dataChannel.acceptConnection(MESSAGES[42] + filename);
    }

    public synchronized Socket storeStream(String filename) throws FtpClientException {
        Assert.notNull(filename, MESSAGES[17]);
        return dataChannel.acceptConnection(MESSAGES[16] + filename);
    }

    public synchronized Socket listStream(String pathName) throws FtpClientException {
        // A null path sends MESSAGES[23] with no argument instead of MESSAGES[24].
        if (pathName != null) {
            return dataChannel.acceptConnection(MESSAGES[24] + pathName);
        }
        return dataChannel.acceptConnection(MESSAGES[23]);
    }

    public synchronized Socket appendStream(String filename) throws FtpClientException {
        // No null check here; a null filename is sent as the text null.
        return dataChannel.acceptConnection(MESSAGES[13] + filename);
    }

    public synchronized void login(String username, String password) throws FtpClientException {
        Assert.notNull(username);
        Assert.notNull(password);
        // If the user command gets an error reply, execute throws and the password is never sent.
        execute(MESSAGES[21] + username);
        execute(MESSAGES[20] + password);
    }

    public void logout() throws FtpClientException {
        execute(MESSAGES[35]);
    }

    public void renameFrom(String filename) throws FtpClientException {
        Assert.notNull(filename);
        execute(MESSAGES[15] + filename);
    }

    public void renameTo(String filename) throws FtpClientException {
        Assert.notNull(filename);
        execute(MESSAGES[44] + filename);
    }

    public void site(String params) throws FtpClientException {
        Assert.notNull(params);
        execute(MESSAGES[48] + params);
    }

    public String getHostResponse() throws FtpClientException {
        // Returns only the reply text; an error reply has already thrown inside execute.
        ServerReply reply = execute(MESSAGES[30]);
        return reply.getText();
    }

    public synchronized Socket openList(String pathName) throws FtpClientException {
        Assert.notNull(pathName);
        // An empty path sends the command without an argument; otherwise a space and the path are
        // added.
        String command = MESSAGES[34] + ((pathName != null &&
                                          pathName.length() > 0) ? (" " + pathName) : "");
        return dataChannel.acceptConnection(command);
    }

    public synchronized Socket openNameList(String pathName) throws FtpClientException {
        Assert.notNull(pathName);
        String command = MESSAGES[14] + ((pathName.length() > 0) ? (
            " " + pathName) : "");
        return dataChannel.acceptConnection(command);
    }

    public String getWorkingDirectory() throws FtpClientException {
        ServerReply reply = execute(MESSAGES[11]);
        return reply.getText();
    }

    public String getSystemType() throws FtpClientException {
        ServerReply reply = execute(MESSAGES[12]);
        return reply.getText();
    }

    public String getFeature(String feature) throws FtpClientException {
        ServerReply reply = execute(MESSAGES[19] + feature);
        return reply.getText();
    }

    public String getOption(String command) throws FtpClientException {
        ServerReply reply = execute(MESSAGES[33] + command);
        return reply.getText();
    }

    public ServerReply getReply() throws FtpClientException {
        return execute(MESSAGES[32]);
    }

    /**
     * Sends the security command with the given argument, keeps the plain
     * control socket as backup and wraps the control socket in SSL.
     *
     * @param authArg The argument to be sent to the server.
     * @throws FtpClientException if the command or the wrapping fails.
     */
    public synchronized void enableSsl(String authArg) throws FtpClientException {
        // execute throws on an error reply, so the socket is only wrapped after the server has
        // accepted the command.
        execute(MESSAGES[3] + authArg);
        // The plain socket is saved before wrapping so that restoreSocket can return to it.
        backupSocket = controlSocket;
        // Wrapped without autoClose, so closing the SSL socket later leaves this plain socket
        // open; readReply notices the new socket and builds a fresh reader on it.
        controlSocket = wrapSsl(controlSocket, false);
    }

    private String parseFirstToken(String retVal) throws FtpClientException {
        // Returns the first token of the reply text after the start marker, which enterPassiveMode
        // parses as the port; throws when no marker is found.
        int start = 0;
        int end = 0;
        if (retVal.indexOf("") != -1) {
            start = retVal.indexOf("");
            end = retVal.indexOf("");
        } else if (retVal.indexOf("") != -1) {
            start = retVal.indexOf("");
            end = retVal.length();
        } else {
            throw new FtpClientException(MESSAGES[18]);
        }
        String newString = retVal.substring(start + 1, end);
        StringTokenizer tokenizer = new StringTokenizer(newString.substring(0,
                                                                            newString.length()),
                                                        "");
        return tokenizer.nextToken();
    }

    private Socket wrapSsl(Socket socket, boolean startHandshake) throws FtpClientException {
        // Layers SSL over the already connected socket, using the peer's host name and port;
        // getHostName may trigger a reverse lookup.
        SSLSocketFactory factory = sslContext.getSocketFactory();
        String serverName = socket.getInetAddress().getHostName();
        int port = socket.getPort();
        try {
            // The boolean argument is createSocket's autoClose flag: when true, closing the SSL
            // socket also closes the wrapped one.
            SSLSocket sslSocket = (SSLSocket)factory.createSocket(socket,
                                                                  serverName,
                                                                  port,
                                                                  startHandshake);
            sslSocket.setUseClientMode(true);

            if (cipherSuites != null) {
                sslSocket.setEnabledCipherSuites(cipherSuites);
            }
            // getSession starts the handshake if none has happened yet, so a handler without a
            // session makes the wrapping handshake at once. The session is only set while the
            // handler has none.
            if (sessionHandler != null && !sessionHandler.hasSession()) {
                sessionHandler.setSession(sslSocket.getSession());
            }
            return sslSocket;
        } catch (IOException e) {
            // Only IOException is converted; runtime exceptions from the factory propagate
            // unchanged.
            throw new FtpClientException(e.getMessage(), e);
        }
    }

    public void sendAuthentication() throws FtpClientException {
        // The reply is read over the SSL socket before restoreSocket switches back to the plain
        // one.
        execute(MESSAGES[22]);
        restoreSocket();
    }

    /**
     * Closes the SSL control socket if configured to and goes back to the
     * plain socket saved by enableSsl.
     */
    private void restoreSocket() throws FtpClientException {
        // Closing the SSL socket from enableSsl does not close the plain backup, because it was
        // created without autoClose. A close failure is rethrown without its cause.
        if (closeSslSocket && controlSocket instanceof SSLSocket) {
            try {
                controlSocket.close();
            } catch (Exception e) {
                throw new FtpClientException(e.getMessage());
            }
        }
        // Only switches when enableSsl saved a socket. backupSocket is not cleared, so close()
        // later closes that same socket a second time, quietly.
        if (backupSocket != null) {
            try {
                // Must run before the assignment, while controlSocket still holds the SSL socket.
                rememberSslSocket();
                controlSocket = backupSocket;
            } catch (Exception e) {
                throw new FtpClientException(e.getMessage(), e);
            }
        }
    }

    /**
     * Remembers the current control socket if it is an SSL socket.
     *
     * @see #lastSslSocket
     */
    private void rememberSslSocket() {
        if (controlSocket instanceof SSLSocket) {
            lastSslSocket = controlSocket;
        }
    }

    /**
     * Ends the session; a failure reply starting with the expected
     * prefix is ignored.
     *
     * @throws FtpClientException on failure.
     */
    public void quit() throws FtpClientException {
        try {
            execute(MESSAGES[10]);
        } catch (FtpClientException ex) {
            // checkReply puts the reply text into the message, which is compared against the
            // MESSAGES[9] prefix; every other failure is rethrown.
            if (!ex.getMessage().startsWith(MESSAGES[9])) {
                throw ex;
            }
        }
    }

    public synchronized void setProtectionLevel(char protectionLevel) throws FtpClientException {
        execute(MESSAGES[25] + protectionLevel);
        // Only PROT_PRIVATE marks data as protected, and any other level clears the flag. Channels
        // created afterwards by allocateActive or enterPassiveMode pick it up, while the current
        // one keeps its own setting.
        dataProtected = (protectionLevel == PROT_PRIVATE);
    }

    private void applyTimeout(Socket socket) throws FtpClientException {
        try {
            // setSoTimeout takes milliseconds, and zero means reads wait without limit.
            socket.setSoTimeout(config.getTimeout());
        } catch (Exception ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    public void setMinDataPort(int minDataPort) {
        // Only stored here; other package classes read it through getMinDataPort and
        // getMaxDataPort.
        this.minDataPort = minDataPort;
    }

    public void setMaxDataPort(int maxDataPort) {
        this.maxDataPort = maxDataPort;
    }

    public Socket openTransfer(String command) throws FtpClientException {
        // A null command throws NullPointerException; an empty one sends MESSAGES[5] alone.
        String command1 = MESSAGES[5] + (command.length() > 0 ? (
            " " + command) : "");
        return dataChannel.acceptConnection(command1);
    }

    public SessionHandler getSessionHandler() {
        return sessionHandler;
    }

    public void setSessionHandler(SessionHandler sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    /**
     * Package-level bridges that let other classes here reach this connection's private members,
     * such as ActiveDataListener reading the timeout through getConfig.
     */
    static Socket wrapSsl(FtpConnection connection, Socket socket, boolean startHandshake) throws FtpClientException {
        return connection.wrapSsl(socket, startHandshake);
    }

    static void applyTimeout(FtpConnection connection, Socket socket) throws FtpClientException {
        connection.applyTimeout(socket);
    }

    static int getMinDataPort(FtpConnection connection) {
        return connection.minDataPort;
    }

    static int getMaxDataPort(FtpConnection connection) {
        return connection.maxDataPort;
    }

    static Logger getLogger(FtpConnection connection) {
        return connection.logger;
    }

    static ClientConfig getConfig(FtpConnection connection) {
        return connection.config;
    }

    /**
     * Command prefixes and messages referenced by index throughout the class, filled in by the
     * static block below at class initialization. Instance initializers such as the one for
     * proxyType can read it because class initialization finishes before any constructor runs.
     */
    private static final String[] MESSAGES;
    static {
        // Indexes are hard-coded at each use, so entries must keep their positions.
        String[] tmpARRAY = new String[50];
        tmpARRAY[0] = decode(toCharArray(""));
        tmpARRAY[1] = decode(toCharArray(""));
        tmpARRAY[2] = decode(toCharArray(""));
        tmpARRAY[3] = decode(toCharArray(""));
        tmpARRAY[4] = decode(toCharArray(""));
        tmpARRAY[5] = decode(toCharArray(""));
        tmpARRAY[6] = decode(toCharArray(""));
        tmpARRAY[7] = decode(toCharArray(""));
        tmpARRAY[8] = decode(toCharArray(""));
        tmpARRAY[9] = decode(toCharArray(""));
        tmpARRAY[10] = decode(toCharArray(""));
        tmpARRAY[11] = decode(toCharArray(""));
        tmpARRAY[12] = decode(toCharArray(""));
        tmpARRAY[13] = decode(toCharArray(""));
        tmpARRAY[14] = decode(toCharArray(""));
        tmpARRAY[15] = decode(toCharArray(""));
        tmpARRAY[16] = decode(toCharArray(""));
        tmpARRAY[17] = decode(toCharArray(""));
        tmpARRAY[18] = decode(toCharArray(""));
        tmpARRAY[19] = decode(toCharArray(""));
        tmpARRAY[20] = decode(toCharArray(""));
        tmpARRAY[21] = decode(toCharArray(""));
        tmpARRAY[22] = decode(toCharArray(""));
        tmpARRAY[23] = decode(toCharArray(""));
        tmpARRAY[24] = decode(toCharArray(""));
        tmpARRAY[25] = decode(toCharArray(""));
        tmpARRAY[26] = decode(toCharArray(""));
        tmpARRAY[27] = decode(toCharArray(""));
        tmpARRAY[28] = decode(toCharArray(""));
        tmpARRAY[29] = decode(toCharArray(""));
        tmpARRAY[30] = decode(toCharArray(""));
        tmpARRAY[31] = decode(toCharArray(""));
        tmpARRAY[32] = decode(toCharArray(""));
        tmpARRAY[33] = decode(toCharArray(""));
        tmpARRAY[34] = decode(toCharArray(""));
        tmpARRAY[35] = decode(toCharArray(""));
        tmpARRAY[36] = decode(toCharArray(""));
        tmpARRAY[37] = decode(toCharArray(""));
        tmpARRAY[38] = decode(toCharArray(""));
        tmpARRAY[39] = decode(toCharArray(""));
        tmpARRAY[40] = decode(toCharArray(""));
        tmpARRAY[41] = decode(toCharArray(""));
        tmpARRAY[42] = decode(toCharArray(""));
        tmpARRAY[43] = decode(toCharArray(""));
        tmpARRAY[44] = decode(toCharArray(""));
        tmpARRAY[45] = decode(toCharArray(""));
        tmpARRAY[46] = decode(toCharArray(""));
        tmpARRAY[47] = decode(toCharArray(""));
        tmpARRAY[48] = decode(toCharArray(""));
        tmpARRAY[49] = decode(toCharArray(""));
        MESSAGES = tmpARRAY;
    }

}
