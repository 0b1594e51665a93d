package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.AutoListingParser;
import com.elrorio.inet.listing.ChecksumCalculator;
import com.elrorio.inet.listing.ConnectFailedEvent;
import com.elrorio.inet.listing.ConnectedEvent;
import com.elrorio.inet.listing.CreateDirectoryEvent;
import com.elrorio.inet.listing.DefaultListingParser;
import com.elrorio.inet.listing.DefaultListingParser2;
import com.elrorio.inet.listing.DeleteDirectoryEvent;
import com.elrorio.inet.listing.DeleteFileEvent;
import com.elrorio.inet.listing.DirectoryEntry;
import com.elrorio.inet.listing.DisconnectedEvent;
import com.elrorio.inet.listing.DownloadEvent;
import com.elrorio.inet.listing.EntryFetcher;
import com.elrorio.inet.listing.FileEntryEvent;
import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.listing.FtpEntry;
import com.elrorio.inet.listing.FtpEvent;
import com.elrorio.inet.listing.FtpListener;
import com.elrorio.inet.listing.KnownFormatParser;
import com.elrorio.inet.listing.ListEvent;
import com.elrorio.inet.listing.ListReply;
import com.elrorio.inet.listing.ListingParser;
import com.elrorio.inet.listing.RenameFileEvent;
import com.elrorio.inet.listing.SendLineEvent;
import com.elrorio.inet.listing.TransferProgressEvent;
import com.elrorio.inet.listing.UnixListingParser;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.Socket;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

/**
 * FTP client that connects to a server, transfers files and directory trees, lists and manages remote directories and
 * notifies registered listeners of its operations.
 */
public class ClientConfig {
    protected SslConfig sslConfig = new SslConfig();
    protected String localAddress = null;
    protected String encoding = null;
    protected String serverEncoding = null;
    /**
     * Session implementation to use when creating a connection. Defaults to {@link #PLAIN_FACTORY}
     */
    private SessionFactory connectionFactory = ClientConfig.PLAIN_FACTORY;
    private File localDirectory = null;

    /**
     * Parser to use when parsing listing replies.
     */
    private ListingParser listParser = null;

    /**
     * Current connection to the server.
     */
    private FtpConnection connection = null;

    /**
     * List of FtpListeners.
     */
    private LinkedList listeners = new LinkedList();

    /**
     * Handler of transfer session events.
     */
    protected SessionHandler progressListener = null;

    /**
     * Configured logger.
     */
    private Logger logger = new Logger(Logger.Level.OFF, System.out);

    /**
     * SSL context to be used during sessions.
     */
    private SSLContext sslContext = null;

    /**
     * Transfer type.
     */
    private String transferType = ClientConfig.MESSAGES[2];

    /**
     * Host to connect to.
     */
    private String host = null;

    /**
     * Password to use during authentication.
     */
    private String password = null;

    /**
     * Account to use during authentication.
     */
    private String account = null;

    /**
     * Username to use during authentication.
     */
    private String username = null;
    private String currentDirectory;

    /**
     * Strategy for transferring streams over FTP.
     */
    private StreamTransfer transferStrategy = new PlainTransfer(this);

    /**
     * Extra commands passed to the session factory when connecting.
     */
    private String[] extraCommands;
    private volatile boolean aborted = false;
    /**
     * Whether passive data connections are used.
     */
    private boolean passiveMode = true;
    private boolean useLocalCharset = true;
    /**
     * Size of transfer buffer in bytes.
     */
    private int bufferSize = DEFAULT_BUFFER_SIZE;

    private int dataPortStart = 0;
    private int dataPortMax = 0;
    private int dataPortMin = 0;
    private int bandwidthLimit = 0;
    /**
     * Current data channel protection mode.
     */
    private int dataMode;
    private int port = 21;
    /**
     * Connection timeout.
     */
    private int timeout = 30000;
    private boolean throwOnError = false;
    private boolean compressionEnabled = false;

    /**
     * Compression state.
     */
    private boolean compressionActive = false;
    private DeflaterOutputStream compressionOutput = null;
    private InflaterInputStream compressionInput = null;

    /**
     * Default proxy port.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Default proxy type.
     */
    private static final String DEFAULT_PROXY_TYPE = decodeString(prepareChars(""));
    /**
     * Proxy user name.
     */
    protected String proxyUser = null;

    /**
     * Proxy password.
     */
    protected String proxyPassword = null;

    /**
     * Proxy host.
     */
    protected String proxyHost = null;

    /**
     * Proxy port.
     */
    protected int proxyPort = DEFAULT_PROXY_PORT;

    /**
     * Proxy type.
     */
    protected String proxyType = ClientConfig.DEFAULT_PROXY_TYPE;
    private int receiveBufferSize = -1;
    private int sendBufferSize = -1;

    /**
     * Data channel protection modes.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SECURE = 1;
    public static final int MODE_CLEAR = 2;

    /**
     * A zero-length string expression.
     */
    public static final String EMPTY_STRING = "";

    public static final String SPECIAL_DIRECTORY_NAME = decodeString(prepareChars(""));

    public static final SessionFactory SECURE_FACTORY = new TlsSessionFactory(null);

    public static final SessionFactory PLAIN_FACTORY = new TlsPolicyHandler(null);

    public static final SessionFactory IMPLICIT_SSL_FACTORY = new TlsFeatureHandler(null);

    /**
     * Default transfer buffer size, in bytes.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private static final ListingParser DEFAULT_LIST_PARSER = new DefaultListingParser();
    private static final String[] MESSAGES = new String[]{decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars(""))};

    /**
     * Creates a client with empty host and credentials.
     */
    public ClientConfig() {
        this("", "", "");
    }

    /**
     * Creates a client for the given host and credentials on port 21.
     *
     * @param host     <code>String</code> - Host of the FTP server
     * @param username <code>String</code> - Username to authenticate with
     * @param password <code>String</code> - Password to authenticate with
     */
    public ClientConfig(String host, String username, String password) {
        this(host, username, password, 21);
    }

    /**
     * Creates a client for the given host, credentials and account on port 21.
     *
     * @param host     <code>String</code> - Host of the FTP server
     * @param username <code>String</code> - Username to authenticate with
     * @param password <code>String</code> - Password to authenticate with
     * @param account  <code>String</code> - Account to authenticate with
     */
    public ClientConfig(String host, String username, String password, String account) {
        this(host, username, password, 21);

        setAccount(account);
    }

    /**
     * Creates a client for the given host, credentials and port.
     *
     * @param host     <code>String</code> - Host of the FTP server
     * @param username <code>String</code> - Username to authenticate with
     * @param password <code>String</code> - Password to authenticate with
     * @param port     The port number to connect to on the server
     */
    public ClientConfig(String host, String username, String password, int port) {
        this(host, port, username, password, new File(""));
    }

    /**
     * Creates a client for the given host and credentials on port 21 with the given local directory.
     *
     * @param host      <code>String</code> - Host of the FTP server
     * @param username  <code>String</code> - Username to authenticate with
     * @param password  <code>String</code> - Password to authenticate with
     * @param directory <code>File</code> - The local directory
     */
    public ClientConfig(String host, String username, String password, File directory) {
        this(host, 21, username, password, directory);
    }

    /**
     * Creates a client after checking the license.
     *
     * @param host      <code>String</code> - Host of the FTP server
     * @param port      <code>int</code> - Port to connect to on the server
     * @param username  <code>String</code> - Username to authenticate with
     * @param password  <code>String</code> - Password to authenticate with
     * @param directory <code>File</code> - The local directory to begin transfers relative to
     */
    private ClientConfig(String host, int port, String username, String password, File directory) {
        LicenseChecker licenseChecker = new LicenseChecker();
        if (!(licenseChecker.isValid())) {
            throw new RuntimeException(licenseChecker.getMessages());
        } else {
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
            this.localDirectory = directory;

            logger.setShowTimestamp(false);
            logger.setShowLevel(false);

            return;
        }
    }

