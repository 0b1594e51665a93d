package com.elrorio.inet.listing;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class declares the minimum FTP functionality required
 * from second-level protocols.
 */
public abstract class FtpClient
{
    /**
     * Default timeout in miliseconds. Used for data
     */
    protected static final int defaultTimeout = 30000;
    /**
     * Default port number.
     */
    protected static final int defaultPort = 21;

    protected static final int sftpPort = 22;

    /**
     * Default data transfer block size.
     */
    private static final int defaultBlockSize =  8192;
    private static final int unsetValue = -1;

    /**
     * Listeners for various events.
     */
    private Vector listeners = new Vector();

    /**
     * Connection handler for connection establishment.
     */
    protected ConnectionHandler connectionHandler = null;

    /**
     * Timeout in milliseconds used for socket reads.
     */
    protected int timeout = defaultTimeout;

    /**
     * Port number on remote host.
     */
    protected int port = unsetValue;

    /**
     * Data transfer block size.
     */
    protected int blockSize = defaultBlockSize;

    /**
     * Name of remote host.
     */
    protected String host = null;

    /**
     * Name of host operating as proxy server.
     */
    protected String proxyHost = null;

    /**
     * Number of retries when attempting to connect.
     */
    protected int retries = 0;

    /**
     * Password for authentification.
     */
    protected String password = null;

    /**
     * User name for proxy authentification.
     */
    protected String proxyUser = null;

    /**
     * Login name for authentification.
     */
    protected String user = null;

    /**
     * Password for proxy authentification.
     */
    protected String proxyPassword = null;

    /**
     * Defines if the client is connected to remote host.
     */
    protected volatile boolean connected = false;

    /**
     * Name of default remote directory.
     */
    protected String remoteDirectory = null;

    /**
     * Name of default local directory.
     */
    protected String localDirectory = null;

    /**
     * Defines if debug output is written to the log stream.
     */
    protected boolean debug = false;

    /**
     * Stream for sending debug info.
     */
    protected PrintStream logStream = System.out;

    /**
     * By default there are no log messages when client is run.
     */
    protected boolean verbose = false;

    /**
     * Encoding used by the client.
     */
    protected String encoding = null;

    /**
     * Last response
     */
    protected String lastResponse = null;

    private static final int defaultSocksPort = 1080;
    private static final String defaultPath;

    /**
     * Hostname of the proxy server. Used for firewall passage
     */
    protected String proxyServer = null;
    /**
     * Login information
     */
    protected String proxyLogin = null;
    /**
     * Socks server used for firewall passage
     */
    protected String socksServer = null;
    /**
     * Socks server port
     */
    protected int socksPort = defaultSocksPort;
    /**
     * Socks user id
     */
    protected String socksUser = defaultPath;

    /**
     * Messages used by the client.
     */
    private static final String[] messages;

    /**
     * Sets a connection handler.
     *
     * @param handler The new connection handler.
     */
    public synchronized void setConnectionHandler(ConnectionHandler handler)
    {
        if(handler == null)
        {
            throw new NullPointerException();
        }

        this.connectionHandler = handler;
    }

    /**
     * Returns name of remote host.
     *
     * @return Name of remote host.
     */
    public synchronized String getHost()
    {
        return this.host;
    }

    /**
     * Returns user-name used for authentification.
     *
     * @return Login name for authentification.
     */
    public synchronized String getUser()
    {
        return this.user;
    }

     /**
     * Defines if application logs responses written into client
     * writer.
     *
     * @param verbose <code>true</code> if log is allowed;
     * <code>false</code> otherwise.
     */
    public synchronized void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * Sets name of remote host.
     */
    public synchronized void setHost(String host)
    {
        this.host = host;
    }


    /**
     * Sets login name used for authentification.
     *
     * @param user Login name for authentification.
     */
    public synchronized void setUser(String user)
    {
        this.user = user;
    }

    /**
     * Returns number of retries allowed when attempting
     * to connect.
     *
     * @return Tries to connect to remote host.
     */
    public synchronized int getRetries()
    {
        return this.retries;
    }

    /**
     * Sets number of retries allowed when attempting to connect.
     *
     * @param retries Number of retries to connect to remote host.
     */
    public synchronized void setRetries(int retries)
    {
        this.retries = retries;
    }


    /**
     * Returns password used for authentification.
     *
     * @return Password for authentification.
     */
    public synchronized String getPassword()
    {
        return this.password;
    }

