package com.elrorio.inet.listing;

import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Transfers files and directories between a local directory and a remote
 * host through a connection object.
 */
public class ConnectionHandler {

    /** The default mode value. */
    public static final int MODE_DEFAULT = 0;

    /** The mode that is used if ASCII encoding is selected. */
    public static final int MODE_ASCII = 1;

    /** The mode that is used if BINARY encoding is selected. */
    public static final int MODE_BINARY = 2;

    public static final String EMPTY = "";

    /** Entry name that is skipped when walking directories. */
    public static final String ROOT_PATH;

    /** A pattern compiler instance. */
    private static final RegexFactory regexFactory;

    /** The local directory. */
    private File directory = null;

    /** The listener set through setListener. */
    private ListingParser listener = null;

    /** The connection all operations are delegated to. */
    private FtpClient connection = null;

    /**
     * Creates a handler that uses the given connection.
     * 
     * @param provider
     *            the connection implementation
     */
    public ConnectionHandler(FtpClient provider) {
        LicenseChecker checker = new LicenseChecker();

        if (!checker.isValid()) {
            throw new RuntimeException(checker.getMessages());
        }

        connection = provider;

        connection.setConnectionHandler(this);
    }

    /** Creates a handler with a default connection. */
    public ConnectionHandler() {
        this(new FtpClient2());
    }

    /**
     * Creates a handler with the given settings.
     * 
     * @param address
     *            host name of the target server
     * @param port
     *            value passed to the connection's password setting
     * @param user
     *            value passed to the connection's proxy user setting
     * @param provider
     *            the connection implementation
     */
    public ConnectionHandler(String address, String port, String user,
            FtpClient provider) {
        this(provider);
        connection.setHost(address);
        connection.setPassword(port);
        connection.setProxyUser(user);
    }

    /**
     * Creates a handler with the given settings and retry count.
     * 
     * @param host
     *            host name of the target server
     * @param retries
     *            the retry count
     * @param provider
     *            the connection implementation
     */
    public ConnectionHandler(String host, String port, String user, int retries,
            FtpClient provider) {
        this(host, port, user, provider);

        connection.setRetries(retries);
    }

    /**
     * Creates a handler with the given settings and local directory.
     * 
     * @param host
     *            host name of the target server
     * @param directory
     *            the local directory
     * @param provider
     *            the connection implementation
     */
    public ConnectionHandler(String host, String port, String user,
            File directory, FtpClient provider) {
        this(host, port, user, provider);

        this.directory = directory;
    }

    /**
     * Creates a handler with the given settings and a default connection.
     * 
     * @param host
     *            host name of the target server
     */
    public ConnectionHandler(String host, String port, String user) {
        this(host, port, user, new FtpClient2());
    }

    /**
     * Creates a handler with the given settings and a default connection.
     * 
     * @param host
     *            host name of the target server
     * @param localname
     *            value passed to setProxyHost
     */
    public ConnectionHandler(String host, String port, String user,
            String localname) {
        this(host, port, user, new FtpClient2());
        setProxyHost(localname);
    }

    /**
     * Creates a handler with the given settings, retry count and a default
     * connection.
     * 
     * @param host
     *            host name of the target server
     * @param retries
     *            the retry count
     */
    public ConnectionHandler(String host, String port, String user,
            int retries) {
        this(host, port, user, retries, new FtpClient2());
    }

    /**
     * Creates a handler with the given settings, local directory and a default
     * connection.
     * 
     * @param host
     *            host name of the target server
     * @param directory
     *            the local directory
     */
    public ConnectionHandler(String host, String port, String user,
            File directory) {
        this(host, port, user, directory, new FtpClient2());
    }

    /**
     * Sets a proxy property on the connection.
     * 
     * @param key
     *            the property key
     * @param value
     *            the value for the key
     */
    public void setProperty(String key, String value) {
        connection.setProxy(key, value);
    }

    /**
     * Sets a SOCKS property on the connection.
     * 
     * @param key
     *            the property key
     * @param value
     *            the value for the key
     */
    public void setIntProperty(String key, int value) {
        connection.setSocks(key, value);
    }

    /**
     * Sets the SOCKS user on the connection.
     * 
     * @param directory
     *            the value to set
     */
    public void enterDirectory(String directory) {
        connection.setSocksUser(directory);
    }

    /** Resets the connection. */
    public void clearSession() {
        connection.reset();
    }

    /** Sets transfer type to ASCII. */
    public synchronized void setAsciiMode() throws FtpClientException {
        connection.setTimeoutPolicy(MODE_ASCII);
    }

    /**
     * Sets the verbose flag on the connection.
     * 
     * @param passive
     *            the flag value
     */
    public synchronized void setPassiveMode(boolean passive) {
        connection.setVerbose(passive);
    }

    /** Sets transfer type to Binary. */
    public synchronized void setBinaryMode() throws FtpClientException {
        connection.setTimeoutPolicy(MODE_BINARY);
    }

    /**
     * Sets the block size of the connection.
     * 
     * @param size
     *            the block size
     */
    public synchronized void setBufferSize(int size) {
        connection.setBlockSize(size);
    }

    /**
     * Gets block size.
     * 
     * @return the block size
     */
    public synchronized int getPort() {
        return connection.getBlockSize();
    }

    /**
     * Sets the response value of the connection.
     * 
     * @param host
     *            the value to set
     */
    public synchronized void setHost(String host) {
        connection.setResponse(host);
    }

    /**
     * Gets the response value of the connection.
     * 
     * @return the response value
     */
    public synchronized String getHost() {
        return connection.getResponse();
    }

    /**
     * Sets the keep alive flag of the connection.
     * 
     * @param secure
     *            the flag value
     */
    public synchronized void setSecure(boolean secure) {
        connection.setKeepAlive(secure);
    }

    /** Returns the keep alive flag of the connection. */
    public synchronized boolean isConnected() {
        return connection.isKeepAlive();
    }

    /** Returns true if the connection is open. */
    public synchronized boolean isLoggedIn() {
        return connection.isOpen();
    }