    /**
     * Defines the proxy credentials.
     *
     * @param user     <code>String</code> - Proxy username
     * @param password <code>String</code> - Proxy password
     */
    public void setProxyCredentials(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    /**
     * Sets the proxy host and port.
     *
     * @param host <code>String</code> - Proxy hostname
     * @param port <code>int</code> - Proxy port
     */
    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * Defines the proxy type.
     *
     * @param typeName <code>String</code> - Proxy type
     */
    public void setProxyType(String typeName) {
        proxyType = typeName;
    }

    /**
     * Clears proxy information.
     */
    public void clearProxy() {
        setProxyCredentials((String) null, (String) null);
        setProxy((String) null, ClientConfig.DEFAULT_PROXY_PORT);
        setProxyType(ClientConfig.DEFAULT_PROXY_TYPE);
    }

    /**
     * Switches the data channel to secure mode and installs the matching transfer strategy.
     */
    public synchronized void setSecureDataMode() throws FtpClientException {
        applyDataMode(ClientConfig.MODE_SECURE);

        transferStrategy = new TokenReplacingTransfer(this);
    }

    /**
     * Enables a transfer strategy that chooses the data mode per file, or restores clear data mode.
     *
     * @param enable <code>boolean</code>
     */
    public synchronized void setSecureData(boolean enable) throws FtpClientException {
        if (enable) {
            transferStrategy = new ContentTypeTransfer(this);
        } else {
            setClearDataMode();
        }
    }

    /**
     * Switches the data channel to clear mode and installs the plain transfer strategy.
     */
    public synchronized void setClearDataMode() throws FtpClientException {
        applyDataMode(MODE_CLEAR);
        transferStrategy = new PlainTransfer(this);
    }

    /**
     * Sets the size of the transfer buffer.
     *
     * @param i <code>int</code> - Positive buffer size in bytes
     */
    public synchronized void setBufferSize(int i) {
        Assert.greater(i, 0L, ClientConfig.MESSAGES[28] + i);

        bufferSize = i;
    }

    /*** Gets the size of the transfer buffer. * @return <code>int</code>  */
    public synchronized int getBufferSize() {
        return bufferSize;
    }

    /**
     * Sets the transfer type.
     */
    public synchronized void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    /*** Gets the transfer type. * @return <code>String</code>  */
    public synchronized String getTransferType() {
        return transferType;
    }

    public synchronized void setCompressionEnabled(boolean enabled) {
        compressionEnabled = enabled;
    }

    public synchronized boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    /**
     * Sets the key store and its password.
     */
    public void setSslKeyStore(KeyStore store, String password) throws FtpClientException {
        sslConfig.initKeyManagers(store, password);
        sslContext = null;
    }

    /**
     * Sets the key store path and its password.
     */
    public void setSslCredentials(String keyStore, String password) throws FtpClientException {
        sslConfig.loadKeyManagers(keyStore, password);
        sslContext = null;
    }

    /**
     * Sets the key store type, then the key store path and its password.
     */
    public void setSslCredentialsWithPath(String keyStore, String password, String keyStoreType) throws FtpClientException {
        sslConfig.setKeyStoreType(keyStoreType);
        setSslCredentials(keyStore, password);
    }

    public synchronized void setKeepAlive(boolean enable) {
        connection.setSslEnabled(enable);
    }

    public synchronized boolean isKeepAlive() {
        return connection.isSslEnabled();
    }

    /**
     * Returns whether data connections are made before the transfer command is sent; a new connection takes the
     * setting of the connection it replaces.
     */
    public synchronized boolean isSslEnabled() {
        return connection != null && connection.isSslEnabled();
    }

    /**
     * Returns whether the client is connected and the server still answers; notifies listeners when it does not.
     *
     * @return <code>boolean</code>
     */
    public synchronized boolean isConnected() {
        boolean isAlive = (connection != null) && (!connection.isClosed());
        boolean isReconnected = false;
        if (isAlive) {
            try {
                getStatus();
                isReconnected = true;
            } catch (FtpClientException exception) {
                isReconnected = exception.getMessage().startsWith("");
            }
        }

        if ((isAlive) && (!isReconnected)) {
            notifyListeners(new ConnectFailedEvent(this, host));
        }

        return (isAlive) && (isReconnected);
    }

    /**
     * Sets the <code>SessionFactory</code> used to create connections.
     *
     * @param factory <code>SessionFactory</code>
     */
    public synchronized void setConnectionFactory(SessionFactory factory) {
        Assert.notNull(factory);
        connectionFactory = factory;
    }

    /**
     * Gets the current session factory.
     *
     * @return Session factory
     */
    public synchronized SessionFactory getConnectionFactory() {
        return connectionFactory;
    }

    /**
     * Sets the SSL context used for connections. May not be called while connected.
     *
     * @param context <code>SSLContext</code>
     */
    public synchronized void setSslContextValue(SSLContext context) {
        ensureDisconnected();
        this.sslContext = context;
    }

    public synchronized void setSslAlgorithm(String algorithm) {
        sslConfig.setKeyStoreProvider(algorithm);
    }

    public synchronized void setSslProvider(String provider) {
        sslConfig.setSslProvider(provider);
    }

    public synchronized void setSslVersion(String version) {
        sslConfig.setManagerProvider(version);
    }

    public synchronized String getSslProtocol() {
        return sslConfig.getManagerProvider();
    }

    public synchronized String getSslProvider() {
        return sslConfig.getKeyStoreProvider();
    }

    public synchronized String getSslKeyStore() {
        return sslConfig.getSslProvider();
    }

    public synchronized void setSslKeyPassword(String algorithm) {
        sslConfig.setAlgorithm(algorithm);
    }

    public synchronized String getSslKeyPassword() {
        return sslConfig.getAlgorithm();
    }

    public synchronized String getSslTrustStore() {
        return sslConfig.getProtocol();
    }

    public synchronized void setSslTrustStore(String algorithm) {
        sslConfig.setProtocol(algorithm);
    }

    /*** Gets the <code>SSLContext</code> which has been bound to the client. * @return <code>SSLContext</code>  */
    public synchronized SSLContext getSslContext() {
        return sslContext;
    }

    /**
     * Sets both ends of the data port range to the given port.
     */
    public synchronized void setDataPort(int port) {
        dataPortMax = port;
        dataPortMin = port;
    }

    public synchronized int getDataPortStart() {
        return dataPortStart;
    }

    /*** Retrieves the upper end of the data port range. * @return <code>int</code>  */
    public synchronized int getDataPortMax() {
        return dataPortMax;
    }

    /**
     * Sets the range of ports for use in active connections.
     */
    public synchronized void setDataPortRange(int min, int max) {
        setDataPortMax(max);
        setDataPortMin(min);
    }

    /*** Retrieves the lower end of the data port range. * @return <code>int</code>  */
    public synchronized int getDataPortMin() {
        return dataPortMin;
    }

    /**
     * Enables or disables debug logging.
     *
     * @param enable <code>boolean</code>
     */
    public synchronized void setDebug(boolean enable) {
        logger.setLevel(enable ? Logger.Level.FINE : Logger.Level.OFF);
    }

    /*** Gets whether debugging is enabled or disabled. * @return <code>boolean</code>  */
    public synchronized boolean isDebug() {
        return logger.getLevel() != Logger.Level.OFF;
    }

    /**
     * Redirects log and debug output to the specified stream. May not be called while connected.
     *
     * @param out <code>PrintStream</code> - Output to log to
     */
    public synchronized void setLogStream(PrintStream out) {
        Assert.notNull(out);
        ensureDisconnected();

        Logger.Level level = logger.getLevel();
        logger = new Logger(level, out);
        logger.setShowLevel(false);
        logger.setShowTimestamp(false);
    }

    /*** Gets the stream to which debug information is sent. * @return <code>PrintStream</code>  */
    public synchronized PrintStream getLogStream() {
        return logger.getStream();
    }

    /**
     * Changes the current remote directory.
     *
     * @param path <code>String</code> - Remote path
     */
    public synchronized void changeDirectory(String path) throws FtpClientException {
        Assert.notNull(path);

        ensureConnected();
        /*
         * Perform the command
         */
        connection.changeDirectory(path);

        currentDirectory = getWorkingDirectory();

        notifyListeners(new DirectoryEntry(this, currentDirectory));
    }

    /*** Retrieves the full path of the current remote directory. * @return <code>String</code>  */
    public synchronized String getWorkingDirectory() throws FtpClientException {
        ensureConnected();
        String result = connection.getHostResponse();

        try {
            return result.substring(result.indexOf("") + 1, result.lastIndexOf(""));
        } catch (Exception exception) {
            throw new FtpClientException(ClientConfig.MESSAGES[1], exception);
        }
    }

    /**
     * Lists a directory and parses the entries with the configured list parser.
     *
     * @param path <code>String</code> - Remote path to list
     * @return <code>Enumeration</code> of entries
     */
    public synchronized Enumeration listEntries(String path) throws FtpClientException {
        StringReader reader = new StringReader(getListing(path));
        BufferedReader lineReader = new BufferedReader(reader);
        Vector entries = new Vector();

        try {
            Enumeration parsedList = listParser.parseListing(lineReader);

            while (parsedList.hasMoreElements()) {
                Object element = parsedList.nextElement();
                entries.addElement(element);
            }

            notifyListeners(new ListEvent(this, entries.elements()));

            return entries.elements();
        } catch (IOException exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        }
    }

    /**
     * Lists the current directory.
     */
    public synchronized Enumeration listCurrentEntries() throws FtpClientException {
        return listEntries("");
    }

    /**
     * Retrieves a directory listing in raw format.
     *
     * @param path <code>String</code> - Remote path to list
     * @return <code>String</code>
     */
    public synchronized String getListing(String path) throws FtpClientException {
        Assert.notNull(path);

        ensureConnected();
        /*
         * Select transfer method
         */
        applyTransferSettings();
        /*
         * Send the listing command
         */
        Vector lines = readListing(connection.openList(path));
        /*
         * Read the lines into a buffer and return the data
         */
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < lines.size(); i++) {
            buffer.append(lines.elementAt(i)).append(ClientConfig.MESSAGES[13]);
        }

        return buffer.toString();
    }

    /**
     * Lists entries of the current directory whose names match the pattern.
     *
     * @param pattern <code>String</code> - Regular expression; empty matches everything
     * @return Entries
     */
    public synchronized Enumeration listMatching(String pattern) throws FtpClientException {
        Regex regex = compileFilter(pattern);
        Vector matches = new Vector();
        Enumeration entries = listEntries("");

        while (entries.hasMoreElements()) {
            FtpEntry entry = (FtpEntry) entries.nextElement();
            String name = entry.getName();

            if (regex.matches(name)) {
                matches.add(entry);
            }
        }

        return matches.elements();
    }

    /**
     * Retrieves a raw listing of the current directory.
     */
    public synchronized String getCurrentListing() throws FtpClientException {
        return getListing("");
    }

    /*** Resets the remote directory on the connection and refreshes the current directory. */
    public synchronized void resetDirectory() throws FtpClientException {
        ensureConnected();

        connection.getWorkingDirectory();
        currentDirectory = getWorkingDirectory();

        notifyListeners(new DirectoryEntry(this, currentDirectory));
    }

    /**
     * Sets the local address.
     */
    public void setLocalAddress(String sourceAddress) {
        localAddress = sourceAddress;
    }

    /*** Retrieves the local address. * @return <code>String</code>  */
    public String getLocalAddress() {
        return localAddress;
    }

    /**
     * Sets the extra commands passed to the session factory on connect.
     */
    public void setExtraCommands(String[] extraCommands) {
        this.extraCommands = extraCommands;
    }

    /*** Retrieves the extra commands. * @return <code>String[]</code>  */
    public String[] getExtraCommands() {
        return extraCommands;
    }

    /*** Sets whether a failure to query the remote file size aborts a download. * @param enable <code>boolean</code> */
    public synchronized void setThrowOnError(boolean enable) {
        throwOnError = enable;
    }

    /*** Gets whether a failure to query the remote file size aborts a download. * @return <code>boolean</code>  */
    public synchronized boolean isThrowOnError() {
        return throwOnError;
    }

    /**
     * Returns whether the server supports the specified feature; false if the features cannot be read.
     *
     * @param feature <code>String</code> - Feature to look for in list of features
     * @return <code>boolean</code>
     */
    public boolean hasFeature(String feature) {
        boolean result = false;
        String name = feature.trim();

        try {
            for (Enumeration responses = getFeatures(); responses.hasMoreElements(); ) {
                String response = (String) responses.nextElement();

                if (response.trim().startsWith(name)) {
                    result = true;

                    break;
                }

            }
        } catch (FtpClientException ftpException) {
            result = false;
        }

        return result;
    }

    /**
     * Returns the features reported by the server.
     *
     * @return <code>Enumeration</code> - Feature lines
     */
    public Enumeration getFeatures() throws FtpClientException {
        ListReply reply = new ListReply();
        reply.parseResponse(new ServiceEditor(connection));

        return (new Vector(Arrays.asList(reply.getLines()))).elements();
    }

    /**
     * Sets the modification time of a remote file.
     *
     * @param file <code>String</code> - Remote file
     * @param d    <code>Date</code>
     */
    public synchronized void setModifiedTime(String file, Date d) throws FtpClientException {
        SimpleDateFormat format = new SimpleDateFormat(ClientConfig.MESSAGES[4]);
        String timeStamp = format.format(d);
        StringBuffer xUpdateCommand = new StringBuffer().append(ClientConfig.MESSAGES[18] + timeStamp + " " + file);

        sendCommand(xUpdateCommand.toString());
    }

    /**
     * Sets the creation time of a remote file.
     *
     * @param file <code>String</code> - Remote file
     * @param d    <code>Date</code>
     */
    public synchronized void setCreatedTime(String file, Date d) throws FtpClientException {
        SimpleDateFormat format = new SimpleDateFormat(ClientConfig.MESSAGES[4]);
        String timestamp = format.format(d);
        StringBuffer xUpdateCommand = new StringBuffer().append(ClientConfig.MESSAGES[16] + timestamp + " " + file);

        sendCommand(xUpdateCommand.toString());
    }