    /**
     * Sets password used for authentification.
     *
     * @param password Password for authentification.
     */
    public synchronized void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Enable or disable activeMode.
     *
     * @param param if boolean equals true then activeMode in disabled.
     */
    public abstract void setPassive(boolean param);

    /**
     * Test enabling/disabling activeMode.
     *
     * @return Returns true if passive mode is used, otherwise returns false(active)
     */
    public abstract boolean isPassive();

    /**
     * Returns a username for accessing proxy server.
     *
     * @return The proxy server username.
     */
    public synchronized String getProxyUser()
    {
        return this.proxyUser;
    }

    /**
     * Sets a username for accessing proxy server.
     *
     * @param proxyUser The new proxy server username.
     */
    public synchronized void setProxyUser(String proxyUser)
    {
        this.proxyUser = proxyUser;
    }

    /**
     * Returns value of accumulated network timeout used for data transfer
     * in milliseconds.
     *
     * @return Timeout setting.
     */
    public synchronized int getTimeout()
    {
        return this.timeout;
    }

    /**
     * Sets accumulated network timeout for data transfer in milliseconds.
     * Values not greater than 0 are stored as 0.
     *
     * @param timeout The new timeout setting.
     */
    public synchronized void setTimeout(int timeout)
    {
        this.timeout = timeout > 0 ? timeout : 0;
    }

    /**
     * Sets port number of remote host.
     *
     * @param port Port number of remote host.
     */
    public synchronized void setPort(int port)
    {
        this.port = port;
    }

    /**
     * Returns port number of remote host.
     *
     * @return Port number of remote host.
     */
    public synchronized int getPort()
    {
        return this.port;
    }

    /**
     * Returns value of last message sent from server.
     *
     * @return Value of last message sent from server.
     */
    public synchronized String getResponse()
    {
        return getLastResponse();
    }

    /**
     * Sets value of last message sent from server.
     *
     * @param response New value of last message sent from server.
     */
    public synchronized void setResponse(String response)
    {
        setLastResponse(response);
    }

   /**
    * Sets type of data transfer.
    *
    * @param b Type of data transfer.
    */
    public abstract void setBinary(boolean b);

   /**
    * Returns type of data transfer.
    *
    * @return boolean Type of data transfer.
    */

    public abstract boolean isBinary();

    /**
     * Returns connection status.
     *
     * @return <code>true</code> if client is connected;
     * <code>false</code> if it is not connected.
     */
    public boolean isConnected()
    {
        return this.connected;
    }

    /**
     * Called when the connection has been established.
     * Sets connection status to true.
     */
    public void setConnected() 
    {
        this.connected = true;
    }


    /**
     * Called when connection to remote host is closed.
     * Sets connection status to false.
     */
    public void clearConnected() 
    {
        this.connected = false;
    }

    /**
     * Establishes connection to remote host.
     *
     * @exception FtpClientException When password is not set.
     */
    public abstract void connect()
            throws FtpClientException;

    /**
     * Method sets timeout of data transfer.
     *
     * @param timeout Number of seconds to timeout.
     */
    public abstract void setDataTimeout(int timeout);

    /**
     * Returns timeout for data transfer.
     *
     * @return Timeout for data transfer.
     */
    public abstract int getDataTimeout();

    /**
     * Enables/disables keep-alive messages being sent
     * from server at certain intervals after client
     * has finished downloading files.
     *
     * @param keep If <code>true</code>, then enables
     * keepAlive, otherwise - disables.
     */
    public abstract void setKeepAlive(boolean keep);

    /**
     * This method returns keep alive status.
     *
     * @return If <code>true</code>, then enables
     * keepAlive, otherwise - disables.
     */
    public abstract boolean isKeepAlive();

    /**
     * This method returns reply code of last issued operation.
     *
     * @return reply code..
     */
    public abstract int getReplyCode();

    /**
     * This method returns status code of last issued operation.
     *
     * @return status code..
     */
    public abstract int getLastStatus();

    /**
     * This method sets transfer type : stream, record, block.
     */
    public abstract void setTransferType(int transferType);

    /**
     * This method sets file type : binary, ascii.
     */
    public abstract void setFileType(int fileType);

    /**
     * Defines if client automatically logs into host when connection happened.
     * If we don't want to login when
     * connection established should be false.
     *
     * @param login <code>true</code> if client automatically logs in to host
     *                          when connected; <code>false</code> if it does not.
     * @exception FtpClientException When password is not set.
     */
    public abstract void setAutoLogin(boolean login)
            throws FtpClientException;

