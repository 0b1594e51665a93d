/*
 * Adapts a ConnectionHandler from the listing package to the FileClientApi interface. Every
 * constructor path creates the handler and registers a ClientEventHandler built around this
 * session as its listener, and most public methods then forward to a single handler call. Handler
 * failures, raised as FtpClientException, are rethrown as FtpException with the handler's message
 * and inner exception; the two checksum methods instead declare and throw FtpClientException
 * unchanged. Directory listings are where the class has logic of its own: connect probes the
 * server once and records in customParser which listing path later calls take, and parseEntries
 * copies entries into FileEntry2 objects. Registered EventVisitor listeners are kept in a Vector
 * that is replaced as a whole on each change.
 */
package com.elrorio;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class ExtendedSession implements FileClientApi {
    /**
     * Every operation goes through this handler. It is created once per constructor, and getClient
     * hands it out directly.
     */
    private com.elrorio.inet.listing.ConnectionHandler connection;
    /**
     * Each constructor creates this with a reference to the session and adds it to the new
     * connection, so connection events reach the session through it.
     */
    protected com.elrorio.inet.listing.FtpListener ftpListener;
    /**
     * The session never changes a published Vector. addListener and removeListener build a
     * modified clone and swap the reference, so a Vector obtained through getListeners stays as it
     * was.
     */
    private Vector listeners;
    /**
     * Set only by connect, from the result of the server probe, and false until then. When true it
     * takes precedence over listDirectory in getDirectoryListing and changes how
     * getDirectoryListingFor lists.
     */
    private boolean customParser;
    /**
     * Read only by getDirectoryListing, and only when customParser is false.
     */
    private boolean listDirectory;
    /**
     * Kept on the session alone. setRetryCount and getRetryCount read and write it without
     * touching the connection.
     */
    private int retryCount;
    /**
     * Two strings built once at class load through stringToChars and decodeString. connect passes
     * the second to exists as its probe, and getDirectoryListing passes the first to listEntries
     * when listDirectory is set.
     */
    private static final String[] constants = {decodeString(stringToChars("")), decodeString(stringToChars(""))};

    /**
     * All constructors follow the same order: create the listener, reset both flags, create the
     * connection, then register the listener on it. Only the handler's constructor arguments
     * differ between them.
     */
    public ExtendedSession() {
        ftpListener = new ClientEventHandler(this);
        listeners = new Vector();
        customParser = false;
        listDirectory = false;
        connection = new com.elrorio.inet.listing.ConnectionHandler();
        connection.addListener(ftpListener);
    }

    /**
     * Host, port and user go straight to the handler constructor with no checks here.
     */
    public ExtendedSession(String host, String port, String user) {
        ftpListener = new ClientEventHandler(this);
        listeners = new Vector();
        customParser = false;
        listDirectory = false;
        connection = new com.elrorio.inet.listing.ConnectionHandler(host, port, user);
        connection.addListener(ftpListener);
    }

    /**
     * Same as the three-argument form, with the retry count forwarded to the handler constructor.
     */
    public ExtendedSession(String host, String port, String user, int retries) {
        ftpListener = new ClientEventHandler(this);
        listeners = new Vector();
        customParser = false;
        listDirectory = false;
        connection = new com.elrorio.inet.listing.ConnectionHandler(host, port, user, retries);
        connection.addListener(ftpListener);
    }

    /**
     * Unboxes retries and delegates, so a null Integer throws NullPointerException before any
     * field is set.
     */
    public ExtendedSession(String host, String port, String user, Integer retries) {
        this(host, port, user, retries.intValue());
    }

    /**
     * Variant that passes a File to the handler constructor in place of a retry count.
     */
    public ExtendedSession(String host, String port, String user, File directory) {
        ftpListener = new ClientEventHandler(this);
        listeners = new Vector();
        customParser = false;
        listDirectory = false;
        connection = new com.elrorio.inet.listing.ConnectionHandler(host, port, user, directory);
        connection.addListener(ftpListener);
    }

    /**
     * Runs two steps in order. First clearBuffers, whose failure aborts the call as FtpException.
     * Then an exists probe with constants[1]: a failing probe is swallowed and leaves customParser
     * false, so connect still succeeds and later listings use the non-custom paths. Calling
     * connect again repeats the probe and can change customParser.
     */
    public void connect() throws FtpException {
        try {
            connection.clearBuffers();
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
        try {
            customParser = connection.exists(constants[1]);
        } catch (com.elrorio.inet.listing.FtpClientException ignored) {
            customParser = false;
        }
    }

    public void removeDirectory(String path) throws FtpException {
        try {
            connection.deleteRemote(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void removeDirectoryTree(String path, boolean flag) throws FtpException {
        try {
            connection.setFlag(path, flag);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void deleteFile(String path) throws FtpException {
        try {
            connection.deleteFile(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    /**
     * FtpException is declared, but nothing is caught or wrapped around abort.
     */
    public void disconnect() throws FtpException {
        connection.abort();
    }

    public void downloadTo(OutputStream out, String path) throws FtpException {
        try {
            connection.downloadTo(out, path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public File download(String path) throws FtpException {
        try {
            return connection.fetchFile(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    /**
     * localName goes to downloadFile before path, the reverse of this method's own parameter
     * order.
     */
    public File downloadAs(String path, String localName) throws FtpException {
        try {
            return connection.downloadFile(localName, path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void downloadDirectory(String path) throws FtpException {
        try {
            connection.mirrorDirectory(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void downloadDirectoryThreaded(String path, int retries, boolean flag) throws FtpException {
        try {
            connection.downloadDirectory(path, retries, flag);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public boolean isConnected() {
        return connection.isLoggedIn();
    }

    public PrintStream getDebugStream() {
        return connection.getLogStream();
    }

    public String getRemoteDirectory() throws FtpException {
        try {
            return connection.getWorkingDirectory();
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    /**
     * Drains the enumeration in order and copies each FtpEntry's name, directory and hidden flags,
     * size and path into a new FileEntry2. The modified date is parsed by whatever ListingParser
     * the connection holds at call time, which is why the listing methods swap parsers before
     * calling here. A ParseException ends the loop and is rethrown with itself as cause, and
     * entries copied so far are dropped. An empty enumeration yields an empty Vector, and any
     * element that is not an FtpEntry throws ClassCastException.
     */
    private Vector parseEntries(Enumeration ftpEntries) throws FtpException {
        Vector entries = new Vector();
        try {
            while (ftpEntries.hasMoreElements()) {
                com.elrorio.inet.listing.FtpEntry ftpEntry = (com.elrorio.inet.listing.FtpEntry) ftpEntries.nextElement();
                FileEntry2 entry = new FileEntry2();
                entry.setName(ftpEntry.getName());
                entry.setDirectory(ftpEntry.isDirectory());
                entry.setHidden(ftpEntry.isHidden());
                entry.setSize(ftpEntry.getSize());
                entry.setPath(ftpEntry.getPath());
                entry.setModified(connection.getListener().parseDate(ftpEntry));
                entries.addElement(entry);
            }
        } catch (ParseException e) {
            throw new FtpException(e.getMessage(), e);
        }
        return entries;
    }


    /**
     * Picks the listing call by precedence: customParser first, then listDirectory with
     * constants[0] as argument, otherwise listCurrentDirectory. The parser swap happens after
     * listEntries returns, so only the date parsing inside parseEntries sees DefaultListingParser.
     * previousParser stays null on the other two paths, and that null is what skips the restore
     * step. The caller gets an Enumeration over a new Vector of FileEntry2 objects.
     */
    public Enumeration getDirectoryListing() throws FtpException {
        Enumeration ftpEntries = null;
        com.elrorio.inet.listing.ListingParser previousParser = null;
        try {
            if (customParser) {
                ftpEntries = connection.listEntries("");
                // entries are parsed with the default parser, the previous one is restored afterwards
                previousParser = connection.getListener();
                connection.setListener(new com.elrorio.inet.listing.DefaultListingParser());
            } else if (listDirectory) {
                ftpEntries = connection.listEntries(constants[0]);
            } else {
                ftpEntries = connection.listCurrentDirectory();
            }
            Vector entries = parseEntries(ftpEntries);
            if (previousParser != null)
                connection.setListener(previousParser);
            return entries.elements();
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    /**
     * Uses the same parser swap as getDirectoryListing but never consults listDirectory. With
     * customParser set, path goes to listWithPrefix as its second argument; otherwise it goes to
     * listEntries.
     */
    public Enumeration getDirectoryListingFor(String path) throws FtpException {
        Enumeration ftpEntries = null;
        com.elrorio.inet.listing.ListingParser previousParser = null;
        try {
            if (customParser) {
                ftpEntries = connection.listWithPrefix("", path);
                previousParser = connection.getListener();
                connection.setListener(new com.elrorio.inet.listing.DefaultListingParser());
            } else {
                ftpEntries = connection.listEntries(path);
            }
            Vector entries = parseEntries(ftpEntries);
            if (previousParser != null)
                connection.setListener(previousParser);
            return entries.elements();
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public String getListingText() throws FtpException {
        try {
            return connection.getCurrentFileInfo();
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public String getListingTextFor(String path) throws FtpException {
        try {
            return connection.getFileInfo(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public long getFileSize(String path) throws FtpException {
        try {
            return connection.getSize(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public Date getFileTimestamp(String path) throws FtpException {
        try {
            return connection.getModifiedDate(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void setFileTimestamp(String path, Date date) throws FtpException {
        try {
            connection.setModifiedDate(path, date);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public String getHostname() {
        return connection.getSystemType();
    }

    public File getLocalDirectory() {
        return connection.getDirectory();
    }

    public Enumeration getLocalListing() {
        return connection.iterateLocalFiles();
    }

    public int getMode() {
        return connection.getErrorCode();
    }

    public Enumeration getNameListing() throws FtpException {
        try {
            return connection.listDetailed("");
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public Enumeration getNameListingFor(String path) throws FtpException {
        try {
            return connection.listDetailed(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public boolean isDebug() {
        return connection.isResumable();
    }

    public String getUsername() {
        return connection.getDescription();
    }

    public int getPort() {
        return connection.getMaxRetries();
    }

    public int getTimeout() {
        return connection.getConnectionCount();
    }

    public String getPassword() {
        return connection.getServerName();
    }

    public void setHostname(String hostname) {
        connection.sendCommand(hostname);
    }

    public String getFilter() {
        return connection.getEncoding();
    }

    public void reset() {
        connection.close();
    }

    public boolean isPassive() {
        return connection.isKeepAlive();
    }

    public boolean isAutoMode() {
        return connection.isActive();
    }

    public void makeDirectory(String path) throws FtpException {
        try {
            connection.removeDirectory(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void makeDirectories(String path) throws FtpException {
        try {
            connection.changeOrCreateDirectory(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    /**
     * Resolves name against the handler's directory at call time, so a later setLocalDirectory
     * changes where the same name points. If getDirectory returns null, java.io.File treats name
     * on its own.
     */
    public File getLocalFile(String name) {
        return new File(connection.getDirectory(), name);
    }

    public void downloadMatching(String pattern) throws FtpException {
        try {
            connection.deleteFilesMatching(pattern);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void downloadAll(Enumeration names) throws FtpException {
        try {
            connection.deleteEntries(names);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadMatching(String pattern) throws FtpException {
        try {
            connection.uploadMatching(pattern);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadAll(Enumeration files) throws FtpException {
        try {
            connection.uploadEntries(files);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void deleteMatching(String pattern) throws FtpException {
        try {
            connection.deleteMatching(pattern);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void rename(String from, String to) throws FtpException {
        try {
            connection.setCredentials(from, to);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void abortTransfer() {
        connection.setConnected();
    }

    public void resumeDownload(String path, long offset) throws FtpException {
        try {
            connection.resumeDownload(path, offset);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    /**
     * As in downloadAs, localName comes before path in the handler call.
     */
    public void resumeDownloadAs(String path, String localName, long offset) throws FtpException {
        try {
            connection.resumeDownloadAs(localName, path, offset);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void resumeUpload(File file, long offset) throws FtpException {
        try {
            connection.resumeUpload(file, offset);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void resumeUploadPath(String path, long offset) throws FtpException {
        try {
            connection.resumeUploadFrom(path, offset);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void setAscii() throws FtpException {
        try {
            connection.setAsciiMode();
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    /**
     * Unlike the wrappers around it, this has no try block even though FtpException is declared,
     * so only unchecked exceptions from setKeepAlive can escape.
     */
    public void setPassive(boolean passive) throws FtpException {
        connection.setKeepAlive(passive);
    }

    public void setBinary() throws FtpException {
        try {
            connection.setBinaryMode();
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void setDebug(boolean debug) {
        connection.setOverwrite(debug);
    }

    public void setDebugStream(PrintStream stream) {
        connection.setLogStream(stream);
    }

    public void setRemoteDirectory(String path) throws FtpException {
        try {
            connection.changeDirectory(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void changeToParentDirectory() throws FtpException {
        try {
            connection.reconnect();
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void setUsername(String username) {
        connection.setDescription(username);
    }

    public void setLocalDirectory(File file) {
        connection.setDirectory(file);
    }

    public void setEnabled(boolean enabled) {
        connection.setPassiveMode(enabled);
    }

    public void setPassword(String password) {
        connection.setAliasName(password);
    }

    public void setTimeout(int timeout) {
        connection.setMaxConnections(timeout);
    }

    public void setPort(int port) {
        connection.setRetryCount(port);
    }

    public void setFilter(String filter) {
        connection.setFilter(filter);
    }

    /**
     * The new value takes effect on the next getDirectoryListing call and has no effect there
     * while customParser is true.
     */
    synchronized public void setListDirectory(boolean enabled) {
        listDirectory = enabled;
    }

    /**
     * Both checksum methods let FtpClientException propagate as is, so callers must handle the
     * handler's exception type rather than FtpException.
     */
    public String getRemoteChecksum(String path) throws com.elrorio.inet.listing.FtpClientException {
        return connection.getRemoteChecksum(path);
    }

    public String computeChecksum(File file) throws com.elrorio.inet.listing.FtpClientException {
        return connection.computeFileChecksum(file);
    }

    public void uploadBytes(byte[] data, String path) throws FtpException {
        try {
            connection.uploadBytesAs(data, path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadBytesAppend(byte[] data, String path, boolean append) throws FtpException {
        try {
            connection.uploadBytes(data, path, append);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void upload(File file) throws FtpException {
        try {
            connection.uploadFileDefault(file);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadAppend(File file, boolean append) throws FtpException {
        try {
            connection.uploadFile(file, append);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    /**
     * uploadTo and uploadAs differ only in parameter order. Both end in the same uploadFileAsName
     * call with the file first.
     */
    public void uploadTo(String remoteName, File file) throws FtpException {
        try {
            connection.uploadFileAsName(file, remoteName);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadAs(File file, String remoteName) throws FtpException {
        try {
            connection.uploadFileAsName(file, remoteName);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadAsAppend(File file, String remoteName, boolean append) throws FtpException {
        try {
            connection.uploadFileAs(file, remoteName, append);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadPath(String path) throws FtpException {
        try {
            connection.uploadNamed(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadPathAppend(String path, boolean append) throws FtpException {
        try {
            connection.uploadFileNamed(path, append);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadPathAs(String localName, String remoteName) throws FtpException {
        try {
            connection.uploadFileInto(localName, remoteName);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadPathAsAppend(String localName, String remoteName, boolean append) throws FtpException {
        try {
            connection.uploadFileTo(localName, remoteName, append);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public String uploadUnique(String path) throws FtpException {
        try {
            return connection.readText(path);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public String uploadUniqueFile(File file) throws FtpException {
        try {
            return connection.readFile(file);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public String uploadUniqueStream(InputStream in, String name) throws FtpException {
        try {
            return connection.readStreamContent(in, name);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadDirectory(File file) throws FtpException {
        try {
            connection.uploadDirectory(file);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadDirectoryTo(File file, String s) throws FtpException {
        try {
            connection.uploadDirectoryAs(file, s);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    public void uploadDirectoryThreaded(File file, int retries, boolean flag, String s) throws FtpException {
        try {
            connection.uploadDirectoryNamed(file, retries, flag, s);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e.getException());
        }
    }

    /**
     * Copy-on-write: the clone and addElement run outside the lock, and only the reference swap is
     * synchronized, so code holding the old Vector, such as a caller of getListeners, keeps
     * iterating an unchanged list. The listener is passed to Assert.notNull before anything is
     * copied. Adding the same listener twice stores it twice, since Vector allows duplicates.
     */
    public void addListener(EventVisitor listener) {
        Assert.notNull(listener);
        Vector copy = (Vector) listeners.clone();
        copy.addElement(listener);
        synchronized (this) {
            listeners = copy;
        }
    }

    /**
     * Uses the same copy-and-swap as addListener. removeElement drops only the first equal entry,
     * so a listener added twice stays registered once. There is no null check here.
     */
    public void removeListener(EventVisitor listener) {
        Vector copy = (Vector) listeners.clone();
        copy.removeElement(listener);
        synchronized (this) {
            listeners = copy;
        }
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setProxyHost(String host, int port) {
        connection.setIntProperty(host, port);
    }

    public void setProxyAuthentication(String username, String password) {
        connection.setProperty(username, password);
    }

    public void setProxyType(String type) {
        connection.enterDirectory(type);
    }

    public void clearProxySettings() {
        connection.clearSession();
    }

    /**
     * Unlike most wrappers, this keeps the FtpClientException itself as the cause rather than its
     * inner exception, so the whole handler error stays in the chain.
     */
    public InputStream getInputStream(String path, long offset) throws FtpException {
        try {
            return connection.openDownload(path, offset);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Returns the live handler, not a copy. Changes made through it, such as replacing its listing
     * parser, affect this session.
     */
    public Object getClient() {
        return connection;
    }

    /**
     * Wraps failures the same way as getInputStream, keeping the FtpClientException as cause.
     */
    public OutputStream getOutputStream(String path, long offset, boolean append) throws FtpException {
        try {
            return connection.openUploadStream(path, offset, append);
        } catch (com.elrorio.inet.listing.FtpClientException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Package-private accessor for the current Vector reference. Because changes replace the
     * Vector, the returned one does not change later unless the caller modifies it.
     */
    static Vector getListeners(ExtendedSession session) {
        return session.listeners;
    }

    /**
     * Only a one-character input is altered: its single char is XORed with 0x5b. Empty and longer
     * inputs pass through untouched, and decodeString then overwrites the same array.
     */
    private static char[] stringToChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 0x5b);
        return ac;
    }


    /**
     * Rewrites the array in place, XORing each char with one of five fixed key chars chosen by
     * index modulo 5, so positions 0 and 5 use the same key. The result is interned, so equal
     * outputs share one String instance.
     */
    private static String decodeString(char ac[]) {
        char ac1[] = ac;
        int j = ac1.length;
        for (int i = 0; i < j; i++) {
            char c;
            char c1 = ac1[i];
            switch (i % 5) {
                case 0:
                    c = ']';
                    break;
                case 1: // '\001'
                    c = ',';
                    break;
                case 2: // '\002'
                    c = '\\';
                    break;
                case 3: // '\003'
                    c = '\035';
                    break;
                default:
                    c = '[';
                    break;
            }
            ac1[i] = (char) (c1 ^ c);
        }

        return (new String(ac1)).intern();
    }
}