    /**
     * Sets the modification time of a remote file, formatted in the configured time zone.
     *
     * @param file <code>String</code> - Remote file
     * @param d    <code>Date</code>
     */
    public synchronized void setModifiedTimeUtc(String file, Date d) throws FtpClientException {
        TimeZone timezone = TimeZone.getTimeZone(ClientConfig.MESSAGES[5]);
        SimpleDateFormat format = new SimpleDateFormat(ClientConfig.MESSAGES[4]);
        format.setTimeZone(timezone);
        String timeStamp = format.format(d);
        StringBuffer xUpdateCommand = new StringBuffer().append(ClientConfig.MESSAGES[6]).append(timeStamp).append(" ")
                .append(file);

        sendCommand(xUpdateCommand.toString());
    }

    /*** Returns the modification time of a remote file parsed from the server reply. * @param path <code>String</code> - Remote file * @return <code>Date</code> **/
    public synchronized Date getModifiedTime(String path) throws FtpClientException {
        Assert.notNull(path);
        ensureConnected();
        String response = sendCommand(new StringBuffer().append(ClientConfig.MESSAGES[6]).append(path).toString());
        StringTokenizer tokens = new StringTokenizer(response);

        try {
            tokens.nextToken();

            SimpleDateFormat format = new SimpleDateFormat(ClientConfig.MESSAGES[4]);
            format.setTimeZone(TimeZone.getTimeZone(ClientConfig.MESSAGES[5]));

            return format.parse(tokens.nextToken());
        } catch (Exception exception) {
            throw new FtpClientException(response);
        }
    }

    /**
     * Returns the size of a remote file parsed from the server reply.
     *
     * @param path <code>String</code> - Path of file to get size of
     * @return Length of the file
     */
    public synchronized long getFileSize(String path) throws FtpClientException {
        Assert.notNull(path);

        ensureConnected();

        String response = sendCommand(new StringBuffer().append(ClientConfig.MESSAGES[12]).append(path).toString());
        StringTokenizer tokens = new StringTokenizer(response);

        try {
            tokens.nextToken();

            return Long.parseLong(tokens.nextToken());
        } catch (Exception exception) {
            throw new FtpClientException(response);
        }
    }

    /**
     * Defines the parser used for directory listings.
     *
     * @param listParser <code>ListingParser</code>
     */
    public synchronized void setListParser(ListingParser listParser) {
        Assert.notNull(listParser);
        this.listParser = listParser;
    }

    /*** Retrieves the parser used for directory listings. * @return <code>ListingParser</code>  */
    public ListingParser getListParser() {
        return listParser;
    }

    /**
     * Sets the server host. May not be called while connected.
     *
     * @param host <code>String</code> - Server hostname
     */
    public synchronized void setHost(String host) {
        Assert.notNull(host);
        ensureDisconnected();
        this.host = host;
    }

    /*** Retrieves the server host. * @return <code>String</code>  */
    public synchronized String getHost() {
        return host;
    }

    /**
     * Opens a download stream from a remote path, optionally restarting at the given offset.
     *
     * @param path <code>String</code> - Source path
     * @return <code>InputStream</code>
     */
    public synchronized InputStream openDownloadStream(String path, long offset) throws IOException {
        try {
            applyTransferSettings();

            if (offset > 0) {
                connection.setMarker(Long.toString(offset));
            }

            Socket socket = connection.retrieveStream(path);

            return (new DownloadStream(this, socket));
        } catch (FtpClientException exception) {
            throw new IOException(exception.getMessage());
        }
    }

    /**
     * Sets the bandwidth limit. May not be called while connected.
     *
     * @param bandwidth <code>int</code> - Non-negative limit
     */
    public synchronized void setBandwidthLimit(int bandwidth) {
        Assert.greaterOrEqual(bandwidth, 0L, ClientConfig.MESSAGES[11] + bandwidth);
        ensureDisconnected();

        bandwidthLimit = bandwidth;
    }

    /**
     * Retrieves the bandwidth limit.
     */
    public synchronized int getBandwidthLimit() {
        return bandwidthLimit;
    }

    /**
     * Sets the local directory.
     *
     * @param dir <code>File</code> - Existing local directory
     */
    public synchronized void setLocalDirectory(File dir) {
        Assert.notNull(dir);
        Assert.isTrue(dir.exists(), ClientConfig.MESSAGES[3] + dir);

        Assert.isTrue(dir.isDirectory(), ClientConfig.MESSAGES[3] + dir);

        localDirectory = dir;
    }

    /*** Retrieves the local directory, defaulting to the working directory. * @return <code>File</code>  */
    public synchronized File getLocalDirectory() {
        if (localDirectory == null) {
            resetLocalDirectory();
        }

        return localDirectory;
    }

    /*** Gets an enumeration of the files in the local directory. * @return <code>Enumeration</code>  */
    public synchronized Enumeration listLocalFiles() {
        return new DiskIterator(getLocalDirectory().toString(), ClientConfig.EMPTY_STRING, false, true, false);
    }

    /**
     * Lists a directory with the default list parser, keeping entries whose names match the filter.
     *
     * @param path   <code>String</code> - Remote path
     * @param filter <code>String</code> - Regular expression; empty or null matches everything
     * @return <code>Enumeration</code>
     */
    public Enumeration listDirectoryRaw(String path, String filter) throws FtpClientException {
        Socket retrievalSocket = null;
        BufferedReader source = null;
        Regex regex = compileFilter(filter);

        ensureConnected();
        applyTransferSettings();

        try {
            retrievalSocket = connection.openTransfer(path);
            source = new BufferedReader(openReader(openDataStream(retrievalSocket)));

            Vector directoryContents = new Vector();
            Enumeration entries = ClientConfig.DEFAULT_LIST_PARSER.parseListing(source);

            while (entries.hasMoreElements()) {
                FtpEntry entry = (FtpEntry) entries.nextElement();

                if (regex.matches(entry.getName())) {
                    directoryContents.addElement(entry);
                }

            }

            notifyListeners(new ListEvent(this, directoryContents.elements()));

            return directoryContents.elements();
        } catch (Exception exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        } finally {

            if ((isCompressionActive()) && (compressionInput != null)) {
                closeCompressionInput();
            }

            IOTools.close(source);
            IOTools.close(retrievalSocket);
            releaseConnection();
        }

    }

    /**
     * Lists a directory with the default list parser.
     *
     * @param path <code>String</code> - Remote path to list
     */
    public Enumeration listDirectory(String path) throws FtpClientException {
        return listDirectoryRaw(path, null);
    }

    /**
     * Retrieves the entry for a remote path.
     *
     * @param path <code>String</code> - Remote path
     * @return <code>FtpEntry</code>
     */
    public FtpEntry getEntry(String path) throws FtpClientException {
        EntryFetcher fetcher = new EntryFetcher();

        fetcher.setPath(path);
        fetcher.fetch(new ServiceEditor(connection));

        return fetcher.getEntry();
    }

    public synchronized int getTransferStatus() {
        return transferStrategy.getProgress();
    }

    /**
     * Lists the names in a directory.
     *
     * @param path <code>String</code> - Remote path to list
     * @return <code>Enumeration</code>
     */
    public synchronized Enumeration listNames(String path) throws FtpClientException {
        Assert.notNull(path);
        ensureConnected();

        /*
         * Select transfer type
         */
        applyTransferSettings();
        /*
         * Send the listing command
         */
        Socket listSocket = connection.openNameList(path);

        /*
         * Read the lines into a buffer and return the data
         */
        return readListing(listSocket).elements();
    }

    /**
     * Lists the names in the current directory.
     */
    public synchronized Enumeration listNamesAll() throws FtpClientException {
        return listNames("");
    }

    /**
     * Opens a stream to write data to a remote file.
     *
     * @param path <code>String</code> - Target path
     * @return <code>OutputStream</code>
     */
    public synchronized OutputStream openUploadStream(String path, long offset, boolean unique) throws java.io.IOException {
        try {
            applyTransferSettings();

            Socket socket = unique ? connection.appendStream(path) : connection.storeStream(path);

            return (new UploadStream(this, socket));
        } catch (FtpClientException exception) {
            throw new IOException(exception.getMessage());
        }
    }

    public void deleteFile(String file) throws FtpClientException {
        connection.setExternalAddress(file);
    }

    /**
     * Selects passive or active data connections.
     *
     * @param enable <code>boolean</code>
     */
    public synchronized void setPassiveMode(boolean enable) {
        passiveMode = enable;
    }

    /*** Returns whether passive data connections are used. * @return <code>boolean</code>  */
    public synchronized boolean isPassiveMode() {
        return passiveMode;
    }

    /**
     * Sets the password used to log in. May not be called while connected.
     *
     * @param password <code>String</code>
     */
    public synchronized void setPassword(String password) {
        Assert.notNull(password);

        ensureDisconnected();
        this.password = password;
    }

    /*** Retrieves the password used to log in. * @return <code>String</code>  */
    public synchronized String getPassword() {
        return password;
    }

    /**
     * Sets the server port. May not be called while connected.
     *
     * @param port <code>int</code> - Control port
     */
    public synchronized void setPort(int port) {
        ensureDisconnected();
        this.port = port;
    }

    /*** Retrieves the server port. * @return <code>int</code>  */
    public synchronized int getPort() {
        return port;
    }

    /**
     * Sets the server encoding and applies it to an open connection.
     *
     * @param encoding <code>String</code>
     */
    public void setServerEncoding(String encoding) {
        serverEncoding = encoding;

        if (connection != null) {
            connection.setExternalHost(serverEncoding);
        }

    }

    /*** Returns the server encoding. * @return <code>String</code>  */
    public String getServerEncoding() {
        return serverEncoding;
    }

    /**
     * Sets the protection level on the current connection.
     */
    public void setPathSeparator(char c) throws FtpClientException {
        connection.setProtectionLevel(c);
    }

    /*** Returns the code of the last reply, or -1 if it is unavailable. * @return <code>int</code>   */
    public synchronized int getReplyCode() {
        try {
            return connection.getLastReply().getCode();
        } catch (Exception exception) {
        }

        return -1;
    }

    public synchronized void setReceiveBufferSize(int bufferSize) {
        receiveBufferSize = bufferSize;

        if (connection != null) {
            connection.setMinDataPort(receiveBufferSize);
        }

    }

    public synchronized void setSendBufferSize(int bufferSize) {
        sendBufferSize = bufferSize;

        if (connection != null) {
            connection.setMaxDataPort(sendBufferSize);
        }

    }

    /**
     * Sets the trust store.
     */
    public void setSslKeyStoreOnly(KeyStore store) throws FtpClientException {
        sslConfig.initTrustManagers(store);
        sslContext = null;
    }

    public void setSslKeyStoreFile(String keyStore, String password) throws FtpClientException {
        sslConfig.loadTrustManagers(keyStore, password);
        sslContext = null;
    }

    public void setSslKeyStoreFileWithPath(String keyStore, String password, String keyStoreType) throws FtpClientException {
        sslConfig.setKeyStoreType(keyStoreType);
        setSslKeyStoreFile(keyStore, password);
    }

    public void setUseLocalCharset(boolean enabled) {
        useLocalCharset = enabled;

        if (connection != null) {
            connection.setCloseSslSocket(useLocalCharset);
        }

    }

    public boolean isUseLocalCharset() {
        return useLocalCharset;
    }

    /**
     * Returns the server system type.
     */
    public synchronized String getSystemType() throws FtpClientException {
        ensureConnected();

        return connection.getSystemType();
    }