    /**
     * Closes connection with remote host.
     *
     * @exception FtpClientException when disconnect from remote host
     * fails, or remote host already disconnected.
     */
    public abstract void logout()
            throws FtpClientException;

    /**
     * Logs into the connected host.
     *
     * @param user Username used for login.
     * @param password Password used for login.
     * @exception FtpClientException when online, but cannot login to
     *                               remote host.
     */
    public abstract void login(String user, String password)
            throws FtpClientException;

    /**
     * Disconnects us from host.
     */
    public abstract void disconnect();

    /**
     * Returns <code>true</code> when socket is opened.
     *
     * @return <code>true</code> if socket is opened.
     */
    public abstract boolean isOpen();

    /**
     * Method returns name of current active directory on remote host.
     *
     * @param username Login name for authentification.
     * @return Name of current active directory on remote host.
     * @exception FtpClientException when working directory can't be
     * retrieved.
     */
    public abstract String getCurrentDirectory(String username)
            throws FtpClientException;

    /**
     * Method returns new link for specific host(commonly used) and reference.
     *
     * @param reference String containing the limiting string which will be
     * appended to the link.
     * @exception FtpClientException when method isn't supported.
     */
    public abstract String getLink(String reference)
            throws FtpClientException ;

    /**
     * Method checks if file(directory) specified by path
     * exists on server.
     *
     * @param path Path to file(directory).
     * @return <code>true</code> if file(directory) exist, otherwise <code>false</code>
     */
    public abstract boolean exists(String path);

    /**
     * Method uploads a file to remote host.
     *
     * @param dataFrom Local stream which points to the file
     *                                to upload (local file path).
     * @param dataTo Name used to store file on remote host.
     * @param append If <code>true</code>, then the file will be appended to
     *                          the end of the destination, otherwise the file will be overwritten.
     * @param offset Offset defines the initial position of the steam from local file.
     * @param length Size of the uploaded file.
     * @return Name of file written on the server.
     * @exception FtpClientException When connection failed, or the client has
     *                                                              not been made active, the file could not be accessed.
     * @see #deleteFile(String)
     */
    public abstract String upload(InputStream dataFrom, String dataTo,
                                  boolean append, long offset, long length, boolean uid)
                                      throws FtpClientException;

    /**
     * Method downloads file from remote host.
     *
     * @param outStream The place to where the file will be downloaded.
     * @param fileName Name of file on remote host.
     * @param offset Offset which defines the initial position of the steam
     *                                              to download.
     * @exception FtpClientException When connection failed, or the client has
     *                               not been made active.
     * @see #upload(InputStream, String, boolean, long, long, boolean)
     */
    public abstract void download(OutputStream outStream, String fileName,
                                  long offset) throws FtpClientException;

    /**
     * Method let user open a stream to the specified file on remote host.
     *
     * @param source Name of file on remote host.
     * @param offset Offset which defines the initial position of the steam
     *                                              to download.
     * @return The stream to the remote file.
     * @exception FtpClientException When connection failed, or the client has
     *                               not been made active.
     * @see #openUpload(String,boolean, long)
     */
    public abstract InputStream openDownload(String source, long offset)
            throws FtpClientException;

    /**
     * Method open a stream to the file on remote server to allow upload its content..
     *
     * @param destination Name of file on the remote server.
     * @param append If <code>true</code>, then the file will be appended to
     *                          the end of the destination, otherwise the file will be overwritten.
     * @param offset Offset defines the initial position of the steam from local file.
     * @return The stream to the remote file.
     * @exception FtpClientException When connection failed, or the client has
     *                                                              not been made active, the file could not be accessed.
     * @see #openDownload(String, long)
     */
    public abstract OutputStream openUpload(String destination,
                                            boolean append, long offset)
                                                throws FtpClientException;

    /**
     * Uploads data from input stream to remote host.
     * You should use this method if you want to transfer dynamic data without using
     * the file storage.
     *
     * @param stream The data source.
     * @param fileName Name used to store file on remote host.
     * @exception FtpClientException When connection failed, or the client has
     *                               not been made active, the file could not be accessed.
     */
    public abstract String uploadFromStream(InputStream stream, String fileName)
            throws FtpClientException;

    /**
     * Method returns size of file (in bytes) specified by fileName
     * on remote host.
     *
     * @param fileName Name of file on remote host.
     * @return Size of file specified by fileName.
     * @exception FtpClientException when connection failed, or the file size
     *  could not be determined.
     */
    public abstract long getFileSize(String fileName)
            throws FtpClientException;