    /**
     * Sets both the transfer type and the file type to the given value. Errors
     * are printed to the standard error stream.
     * 
     * @param limit
     *            the value to set
     */
    public void setLimit(int limit) {
        try {
            connection.setTransferType(limit);
            connection.setFileType(limit);
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
    }

    /**
     * Gets the data timeout.
     * 
     * @return the data timeout
     */
    public int getTimeout() {
        return connection.getDataTimeout();
    }

    /**
     * Gets the last status of the connection.
     * 
     * @return the last status
     */
    public synchronized int getBytesTransferred() {
        return connection.getLastStatus();
    }

    /**
     * Sets the transfer range.
     * 
     * @param begin
     *            the beginning of the transfer range
     * @param end
     *            the end of the transfer range
     */
    public synchronized void setRange(int begin, int end) {
        connection.setFileType(end);
        connection.setTransferType(begin);
    }

    /**
     * Gets the reply code of the connection.
     * 
     * @return the reply code
     */
    public synchronized int getChunkSize() {
        return connection.getReplyCode();
    }

    /**
     * Sets the debug flag of the connection.
     * 
     * @param value
     *            the flag value
     */
    public synchronized void setOverwrite(boolean value) {
        connection.setDebug(value);
    }

    /**
     * Returns the debug flag of the connection.
     * 
     * @return the debug flag
     */
    public synchronized boolean isResumable() {
        return connection.isDebug();
    }

    /**
     * Sets the log stream.
     * 
     * @param os
     *            the log stream
     */
    public synchronized void setLogStream(PrintStream os) {
        connection.setLogStream(os);
    }

    /**
     * Gets the log stream.
     * 
     * @return the log stream
     */
    public synchronized PrintStream getLogStream() {
        return connection.getLogStream();
    }

    /**
     * Changes directories.
     * 
     * @param dir
     *            desired directory
     */
    public synchronized void changeDirectory(String dir)
            throws FtpClientException {
        connection.changeDirectory(dir);
    }

    /** Returns the current directory being viewed. */
    public synchronized String getWorkingDirectory() throws FtpClientException {
        return connection.getWorkingDirectory();
    }

    /** Returns all FtpEntry objects in the given directory. */
    public synchronized Enumeration listEntries(String directory)
            throws FtpClientException {
        return connection.listFiles(directory).elements();
    }

    /** Returns all FtpEntry objects in the current directory. */
    public synchronized Enumeration listCurrentDirectory()
            throws FtpClientException {
        return listEntries(EMPTY);
    }

    /**
     * Returns the listing of the given path as a string.
     */
    public synchronized String getFileInfo(String path)
            throws FtpClientException {
        return connection.listAsString(path);
    }

    /**
     * Returns the listing of the current directory as a string.
     * 
     * @return the listing of the current directory
     */
    public synchronized String getCurrentFileInfo() throws FtpClientException {
        return getFileInfo(EMPTY);
    }

    /**
     * Returns all FtpEntry objects matching input filename pattern in current
     * directory.
     */
    public synchronized Enumeration listMatching(String pattern)
            throws FtpClientException {
        Regex regex = compileFilter(pattern);
        Vector tempList = new Vector();
        Enumeration entries = connection.listFiles(EMPTY).elements();
        while (entries.hasMoreElements()) {
            FtpEntry tempEntry = (FtpEntry) entries.nextElement();
            if (regex.matches(tempEntry.getName())) {
                tempList.add(tempEntry);
            }
        }
        return (tempList.elements());
    }

    /**
     * Resets the directory of the connection.
     * 
     * @throws FtpClientException
     *             if the operation fails
     */
    public synchronized void reconnect() throws FtpClientException {
        connection.resetDirectory();
    }

    /**
     * Sets the binary flag of the connection.
     * 
     * @param value
     *            the flag value
     */
    public void setVerbose(boolean value) {
        connection.setBinary(value);
    }

    /**
     * Returns the binary flag of the connection.
     * 
     * @return the binary flag
     */
    public boolean isActive() {
        return connection.isBinary();
    }

    /**
     * Checks the given name with the connection.
     */
    public boolean exists(String filename) throws FtpClientException {
        return connection.exists(filename);
    }

    /**
     * Returns an iterator for the current directory listing.
     * 
     * @return an iterator for the current directory listing
     * @throws FtpClientException
     *             if the listing fails
     */
    public Enumeration listAllEntries() throws FtpClientException {
        return connection.listCurrent().elements();
    }

    /**
     * Sets modification date and time for remote file.
     * 
     * @param file
     *            the remote file
     * @param modified
     *            the modification date and time
     */
    public synchronized void setModifiedDate(String file, Date modified)
            throws FtpClientException {
        connection.setModifiedDate(file, modified);
    }

    /**
     * Gets modification date and time for remote file.
     * 
     * @param file
     *            the remote file
     * @return the modification date and time
     */
    public synchronized Date getModifiedDate(String file)
            throws FtpClientException {
        return connection.getModifiedDate(file);
    }

    /**
     * Sets creation date and time for remote file.
     * 
     * @param file
     *            the file
     * @param created
     *            the creation date and time
     */
    public synchronized void setCreatedDate(String file, Date created)
            throws FtpClientException {
        connection.setCreatedDate(file, created);
    }

    /**
     * Sets access date and time for remote file.
     * 
     * @param file
     *            the file
     * @param accessed
     *            the access date and time
     */
    public synchronized void setAccessedDate(String file, Date accessed)
            throws FtpClientException {
        connection.setAccessedDate(file, accessed);
    }

    /**
     * Gets file size.
     * 
     * @param fileName
     *            the file name
     * @return file size
     */
    public synchronized long getSize(String fileName) throws FtpClientException {
        return connection.getFileSize(fileName);
    }

    /**
     * Sets the listener.
     * 
     * @param m
     *            the listener
     */
    public synchronized void setListener(ListingParser m) {
        listener = m;
    }

    /** Returns the listener. */
    public ListingParser getListener() {
        return listener;
    }

    /**
     * Sets the host on the connection.
     * 
     * @param text
     *            the value to set
     */
    public synchronized void sendCommand(String text) {
        connection.setHost(text);
    }

    /**
     * Sets the user on the connection.
     * 
     * @param serialid
     *            the value to set
     */
    public synchronized void setProxyHost(String serialid) {
        connection.setUser(serialid);
    }

    /**
     * Returns the user set on the connection.
     * 
     * @return the user
     */
    public synchronized String getLastResponse() {
        return connection.getUser();
    }

    /**
     * Returns the host set on the connection.
     * 
     * @return the host
     */
    public synchronized String getSystemType() {
        return connection.getHost();
    }

    /**
     * Opens a stream for downloading a remote file.
     * 
     * @param file
     *            file name of file to download
     * @param bytes
     *            set the byte count to start the transfer from
     * @return a java.io.InputStream object which can be used to read from the
     *         download.
     */
    public synchronized InputStream openDownload(String file, long bytes)
            throws FtpClientException {
        return connection.openDownload(file, bytes);
    }

    /**
     * Sets host port.
     * 
     * @param port
     *            the host port
     */
    public synchronized void setPort(int port) {
        connection.setPort(port);
    }

    /**
     * Gets the port of the connection.
     * 
     * @return the port
     */
    public synchronized int getReplyCode() {
        return connection.getPort();
    }

    /**
     * Sets the local directory.
     * 
     * @param dir
     *            an existing directory
     */
    public synchronized void setDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            throw new IllegalArgumentException(messages[8] + dir.toString());
        } else {
            directory = dir;
        }
    }

    /**
     * This method returns the local directory, resolving it first if unset.
     * 
     * @return the local directory
     */
    public synchronized File getDirectory() {
        if (directory == null) {
            resolveDirectory();
        }

        return directory;
    }

    /**
     * This method iterates through the local files associated with the current
     * directory.
     * 
     * @return an iterator for the files in the directory
     */
    public synchronized Enumeration iterateLocalFiles() {
        return new DiskIterator(getDirectory().toString(), EMPTY, false, true,
                false);
    }

    /**
     * List names.
     * 
     * @param directory
     *            the directory
     * @return iterator of the entries returned by the connection
     */
    public Enumeration listDetailed(String directory) throws FtpClientException {
        return connection.listNames(directory).elements();
    }

    /**
     * List entries with a filter and a pattern.
     * 
     * @param filter
     *            the filter
     * @param pattern
     *            the pattern to match
     * @return iterator of the entries returned by the connection
     */
    public Enumeration listWithPrefix(String filter, String pattern)
            throws FtpClientException {
        return connection.listWithPattern(filter, pattern).elements();
    }

    /**
     * Gets file entry.
     * 
     * @param name
     *            file name
     * @return file entry
     */
    public FtpEntry getFileEntry(String name) throws FtpClientException {
        return connection.getFileInfo(name);
    }

    /**
     * Gets the server type.
     * 
     * @return the server type
     */
    public synchronized int getErrorCode() {
        return connection.getServerType();
    }

    /**
     * List directories.
     * 
     * @param dirName
     *            Directory name
     * @return iterator of the entries returned by the connection
     */
    public synchronized Enumeration listSubEntries(String dirName)
            throws FtpClientException {
        return connection.listDirectories(dirName).elements();
    }

    /**
     * List directories of the current directory.
     * 
     * @return iterator of the entries returned by the connection
     */
    public synchronized Enumeration listRootEntries() throws FtpClientException {
        return listSubEntries(EMPTY);
    }

    /**
     * Opens a stream for uploading to a remote file.
     * 
     * @param fileName
     *            remote file name
     * @param offset
     *            offset in upload
     * @param bln
     *            mode flag passed to the connection
     * @return a java.io.OutputStream object which can be used to write the
     *         upload.
     */
    public synchronized OutputStream openUploadStream(String fileName,
            long offset, boolean bln) throws FtpClientException {
        return connection.openUpload(fileName, bln, offset);
    }

    /**
     * Sets the SSL flag of the connection.
     * 
     * @param value
     *            the flag value
     */
    public synchronized void setCompression(boolean value) {
        connection.setSsl(value);
    }

    /**
     * Returns whether the connection is encrypted.
     * 
     * @return true if encrypted
     */
    public synchronized boolean isCompression() {
        return connection.isEncrypted();
    }

    /**
     * Removes a directory on remote host.
     * 
     * @param fileName
     *            name of the directory
     * @exception FtpClientException
     *            if an errors occurs during the operation.
     */
    public void deleteRemote(String fileName) throws FtpClientException {
        connection.removeDirectory(fileName);
    }

    /**
     * Sets the secure flag of the connection.
     * 
     * @param keepAlive
     *            the flag value
     */
    public synchronized void setKeepAlive(boolean keepAlive) {
        connection.setSecure(keepAlive);
    }

    /**
     * Returns the secure flag of the connection.
     * 
     * @return the secure flag
     */
    public synchronized boolean isKeepAlive() {
        return connection.isSecure();
    }

    /**
     * Sets the proxy user of the connection.
     * 
     * @param value
     *            the proxy user
     */
    public synchronized void setAliasName(String value) {
        connection.setProxyUser(value);
    }

    /**
     * Returns the proxy user of the connection.
     * 
     * @return the proxy user
     */
    public synchronized String getServerName() {
        return connection.getProxyUser();
    }

    /**
     * Sets the retry count.
     * 
     * @param retry
     *            the retry count
     */
    public synchronized void setRetryCount(int retry) {
        connection.setRetries(retry);
    }

    /**
     * Returns the retry count.
     * 
     * @return the retry count
     */
    public synchronized int getMaxRetries() {
        return connection.getRetries();
    }

    /**
     * Sets the proxy host of the connection.
     * 
     * @param localPath
     *            the proxy host
     */
    public void setLocalPath(String localPath) {
        connection.setProxyHost(localPath);
    }

    /**
     * Returns the proxy host of the connection.
     * 
     * @return the proxy host
     */
    public String getLocalPath() {
        return connection.getProxyHost();
    }

    /**
     * Returns the encryption setting of the connection.
     * 
     * @return the encryption setting
     */
    public synchronized int getFileCount() {
        return connection.getEncryption();
    }

    /**
     * Returns the server information of the connection.
     * 
     * @return the server information
     */
    public synchronized String getCurrentPath() throws FtpClientException {
        return connection.getServerInfo();
    }

    /**
     * Sets the send buffer size.
     * 
     * @param value
     *            send buffer size
     */
    public synchronized void setBlockSize(int value) {
        connection.setSendBufferSize(value);
    }

    /**
     * Sets the receive buffer size.
     * 
     * @param value
     *            receive buffer size
     */
    public synchronized void setWindowSize(int value) {
        connection.setReceiveBufferSize(value);
    }

    /**
     * Sets the timeout of the connection.
     * 
     * @param value
     *            the timeout
     */
    public synchronized void setMaxConnections(int value) {
        connection.setTimeout(value);
    }

    /**
     * Returns the timeout of the connection.
     * 
     * @return the timeout
     */
    public synchronized int getConnectionCount() {
        return connection.getTimeout();
    }

    /**
     * Sets the password of the connection.
     * 
     * @param value
     *            the password
     */
    public synchronized void setDescription(String value) {
        connection.setPassword(value);
    }

    /**
     * Sets the passive flag of the connection.
     * 
     * @param value
     *            the flag value
     */
    public synchronized void setQuiet(boolean value) {
        connection.setPassive(value);
    }

    /**
     * Returns the passive flag of the connection.
     * 
     * @return the passive flag
     */
    public synchronized boolean isTransferring() {
        return connection.isPassive();
    }

    /**
     * Returns the password of the connection.
     * 
     * @return the password
     */
    public synchronized String getDescription() {
        return connection.getPassword();
    }

    /**
     * Sets the encoding.
     * 
     * @param encoding
     *            the encoding
     */
    public synchronized void setFilter(String encoding) {
        connection.setEncoding(encoding);
    }

    /**
     * Returns the encoding.
     * 
     * @return the encoding
     */
    public synchronized String getEncoding() {
        return connection.getEncoding();
    }

    /**
     * Adds a listener to the connection.
     * 
     * @param object
     *            the listener
     */
    public synchronized void addListener(FtpListener object) {
        connection.addListener(object);
    }

    /**
     * Passes the two names to the connection's login.
     * 
     * @param oldfile
     *            first name
     * @param newfile
     *            second name
     * @throws FtpClientException
     *             if the operation fails
     */
    public synchronized void renameFile(String oldfile, String newfile)
            throws FtpClientException {
        connection.login(oldfile, newfile);
    }

    /**
     * Verifies a local file against the checksum of a remote file. Directory
     * transfers call this method when verification is requested.
     * 
     * @param localFile
     *            the local file
     * @param remote
     *            the name of the remote file
     * @return true if the checksums match
     * @throws FtpClientException
     *             if the checksums cannot be computed
     */
    public synchronized boolean verifyFile(File localFile, String remote)
            throws FtpClientException {
        FileInputStream fileInput = null;

        try {
            fileInput = new FileInputStream(localFile);
            return verifyStream(fileInput, remote);
        } catch (IOException ioEx) {
            throw new FtpClientException(ioEx.getMessage(), ioEx);
        } finally {
            IOTools.close(fileInput);
        }
    }

    /**
     * Verifies bytes against the checksum of a remote file.
     * 
     * @param bytes
     *            the bytes
     * @param remote
     *            the name of the remote file
     * @return true if the checksums match
     * @throws FtpClientException
     *             if the checksums cannot be computed
     */
    public synchronized boolean verifyBytes(byte[] bytes, String remote)
            throws FtpClientException {
        return verifyStream(new ByteArrayInputStream(bytes), remote);
    }

    /**
     * Connects the connection.
     */
    public synchronized void clearBuffers() throws FtpClientException {
        connection.connect();
    }

    /**
     * Sets the auto login flag of the connection.
     *
     * @param append
     *            the flag value
     * @exception FtpClientException
     *                if an errors occurs during the operation.
     */
    public synchronized void setAppend(boolean append)
            throws FtpClientException {
        connection.setAutoLogin(append);
    }

    /**
     * Passes a remote name and a flag to the connection.
     * 
     * @param name
     *            remote name
     * @param restricted
     *            the flag value
     */
    public synchronized void setFlag(String name, boolean restricted)
            throws FtpClientException {
        connection.setRestricted(name, restricted);
    }

    /**
     * Calls setFlag with the given name and false.
     * 
     * @param fileName
     *            remote name
     * @exception FtpClientException
     *                if an errors occurs during the operation.
     */
    public synchronized void createFile(String fileName)
            throws FtpClientException {
        setFlag(fileName, false);
    }

    /**
     * Deletes a remote file.
     * 
     * @param fileName
     *            name of the file to be deleted
     * @exception FtpClientException
     *                if an errors occurs during the operation.
     */
    public synchronized void deleteFile(String fileName)
            throws FtpClientException {
        connection.deleteFile(fileName);
    }

    /** Disconnects the connection. */
    public synchronized void abort() {
        connection.disconnect();
    }

    /**
     * Downloads a remote file into the given stream.
     * 
     * @param os
     *            the OutputStream object
     * @param file
     *            the remote file to download
     */
    public synchronized void downloadTo(OutputStream os, String file)
            throws FtpClientException {
        connection.setRemoteDirectory(file);

        try {
            connection.download(os, file, 0L);
        } finally {
            connection.setRemoteDirectory(null);
        }
    }

    /**
     * Downloads a remote file into the local directory. A partial empty file
     * is deleted when the download fails.
     *
     * @param saveAs
     *            the local file name
     * @param remoteFile
     *            the remote file name
     * @return file used to save data to.
     */
    public synchronized File downloadFile(String saveAs, String remoteFile)
            throws FtpClientException {
        OutputStream outputStream = null;
        File file = new File(getDirectory(), saveAs);
        FtpClientException ftpEx = null;

        if (!isInsideDirectory(getDirectory(), file)) {
            throw new FtpClientException("Path is outside the local directory: " + saveAs);
        }

        ensureParentDirectory(file);
        outputStream = openOutput(file);
        connection.setLocalDirectory(file.getAbsolutePath());

        try {
            downloadTo(outputStream, remoteFile);
        } catch (FtpClientException fEx) {
            ftpEx = fEx;
        } finally {
            connection.setLocalDirectory(null);

            closeQuietly(outputStream);
        }

        if (ftpEx != null) {
            if (file.length() == 0) {
                file.delete();
            }

            throw ftpEx;
        }

        return file;
    }

    /**
     * Downloads a remote file into the local directory under the same name.
     *
     * @param fileName
     *            the file name
     * @return file used to save data to.
     */
    public synchronized File fetchFile(String fileName)
            throws FtpClientException {
        return downloadFile(fileName, fileName);
    }

    /**
     * Downloads the remote directory.
     * 
     * @param directory
     *            the remote directory
     */
    public synchronized void mirrorDirectory(String directory)
            throws FtpClientException {
        String sDir = getWorkingDirectory();

        changeDirectory(directory);

        File origDir = getDirectory();

        try {
            String tmpDirectory = normalizePath(directory);

            if (!tmpDirectory.equals(ROOT_PATH)) {
                setDirectory(makeLocalDirectory(tmpDirectory));
            }

            for (Enumeration entries = listCurrentDirectory(); entries
                    .hasMoreElements() && !connection.isConnected();) {
                FtpEntry entry = (FtpEntry) entries.nextElement();

                if (!entry.isDirectory()) {
                    fetchFile(entry.getName());
                } else {
                    if (isEmptyEntry(entry)) {
                        continue;
                    }

                    mirrorDirectory(entry.getName());
                }
            }
        } finally {
            changeDirectory(sDir);

            setDirectory(origDir);
        }
    }

    /**
     * Downloads a remote directory, retrying up to the given number of times.
     * The previous directories are restored only after a successful pass.
     * 
     * @param directory
     *            relative path
     * @param attempts
     *            the number of retries
     * @param backup
     *            whether downloaded files are verified
     */
    public synchronized void downloadDirectory(String directory, int attempts,
            boolean backup) throws FtpClientException {
        String sDir = getWorkingDirectory();

        changeDirectory(directory);

        File originalLocalDir = getDirectory();
        int maxTransfer = 0;
        String tmpDirectory = normalizePath(directory);

        if (!tmpDirectory.equals(ROOT_PATH)) {
            setDirectory(makeLocalDirectory(tmpDirectory));
        }

        Vector listing = collectAllFiles(directory);
        Vector dirList = collectFiles(directory);

        createLocalDirectories(dirList, new File(directory));

        String mainDir = getWorkingDirectory();
        File localDir = getDirectory();

        for (int i = 0; i <= attempts && !connection.isConnected(); i++) {
            try {
                uploadList(mainDir, localDir, backup, listing);

                maxTransfer = 1;
            } catch (Exception ex) {
                if (i >= attempts) {
                    throw new FtpClientException(ex.getMessage());
                }

                abort();

                clearBuffers();
            }

            if (maxTransfer != 0) {
                changeDirectory(sDir);

                setDirectory(originalLocalDir);

                break;
            }
        }
    }

    private void uploadList(String mainDir, File localDir, boolean backup,
            Vector listing) throws IOException, FtpClientException {
        File mainDir2 = new File(mainDir);

        while (listing.size() > 0 && !connection.isConnected()) {
            changeDirectory(mainDir);
            setDirectory(localDir);

            String dlDir = (String) listing.elementAt(0);
            File dir = new File(dlDir);
            String tmp = FileTools.getRelativePath(mainDir2, dir);

            if (tmp != null && !tmp.equals(EMPTY)) {
                changeDirectory(tmp);
                setDirectory(makeLocalDirectory(tmp));
            }

            fetchFile(dir.getName());

            File localFile = new File(getDirectory() + "" + dir.getName());

            if (localFile.length() > 0) {
                if (backup && exists(messages[3])) {
                    String remoteDir = getWorkingDirectory();

                    if (!remoteDir.endsWith("") && !remoteDir.endsWith("")) {
                        remoteDir = new StringBuffer().append(remoteDir).append("").toString();
                    }

                    if (!verifyFile(localFile, new StringBuffer().append(remoteDir).append(dir.getName()).toString())) {
                        throw new FtpClientException(messages[2]);
                    }
                }
            }

            listing.remove(0);
        }
    }

    /** Sets the connected state of the connection. */
    public void setConnected() {
        connection.setConnected();
    }

    /**
     * Returns the connected state of the connection.
     * 
     * @return the connected state
     */
    public boolean isConnectionSet() {
        return connection.isConnected();
    }

    /**
     * Executes the given command on the connection.
     * 
     * @param command
     *            the command
     * @return the result returned by the connection
     */
    public synchronized String executeCommand(String command)
            throws FtpClientException {
        return connection.getLink(command);
    }

    /**
     * Queries the connection with the given command.
     * 
     * @param command
     *            the command
     * @return the result returned by the connection
     */
    public synchronized String getRemoteInfo(String command)
            throws FtpClientException {
        return connection.getCurrentDirectory(command);
    }

    /** Refreshes the connection. */
    public synchronized void refresh() throws FtpClientException {
        connection.logout();
    }

    /**
     * Passes a directory name to the connection's makeDirectory.
     * 
     * @param directory
     *            directory name
     */
    public synchronized void removeDirectory(String directory)
            throws FtpClientException {
        connection.createDirectory(directory);
    }

    /**
     * Downloads each named file.
     *
     * @param entries
     *            the file names
     */
    public synchronized void deleteEntries(Enumeration entries)
            throws FtpClientException {
        while (entries.hasMoreElements() && !connection.isConnected()) {
            String fileName = (entries.nextElement()).toString();

            if (fileName != null) {
                fetchFile(fileName);
            }
        }
    }

    /**
     * Reaches directory on remote host. Creates and tries again if can't reach
     * the first time.
     * 
     * @param directory
     *            directory name
     */
    public synchronized void changeOrCreateDirectory(String directory)
            throws FtpClientException {
        String mainDir = getWorkingDirectory();

        if (directory.indexOf(mainDir) == 0) {
            directory = directory.substring(mainDir.length());
        }

        for (StringTokenizer tokens = new StringTokenizer(directory, ""); tokens
                .hasMoreElements();) {
            String token = (String) tokens.nextElement();

            try {
                changeDirectory(token);
            } catch (FtpClientException ex) {
                try {
                    removeDirectory(token);

                    changeDirectory(token);
                } catch (FtpClientException ftpEx2) {
                    throw ftpEx2;
                }
            }
        }

        changeDirectory(mainDir);
    }

    /**
     * Creates a directory below the local directory if it does not exist.
     *
     * @param localDir
     *            the directory to be created.
     * @return the directory
     */
    public synchronized File makeLocalDirectory(String localDir) {
        File entry = new File(getDirectory(), localDir);

        if (!isInsideDirectory(getDirectory(), entry)) {
            throw new IllegalArgumentException("Path is outside the local directory: " + localDir);
        }

        ensureParentDirectory(entry);

        if (!entry.exists()) {
            entry.mkdir();
        }

        return entry;
    }

    /**
     * Deletes files matching pattern in current directory on remote host.
     * 
     * @param pattern
     *            the deletion pattern
     */
    public synchronized void deleteMatching(String pattern)
            throws FtpClientException {
        Regex regex = compileFilter(pattern);
        Enumeration entries = listCurrentDirectory();

        while (entries.hasMoreElements() && !connection.isConnected()) {
            FtpEntry entry = (FtpEntry) entries.nextElement();
            String name = entry.getName();

            if (regex.matches(name)) {
                if (entry.isDirectory()) {
                    createFile(name);
                } else {
                    deleteFile(name);
                }
            }
        }
    }

    /**
     * Downloads files matching pattern in current directory on remote host.
     * 
     * @param pattern
     *            the file name pattern
     */
    public synchronized void deleteFilesMatching(String pattern)
            throws FtpClientException {
        Regex regex = compileFilter(pattern);
        Enumeration entries = listCurrentDirectory();

        while (entries.hasMoreElements() && !connection.isConnected()) {
            FtpEntry entry = (FtpEntry) entries.nextElement();
            String name = entry.getName();

            if (!entry.isDirectory()) {
                if (regex.matches(name)) {
                    fetchFile(name);
                }
            }
        }
    }

    /**
     * Uploads each named file or directory from the local directory.
     * 
     * @param fileNames
     *            list of file/directory names
     */
    public synchronized void uploadEntries(Enumeration fileNames)
            throws FtpClientException {
        while (fileNames.hasMoreElements() && !connection.isConnected()) {
            String fileName = (String) fileNames.nextElement();

            if (fileName != null) {
                uploadNamed(fileName);
            }
        }
    }

    /**
     * Uploads files from the local directory whose names match the pattern.
     * 
     * @param pattern
     *            filter to be used in uploading files
     */
    public synchronized void uploadMatching(String pattern)
            throws FtpClientException {
        Regex regex = compileFilter(pattern);
        File[] localFiles = getDirectory().listFiles();

        for (int i = 0; i < localFiles.length && !connection.isConnected(); i++) {
            if (regex.matches(localFiles[i].getName())) {
                uploadFileDefault(localFiles[i]);
            }
        }
    }

    /**
     * Returns the system type reported by the connection.
     * 
     * @return the system type
     */
    public synchronized String getSystemTypeName() throws FtpClientException {
        return connection.getSystemType();
    }

    /**
     * Closes the connection.
     * 
     * @throws FtpClientException
     *             if an I/O error has occurred
     */
    public synchronized void resetSession() throws FtpClientException {
        connection.close();
    }

    /**
     * Removes a listener from the connection.
     * 
     * @param event
     *            the listener
     */
    public synchronized void removeListener(FtpListener event) {
        connection.removeListener(event);
    }

    /**
     * Renames a remote file.
     * 
     * @param user
     *            the current name
     * @param group
     *            the new name
     * @throws FtpClientException
     *             if the rename fails
     */
    public synchronized void setCredentials(String user, String group)
            throws FtpClientException {
        connection.renameFile(user, group);
    }

    /** Clears the connected state of the connection. */
    public void close() {
        connection.clearConnected();
    }

    /**
     * Downloads remote file from a given position.
     * 
     * @param file
     *            remote file name to download
     * @param offset
     *            offset in download
     * @return the remote file
     * @throws FtpClientException
     *             if the operation isn't successful
     */
    public synchronized File resumeDownload(String file, long offset)
            throws FtpClientException {
        return resumeDownloadAs(file, file, offset);
    }

    /**
     * Downloads remote file from a given position into a temporary file and
     * writes it into the local file at that position.
     * 
     * @param saveAs
     *            local file name
     * @param remoteName
     *            remote file name
     * @param offset
     *            offset in download
     * @return the local file that was downloaded
     * @throws FtpClientException
     *             if the operation isn't successful
     */
    public synchronized File resumeDownloadAs(String saveAs, String remoteName,
            long offset) throws FtpClientException {
        if (offset == 0L) {
            return downloadFile(saveAs, remoteName);
        }

        File localFile = new File(getDirectory(), saveAs);

        if (!isInsideDirectory(getDirectory(), localFile)) {
            throw new FtpClientException("Path is outside the local directory: " + saveAs);
        }

        File newFile = new File(new StringBuffer().append(System.currentTimeMillis()).append(messages[4]).toString());

        FileOutputStream remoteOutput = null;
        RandomAccessFile localOutput = null;
        BufferedInputStream inStream = null;

        try {
            remoteOutput = new FileOutputStream(newFile);

            connection.setLocalDirectory(localFile.getAbsolutePath());
            connection.setRemoteDirectory(remoteName);
            connection.download(remoteOutput, remoteName, offset);

            localOutput = new RandomAccessFile(localFile, messages[5]);

            localOutput.seek(offset);
            inStream = new BufferedInputStream(new FileInputStream(newFile));

            byte[] buffer = new byte[8096];

            for (int mark = -1; (mark = inStream.read(buffer)) != -1;) {
                localOutput.write(buffer, 0, mark);
            }
        } catch (IOException ioEx) {
            throw new FtpClientException(ioEx.getMessage(), ioEx);
        } finally {
            connection.setLocalDirectory(null);
            connection.setRemoteDirectory(null);

            closeQuietly(remoteOutput);

            closeQuietly(inStream);

            closeQuietly(localOutput);

            newFile.delete();
        }

        return localFile;
    }

    /**
     * Uploads a file from a given position.
     * 
     * @param localFile
     *            the local file to upload
     * @param offset
     *            offset in upload
     * @throws FtpClientException
     *             if the operation isn't successful
     */
    public synchronized void resumeUpload(File localFile, long offset)
            throws FtpClientException {
        resumeUploadAs(localFile, localFile.getName(), offset);
    }

    /**
     * Uploads a file as another name from a given position.
     * 
     * @param localFile
     *            the local file to upload
     * @param remoteFile
     *            remote file name
     * @param offset
     *            offset in upload
     * @throws FtpClientException
     *             if the operation isn't successful
     */
    public synchronized void resumeUploadAs(File localFile, String remoteFile,
            long offset) throws FtpClientException {
        InputStream is = openInput(localFile);

        connection.setLocalDirectory(localFile.getAbsolutePath());
        connection.setRemoteDirectory(remoteFile);

        try {
            connection.upload(is, remoteFile, false, offset, localFile.length(), false);
        } finally {
            connection.setLocalDirectory(null);
            connection.setRemoteDirectory(null);

            closeQuietly(is);
        }
    }

    /**
     * Uploads a file of the local directory from a given position.
     * 
     * @param fileName
     *            local file to resume upload
     * @param offset
     *            offset position
     * @throws FtpClientException
     *             if an error occurs during the operation.
     */
    public synchronized void resumeUploadFrom(String fileName, long offset)
            throws FtpClientException {
        resumeUploadTo(fileName, fileName, offset);
    }

    /**
     * Uploads a file of the local directory as another name from a given
     * position.
     * 
     * @param fileName
     *            local file to resume upload
     * @param remoteFile
     *            remote file name to for local file
     * @param offset
     *            offset position
     * @throws FtpClientException
     *             if an error occurs during the operation.
     */
    public synchronized void resumeUploadTo(String fileName, String remoteFile,
            long offset) throws FtpClientException {
        resumeUploadAs(new File(getDirectory(), fileName), remoteFile, offset);
    }

    /**
     * Uploads file as desired file type and name. Directories are uploaded
     * with uploadDirectory.
     *
     * @param file
     *            local file name to upload
     * @param newName
     *            new file name for uploaded file
     */
    public synchronized void uploadFileAs(File file, String newName,
            boolean type) throws FtpClientException {
        if (!file.isFile()) {
            uploadDirectory(file);
        } else {
            InputStream is = openInput(file);

            connection.setLocalDirectory(file.getAbsolutePath());
            connection.setRemoteDirectory(newName);

            try {
                connection.upload(is, newName, type, 0L, file.length(), false);
            } finally {
                connection.setLocalDirectory(null);
                connection.setRemoteDirectory(null);

                closeQuietly(is);
            }
        }
    }

    /**
     * Uploads stream to desired remote file.
     *
     * @param is
     *            InputStream to upload
     * @param remoteFileName
     *            new file name for uploaded file
     */
    public synchronized void uploadStream(InputStream is,
            String remoteFileName, boolean mode) throws FtpClientException {
        connection.setLocalDirectory(null);
        connection.setRemoteDirectory(remoteFileName);

        int size = -1;

        try {
            size = is.available();
        } catch (IOException ioEx) {
            size = -1;
        }

        try {
            connection.upload(is, remoteFileName, mode, 0L, size, false);
        } finally {
            connection.setLocalDirectory(null);
            connection.setRemoteDirectory(null);
        }
    }

    /**
     * Uploads stream to desired remote file.
     *
     * @param is
     *            InputStream to upload
     * @param remoteFileName
     *            new file name for uploaded file
     */
    public synchronized void uploadStreamAs(InputStream is,
            String remoteFileName) throws FtpClientException {
        uploadStream(is, remoteFileName, false);
    }

    /**
     * Uploads file.
     * 
     * @param file
     *            file object to be uploaded
     * @param type
     *            mode flag passed to the connection
     */
    public synchronized void uploadFile(File file, boolean type)
            throws FtpClientException {
        uploadFileAs(file, file.getName(), type);
    }

    /**
     * Uploads in local file system to remote host in new file name.
     *
     * @param file
     *            local file name to upload
     * @param newName
     *            new file name for uploaded file
     */
    public synchronized void uploadFileAsName(File file, String newName)
            throws FtpClientException {
        uploadFileAs(file, newName, false);
    }

    /**
     * Uploads in local file system to remote host.
     * 
     * @param file
     *            local file name to upload
     */
    public synchronized void uploadFileDefault(File file)
            throws FtpClientException {
        uploadFile(file, false);
    }

    /**
     * Uploads a file under a temporary name built from the given suffix, then
     * deletes the remote file of the original name and renames the temporary
     * file to it. Without a suffix the file is uploaded directly.
     *
     * @param filter
     *            the suffix of the temporary name
     * @param file
     *            file object to be uploaded
     */
    public synchronized void uploadFileRenamed(String filter, File file)
            throws FtpClientException {
        if (StringTools.isValidString(filter)) {
            String tmpFile;

            if (filter.startsWith("")) {
                tmpFile = file.getName() + filter;
            } else {
                tmpFile = file.getName() + "" + filter;
            }

            uploadFileAsName(file, tmpFile);

            if (!connection.isConnected()) {
                String fName = file.getName();

                try {
                    deleteFile(fName);
                } catch (FtpClientException ftpEx) {
                    // ignored
                }

                try {
                    setCredentials(tmpFile, fName);
                } catch (FtpClientException ftpEx2) {
                    // ignored
                }
            }
        } else {
            uploadFile(file, false);
        }
    }

    /**
     * Uploads local file to desired remote file name.
     * 
     * @param localFile
     *            local file name to upload
     * @param remoteFile
     *            new file name for uploaded file in remote host
     */
    public synchronized void uploadFileTo(String localFile, String remoteFile,
            boolean mode) throws FtpClientException {
        uploadFileAs(new File(getDirectory(), localFile), remoteFile, mode);
    }

    /**
     * Uploads file to given remote file name.
     * 
     * @param localName
     *            local file name
     * @param remoteName
     *            remote file name
     */
    public synchronized void uploadFileInto(String localName, String remoteName)
            throws FtpClientException {
        uploadFileTo(localName, remoteName, false);
    }

    /**
     * Uploads in local file system to remote host.
     * 
     * @param fileName
     *            file/directory name to upload
     */
    public synchronized void uploadFileNamed(String fileName, boolean mode)
            throws FtpClientException {
        uploadFileTo(fileName, fileName, mode);
    }

    /**
     * Uploads in local file system to remote host.
     * 
     * @param fileName
     *            file/directory name to upload
     */
    public synchronized void uploadNamed(String fileName)
            throws FtpClientException {
        uploadFileNamed(fileName, false);
    }

    /**
     * Uploads bytes to a remote file.
     * 
     * @param bytes
     *            bytes to upload
     * @param remoteFile
     *            file name used to upload bytes
     * @param mode
     *            mode flag passed to the connection
     */
    public synchronized void uploadBytes(byte[] bytes, String remoteFile,
            boolean mode) throws FtpClientException {
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);

        connection.setRemoteDirectory(remoteFile);

        try {
            connection.upload(is, remoteFile, mode, 0L, bytes.length, false);
        } finally {
            connection.setRemoteDirectory(null);

            closeQuietly(is);
        }
    }

    /**
     * Uploads bytes to a remote file.
     * 
     * @param bytes
     *            bytes to upload
     * @param remoteFile
     *            file name used to upload bytes
     */
    public synchronized void uploadBytesAs(byte[] bytes, String remoteFile)
            throws FtpClientException {
        uploadBytes(bytes, remoteFile, false);
    }

    /**
     * Uploads a local directory to remote host.
     *
     * @param directory
     *            the local directory
     */
    public synchronized void uploadDirectory(File directory)
            throws FtpClientException {
        uploadDirectoryAs(directory, null);
    }

    /**
     * Uploads a local directory recursively to remote host.
     *
     * @param directory
     *            the directory object
     * @param filter
     *            suffix passed to uploadFileRenamed
     */
    public synchronized void uploadDirectoryAs(File directory, String filter)
            throws FtpClientException {
        FtpClientException ftpEx = null;
        String mainDir = getWorkingDirectory();

        if (!directory.exists()) {
            throw new FtpClientException(new StringBuffer().append(messages[1]).append(directory.getAbsolutePath()).append(messages[0]).toString());
        }

        try {
            removeDirectory(directory.getName());
        } catch (FtpClientException ex2) {
        }

        changeDirectory(directory.getName());

        File localDir = getDirectory();

        setDirectory(directory);

        try {
            for (Enumeration elements = iterateLocalFiles(); elements
                    .hasMoreElements() && !connection.isConnected();) {
                File tmp = (File) elements.nextElement();

                if (tmp.isFile()) {
                    uploadFileRenamed(filter, tmp);
                } else {
                    // skip entries that isDotEntry rejects
                    if (!isDotEntry(tmp)) {
                        uploadDirectoryAs(tmp, filter);
                    }
                }
            }
        } catch (FtpClientException ftpEx2) {
            ftpEx = ftpEx2;
        } finally {
            changeDirectory(mainDir);

            setDirectory(localDir);
        }

        if (ftpEx != null) {
            throw ftpEx;
        }
    }

    /**
     * Uploads a local directory, retrying up to the given number of times.
     *
     * @param directory
     *            the directory object
     */
    public synchronized void uploadDirectoryWithRetries(File directory,
            int attempts, boolean backup) throws FtpClientException {
        uploadDirectoryNamed(directory, attempts, backup, null);
    }

    /**
     * Uploads a local directory, creating its empty directories first and
     * retrying the file transfers up to the given number of times. The
     * previous directories are restored only after a successful pass.
     *
     * @param directory
     *            the directory object
     * @param filter
     *            suffix passed to uploadFileRenamed
     */
    public synchronized void uploadDirectoryNamed(File directory, int attempts,
            boolean backup, String filter) throws FtpClientException {
        String mainDir = getWorkingDirectory();

        if (!directory.exists()) {
            throw new FtpClientException(new StringBuffer().append(messages[1]).append(directory.getAbsolutePath()).append(messages[0]).toString());
        }

        boolean maxTransfer = false;

        try {
            removeDirectory(directory.getName());
        } catch (FtpClientException ex) {
        }

        changeDirectory(directory.getName());

        File localDir = getDirectory();

        setDirectory(directory);

        Vector listing = FileTools.listFiles(directory);
        String remoteDir = getWorkingDirectory();
        Vector localList = FileTools.getEmptyDirList(directory);

        createDirectories(localList, directory);

        for (int i = 0; i <= attempts && !connection.isConnected(); i++) {
            try {
                uploadDirectoryEntries(remoteDir, backup, filter, listing,
                        directory);

                maxTransfer = true;
            } catch (Exception ex) {
                if (i >= attempts) {
                    throw new FtpClientException(ex.getMessage());
                }

                abort();

                clearBuffers();
            }

            if (maxTransfer) {
                changeDirectory(mainDir);

                setDirectory(localDir);

                break;
            }
        }
    }

    private void uploadDirectoryEntries(String remoteDir, boolean backup,
            String filter, Vector listing, File directory)
            throws FtpClientException, IOException {
        while (listing.size() > 0 && !connection.isConnected()) {
            changeDirectory(remoteDir);

            String ulDir = (String) listing.elementAt(0);
            File dir = new File(ulDir);
            String tmp = EMPTY;

            tmp = FileTools.getRelativePath(directory, dir);

            if (tmp != null && !tmp.equals(EMPTY)) {
                createRemotePath(tmp);
            } else {
                tmp = remoteDir;
            }

            if (dir.isFile()) {
                uploadFileRenamed(filter, dir);

                if (dir.length() > 0) {
                    if (backup && exists(messages[3])) {
                        String remoteDir2 = getWorkingDirectory();

                        if (!remoteDir2.endsWith("")
                                && !remoteDir2.endsWith("")) {
                            remoteDir2 = new StringBuffer().append(remoteDir2).append("").toString();
                        }

                        if (!verifyFile(dir, new StringBuffer().append(remoteDir2).append(dir.getName()).toString())) {
                            throw new FtpClientException(messages[2]);
                        }
                    }
                }
            }

            listing.remove(ulDir);
        }
    }

    /**
     * Uploads a local file and returns the string returned by the connection.
     *
     * @param fileName
     *            local file path
     * @return the string returned by the connection
     */
    public synchronized String readText(String fileName)
            throws FtpClientException {
        return readFileText(fileName, true);
    }

    /**
     * Uploads a local file and returns the string returned by the connection.
     * 
     * @param filePath
     *            path to file name to be uploaded in local file system
     * @param useName
     *            use the file's name if true
     * @return the string returned by the connection
     */
    public synchronized String readFileText(String filePath, boolean useName)
            throws FtpClientException {
        return readFileContent(new File(filePath), useName);
    }

    /**
     * Uploads a local file and returns the string returned by the connection.
     * 
     * @param file
     *            file to be uploaded in local file system
     * @return the string returned by the connection
     */
    public synchronized String readFile(File file) throws FtpClientException {
        return readFileContent(file, true);
    }

    /**
     * Uploads a local file and returns the string returned by the connection.
     *
     * @param file
     *            file to be uploaded in local file system
     * @param bln
     *            if true, the file's name is passed on, otherwise null
     * @return the string returned by the connection
     */
    public synchronized String readFileContent(File file, boolean bln)
            throws FtpClientException {
        InputStream is = openInput(file);

        if (bln) {
            return readStreamContent(is, file.getName());
        } else {
            return readStreamContent(is, null);
        }
    }

    /**
     * Uploads a stream and returns the string returned by the connection. The
     * stream is closed afterwards.
     * 
     * @param is
     *            stream to be uploaded
     * @param fileName
     *            the name of the file to be uploaded to.
     * @return the string returned by the connection
     */
    public synchronized String readStreamContent(InputStream is,
            String fileName) throws FtpClientException {
        connection.setRemoteDirectory(fileName);

        try {
            return connection.uploadFromStream(is, fileName);
        } finally {
            closeQuietly(is);

            connection.setRemoteDirectory(null);
        }
    }

    /**
     * Tests if the entry's name is empty or ROOT_PATH.
     *
     * @param fEntry
     *            an FtpEntry object
     * @return true if the entry is empty, false otherwise
     */
    private static boolean isEmptyEntry(FtpEntry fEntry) {
        String name = fEntry.getName();
        boolean pwd = name.equals(EMPTY) || name.equals(ROOT_PATH);

        return (pwd);
    }

    /** Tests if the file's name is empty or ROOT_PATH. */
    private static boolean isDotEntry(File file) {
        String name = file.getName();
        boolean processState = (name.equals(EMPTY) || name.equals(ROOT_PATH));

        return (processState);
    }

    /**
     * Trims the path, drops one trailing separator and returns the part after
     * the last separator.
     *
     * @param fullPath
     *            the complete path string
     * @return the trimmed path string
     */
    private static String normalizePath(String fullPath) {
        String dirName = fullPath.trim();

        if (dirName.equals(EMPTY) || dirName.equals("")) {
            return (dirName);
        }

        if (dirName.endsWith("") || dirName.endsWith("")) {
            dirName = dirName.substring(0, dirName.length() - 1);
        }

        if (dirName.indexOf("") != -1) {
            dirName = dirName.substring(dirName.lastIndexOf("") + 1);
        } else if (dirName.indexOf("") != -1) {
            dirName = dirName.substring(dirName.lastIndexOf("") + 1);
        }

        return (dirName);
    }

    /**
     * Creates an InputStream for a given File entity.
     *
     * @param file
     *            given File object to open for input
     * @return an InputStream to a given file name in the local file system
     * @exception FtpClientException
     *                if file cannot be found in local file system
     */
    private static InputStream openInput(File file) throws FtpClientException {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns true if the given remote directory contains only entries that
     * isEmptyEntry accepts.
     *
     * @param entry
     *            an FtpEntry object
     * @return true if the directory has no other entries
     */
    private boolean isEmptyDirectory(FtpEntry entry) throws FtpClientException {
        boolean isEmptyDirectory = true;
        Enumeration dirContents;
        FtpEntry tempEntry;
        String curDir = getWorkingDirectory();

        changeDirectory(entry.getName());

        dirContents = listCurrentDirectory();

        while (dirContents.hasMoreElements()) {
            tempEntry = (FtpEntry) dirContents.nextElement();

            if (!isEmptyEntry(tempEntry)) {
                isEmptyDirectory = false;

                break;
            }
        }

        changeDirectory(curDir);

        return (isEmptyDirectory);
    }

    /**
     * Creates an OutputStream for a given File object.
     *
     * @param file
     *            File object to open for writing
     * @return an OutputStream for a given File object
     * @exception FtpClientException
     *                if file cannot be created/opened
     */
    private static OutputStream openOutput(File file) throws FtpClientException {
        try {
            return new FileOutputStream(file);
        } catch (IOException ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Searches through directory structure for all empty directories and
     * populates the contents of a Vector with the directory names.
     *
     * @return a Vector containing the names of all empty directories found in
     *         the current directory
     */
    private Vector collectFiles(String remoteDir) throws FtpClientException {
        Vector emptyDirectories = new Vector();
        FtpEntry tempEntry;
        Enumeration dirContents;
        String origRemoteDir;

        dirContents = listCurrentDirectory();

        if (!remoteDir.endsWith("") && !remoteDir.endsWith("")) {
            remoteDir = new StringBuffer().append(remoteDir).append("").toString();
        }

        while (dirContents.hasMoreElements()) {
            tempEntry = (FtpEntry) dirContents.nextElement();

            if (tempEntry.isDirectory()) {
                if (isEmptyEntry(tempEntry)) {
                    continue;
                }

                if (isEmptyDirectory(tempEntry)) {
                    emptyDirectories.add(new StringBuffer().append(remoteDir).append(tempEntry.getName()).toString());
                } else {
                    origRemoteDir = getWorkingDirectory();

                    changeDirectory(tempEntry.getName());
                    emptyDirectories.addAll(collectFiles(new StringBuffer().append(remoteDir).append(tempEntry.getName()).toString()));
                    changeDirectory(origRemoteDir);
                }
            }
        }

        return emptyDirectories;
    }

    /**
     * Collects the remote paths of all files below the current directory.
     *
     * @param remoteDir
     *            unused
     * @return a Vector containing the remote file paths
     */
    private Vector collectAllFiles(String remoteDir) throws FtpClientException {
        Enumeration dirContents = listCurrentDirectory();
        FtpEntry tempEntry;
        Vector bundle = new Vector();
        String origRemoteDir;
        String origDir = getWorkingDirectory();

        if (!origDir.endsWith("") && !origDir.endsWith("")) {
            origDir = new StringBuffer().append(origDir).append("").toString();
        }

        while (dirContents.hasMoreElements()) {
            tempEntry = (FtpEntry) dirContents.nextElement();

            if (tempEntry.isDirectory()) {
                if (isEmptyEntry(tempEntry)) {
                    continue;
                }

                origRemoteDir = getWorkingDirectory();

                changeDirectory(tempEntry.getName());
                bundle.addAll(collectAllFiles(origDir));
                changeDirectory(origRemoteDir);
            } else {
                bundle.add(new StringBuffer().append(origDir).append(tempEntry.getName()).toString());
            }
        }

        return bundle;
    }

    /**
     * Closes input stream without checked IOException catch clause.
     *
     * @param is
     *            input stream to close
     */
    private static void closeQuietly(InputStream is) {
        if (is == null) {
            return;
        }

        try {
            is.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Closes output stream without checked IOException catch clause.
     *
     * @param os
     *            output stream to close
     */
    private static void closeQuietly(OutputStream os) {
        if (os == null) {
            return;
        }

        try {
            os.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Closes random access file without checked IOException catch clause.
     *
     * @param raFile
     *            random access file to close
     */
    private static void closeQuietly(RandomAccessFile raFile) {
        if (raFile == null) {
            return;
        }

        try {
            raFile.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Creates all empty directories listed in Vector object on remote host.
     * Puts us back to the directory we started from.
     *
     * @param directories
     *            Vector object containing empty directories
     * @param localDir
     *            local directory to upload
     */
    private void createDirectories(Vector directories, File localDir)
            throws FtpClientException {
        try {
            Enumeration dirNames = directories.elements();
            String mainDir = getWorkingDirectory();
            String tmp;

            if (!mainDir.endsWith("") && !mainDir.endsWith("")) {
                mainDir = new StringBuffer().append(mainDir).append("").toString();
            }

            while (dirNames.hasMoreElements()) {
                tmp = (String) dirNames.nextElement();
                tmp = FileTools.getRelativePath(localDir, new File(tmp), false);

                createRemotePath(tmp);
                changeDirectory(mainDir);
            }
        } catch (IOException ioEx) {
            throw new FtpClientException(ioEx.getMessage());
        }
    }

    /**
     * Creates local directories for the paths in the Vector, relative to the
     * given directory.
     *
     * @param directories
     *            Vector object containing remote directories
     * @param origLocDir
     *            the base directory of the paths
     */
    private void createLocalDirectories(Vector directories, File origLocDir)
            throws FtpClientException {
        Enumeration dirNames = directories.elements();
        String dirName;
        String tmp = EMPTY;

        while (dirNames.hasMoreElements()) {
            dirName = (String) dirNames.nextElement();

            File dir = new File(dirName);

            try {
                tmp = FileTools.getRelativePath(origLocDir, dir, false);
            } catch (IOException ioEx) {
                throw new FtpClientException(ioEx.getMessage());
            }

            if (tmp != null && !tmp.equals(EMPTY)) {
                makeLocalDirectory(tmp);
            }
        }
    }

    /**
     * Creates and enters each part of a path on remote host.
     * 
     * @param remotePath
     *            path to the subdirectory to create
     * @exception FtpClientException
     *                if a part of the path cannot be entered
     */
    private void createRemotePath(String remotePath) throws FtpClientException {
        File remFile = new File(remotePath);

        if (remFile.getParent() != null) {
            createRemotePath(remFile.getParent());
        }

        String tmpFile = remFile.getName();

        try {
            if (tmpFile != null && !tmpFile.equals(EMPTY)) {
                removeDirectory(tmpFile);
            }
        } catch (FtpClientException ex2) {
        }

        changeDirectory(tmpFile);
    }

    /**
     * Computes checksum of the input stream object.
     *
     * @param fileStream
     *            Input stream object index to use for input data.
     * @return computed checksum value as hex string
     */
    private String computeChecksum(InputStream fileStream)
            throws FtpClientException {
        try {
            return Long.toHexString(
                    new ChecksumCalculator().calculate(fileStream, fileStream.available()));
        } catch (Exception ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Computes checksum of the local file.
     *
     * @param file
     *            data file used to create checksum
     * @return computed checksum value
     */
    public String computeFileChecksum(File file) throws FtpClientException {
        FileInputStream fileInput = null;

        try {
            fileInput = new FileInputStream(file);
            return computeChecksum(fileInput);
        } catch (IOException ioEx) {
            throw new FtpClientException(ioEx.getMessage(), ioEx);
        } finally {
            IOTools.close(fileInput);
        }
    }

    /**
     * Returns checksum of the remote file with a given filename.
     *
     * @param fileName
     *            remote file name
     * @return the checksum reported by the server
     */
    public String getRemoteChecksum(String fileName) throws FtpClientException {
        if (!exists(messages[3])) {
            throw new FtpClientException(messages[6]);
        }

        String cmd = new StringBuffer().append(messages[7]).append(fileName).toString();
        String crc;

        try {
            crc = getRemoteInfo(cmd);
        } catch (FtpClientException ex1) {
            int index = cmd.indexOf(" ");
            String testCRC = cmd.substring(index + 1, cmd.length());

            if (testCRC.indexOf(" ") != -1) {
                crc = getRemoteInfo(new StringBuffer().append(cmd.substring(0, index + 1)).append("").append(cmd.substring(index + 1, cmd.length())).append("").toString());
            } else {
                throw ex1;
            }
        }

        StringTokenizer crcToks = new StringTokenizer(crc);

        crcToks.nextToken();
        crc = crcToks.nextToken();

        return crc;
    }

    /**
     * Returns true if the checksum of the stream equals the checksum of the
     * remote file, ignoring case.
     *
     * @param inputStream
     *            InputStream object
     * @param remoteFile
     *            file name/path on remote server
     * @return true if checksum values match, false otherwise
     */
    private boolean verifyStream(InputStream inputStream, String remoteFile)
            throws FtpClientException {
        try {
            String localCRC = computeChecksum(inputStream);
            String remoteCRC = getRemoteChecksum(remoteFile);

            return (localCRC.equalsIgnoreCase(remoteCRC));
        } catch (Exception ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns true if the file resolves to the base directory or a path below
     * it.
     *
     * @param base
     *            the base directory
     * @param file
     *            the file to check
     * @return true if the file lies within the base directory
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();

            if (filePath.equals(basePath)) {
                return true;
            }

            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }

            return filePath.startsWith(basePath);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Ensures the file's parent directory has already been created locally.
     *
     * @param file
     *            a File object to ensure a parent dir exists for
     */
    private void ensureParentDirectory(File file) {
        String parentName = file.getParent();
        File parentFile = new File(parentName);

        if (!parentFile.exists()) {
            // Go recursive until we find a parent dir that exists.
            ensureParentDirectory(parentFile);
            parentFile.mkdir();
        }
    }

    /**
     * Sets the local directory to the canonical path of the current working
     * directory of the process.
     */
    private void resolveDirectory() {
        synchronized (this) {
            File testFile = new File(EMPTY);
            String path = EMPTY;

            try {
                path = testFile.getCanonicalPath().replace('\\', '/');
            } catch (IOException ioEx) {
            }

            directory = new File(path);
        }
    }

    /**
     * Compiles filter to pattern.
     * 
     * @param filter
     *            filter expression
     * @return compiled pattern
     * @throws FtpClientException
     *             if pattern is invalid
     */
    private Regex compileFilter(String filter) throws FtpClientException {
        try {
            return StringTools.isValidString(filter) ? regexFactory.create(filter) : new PositiveRegex();
        } catch (Exception ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    /** Encoded message strings. */
    private static final String[] messages;

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'd';
        }
        return chars;
    }

    private static String xorDecode(char chars[]) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char xor = 'd';

            switch (i % 5) {
                case 0:
                    xor = 'W';
                    break;
                case 1:
                    xor = '\u000b';
                    break;
                case 2:
                    xor = 'b';
                    break;
                case 3:
                    xor = '\u000e';
                    break;
            }

            chars[i] ^= xor;
        }
        return new String(chars).intern();
    }

    static {
        ROOT_PATH = xorDecode(toXorChars(""));
        messages = new String[]{xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))};
        regexFactory = new Perl5RegexFactory();
    }
}