    /**
     * Sets the connection timeout. May not be called while connected.
     *
     * @param millis <code>int</code> - Non-negative timeout
     */
    public synchronized void setTimeout(int millis) {
        Assert.greaterOrEqual(millis, 0L, ClientConfig.MESSAGES[29] + millis);
        ensureDisconnected();

        timeout = millis;
    }

    /*** Retrieves the connection timeout. * @return int  */
    public synchronized int getTimeout() {
        return timeout;
    }

    /**
     * Sets the username used to log in. May not be called while connected.
     *
     * @param username <code>String</code>
     */
    public synchronized void setUsername(String username) {
        Assert.notNull(username);
        ensureDisconnected();

        this.username = username;
    }

    /*** Retrieves the username used to log in. * @return <code>String</code>  */
    public synchronized String getUsername() {
        return username;
    }

    public synchronized void setAutoReconnect(boolean enable) {
        connection.setExtendedPassiveMode(enable);
    }

    public synchronized boolean isAutoReconnect() {
        return connection.isExtendedPassiveMode();
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Attaches a handler for transfer session events.
     *
     * @param handler The handler
     */
    public void attachProgressListener(SessionHandler handler) {
        setProgressListener(handler);
    }

    /**
     * Sets the handler for transfer session events.
     *
     * @param handler The handler
     */
    public void setProgressListener(SessionHandler handler) {
        Assert.notNull(handler);

        progressListener = handler;
    }

    /**
     * Returns the currently attached session handler.
     */
    public SessionHandler getProgressListener() {
        return progressListener;
    }

    /**
     * Adds an FtpListener to receive notification when certain events occur.
     *
     * @param listener <code>FtpListener</code>
     */
    public void addListener(FtpListener listener) {
        Assert.notNull(listener);

        LinkedList temporary = (LinkedList) listeners.clone();
        temporary.add(listener);

        synchronized (this) {
            listeners = temporary;
        }

    }

    /**
     * Sends a SITE command.
     *
     * @param args <code>String</code> - Arguments for the site command
     */
    public synchronized void sendSiteCommand(String command, String args) throws FtpClientException {
        sendCommand(new StringBuffer().append(ClientConfig.MESSAGES[10]).append(command).append(ClientConfig.MESSAGES[9])
                .append(ClientConfig.EMPTY_STRING).append(args).append(ClientConfig.EMPTY_STRING).toString());
    }

    /**
     * Compares the checksum of a local file with the checksum of a remote file.
     *
     * @param localFile <code>File</code> - Local file
     * @param file      <code>String</code> - Remote file
     * @return <code>boolean</code> - Checksums match
     */
    public synchronized boolean verifyFileChecksum(File localFile, String file) throws FtpClientException {
        FileInputStream localFileStream = null;

        try {
            localFileStream = new FileInputStream(localFile);

            return verifyStreamChecksum(localFileStream, file);
        } catch (IOException exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        } finally {
            IOTools.close(localFileStream);
        }
    }

    /**
     * Compares the checksum of local data with the checksum of a remote file.
     *
     * @param localData <code>byte[]</code> - Local data
     * @param file      <code>String</code> - Remote file
     * @return <code>boolean</code> - Checksums match
     */
    public synchronized boolean verifyChecksum(byte[] localData, String file) throws FtpClientException {
        return verifyStreamChecksum(new ByteArrayInputStream(localData), file);
    }

    public void abortTransfer() throws FtpClientException {
        ensureConnected();
        connection.sendAuthentication();
    }

    /**
     * Connects again and logs in.
     */
    public synchronized void reconnect() throws FtpClientException {
        connect(true);
    }

    /**
     * Connects to the server and logs in.
     */
    public synchronized void connect() throws FtpClientException {
        connect(true);
    }

    /**
     * Connects to the server, disconnecting first if already connected.
     *
     * @param login If true, the client also logs in
     */
    public synchronized void connect(boolean login) throws FtpClientException {
        if (isConnected()) {
            disconnect();
        }

        ConnectionParameters configuration = null;

        if (proxyHost == null) {
            configuration = new ConnectionParameters(host, port, timeout);
        } else {
            configuration = new ConnectionParameters(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword,
                    proxyType);
        }

        SSLContext context = (sslContext == null) ? sslConfig.createContext() : sslContext;
        connection = connectionFactory.createSession(this, configuration, context, extraCommands, logger);
        connection.setSessionHandler(progressListener);
        connection.hostOverride = null;
        connection.setMinDataPort(receiveBufferSize);
        connection.setMaxDataPort(sendBufferSize);

        if (serverEncoding != null) {
            connection.setExternalHost(serverEncoding);
        }

        notifyListeners(new ConnectedEvent(this, host));

        if (login) {
            login();
        }

        try {
            currentDirectory = getWorkingDirectory();
        } catch (Exception exception) {
        }

        if (compressionEnabled) {
            enableCompressionIfSupported();
        } else {
            compressionActive = false;
        }

    }

    /**
     * Deletes a remote directory.
     *
     * @param dir       <code>String</code> - Directory to delete
     * @param deleteAll If true, the contents are deleted first
     */
    public synchronized void makeDirectoryWithOption(String dir, boolean deleteAll) throws FtpClientException {
        Assert.notNull(dir);
        ensureConnected();

        if (deleteAll) {
            clearRemoteDirectory(dir);
        } else {
            connection.removeDirectory(dir);
            notifyListeners(new DeleteDirectoryEvent(this, dir, currentDirectory));
        }

    }

    /*** Deletes an empty remote directory. * @param directory <code>String</code> - Directory to delete */
    public synchronized void makeDirectory(String directory) throws FtpClientException {
        makeDirectoryWithOption(directory, false);
    }

    /**
     * Deletes a remote file.
     *
     * @param dir <code>String</code> - Name of the file to delete
     */
    public synchronized void removeDirectory(String dir) throws FtpClientException {
        Assert.notNull(dir);
        ensureConnected();

        connection.deleteFile(dir);

        notifyListeners(new DeleteFileEvent(this, dir, currentDirectory));
    }

    /**
     * Closes the connection if it is open.
     */
    public synchronized void disconnect() {
        if (!isConnected()) {
            return;
        }

        try {
            connection.abortQuietly();
        } catch (Exception exception) {
        }

        connection.close();

        notifyListeners(new DisconnectedEvent(this, host));
    }

    /*** Downloads a remote file to an output stream. * @param file <code>OutputStream</code> - Output stream to write to @param path
     * <code>String</code> - Path of the remote file
     */
    public synchronized void retrieveFile(OutputStream file, String path) throws FtpClientException {
        retrieveFrom(file, path, 0);
    }

    /**
     * Downloads a remote file to a file in the local directory; an empty local file is deleted on failure.
     *
     * @param localPath  <code>String</code> - Local file name
     * @param remotePath <code>String</code> - Remote file
     * @return The downloaded local file
     */
    public synchronized File downloadFile(String localPath, String remotePath) throws FtpClientException {
        /*
         * Create local file instance
         */
        File file = new File(getLocalDirectory(), localPath);
        OutputStream fileOutput = openFileOutput(file);

        try {
            retrieveFile(fileOutput, remotePath);

            return file;
        } catch (FtpClientException exception) {

            if (file.length() == 0L) {
                file.delete();
            }

            throw exception;
        } finally {
            IOTools.close(fileOutput);
        }
    }

    /**
     * Downloads a remote file to a file with the same name in the local directory.
     *
     * @param file <code>String</code> - Name of file to download
     * @return The downloaded local file
     */
    public synchronized File downloadFileByName(String file) throws FtpClientException {
        return downloadFile(file, file);
    }

    /**
     * Recursively downloads a remote directory into the local directory.
     *
     * @param directory <code>String</code> - Remote directory
     */
    public synchronized void downloadDirectory(String directory) throws FtpClientException {
        Assert.notNull(directory);

        ensureConnected();

        String remoteDirectory = currentDirectory;

        changeDirectory(directory);

        File localDirectory = getLocalDirectory();

        try {
            String baseName = ClientConfig.getBaseName(directory);

            if (!baseName.equals(ClientConfig.SPECIAL_DIRECTORY_NAME)) {
                setLocalDirectory(getOrCreateLocalDirectory(baseName));
            }

            Enumeration entries = listCurrentEntries();

            while ((entries.hasMoreElements()) && (!(isAborted()))) {
                FtpEntry entry = (FtpEntry) entries.nextElement();

                if (!entry.isDirectory()) {
                    checkLocalPath(entry.getName());
                    downloadFileByName(entry.getName());
                } else if (!isSpecialEntry(entry)) {
                    checkLocalPath(entry.getName());
                    downloadDirectory(entry.getName());
                }

            }
        } finally {
            changeDirectory(remoteDirectory);
            setLocalDirectory(localDirectory);
        }
    }

    /**
     * Downloads a remote directory tree into the local directory, reconnecting and retrying on failure.
     *
     * @param dir        <code>String</code> - Remote directory
     * @param maxretries Number of retries before an exception is thrown
     * @param verify     Compares local and remote checksums after each download
     */
    public synchronized void downloadFilesWithRetry(String dir, int maxretries, boolean verify) throws FtpClientException {
        Assert.notNull(dir);

        ensureConnected();

        String remoteDirectory = currentDirectory;

        changeDirectory(dir);

        File localDirectory = getLocalDirectory();

        boolean ok = false;

        String baseName = ClientConfig.getBaseName(dir);

        if (!baseName.equals(ClientConfig.SPECIAL_DIRECTORY_NAME)) {
            setLocalDirectory(getOrCreateLocalDirectory(baseName));
        }

        Vector remoteFiles = collectRemoteFiles(dir);

        createLocalDirectories(collectFiles(dir), new File(dir));

        String startDirectory = currentDirectory;

        File startLocalDirectory = getLocalDirectory();

        for (int retries = 0; retries <= maxretries; ++retries) {

            if (isAborted()) {
                break;
            }

            try {
                downloadFileList(startDirectory, startLocalDirectory, verify, remoteFiles);
                ok = true;
            } catch (Exception exception) {

                if (retries >= maxretries) {
                    throw new FtpClientException(exception.getMessage());
                }

                disconnect();
                reconnect();
            }

            if (ok) {
                changeDirectory(remoteDirectory);
                setLocalDirectory(localDirectory);

                break;
            }
        }

    }

    private void downloadFileList(String remoteDir, File localDirectory, boolean verify, Vector remoteFiles) throws IOException,
            FtpClientException {
        File remoteRoot = new File(remoteDir);

        while (remoteFiles.size() > 0) {

            if (isAborted()) {
                break;
            }

            changeDirectory(remoteDir);
            setLocalDirectory(localDirectory);

            String file = (String) remoteFiles.elementAt(0);

            File f = new File(file);

            String canonicalPath = FileTools.getRelativePath(remoteRoot, f);

            if ((canonicalPath != null) && (!canonicalPath.equals(""))) {
                changeDirectory(canonicalPath);
                checkLocalPath(canonicalPath);
                setLocalDirectory(getOrCreateLocalDirectory(canonicalPath));
            }

            checkLocalPath(f.getName());
            downloadFileByName(f.getName());

            File localFile = new File(getLocalDirectory() + "" + f.getName());

            if ((localFile.length() > 0L) && (verify) && (hasFeature(ClientConfig.MESSAGES[20]))) {
                String cdString = currentDirectory;

                if ((!cdString.endsWith("")) && (!cdString.endsWith(""))) {
                    cdString = cdString + "";
                }

                if (!verifyFileChecksum(localFile, cdString + f.getName())) {
                    throw new FtpClientException(ClientConfig.MESSAGES[19]);
                }

            }

            remoteFiles.remove(0);
        }

    }

    /**
     * Sets the abort flag, which stops running batch operations.
     *
     * @see com.elrorio.inet.ftp.ClientConfig#isAborted
     */
    public void resetAbort() {
        aborted = true;
    }

    public boolean isAborted() {
        return aborted;
    }

    /*** Notifies listeners and sends an arbitrary command. **/
    public synchronized String sendCommandNotify(String command) throws FtpClientException {
        Assert.notNull(command);

        ensureConnected();
        notifyListeners(new SendLineEvent(this, command));

        return sendCommand(command);
    }

    /**
     * Sends a command without reading the reply.
     */
    public synchronized void issueCommand(String command) throws FtpClientException {
        Assert.notNull(command);

        ensureConnected();
        connection.sendCommand(command);
    }

    /**
     * Reads the next reply of the server.
     */
    public synchronized String readResponse() throws FtpClientException {
        ensureConnected();

        return connection.readReply().toString();
    }

    /*** Sends an arbitrary command. * @param command <code>String</code> - Command * @return <code>String</code> - Server reply */
    public synchronized String sendCommand(String command) throws FtpClientException {
        Assert.notNull(command);

        ensureConnected();

        return connection.execute(command).toString();
    }

    /**
     * Logs in with the configured username, password and account, then selects a list parser and switches to clear data
     * mode.
     */
    public void login() throws FtpClientException {
        connectionFactory.runStep(connection, username, password, account);
        selectListParser();
        setClearDataMode();
    }

    /**
     * Creates a remote directory.
     *
     * @param dir <code>String</code> - Path of the directory to create
     */
    public synchronized void createDirectory(String dir) throws FtpClientException {
        Assert.notNull(dir);
        ensureConnected();

        connection.makeDirectory(dir);

        notifyListeners(new CreateDirectoryEvent(this, dir, currentDirectory));
    }

    /**
     * Walks the remote path, creating missing directories, and returns to the starting directory.
     *
     * @param path <code>String</code> - Remote path
     */
    public synchronized void changeDirectoryPath(String path) throws FtpClientException {
        String pwd = currentDirectory;

        if (path.indexOf(pwd) == 0) {
            path = path.substring(pwd.length());
        }

        StringTokenizer newPath = new StringTokenizer(path, "");

        while (newPath.hasMoreElements()) {
            String dir = (String) newPath.nextElement();

            try {
                changeDirectory(dir);
            } catch (FtpClientException exception) {
                createDirectory(dir);
                changeDirectory(dir);
            }

        }

        changeDirectory(pwd);
    }

    /**
     * Returns a directory below the local directory, creating it if it doesn't exist.
     *
     * @param dir <code>String</code> - Relative directory
     */
    public synchronized File getOrCreateLocalDirectory(String dir) {
        Assert.notNull(dir);

        File d = new File(getLocalDirectory(), dir);

        if (!d.exists()) {
            d.mkdirs();
        }

        return d;
    }

    // Ensures that a name taken from a remote listing resolves to a location below the local directory.
    private void checkLocalPath(String name) throws FtpClientException {
        File base = getLocalDirectory();

        try {
            String basePath = base.getCanonicalPath();
            String filePath = new File(base, name).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

            if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
                throw new FtpClientException("Entry name resolves outside the local directory: " + name);
            }
        } catch (IOException exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        }
    }