    /**
     * Method get last modified time of file.
     *
     * @param fileName Name of file on remote host.
     * @return Date containing last modified time.
     * @exception FtpClientException when connection failed, or the last modified
     *                                                              time could not be determined.
     */
    public abstract Date getModifiedDate(String fileName)
            throws FtpClientException;

    /**
     * Method set last modified time of file.
     *
     * @param fileName Name of file on remote host.
     * @param dateTime Date to set.
     * @exception FtpClientException when connection failed, or the last modified
     *                                                              time could not be determined.
     */
    public abstract void setModifiedDate(String fileName, Date dateTime)
            throws FtpClientException;

    /**
     * Method set create time of file.
     *
     * @param fileName Name of file on remote host.
     * @param dateTime Date to set.
     * @exception FtpClientException when connection failed, or the last modified
     *                                                              time could not be determined.
     */
    public abstract void setCreatedDate(String fileName, Date dateTime)
            throws FtpClientException;

    /**
     * Method set access time of file.
     *
     * @param fileName Name of file on remote host.
     * @param dateTime Date to set.
     * @exception FtpClientException when connection failed, or the last modified
     *                                                              time could not be determined.
     */
    public abstract void setAccessedDate(String fileName, Date dateTime)
            throws FtpClientException;

    /**
     * This method removes file from remote host.
     *
     * @param fileName Name of file on remote host.
     * @exception FtpClientException when connection failed, or the file could
     * not be deleted on remote host.
     * @see #upload(InputStream, String, boolean, long, long, boolean)
     * @see #download(OutputStream, String, long)
     */
    public abstract void deleteFile(String fileName)
        throws FtpClientException;

    /**
     * This method renames a file on remote host.
     *
     * @param sourceFile File to rename.
     * @param destFile New name of file.
     * @exception FtpClientException when connection failed, or the file could
     * not be renamed.
     */
    public abstract void renameFile(String sourceFile, String destFile)
        throws FtpClientException;

    /**
     * returns list of names for all the files and directories in the current directory.
     * Filter could be used to specify wildcard.
     *
     * @param filter Wildcard expression to filter names(like *.txt).
     * @return list of names for all the files and directories in the current directory.
     * @exception FtpClientException When connection failed, or the list of
     * files could not be retrieved.
     * @see #listDirectories(String)
     */
    public abstract Vector listFiles(String filter) throws FtpClientException;

    /**
     * This method returns list of directories from remote host.
     *
     * @param listFilter filter of files listed.
     * @return list of names for all the directories in the current directory.
     * @exception FtpClientException When connection failed, or the list of
     * directories could not be retrieved.
     * @see #listFiles(String)
     */
    public abstract Vector listDirectories(String listFilter)
            throws FtpClientException;

    /**
     * Returns working Directory of FTP session.
     *
     * @return String Working directory of FTP session.
     */
    public abstract String getWorkingDirectory()
            throws FtpClientException;

    /**
     * This method change current working directory.
     *
     * @param directoryName Name of directory to change.
     * @exception FtpClientException when connection failed, or the directory
     * could not be changed.
     */
    public abstract void changeDirectory(String directoryName)
            throws FtpClientException;

    /**
     * This method resets default directory.
     *
     * @exception FtpClientException When connection fails, or the client has
     * not been made active.
     */
    public abstract void resetDirectory()
    throws FtpClientException;

    /**
     * This method create a directory on the server.
     *
     * @param directoryName Name of directory to create.
     * @exception FtpClientException when connection failed, or the directory
     * could not be created.
     */
    public abstract void createDirectory(String directoryName)
            throws FtpClientException;

    /**
     * This method change rights on a directory on the server.
     *
     * @param directoryName Name of directory to change.
     * @param allowManyUsers allow User other that the owner rights for read/write operations
     * @exception FtpClientException when connection failed, or the directory
     * could not be changed.
     */
    public abstract void setRestricted(final String directoryName,
                              final boolean allowManyUsers)
        throws FtpClientException;

    /**
     * This method returns the entries listed by {@link #listFiles(String)} as text.
     *
     * @param filter filter of files listed.
     * @return list of files/directories.
     * @exception FtpClientException When connection failed, or the list of
     * files/directories could not be retrieved.
     * @see #listDirectories(String)
     */
    public synchronized String listAsString(final String filter)
        throws FtpClientException
    {
        StringBuffer buffer = new StringBuffer();
        Vector entries = listFiles(filter);

        for(int i = 0; i < entries.size(); i++)
        {
            buffer.append(entries.elementAt(i).toString()).append(messages[4]);
        }

        return buffer.toString();
    }

