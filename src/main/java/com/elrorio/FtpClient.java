/*
 * Implements FileClientApi on top of a wrapped SftpClient. Each remote operation forwards to the
 * client and rethrows any ProtocolException as an FtpException that keeps the message and the
 * original exception as its cause. Host, port, username and password live in a ConnectionOptions
 * object that this class and the client share. Setters write to it first, then push the new values
 * to the client. Every constructor registers an FtpEventForwarder with the client. The forwarder
 * reads the listeners vector through getListeners and sends each EventVisitor converted events.
 * Remote directory listings arrive as RemoteFile2 entries and are copied into FileEntry2 objects.
 */
package com.elrorio;

import com.elrorio.inet.io.ConnectionOptions;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.inet.io.ProxySettings;
import com.elrorio.inet.message.RemoteFile2;
import com.elrorio.inet.message.SessionFactory;
import com.elrorio.inet.message.SftpClient;
import com.elrorio.inet.progress.ProgressListener;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class FtpClient
implements FileClientApi {
    /**
     * Only the constructors assign this field. Every operation in this class goes through it.
     */
    private SftpClient client;
    /**
     * The same object is handed to the client at construction. getHostname, getUsername, getPort
     * and getPassword read it instead of asking the client, so the setters must keep it up to
     * date.
     */
    private ConnectionOptions config;
    /**
     * Field initializers run before constructor bodies, so the forwarder already exists when each
     * constructor calls addListener with it.
     */
    protected ProgressListener listener = new FtpEventForwarder(this);
    /**
     * Holds the EventVisitor objects given to addListener. The forwarder walks this vector on
     * every client event. transient keeps it out of serialized state.
     */
    private final transient Vector listeners = new Vector();
    /**
     * The state code that isAutoMode treats as automatic mode.
     */
    private static final int AUTO_MODE = 0;
    /**
     * Holds the last value given to setDebug. setEnabled changes only the client's flag, so
     * isDebug does not reflect calls to setEnabled.
     */
    private boolean debug = false;
    private int retryCount = 0;
    /**
     * Two messages built when the class loads. The unique-upload methods throw with element 1.
     */
    private static final String[] encodedStrings = new String[]{FtpClient.decodeString(FtpClient.decodeChars("")), FtpClient.decodeString(FtpClient.decodeChars(""))};

    /**
     * The main constructor. The client is built from the same config object this class keeps, and
     * the forwarder is attached so that client progress reaches the listeners. The
     * host/username/password, int port and key-file constructors all chain here.
     */
    public FtpClient(ConnectionOptions config) {
        this.config = config;
        this.client = new SftpClient(this.config);
        this.client.addListener(this.listener);
    }

    public FtpClient(String host, String username, String password) {
        this(new ConnectionOptions(host, username, password));
    }

    public FtpClient(String host, String username, String password, int port) {
        this(new ConnectionOptions(host, port, username, password));
    }

    /**
     * port is unboxed, so a null Integer throws NullPointerException before any ConnectionOptions
     * is created.
     */
    public FtpClient(String host, String username, String password, Integer port) {
        this(host, username, password, port.intValue());
    }

    public FtpClient(String host, String username, String password, File keyFile) {
        this(new ConnectionOptions(host, username, password, keyFile));
    }

    /**
     * This constructor takes a SessionFactory and does not chain to the main one, so it builds the
     * config itself and attaches the forwarder again.
     */
    public FtpClient(String host, String username, String password, int port, SessionFactory factory) {
        this.config = new ConnectionOptions(host, port, username, password);
        this.client = new SftpClient(this.config, factory);
        this.client.addListener(this.listener);
    }

    /**
     * Like the main constructor, but the client is built with the given SessionFactory. The
     * forwarder is attached again because this constructor does not chain.
     */
    public FtpClient(ConnectionOptions config, SessionFactory factory) {
        this.config = config;
        this.client = new SftpClient(this.config, factory);
        this.client.addListener(this.listener);
    }

    @Override
    public void connect() throws FtpException {
        try {
            client.connect();
        } catch (ProtocolException p) {
            // The wrapped exception keeps the client's message and sets the ProtocolException as
            // its cause. Every remote operation below that uses a try block follows this pattern.
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void removeDirectory(String path) throws FtpException {
        try {
            client.deleteDirectory(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void removeDirectoryTree(String path, boolean recursive) throws FtpException {
        try {
            // recursive is passed straight to the client's deleteEntry.
            client.deleteEntry(path, recursive);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void deleteFile(String path) throws FtpException {
        try {
            client.deleteFile(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void disconnect() throws FtpException {
        // The client call sits outside any try block, so nothing from disconnect is converted to
        // FtpException here.
        client.disconnect();
    }

    @Override
    public void downloadTo(OutputStream out, String path) throws FtpException {
        try {
            client.downloadToStream(out, path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public File download(String path) throws FtpException {
        try {
            return client.downloadFile(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public File downloadAs(String path, String localName) throws FtpException {
        try {
            // The client's downloadFile takes the local name first and the remote path second, the
            // reverse of this method's parameters.
            return client.downloadFile(localName, path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void downloadDirectory(String path) throws FtpException {
        try {
            client.downloadTree(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void downloadDirectoryThreaded(String path, int retries, boolean flag) throws FtpException {
        try {
            client.downloadDirectory(path, retries);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public PrintStream getDebugStream() {
        return client.getLogStream();
    }

    @Override
    public String getRemoteDirectory() throws FtpException {
        return client.getRemotePath();
    }

    @Override
    public Enumeration getDirectoryListing() throws FtpException {
        try {
            // Each RemoteFile2 in the client's current listing is copied to a FileEntry2 by
            // toFileEntries before the caller sees it.
            return toFileEntries(client.listCurrent());
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public Enumeration getDirectoryListingFor(String path) throws FtpException {
        try {
            // This works like getDirectoryListing, but lists the given path instead of the current
            // remote directory.
            return toFileEntries(client.listEntries(path));
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public String getListingText() throws FtpException {
        try {
            return client.listNamesText();
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public String getListingTextFor(String path) throws FtpException {
        try {
            return client.listNamesText(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public long getFileSize(String path) throws FtpException {
        try {
            return client.getLongAttribute(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public Date getFileTimestamp(String path) throws FtpException {
        try {
            return client.getDateAttribute(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void setFileTimestamp(String path, Date date) throws FtpException {
    }

    @Override
    public String getHostname() {
        // Reads the cached config, so the result reflects the last setHostname or constructor
        // value.
        return this.config.getHost();
    }

    @Override
    public File getLocalDirectory() {
        return client.getLocalDir();
    }

    @Override
    public Enumeration getLocalListing() {
        return client.listLocalAll();
    }

    @Override
    public int getMode() {
        // Returns the client's state code unchanged. isAutoMode compares the same code with
        // AUTO_MODE.
        return client.getStateCode();
    }

    @Override
    public Enumeration getNameListing() throws FtpException {
        try {
            return client.listNames();
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public Enumeration getNameListingFor(String path) throws FtpException {
        try {
            return client.listNames(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public boolean isDebug() {
        return this.debug;
    }

    @Override
    public String getUsername() {
        return this.config.getUsername();
    }

    @Override
    public int getPort() {
        return this.config.getPort();
    }

    @Override
    public int getTimeout() {
        return client.getConnectTimeout();
    }

    @Override
    public String getPassword() {
        return this.config.getPassword();
    }

    @Override
    public void setHostname(String hostname) {
        // The config is updated first, then host and port go to the client together. The port
        // comes from the config, so an earlier setPort is kept.
        this.config.setHost(hostname);
        client.setHostAndPort(hostname, this.config.getPort());
    }

    @Override
    public String getFilter() {
        return "";
    }

    @Override
    public void reset() {
        client.resetCancel();
    }

    @Override
    public boolean isPassive() {
        // the secure file transfer protocol has no passive mode
        return false;
    }

    @Override
    public boolean isAutoMode() {
        // True only when the client's state code is 0.
        return client.getStateCode() == AUTO_MODE;
    }

    @Override
    public void makeDirectory(String path) throws FtpException {
        try {
            client.makeDirectory(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void makeDirectories(String path) throws FtpException {
        try {
            client.makeDirectories(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public File getLocalFile(String name) {
        // Resolves name against the client's current local directory. new File does not check that
        // the file exists.
        return new File(client.getLocalDir(), name);
    }

    @Override
    public void downloadMatching(String pattern) throws FtpException {
        try {
            client.collectFileNames(pattern);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void downloadAll(Enumeration names) throws FtpException {
        try {
            client.downloadEntries(names);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadMatching(String pattern) throws FtpException {
        try {
            client.uploadDirectory(pattern);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadAll(Enumeration files) throws FtpException {
        try {
            client.uploadEntries(files);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void deleteMatching(String pattern) throws FtpException {
        try {
            client.deleteTree(pattern);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void rename(String from, String to) throws FtpException {
        try {
            client.renameEntry(from, to);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void abortTransfer() {
        client.cancel();
    }

    @Override
    public void resumeDownload(String path, long offset) throws FtpException {
        try {
            client.downloadFileFrom(path, offset);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void resumeDownloadAs(String path, String localName, long offset) throws FtpException {
        try {
            client.downloadFile(localName, path, offset);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void resumeUpload(File file, long offset) throws FtpException {
        try {
            // The File overload and the path overload below both pass the offset to the matching
            // uploadFile overload.
            client.uploadFile(file, offset);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void resumeUploadPath(String path, long offset) throws FtpException {
        try {
            client.uploadFile(path, offset);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void setAscii() throws FtpException {
        client.setPassiveMode();
    }

    @Override
    public void setPassive(boolean passive) throws FtpException {
        // the secure file transfer protocol has no passive mode
    }

    @Override
    public void setBinary() throws FtpException {
        client.setActiveMode();
    }

    @Override
    public void setDebug(boolean enabled) {
        // Changes both the local flag read by isDebug and the client's debug setting.
        this.debug = enabled;
        client.setDebug(enabled);
    }

    @Override
    public void setDebugStream(PrintStream stream) {
        client.setLogStream(stream);
    }

    @Override
    public void setRemoteDirectory(String path) throws FtpException {
        try {
            client.changeDirectory(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void changeToParentDirectory() throws FtpException {
        try {
            client.changeToParent();
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void setUsername(String username) {
        this.config.setUsername(username);
        // The client's setLogin takes username and password together, so the password is read back
        // from the config that was just left in place.
        client.setLogin(username, this.config.getPassword());
    }

    @Override
    public void setLocalDirectory(File dir) {
        client.setLocalDir(dir);
    }

    @Override
    public void setEnabled(boolean enabled) {
        client.setDebug(enabled);
    }

    @Override
    public void setPassword(String password) {
        this.config.setPassword(password);
        // Mirrors setUsername: the config is updated first, and the username sent with the new
        // password is read from it.
        client.setLogin(this.config.getUsername(), password);
    }

    @Override
    public void setTimeout(int value) {
        client.setConnectTimeout(value);
    }

    @Override
    public void setPort(int port) {
        this.config.setPort(port);
        // The host is read from the config, so an earlier setHostname stays in effect while the
        // port changes.
        client.setHostAndPort(this.config.getHost(), port);
    }

    @Override
    public void setFilter(String filter) {
    }

    @Override
    public void uploadBytes(byte[] data, String path) throws FtpException {
        try {
            client.uploadBytes(data, path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadBytesAppend(byte[] data, String path, boolean append) throws FtpException {
        try {
            client.uploadBytes(data, path, append);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void upload(File file) throws FtpException {
        try {
            client.uploadFile(file);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadAppend(File file, boolean append) throws FtpException {
        try {
            client.uploadFile(file, append);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadTo(String path, File file) throws FtpException {
        try {
            // This makes the same client call as uploadAs: the local File first, then the remote
            // path.
            client.uploadFile(file, path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadAs(File file, String path) throws FtpException {
        try {
            client.uploadFile(file, path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadAsAppend(File file, String path, boolean append) throws FtpException {
        try {
            client.uploadFile(file, path, append);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadPath(String path) throws FtpException {
        try {
            client.uploadFile(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadPathAppend(String path, boolean append) throws FtpException {
        try {
            client.uploadFile(path, append);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadPathAs(String path, String remotePath) throws FtpException {
        try {
            client.uploadFile(path, remotePath);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadPathAsAppend(String path, String remotePath, boolean append) throws FtpException {
        try {
            client.uploadFile(path, remotePath, append);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public String uploadUnique(String path) throws FtpException {
        // Each of the three unique-name uploads throws before any client call is made, using
        // message element 1.
        throw new FtpException(encodedStrings[1]);
    }

    @Override
    public String uploadUniqueFile(File file) throws FtpException {
        throw new FtpException(encodedStrings[1]);
    }

    @Override
    public String uploadUniqueStream(InputStream in, String name) throws FtpException {
        throw new FtpException(encodedStrings[1]);
    }

    @Override
    public void uploadDirectory(File dir) throws FtpException {
        try {
            client.uploadFile2(dir);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadDirectoryTo(File dir, String path) throws FtpException {
        try {
            // Uses the three-argument uploadTree with a null last argument.
            // uploadDirectoryThreaded calls the overload that takes a retries count and a pattern.
            client.uploadTree(dir, path, null);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadDirectoryThreaded(File dir, int retries, boolean flag, String pattern) throws FtpException {
        try {
            client.uploadTree(dir, retries, pattern);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void addListener(EventVisitor listener) {
        // Vector.addElement does not check for duplicates. A visitor added twice appears twice in
        // the list the forwarder walks.
        this.listeners.addElement(listener);
    }

    @Override
    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    @Override
    public int getRetryCount() {
        return this.retryCount;
    }

    @Override
    public void removeListener(EventVisitor listener) {
        // Vector.removeElement removes only the first matching occurrence. A visitor added twice
        // needs two removals.
        this.listeners.removeElement(listener);
    }

    @Override
    public void setProxyHost(String host, int port) {
        // Starts from the client's current proxy settings, so values set earlier are kept. The
        // changed object is then given back to the client. The authentication and type setters
        // below follow the same read-modify-write order.
        ProxySettings proxy = proxySettings();
        proxy.setHost(host);
        proxy.setPort(port);
        client.setProxyInfo(proxy);
    }

    @Override
    public void setProxyAuthentication(String username, String password) {
        ProxySettings proxy = proxySettings();
        proxy.setCredentials(username, password);
        client.setProxyInfo(proxy);
    }

    @Override
    public void setProxyType(String type) {
        ProxySettings proxy = proxySettings();
        proxy.setType(type);
        client.setProxyInfo(proxy);
    }

    @Override
    public void clearProxySettings() {
        // After this call, the next proxy setter builds on whatever getProxyInfo now returns. If
        // that is null, proxySettings falls back to a new object.
        client.setProxyInfo(null);
    }

    @Override
    public InputStream getInputStream(String path, long offset) throws FtpException {
        try {
            return client.openInput(path, offset);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public Object getClient() {
        // Exposes the wrapped SftpClient as an Object. Calls made on it directly do not get the
        // FtpException wrapping.
        return this.client;
    }

    @Override
    public OutputStream getOutputStream(String path, long offset, boolean append) throws FtpException {
        try {
            return client.openOutput(path, offset, append);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    /**
     * Whether the remote file exists.
     */
    public boolean fileExists(String path) throws FtpException {
        try {
            // The answer comes from the client's checkPath. A protocol failure is thrown as
            // FtpException rather than returned as false.
            return client.checkPath(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    private ProxySettings proxySettings() {
        ProxySettings proxy = client.getProxyInfo();
        // When the client has no proxy settings, this returns a new ProxySettings with a null host
        // and port 0.
        return proxy != null ? proxy : new ProxySettings(null, 0);
    }

    /**
     * Drains the source enumeration into a Vector first, so every entry is converted before the
     * caller reads the first one. An empty listing gives an empty enumeration.
     */
    private Enumeration toFileEntries(Enumeration remoteFiles) throws ProtocolException {
        Vector fileEntries = new Vector();
        while (remoteFiles.hasMoreElements()) {
            // Each element is cast to RemoteFile2. Any other type throws ClassCastException and
            // stops the conversion.
            fileEntries.addElement(this.toFileEntry((RemoteFile2)remoteFiles.nextElement()));
        }
        return fileEntries.elements();
    }

    private FileEntry2 toFileEntry(RemoteFile2 remoteFile) throws ProtocolException {
        FileEntry2 fileEntry = new FileEntry2();
        fileEntry.setName(remoteFile.getName());
        fileEntry.setDirectory(remoteFile.isDirectory());
        fileEntry.setSize(remoteFile.getSize());
        fileEntry.setModified(remoteFile.getModifiedDate());
        // The path is set only when the remote file has a parent Request2. Otherwise it stays at
        // FileEntry2's default.
        Request2 parent = remoteFile.getParent();
        if (parent != null) {
            fileEntry.setPath(parent.getPath());
        }
        return fileEntry;
    }

    /**
     * Package-level access for FtpEventForwarder. This returns the live vector itself, so the
     * forwarder sees listeners as they are at delivery time.
     */
    static Vector getListeners(FtpClient client) {
        return client.listeners;
    }

    // Single-character inputs get an extra XOR before the main decoding pass.
    private static char[] decodeChars(String string) {
        char[] charArray = string.toCharArray();
        // Only an input of exactly one character gets this extra XOR. Empty and longer arrays pass
        // through unchanged.
        if (charArray.length != 1) return charArray;
        charArray[0] = (char)(charArray[0] ^ 35);
        return charArray;
    }

    // XORs each character with a key chosen by its position modulo 5.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 8 gives 8 % 5 = 3, so that character is XORed with 71.
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