    /**
     * Deletes the entries of the current remote directory that match the pattern.
     *
     * @param pattern <code>String</code> - Regular expression; empty matches everything
     */
    public synchronized void deleteMatching(String pattern) throws FtpClientException {
        Regex regex = compileFilter(pattern);
        Enumeration entries = listCurrentEntries();

        while (entries.hasMoreElements() && !(isAborted())) {
            FtpEntry entry = (FtpEntry) entries.nextElement();
            String name = entry.getName();

            if (regex.matches(name)) {

                if (entry.isDirectory()) {
                    makeDirectory(name);
                } else {
                    removeDirectory(name);
                }

            }

        }

    }

    /**
     * Downloads each remote file named in the enumeration into the local directory.
     *
     * @param entries <code>Enumeration</code>
     */
    public synchronized void deleteEntries(Enumeration entries) throws FtpClientException {

        while (entries.hasMoreElements() && !(isAborted())) {
            String val = entries.nextElement().toString();

            if (val != null) {
                downloadFileByName(val);
            }

        }

    }

    /**
     * Downloads the files of the current remote directory that match the pattern.
     *
     * @param pattern <code>String</code> - Regular expression; empty matches everything
     */
    public synchronized void deleteFilesOnly(String pattern) throws FtpClientException {
        Regex regex = compileFilter(pattern);
        Enumeration entries = listCurrentEntries();

        while (entries.hasMoreElements() && !(isAborted())) {

            FtpEntry entry = (FtpEntry) entries.nextElement();
            String name = entry.getName();

            if ((!entry.isDirectory()) && (regex.matches(name))) {
                checkLocalPath(name);
                downloadFileByName(name);
            }

        }

    }

    /**
     * Uploads each local file named in the enumeration.
     *
     * @param paths <code>Enumeration</code> of file names
     */
    public synchronized void uploadEntries(Enumeration paths) throws FtpClientException {

        while (paths.hasMoreElements() && !(isAborted())) {
            String path = (String) paths.nextElement();

            if (path != null) {
                uploadByName(path);
            }

        }

    }

    /**
     * Uploads the files in the local directory whose names match the pattern.
     *
     * @param pattern <code>String</code> - Regular expression; empty matches everything
     */
    public synchronized void uploadMatching(String pattern) throws FtpClientException {
        int i = 0;
        File[] files = null;

        Regex regex = compileFilter(pattern);

        files = getLocalDirectory().listFiles();

        while ((i < files.length) && (!(isAborted()))) {

            if (regex.matches(files[i].getName())) {
                uploadFileDefault(files[i]);
            }

            ++i;
        }

    }

    /**
     * Returns the server status reply.
     */
    public synchronized String getStatus() throws FtpClientException {
        ensureConnected();

        return connection.getReply().toString();
    }

    /**
     * Reads the next server reply.
     */
    public String getServerHelp() throws FtpClientException {
        return connection.readReply().toString();
    }

    /**
     * Removes a listener.
     *
     * @param listener <code>FtpListener</code>
     */
    public void removeListener(FtpListener listener) {
        LinkedList temporary = (LinkedList) listeners.clone();
        temporary.remove(listener);

        synchronized (this) {
            listeners = temporary;
        }

    }

    /**
     * Renames a remote file.
     *
     * @param oldName <code>String</code> - The old name of the file
     * @param newName <code>String</code> - The new name of the file
     */
    public synchronized void renameFile(String oldName, String newName) throws FtpClientException {
        Assert.notNull(oldName);
        Assert.notNull(newName);
        ensureConnected();

        connection.renameFrom(oldName);
        connection.renameTo(newName);

        notifyListeners(new RenameFileEvent(this, oldName, newName, currentDirectory));
    }

    /**
     * Clears the abort flag.
     *
     * @see com.elrorio.inet.ftp.ClientConfig#isAborted
     */
    public void clearAbort() {
        aborted = false;
    }

    /**
     * Resumes a download at the given offset into a local file of the same name.
     */
    public synchronized File downloadResume(String remoteFilename, long filepointer) throws FtpClientException {
        return downloadResumeAs(remoteFilename, remoteFilename, filepointer);
    }

    /**
     * Resumes a download at the given offset, writing the remaining data into the local file from that offset on.
     */
    public synchronized File downloadResumeAs(String localFilename, String remoteFilename, long filepointer)
            throws FtpClientException {

        if (filepointer == 0L) {
            return downloadFile(localFilename, remoteFilename);
        }

        File file = new File(getLocalDirectory(), localFilename);
        File newWorkingFilename = new File(System.currentTimeMillis() + ClientConfig.MESSAGES[27]);

        FileOutputStream fileOutputStream = null;
        RandomAccessFile randomAccessFile = null;
        BufferedInputStream bufferedInputStream = null;

        try {
            fileOutputStream = new FileOutputStream(newWorkingFilename);

            retrieveFrom(fileOutputStream, remoteFilename, filepointer);

            randomAccessFile = new RandomAccessFile(file, ClientConfig.MESSAGES[26]);
            randomAccessFile.seek(filepointer);
            bufferedInputStream = new BufferedInputStream(new FileInputStream(newWorkingFilename));

            byte[] bytes = new byte[bufferSize];
            int n = bufferedInputStream.read(bytes);

            while (n != -1) {
                randomAccessFile.write(bytes, 0, n);
                n = bufferedInputStream.read(bytes);
            }

        } catch (IOException exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        } finally {
            IOTools.close(fileOutputStream);
            IOTools.close(bufferedInputStream);

            closeFile(randomAccessFile);

            newWorkingFilename.delete();
        }

        return file;
    }

    /**
     * Resumes an upload at the given offset under the local file's name.
     */
    public synchronized void uploadResume(File f, long sourcePosition) throws FtpClientException {
        uploadResumeAs(f, f.getName(), sourcePosition);
    }

    /**
     * Resumes an upload at the given byte offset.
     */
    public synchronized void uploadResumeAs(File fileName, String remoteFilename, long byteOffset) throws FtpClientException {
        Assert.notNull(fileName);
        ensureConnected();
        long bytesLeft = fileName.length() - byteOffset;

        InputStream fileInputStream = openFileInput(fileName);
        Socket storeSocket = null;
        OutputStream retrievalStream = null;

        try {
            fileInputStream.skip(byteOffset);
            applyTransferSettings();
            connection.setMarker(Long.toString(byteOffset));
            storeSocket = connection.storeStream(remoteFilename);
            retrievalStream = storeSocket.getOutputStream();

            transferStream(fileInputStream, retrievalStream, remoteFilename, bytesLeft, byteOffset);
        } catch (IOException exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        } finally {
            IOTools.close(fileInputStream);
            IOTools.close(retrievalStream);
            IOTools.close(storeSocket);

            releaseConnection();
        }

    }

    /**
     * Resumes an upload of a local file under the same remote name.
     */
    public synchronized void uploadResumeByName(String fileName, long byteOffset) throws FtpClientException {
        uploadResumeNamed(fileName, fileName, byteOffset);
    }

    /**
     * Resumes an upload of a file in the local directory.
     */
    public synchronized void uploadResumeNamed(String localFilename, String remoteFilename, long byteOffset)
            throws FtpClientException {
        File file = new File(getLocalDirectory(), localFilename);
        uploadResumeAs(file, remoteFilename, byteOffset);
    }