    public abstract FtpEntry getFileInfo(String file)
    throws FtpClientException;

    public abstract Vector listNames(String filter)
    throws FtpClientException;

    public abstract Vector listWithPattern(String listMask,
                                  String filterMask)
    throws FtpClientException;

    public abstract Vector listCurrent()
    throws FtpClientException;

    /* Returns server information */
    public abstract String getServerInfo()
    throws FtpClientException;

    public abstract String getSystemType()
    throws FtpClientException;

    public abstract int getServerType();

    public abstract void setTimeoutPolicy(int policy)
    throws FtpClientException;

    public abstract boolean isSecure();

    public abstract void setSecure(final boolean secure);

    public abstract void removeDirectory(final String directoryName)
        throws FtpClientException;

    /**
     * SSL mode. <br>
     * If <b>true</b> then client is in secure mode. Otherwise <b>false
     * </b>
     */
    public abstract void setSsl(boolean ssl);

    /**
     * SSL mode. <br>
     * If <b>true</b> then client is in secure mode. Otherwise <b>false
     * </b>
     */
    public abstract boolean isEncrypted();

    public abstract int getEncryption();

    /**
     * Returns block size of data to transfer.
     */
    public synchronized int getBlockSize()
    {
        return this.blockSize;
    }

    /**
     * Sets block size of data to transfer.
     *
     * @param blockSize New block size of data to transfer.
     */
    public synchronized void setBlockSize(int blockSize)
    {
        if (blockSize <= 0)
        {
            throw new IllegalArgumentException(messages[3] + blockSize);
        }
        this.blockSize = blockSize;
    }

    /**
     * Returns true if debug information is sent to client
     */
    public synchronized boolean isDebug()
    {
        return this.debug;
    }

    /**
     * Enables debug output to the log stream.
     *
     * @param debug if the boolean is <code>true</code>, debug output
     * is written to the log stream.
     */
    public synchronized void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    /**
     * Returns stream for debug output
     */
    public synchronized PrintStream getLogStream()
    {
        return this.logStream;
    }

    /**
     * Sets stream for debug output
     */
    public synchronized void setLogStream(PrintStream logStream)
    {
        this.logStream = logStream;
    }

    public void addListener(FtpListener listener)
    {
        Vector copy = (Vector)this.listeners.clone();
        copy.addElement(listener);

        synchronized(this)
        {
          this.listeners = copy;
        }
    }

    public void removeListener(FtpListener listener)
    {
        Vector copy = (Vector)this.listeners.clone();
        copy.removeElement(listener);

        synchronized(this)
        {
          this.listeners = copy;
        }
    }