    /**
     * Uploads a file; a directory is uploaded as a tree.
     *
     * @param file           Local file
     * @param remoteFilename Remote name
     * @param verify         Selects the alternate store socket of the connection
     */
    public synchronized void uploadFile(File file, String remoteFilename, boolean verify) throws FtpClientException {

        if (!file.isFile()) {
            uploadDirectory(file);
        } else {
            InputStream inputStream = openFileInput(file);

            try {
                transferAndGetResult(inputStream, remoteFilename, verify, file.length(), 0, false);
            } finally {
                IOTools.close(inputStream);
            }

        }

    }

    /**
     * Uploads a file under its own name.
     */
    public synchronized void uploadFileOption(File file, boolean verify) throws FtpClientException {
        uploadFile(file, file.getName(), verify);
    }

    /**
     * Uploads a file under the given remote name.
     */
    public synchronized void uploadFileAs(File file, String remoteFilename) throws FtpClientException {
        uploadFile(file, remoteFilename, false);
    }

    /**
     * Uploads a file under its own name.
     */
    public synchronized void uploadFileDefault(File f) throws FtpClientException {
        uploadFileOption(f, false);
    }

    /**
     * Uploads a file under a temporary name, then deletes any remote file of the original name and renames the upload
     * to it. Without an extension the file is uploaded directly.
     *
     * @param tempFileExt <code>String</code> - Extension of the temporary name
     * @param file        Local file
     */
    public synchronized void uploadFileWithTempName(String tempFileExt, File file) throws FtpClientException {

        if (StringTools.isValidString(tempFileExt)) {
            String renameTo = null;

            if (tempFileExt.startsWith("")) {
                renameTo = file.getName() + tempFileExt;
            } else {
                renameTo = file.getName() + "" + tempFileExt;
            }

            uploadFileAs(file, renameTo);

            if (!aborted) {
                String actualName = file.getName();

                try {
                    removeDirectory(actualName);
                } catch (FtpClientException ftpClientException) {
                }

                try {
                    renameFile(renameTo, actualName);
                } catch (FtpClientException ftpClientException) {
                }

            }

        } else {
            uploadFileOption(file, false);
        }

    }

    /**
     * Uploads a file from the local directory.
     */
    public synchronized void uploadFileNamed(String localFilename, String remoteFilename, boolean verify)
            throws FtpClientException {
        File file = new File(getLocalDirectory(), localFilename);
        uploadFile(file, remoteFilename, verify);
    }

    /**
     * Uploads a file from the local directory.
     */
    public synchronized void uploadFileWithDefault(String localFilename, String remoteFilename) throws FtpClientException {
        uploadFileNamed(localFilename, remoteFilename, false);
    }

    /**
     * Uploads a file from the local directory under the same name.
     */
    public synchronized void uploadNamed(String filename, boolean secureData) throws FtpClientException {
        uploadFileNamed(filename, filename, secureData);
    }

    /**
     * Uploads a file from the local directory under the same name.
     */
    public synchronized void uploadByName(String filename) throws FtpClientException {
        uploadNamed(filename, false);
    }

    /**
     * Uploads an array of bytes.
     */
    public synchronized void uploadBytesOption(byte[] localData, String remoteFilename, boolean secureData) throws FtpClientException {
        transferAndGetResult(new ByteArrayInputStream(localData), remoteFilename, secureData, localData.length, 0, false);
    }

    /**
     * Uploads an array of bytes.
     */
    public synchronized void uploadBytes(byte[] localData, String remoteFilename) throws FtpClientException {
        uploadBytesOption(localData, remoteFilename, false);
    }

    /**
     * Uploads the data of an input stream; the length is taken from <code>available()</code>, or -1 if that fails.
     */
    public synchronized void uploadStreamOption(InputStream inputStream, String remoteFilename, boolean secureData)
            throws FtpClientException {
        int available = -1;

        try {
            available = inputStream.available();
        } catch (IOException ex) {
            available = -1;
        }

        transferAndGetResult(inputStream, remoteFilename, secureData, available, 0, false);
    }

    /**
     * Uploads the data of an input stream.
     */
    public synchronized void uploadStream(InputStream inputStream, String remoteFilename) throws FtpClientException {
        uploadStreamOption(inputStream, remoteFilename, false);
    }

    /**
     * Recursively uploads a directory tree to the current remote directory.
     *
     * @param sourceDirectory <code>File</code> - Local directory
     */
    public synchronized void uploadDirectory(File sourceDirectory) throws FtpClientException {
        uploadDirectoryTree(sourceDirectory, null);
    }

    /**
     * Recursively uploads a directory tree to the current remote directory.
     *
     * @param sourceDirectory <code>File</code> - Local directory
     * @param tempFileExt     <code>String</code> - Extension of temporary upload names, or null
     */
    public synchronized void uploadDirectoryTree(File sourceDirectory, String tempFileExt) throws FtpClientException {
        Assert.notNull(sourceDirectory);

        Assert.isTrue(sourceDirectory.isDirectory(), ClientConfig.MESSAGES[3] + sourceDirectory);
        Assert.isTrue(sourceDirectory.exists(), ClientConfig.MESSAGES[3] + sourceDirectory);

        try {
            createDirectory(sourceDirectory.getName());
        } catch (FtpClientException exception) {
        }

        String remoteDirectory = currentDirectory;
        changeDirectory(sourceDirectory.getName());

        File localDirectoryCopy = getLocalDirectory();

        setLocalDirectory(sourceDirectory);

        try {
            Enumeration files = listLocalFiles();

            while (files.hasMoreElements() && !(isAborted())) {
                File temporary = (File) files.nextElement();

                if (temporary.isFile()) {
                    uploadFileWithTempName(tempFileExt, temporary);
                } else if (!isSpecialFile(temporary)) {
                    uploadDirectoryTree(temporary, tempFileExt);
                }

            }

        } finally {
            changeDirectory(remoteDirectory);
            setLocalDirectory(localDirectoryCopy);
        }

    }

    /**
     * Uploads a directory tree to the current remote directory, reconnecting and retrying on failure.
     */
    public synchronized void uploadDirectoryWithRetry(File dir, int maxRetries, boolean verify) throws FtpClientException {
        uploadDirectoryWithRetryPrefix(dir, maxRetries, verify, null);
    }

    /**
     * Uploads a directory tree to the current remote directory, reconnecting and retrying on failure.
     *
     * @param dir        Local directory
     * @param maxretries Number of retries before an exception is thrown
     * @param verify     Compares local and remote checksums after each upload
     * @param prefix     Extension of temporary upload names, or null
     */
    public synchronized void uploadDirectoryWithRetryPrefix(File dir, int maxretries, boolean verify, String prefix)
            throws FtpClientException {
        Assert.notNull(dir);

        Assert.isTrue(dir.isDirectory(), ClientConfig.MESSAGES[3] + dir);
        Assert.isTrue(dir.exists(), ClientConfig.MESSAGES[3] + dir);

        String remoteDirectory = currentDirectory;
        boolean ok = false;

        try {
            createDirectory(dir.getName());
        } catch (FtpClientException e) {
        }

        changeDirectory(dir.getName());

        File localDirectory = getLocalDirectory();

        setLocalDirectory(dir);

        Vector files = FileTools.listFiles(dir);
        Vector directories = FileTools.getEmptyDirList(dir);

        createRemoteDirectories(directories, dir, currentDirectory);

        String startDirectory = currentDirectory;

        for (int retries = 0; retries <= maxretries; ++retries) {

            if (isAborted()) {
                break;
            }

            try {
                uploadFiles(startDirectory, verify, prefix, files, dir);
                ok = true;
            } catch (Exception exception) {

                if (retries >= maxretries) {
                    throw new FtpClientException(exception.getMessage());
                }

                disconnect();
                reconnect();
            }

            if (ok) {
                changeDirectory(remoteDirectory);
                setLocalDirectory(localDirectory);

                break;
            }

        }

    }

    private void uploadFiles(String remoteDirectory, boolean verify, String fileExtension, Vector files, File dirs)
            throws FtpClientException, IOException {

        while (files.size() > 0) {

            if (isAborted()) {
                break;
            }

            String root = (String) files.elementAt(0);
            File locationReference = new File(root);

            String path = FileTools.getRelativePath(dirs, locationReference);
            String targetDirectory = joinPath(remoteDirectory, path);

            if ((path == null) || (path.equals(""))) {
                targetDirectory = remoteDirectory;
            } else {

                try {
                    changeDirectory(targetDirectory);
                } catch (Exception exception) {
                    changeDirectory(remoteDirectory);
                    createRemoteDirectoryTree(path);
                }

            }

            if (locationReference.isFile()) {
                uploadFileWithTempName(fileExtension, locationReference);

                if ((locationReference.length() > 0L) && (verify) && (hasFeature(ClientConfig.MESSAGES[20]))) {
                    String cdString = currentDirectory;

                    if ((!cdString.endsWith("")) && (!cdString.endsWith(""))) {
                        cdString = cdString + "";
                    }

                    if (!verifyFileChecksum(locationReference, cdString + locationReference.getName())) {
                        throw new FtpClientException(ClientConfig.MESSAGES[19]);
                    }

                }

            }

            files.remove(root);
        }

    }

    private String joinPath(String left, String right) {

        if (left.endsWith("")) {
            return left + right;
        }

        return left + "" + right;
    }