    /**
     * Sets remote directory.
     */
    public synchronized void setRemoteDirectory(String remoteDirectory)
    {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * Sets local directory.
     */
    public synchronized void setLocalDirectory(String localDirectory)
    {
        this.localDirectory = localDirectory;
    }

    /**
     * Dispatches event to the FTP event listeners.
     */
    protected synchronized void fireEvent(FtpEvent event)
    {
        Enumeration clients = this.listeners.elements();
        while (clients.hasMoreElements())
        {
            FtpListener client = (FtpListener)clients.nextElement();
            event.dispatch(client);
        }
    }

    protected synchronized boolean hasListeners()
    {
        return this.listeners.size() > 0;
    }

    /**
     * Creates a new reader that uses the encoding.
     *
     * @param inputStream The base input stream.
     * @return The created reader.
     * @exception FtpClientException When the reader cannot be created.
     */
    protected synchronized InputStreamReader createReader(InputStream inputStream)
            throws FtpClientException
    {
        try
        {
            return this.encoding != null && this.encoding.length() > 0 ?
                    new InputStreamReader(inputStream, this.encoding) :
                    new InputStreamReader(inputStream);
        }
        catch(Exception ex)
        {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Creates writer that uses encoding.
     *
     * @param outputStream The base output stream.
     * @return The created writer.
     * @exception FtpClientException When the encoding is not supported.
     */
    protected synchronized OutputStreamWriter createWriter(OutputStream outputStream)
            throws FtpClientException
    {
        try
        {
            return this.encoding != null && this.encoding.length() > 0 ?
                    new OutputStreamWriter(outputStream, this.encoding) :
                    new OutputStreamWriter(outputStream);
        }
        catch(UnsupportedEncodingException ex)
        {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }


    /**
     * This method logs messages.
     *
     * @param message Message to log.
     */
    protected synchronized void log(String message)
    {
        if(this.debug)
        {
            if (message != null && message.trim().length() != 0)
            {
                if (message.startsWith(messages[1]))
                {
                    this.logStream.println(messages[2]);
                }
                else
                {
                    this.logStream.println(message);
                }
            }
        }
    }

    /**
     * Skips n bytes.
     *
     * @param stream The source stream.
     * @param n The number of bytes to skip.
     * @exception FtpClientException If IOException occures whilst reading.
     */
    protected void skipBytes( InputStream stream, long n )
            throws FtpClientException
    {
        try
        {
            stream.skip(n);
        }
        catch(IOException ex)
        {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Deletes the files of the given directory and processes its
     * subdirectories, then returns to the previous working directory.
     */
    protected synchronized void clearDirectory(String path)
            throws FtpClientException
    {
        String dir = getWorkingDirectory();
        changeDirectory(path);

        Vector entries = listFiles("");
        for (int i = 0; i < entries.size(); i++)
        {
            FtpEntry entry = (FtpEntry) entries.elementAt(i);
            String fileName = entry.getName();
            if (entry.isDirectory() == false)
            {
                deleteFile(fileName);
            }
            else
            {
                if (!( fileName.equals("") || fileName.equals(messages[0])))
                {
                    setRestricted(fileName, true);
                }
            }
        }

        changeDirectory(dir);

        if (!( path.equals("") || path.equals(messages[0])))
        {
            setRestricted(path, false);
        }
    }

/**
 * Method returns the last response from server
 *
 * @return last response from server
 */
    public String getLastResponse()
    {
        return this.lastResponse;
    }


/**
 * Method sets last response message
 *
 * @param lastResponse Last response message
 */

    public void setLastResponse(String lastResponse)
    {
        this.lastResponse = lastResponse;
    }

    /**
     * Method returns a encoding
     *
     * @return The encoding name
     */
    public String getEncoding()
    {
        return this.encoding;
    }

    /**
     * Method sets a encoding
     *
     * @param encoding The new encoding name
     */
    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }
    /**
     * Method returns the remote proxy host.
     *
     * @return The remote proxy host name.
     */
    public String getProxyHost()
    {
        return this.proxyHost;
    }
    /**
     * Method sets the remote proxy host.
     *
     * @param proxyHost The new remote proxy host.
     */
    public void setProxyHost(String proxyHost)
    {
        this.proxyHost = proxyHost;
    }

    public void setProxy(String proxyServer, String proxyLogin)
    {
        this.proxyLogin = proxyLogin;
        this.proxyServer = proxyServer;
    }

    public void setSocks(String socksServer, int socksPort)
    {
        this.socksPort = socksPort;
        this.socksServer = socksServer;
    }

    public void setSocksUser(String socksUser)
    {
        this.socksUser = socksUser;
    }

    public void reset()
    {
        setProxy(null, null);
        setSocks((String) null, defaultSocksPort);
        setSocksUser(defaultPath);
    }

    /**
     * Close populated streams, closing socket etc...
     */
    public abstract void close()
        throws FtpClientException;

    public abstract void setSendBufferSize(int value);

    public abstract void setReceiveBufferSize(int value);

    static
    {
        String[] temp = new String[5];
        defaultPath = decode(toKeyChars(""));

        temp[0] = decode(toKeyChars(""));
        temp[1] = decode(toKeyChars(""));
        temp[2] = decode(toKeyChars(""));
        temp[3] = decode(toKeyChars(""));
        temp[4] = decode(toKeyChars(""));

        messages = temp;
    }

    private static char[] toKeyChars(final String value)
    {
        final char[] chars = value.toCharArray();
        final int length = chars.length;

        if(length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x16);
        }

        return chars;
    }
    private static String decode(final char[] chars)
    {
        char[] result;

        for(int i = 0, n = (result = chars).length; i < n; i++)
        {
            char next = result[i];
            int key;

            switch(i % 5)
            {
                case 0:
                    key = 0x75;
                    break;

                case 1:
                    key = 0x67;
                    break;

                case 2:
                    key = 0x68;
                    break;

                case 3:
                    key = 0x7f;
                    break;

                default:
                    key = 0x16;
            }

            result[i] = (char)(next ^ key);
        }

        return new String(result).intern();
    }

}