    private boolean isSamePath(String path1, String path2) {

        if (path1.equals(path2)) {
            return true;
        }

        boolean firstEndsWithSeparator = path1.endsWith("");
        boolean secondEndsWithSeparator = path2.endsWith("");

        if ((firstEndsWithSeparator) && (!(secondEndsWithSeparator))) {

            if (path1.substring(0, path1.lastIndexOf("")).equals(path2)) {
                return true;
            }

            return false;
        }

        if ((!(firstEndsWithSeparator)) && (secondEndsWithSeparator)) {

            if (path2.substring(0, path2.lastIndexOf("")).equals(path1)) {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Uploads a local file under a server-chosen unique name and returns that name.
     *
     * @see com.elrorio.inet.ftp.ClientConfig#readFile
     */
    public synchronized String readFileContents(String filePath) throws FtpClientException {
        return readFile(new File(filePath));
    }

    /**
     * Uploads a local file under a server-chosen unique name and returns that name.
     *
     * @param filePath          path to the local file
     * @param useLocalDirectory if true, the file name is passed along with the upload
     */
    public synchronized String readTextFile(String filePath, boolean useLocalDirectory) throws FtpClientException {
        return readFileText(new File(filePath), useLocalDirectory);
    }

    /**
     * Uploads a local file under a server-chosen unique name, passing along its file name, and returns the stored name.
     */
    public synchronized String readFile(File textFile) throws FtpClientException {
        return readFileText(textFile, true);
    }

    public synchronized String readFileText(File textFile, boolean useLocalDirectory) throws FtpClientException {
        InputStream inputStream = openFileInput(textFile);

        try {
            if (useLocalDirectory) {
                return readStream(inputStream, textFile.getName());
            }

            return readStream(inputStream, null);
        } finally {
            IOTools.close(inputStream);
        }
    }

    /**
     * Uploads a stream under a server-chosen unique name and returns the stored name parsed from the reply.
     *
     * @param inputStream <code>InputStream</code> - Data to upload
     * @param fileName    Name used to pick the stored name from the reply, or null
     */
    public synchronized String readStream(InputStream inputStream, String fileName) throws FtpClientException {
        long bytesToTransfer = 0L;

        return transferAndGetResult(inputStream, fileName, false, bytesToTransfer, 0, true);
    }

    protected void notifyListeners(FtpEvent event) {

        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            FtpListener listener = (FtpListener) i.next();

            event.dispatch(listener);
        }

    }

    /**
     * Tells whether listeners wait for transfer progress events.
     */
    protected synchronized boolean hasProgressListeners() {
        return hasListeners();
    }

    /**
     * Sends a transfer progress event to the listeners.
     */
    protected void fireProgress(TransferProgressEvent event) {
        notifyListeners(event);
    }

    /**
     * Returns the charset of local text files: the platform's when the local charset is used, else the configured
     * encoding.
     */
    protected String getLocalEncoding() {
        return useLocalCharset ? System.getProperty("file.encoding") : encoding;
    }

    /**
     * Returns the charset of the server's text files.
     */
    protected String getRemoteEncoding() {
        return serverEncoding;
    }

    static int getProgressInterval(ClientConfig config) {
        return config.bufferSize;
    }

    /**
     * Reads the closing reply of a transfer whose data connection a stream has closed.
     */
    static void finishTransfer(ClientConfig config) {
        config.releaseConnection();
    }

    static boolean isAborted(ClientConfig config) {
        return config.aborted;
    }

    /**
     * Converts one byte of text from one charset to another.
     */
    static int convertChar(int value, String from, String to) throws IOException {
        if (from == null || to == null || from.length() == 0 || to.length() == 0 || from.equalsIgnoreCase(to)) {
            return value;
        }
        byte[] bytes = new String(new byte[] {(byte) value}, from).getBytes(to);
        return bytes.length > 0 ? bytes[0] & 0xff : value;
    }

    /**
     * Checks whether there are registered listeners.
     *
     * @return boolean
     */
    protected synchronized boolean hasListeners() {
        return listeners.size() > 0;
    }

    private static boolean isSpecialFile(File file) {
        return isSpecialName(file.getName());
    }

    private static boolean isSpecialEntry(FtpEntry entry) {
        return isSpecialName(entry.getName());
    }

    private static boolean isSpecialName(String name) {
        return (name.equals("")) || (name.equals(ClientConfig.SPECIAL_DIRECTORY_NAME));
    }

    private static String getBaseName(String directory) {
        String result = directory.trim();

        if (result.startsWith("")) {
            result = result.substring(1, result.lastIndexOf(""));
        }

        if ((result.equals("")) || (result.equals(""))) {
            return result;
        }

        if ((result.endsWith("")) || (result.endsWith(""))) {
            result = result.substring(0, result.length() - 1);
        }

        if (result.indexOf("") != -1) {
            return result.substring(result.lastIndexOf("") + 1);
        }

        if (result.indexOf("") != -1) {
            return result.substring(result.lastIndexOf("") + 1);
        }

        return result;
    }

    private static InputStream openFileInput(File file) throws FtpClientException {

        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException fileException) {
            throw new FtpClientException(fileException.getMessage(), fileException);
        }

    }

    private static OutputStream openFileOutput(File file) throws FtpClientException {

        try {
            return new FileOutputStream(file);
        } catch (Exception exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        }

    }

    private boolean isEmptyDirectory(FtpEntry entry) throws FtpClientException {
        boolean isEmpty = true;
        String remoteDirectory = currentDirectory;

        changeDirectory(entry.getName());

        Enumeration entries = listCurrentEntries();

        while (entries.hasMoreElements()) {
            FtpEntry listingEntry = (FtpEntry) entries.nextElement();

            if (!isSpecialEntry(listingEntry)) {
                isEmpty = false;

                break;
            }

        }

        changeDirectory(remoteDirectory);

        return isEmpty;
    }

    private String computeHash(InputStream localStream) throws FtpClientException {

        try {
            long checksum = new ChecksumCalculator().calculate(localStream, localStream.available());

            return Long.toHexString(checksum);
        } catch (Exception exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        }

    }

    public String computeFileHash(File file) throws FtpClientException {
        FileInputStream localFileStream = null;

        try {
            localFileStream = new FileInputStream(file);

            return computeHash(localFileStream);
        } catch (IOException exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        } finally {
            IOTools.close(localFileStream);
        }
    }

    // Collects the paths of empty remote directories below the current directory.
    private Vector collectFiles(String path) throws FtpClientException {
        Vector files = new Vector();
        Enumeration entries = listCurrentEntries();

        if ((!path.endsWith("")) && (!path.endsWith(""))) {
            path = path + "";
        }

        while (entries.hasMoreElements()) {
            FtpEntry entry = (FtpEntry) entries.nextElement();

            if ((entry.isDirectory()) && (!isSpecialEntry(entry))) {

                if (isEmptyDirectory(entry)) {
                    files.add(path + entry.getName());
                } else {
                    String remoteDirectory = currentDirectory;

                    changeDirectory(entry.getName());

                    files.addAll(collectFiles(path + entry.getName()));

                    changeDirectory(remoteDirectory);
                }

            }

        }

        return files;
    }

    /**
     * Returns the checksum of a remote file as reported by the server.
     */
    public String getRemoteChecksum(String file) throws FtpClientException {

        if (hasFeature(ClientConfig.MESSAGES[20])) {
            String command = ClientConfig.MESSAGES[30] + file;
            String replyString = "";

            try {
                replyString = sendCommand(command);
            } catch (FtpClientException exception) {
                int space = command.indexOf(" ");

                if (command.substring(space + 1, command.length()).indexOf(" ") == -1) {
                    throw exception;
                }

                replyString = sendCommand(command.substring(0, space + 1) + "" + command.substring(space + 1, command.length())
                        + "");
            }

            StringTokenizer tokens = new StringTokenizer(replyString);
            tokens.nextToken();

            String checksum = tokens.nextToken();

            return checksum;
        }

        throw new FtpClientException(ClientConfig.MESSAGES[31]);
    }

    // Collects the full paths of all remote files below the current directory.
    private Vector collectRemoteFiles(String path) throws FtpClientException {
        Enumeration entries = listCurrentEntries();
        Vector files = new Vector();
        String cdString = currentDirectory;

        if ((!cdString.endsWith("")) && (!cdString.endsWith(""))) {
            cdString = cdString + "";
        }

        while (entries.hasMoreElements()) {
            FtpEntry entry = (FtpEntry) entries.nextElement();

            if (entry.isDirectory()) {

                if (!isSpecialEntry(entry)) {
                    String remoteDirectory = currentDirectory;

                    changeDirectory(entry.getName());

                    files.addAll(collectRemoteFiles(cdString));

                    changeDirectory(remoteDirectory);
                }

            } else {
                files.add(cdString + entry.getName());
            }

        }

        return files;
    }

    private InputStream openDataStream(Socket dataSocket) throws IOException {

        if (!isCompressionActive()) {
            return dataSocket.getInputStream();
        }

        compressionInput = new InflaterInputStream(dataSocket.getInputStream());

        return compressionInput;
    }

    private synchronized void applyDataMode(int control) throws FtpClientException {
        switch (control) {

            case ClientConfig.MODE_SECURE:

                if (dataMode != MODE_SECURE) {
                    connection.getOption("");
                }

                break;

            case MODE_CLEAR:

                if (dataMode != MODE_CLEAR) {
                    connection.getOption("");
                }

                break;

            case MODE_NONE:
                break;

            default:
                throw new FtpClientException(ClientConfig.MESSAGES[25] + control);
        }

        dataMode = control;
    }

    /**
     * Compares the checksum of a stream with a remote file's checksum.
     *
     * @param inputStream <code>InputStream</code> - Local data
     * @param file        <code>String</code> - Remote file
     * @return <code>boolean</code> - Checksums are equal
     */
    private boolean verifyStreamChecksum(InputStream inputStream, String file) throws FtpClientException {

        try {
            return computeHash(inputStream).equalsIgnoreCase(getRemoteChecksum(file));
        } catch (Exception exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        }

    }

    private void closeCompressionOutput() {

        try {
            compressionOutput.finish();
            compressionOutput.close();
        } catch (Exception exception) {
        }

        compressionOutput = null;
    }

    private void closeCompressionInput() {

        try {
            compressionInput.close();
        } catch (Exception exception) {
        }

        compressionInput = null;
    }

    /**
     * Deletes all entries in a remote directory and then the directory itself.
     *
     * @param dir <code>String</code> - Name of the directory to delete
     */
    private void clearRemoteDirectory(String dir) throws FtpClientException {
        String remoteDirectory = currentDirectory;

        changeDirectory(dir);

        try {
            Enumeration entries = listEntries("");

            while (entries.hasMoreElements()) {

                FtpEntry entry = (FtpEntry) entries.nextElement();
                String name = entry.getName();

                if (!entry.isDirectory()) {
                    removeDirectory(name);
                } else if (!isSpecialEntry(entry)) {
                    makeDirectoryWithOption(name, true);
                }

            }

        } finally {
            changeDirectory(remoteDirectory);
        }

        if (!isSpecialName(dir)) {
            makeDirectory(dir);
        }

    }

    /**
     * Downloads a remote file into an output stream, optionally restarting at an offset.
     */
    private void retrieveFrom(OutputStream out, String remoteFile, long byteOffset) throws FtpClientException {
        ensureConnected();

        long totalFileSize = 0;

        if (transferStrategy instanceof ContentTypeTransfer) {
            updateTransferMode(remoteFile);
        }

        try {
            totalFileSize = getFileSize(remoteFile);
        } catch (FtpClientException ex) {
            if (throwOnError)
                throw ex;
        }

        applyTransferSettings();

        if (byteOffset > 0) {
            connection.setMarker(Long.toString(byteOffset));
        }

        Socket dataSocket = connection.retrieveStream(remoteFile);
        InputStream source = null;

        try {
            source = openDataStream(dataSocket);

            long start = System.currentTimeMillis();
            long bytesRetrieved = transferStrategy.transfer(source, out, remoteFile, 1, totalFileSize,
                    byteOffset);
            long duration = System.currentTimeMillis() - start;

            notifyListeners(new DownloadEvent(this, remoteFile, currentDirectory, bytesRetrieved, duration));
        } catch (IOException exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        } finally {

            if ((isCompressionActive()) && (compressionInput != null)) {
                closeCompressionInput();
            }

            IOTools.close(dataSocket);

            releaseConnection();
        }

    }

    private void ensureConnected() {

        if ((connection == null) || (connection.isClosed())) {
            throw new IllegalStateException(ClientConfig.MESSAGES[24]);
        }

    }

    private void ensureDisconnected() {

        if (isConnected()) {
            throw new IllegalStateException(ClientConfig.MESSAGES[15]);
        }

    }

    private void resetLocalDirectory() {
        String path = "";

        try {
            path = new File("").getCanonicalPath().replace('\\', '/');
        } catch (IOException ex) {
        }

        localDirectory = new File(path);
    }

    private void createRemoteDirectories(Vector directories, File localDirectory, String remoteDirectory)
            throws FtpClientException {

        try {
            Enumeration directoryEnumeration = directories.elements();

            if ((!remoteDirectory.endsWith("")) && (!remoteDirectory.endsWith(""))) {
                remoteDirectory = remoteDirectory + "";
            }

            while (directoryEnumeration.hasMoreElements()) {
                String element = (String) directoryEnumeration.nextElement();
                File directory = new File(element);

                createRemoteDirectoryTree(FileTools.getRelativePath(localDirectory, directory, false));
                changeDirectory(remoteDirectory);
            }

        } catch (IOException exception) {
            throw new FtpClientException(exception.getMessage());
        }

    }

    private void createLocalDirectories(Vector dirs, File parentDirectory) throws FtpClientException {
        Enumeration directoryEnumeration = dirs.elements();

        while (directoryEnumeration.hasMoreElements()) {
            String element = (String) directoryEnumeration.nextElement();
            File directory = new File(element);

            String relativePath = "";

            try {
                relativePath = FileTools.getRelativePath(parentDirectory, directory, false);
            } catch (IOException exception) {
                throw new FtpClientException(exception.getMessage());
            }

            if ((relativePath != null) && (!relativePath.equals(""))) {
                checkLocalPath(relativePath);
                getOrCreateLocalDirectory(relativePath);
            }

        }

    }

    // Creates each directory of the path where missing and changes into it.
    private void createRemoteDirectoryTree(String path) throws FtpClientException {
        File file = new File(path);

        if (file.getParent() != null) {
            createRemoteDirectoryTree(file.getParent());
        }

        String name = file.getName();

        try {

            if ((name != null) && (!name.equals(""))) {
                createDirectory(name);
            }

        } catch (FtpClientException exception) {
        }

        changeDirectory(name);
    }

    private static void closeFile(RandomAccessFile file) {

        try {
            file.close();
        } catch (Exception exception) {
        }

    }

    private synchronized void updateTransferMode(String name) throws FtpClientException {
        MimetypesFileTypeMap typeCheck = new MimetypesFileTypeMap();
        String fileType = typeCheck.getContentType(name);

        try {
            MimeType mimeType = new MimeType(fileType);
            boolean isText = mimeType.getPrimaryType().equals(ClientConfig.MESSAGES[8]);

            if ((isText) && (dataMode == ClientConfig.MODE_CLEAR)) {
                applyDataMode(MODE_SECURE);
            } else if ((!isText) && (dataMode != MODE_CLEAR)) {
                applyDataMode(MODE_CLEAR);
            }

        } catch (Exception exception) {
            throw new FtpClientException(ClientConfig.MESSAGES[7], exception);
        }

    }

    private synchronized void setDataPortMax(int max) {

        if (max < dataPortMin) {
            throw new IllegalArgumentException(ClientConfig.MESSAGES[14]);
        }

        dataPortMax = max;
    }

    private synchronized void setDataPortMin(int min) {

        if (min > dataPortMax) {
            throw new IllegalArgumentException(ClientConfig.MESSAGES[0]);
        }

        dataPortMin = min;
    }

    /**
     * Returns whether compression is enabled and active.
     *
     * @return <code>boolean</code>
     */
    private boolean isCompressionActive() {
        return (compressionEnabled) && (compressionActive);
    }

    private boolean needsProxy() {
        return (proxyHost != null)
                || ((username != null) && (username.indexOf("") != -1));
    }

    private InputStreamReader openReader(InputStream input) throws FtpClientException {
        try {

            if ((encoding != null) && (encoding.length() > 0)) {
                return new InputStreamReader(input, encoding);
            }

            return new InputStreamReader(input);
        } catch (Exception ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    private void applyTransferSettings() throws FtpClientException {
        if (passiveMode) {
            connection.enterPassiveMode(needsProxy());
        } else {
            connection.allocateActive(dataPortMin, dataPortMax);
        }
    }

    private Vector readListing(Socket socket) throws FtpClientException {
        BufferedReader source = null;

        try {
            InputStream stream = openDataStream(socket);
            source = new BufferedReader(openReader(stream));

            Vector result = new Vector();

            for (String line = source.readLine(); line != null; line = source.readLine()) {
                result.addElement(line);
            }

            return result;
        } catch (IOException exception) {
            if (exception instanceof SSLHandshakeException) {
                return new Vector();
            }

            throw new FtpClientException(exception.getMessage(), exception);
        } finally {

            if ((isCompressionActive()) && (compressionInput != null)) {
                closeCompressionInput();
            }

            IOTools.close(source);
            IOTools.close(socket);

            releaseConnection();
        }

    }

    // Reads the pending reply if the last one was only preliminary.
    private void releaseConnection() {
        if (connection.getLastReply().getCode() < ServerReply.POSITIVE_COMPLETION) {
            try {
                connection.readReply();
            } catch (FtpClientException ftpClientException) {
            }
        }

    }

    private synchronized String getFileName(String str) {
        String retVal = "";
        int i = 0;

        for (i = str.length() - 1; (i > 0) && (str.charAt(i - 1) != '/'); --i) {
        }

        return str.substring(i, str.length());
    }

    /**
     * Finds the token of the reply line that contains the file name, or the last token.
     *
     * @return <code>String</code> - matching token
     */
    private synchronized String parseListingLine(String resultLine, String actualName) {
        String name = "";

        if ((actualName != null) && (resultLine != null)) {
            String newName = getFileName(actualName);

            StringTokenizer nameTokens = new StringTokenizer(resultLine);

            while (nameTokens.hasMoreElements()) {
                String token = (String) nameTokens.nextElement();

                if (token.indexOf(newName) != -1) {
                    name = token;

                    break;
                }

            }

            if (name.equals("")) {
                StringTokenizer secondTokens = new StringTokenizer(resultLine);

                while (secondTokens.hasMoreElements()) {
                    name = (String) secondTokens.nextElement();
                }

            }

        } else if ((actualName == null) && (resultLine != null)) {
            StringTokenizer failedTokens = new StringTokenizer(resultLine);

            while (failedTokens.hasMoreElements()) {
                name = (String) failedTokens.nextElement();
            }

        }

        if (name.endsWith("")) {
            name = name.substring(0, name.length() - 1);
        }

        return name;
    }

    private void enableCompressionIfSupported() throws FtpClientException {
        if (!hasFeature(ClientConfig.MESSAGES[17])) {
            return;
        }

        connection.enableSsl(ClientConfig.MESSAGES[17]);
        getServerHelp();

        compressionActive = true;
    }

    private void selectListParser() {
        if (listParser != null) {
            return;
        }

        try {
            String systemType = getSystemType();
            String type = new StringTokenizer(systemType).nextToken();

            if (type.equalsIgnoreCase(ClientConfig.MESSAGES[23])) {
                setListParser(new AutoListingParser());
            } else if (type.equalsIgnoreCase(ClientConfig.MESSAGES[22])) {
                setListParser(new DefaultListingParser2());
            } else if (type.equalsIgnoreCase(ClientConfig.MESSAGES[21])) {
                setListParser(new KnownFormatParser());
            } else {
                setListParser(new UnixListingParser());
            }

        } catch (Exception ex) {
            setListParser(new UnixListingParser());
        }

    }

    private static int convertByte(int b, String sourceEncoding, String destEncoding) throws IOException {

        if ((sourceEncoding == null) || (destEncoding == null)) {
            return b;
        }

        if ((sourceEncoding.length() == 0) || (destEncoding.length() == 0)) {
            return b;
        }

        if (sourceEncoding.equalsIgnoreCase(destEncoding)) {
            return b;
        }

        byte[] bytes = new byte[1];
        bytes[0] = (byte) b;

        String characters = new String(bytes, sourceEncoding);
        bytes = characters.getBytes(destEncoding);

        return bytes[0];
    }

    /**
     * Uploads data from an InputStream and returns the last reply, or the stored name for unique uploads.
     *
     * @param remoteFilename Remote name
     * @param verify         Selects the alternate store socket of the connection
     * @param overrideFile   Stores under a server-chosen unique name
     */
    private String transferAndGetResult(InputStream localData, String remoteFilename, boolean verify, long lengthInBytes,
                                        long startingPoint, boolean overrideFile) throws FtpClientException {
        Socket socket = null;

        if (transferStrategy instanceof ContentTypeTransfer) {
            updateTransferMode(remoteFilename);
        }

        try {
            applyTransferSettings();

            if (overrideFile) {
                socket = connection.listStream(remoteFilename);
            } else {
                socket = (verify) ? connection.appendStream(remoteFilename) : connection
                        .storeStream(remoteFilename);
            }

            OutputStream outputStream = socket.getOutputStream();

            if (overrideFile) {
                transferStream(localData, outputStream, parseListingLine(connection.getLastReply().toString(), remoteFilename),
                        lengthInBytes, startingPoint);

                return parseListingLine(connection.getLastReply().toString(), remoteFilename);
            }

            transferStream(localData, outputStream, remoteFilename, lengthInBytes, startingPoint);

            return connection.getLastReply().toString();
        } catch (IOException exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        } finally {

            if ((isCompressionActive()) && (compressionOutput != null)) {
                closeCompressionOutput();
            }

            IOTools.close(socket);
            releaseConnection();
        }

    }

    private void transferStream(InputStream source, OutputStream output, String filename, long totalFileSize,
                                long byteOffset) throws FtpClientException {
        long start = 0;
        long bytesStored;

        if (isCompressionActive()) {
            compressionOutput = new DeflaterOutputStream(output);

            start = System.currentTimeMillis();
            bytesStored = transferStrategy.transfer(source, compressionOutput, filename, 0, totalFileSize,
                    byteOffset);
        } else {
            start = System.currentTimeMillis();
            bytesStored = transferStrategy.transfer(source, output, filename, 0, totalFileSize, byteOffset);
        }

        long duration = System.currentTimeMillis() - start;

        notifyListeners(new FileEntryEvent(this, filename, currentDirectory, bytesStored, duration));
    }

    /**
     * Returns the account used to log in.
     *
     * @see com.elrorio.inet.ftp.ClientConfig#setAccount
     */
    public synchronized String getAccount() {
        return account;
    }

    /**
     * Sets the account used to log in.
     *
     * @see com.elrorio.inet.ftp.ClientConfig#getAccount
     */
    public void setAccount(String account) {
        this.account = account;
    }

    private Regex compileFilter(String pattern) throws FtpClientException {
        try {
            return (StringTools.isValidString(pattern)) ? ClientConfig.regexFactory.create(pattern) : new PositiveRegex();
        } catch (Exception exception) {
            throw new FtpClientException(exception);
        }
    }

    private static final RegexFactory regexFactory = new Perl5RegexFactory();

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1) {
            char c0 = chars[0];
            c0 = (char) ((int) c0 ^ (int) '\003');
            chars[0] = c0;
        }

        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] value) {
        int length = value.length;
        char[] chars = value;

        for (int i = 0; length > i; ++i) {
            char[] tempChars = chars;
            int index = i;
            char tempChar = tempChars[index];
            char keyChar;

            switch (i % 5) {
                case 0:
                    keyChar = 55;
                    break;
                case 1:
                    keyChar = 'Y';
                    break;
                case 2:
                    keyChar = '^';
                    break;
                case 3:
                    keyChar = 'R';
                    break;
                default:
                    keyChar = 3;
            }

            tempChar = (char) ((int) tempChar ^ (int) keyChar);
            tempChars[index] = tempChar;
        }

        return new String(chars).intern();
    }
}
