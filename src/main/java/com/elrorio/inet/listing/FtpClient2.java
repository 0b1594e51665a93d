package com.elrorio.inet.listing;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

/**
 * <p>Client for FTP protocol.</p>
 */
public class FtpClient2 extends FtpClient {
    private static final String emptyPrefixA = ""; //$NON-NLS-1$
    private static final String emptyPrefixB = ""; //$NON-NLS-1$
    private static final String sourceCharset = ""; //$NON-NLS-1$
    private static final String targetCharset = ""; //$NON-NLS-1$
    private static final String localHost = ""; //$NON-NLS-1$
    private static final String lineSeparator = decode(toKeyChars("")); //$NON-NLS-1$
    private static final String[] messages2 = new String[]{
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars(""))
    };
    private static final int DEFAULT_FLAG = 0;
    private static final ListingParser listParser = new DefaultListingParser();
    private boolean retryEnabled = true;
    private static final RegexFactory regexFactory = new Perl5RegexFactory();
    private String lastResponse2 = ""; //$NON-NLS-1$
    private int transferMode = 2;
    private int readTimeout = DEFAULT_FLAG;
    private int portRangeStart = DEFAULT_FLAG;
    private int portRangeEnd = DEFAULT_FLAG;
    private Connection2 controlConnection;
    private Connection2 dataConnection;
    private BufferedReader reader;
    private BufferedWriter writer;
    private String overrideHost;
    private String passiveReply;
    private boolean sendHostAddressFirst = true;
    private String hostFormat = null;
    private boolean extendedAddress = false;
    private boolean failOnSizeError = false;
    private boolean autoReinit = false;


    /**
     * Creates new instance of FtpClient2
     */
    public FtpClient2() {
        this.retries = 21;
        this.controlConnection = new SocketConnection();
        this.dataConnection = new SocketConnection();
    }

    /**
     * Creates new instance of FtpClient2 using specific control and data connections.
     *
     * @param controlConnection
     * The connection to use for communicating FTP commands and replies
     * with the server.
     *
     * @param dataConnection
     * The connection for sending and receiving data from server.
     */
    public FtpClient2(Connection2 controlConnection, Connection2 dataConnection) {
        this.retries = 21;
        this.controlConnection = controlConnection;
        this.dataConnection = dataConnection;
    }

    /**
     * Retrieves the most recent reply sent by FTP server.
     *
     * @return
     * Last server response.
     */
    public String getResponse2() {
        return this.lastResponse2;
    }

    /**
     * Connects to the FTP server and logs in.
     *
     * @throws FtpClientException
     * Thrown when a connection or communication error occurs.
     */
    public synchronized void connect() throws FtpClientException {
        setAutoLogin(true);
    }

    /**
     * Connects to the FTP server.
     *
     * @param login
     * Indicates if we should log in after connecting.
     * @throws FtpClientException
     * Thrown when a connection or communication error occurs.
     */
    public synchronized void setAutoLogin(boolean login) throws FtpClientException {
        this.overrideHost = null;
        //first close connection if there is one
        if(isOpen()) {
            disconnect();
        }

        if(this.socksServer == null) {
            this.controlConnection.connect(host, retries, timeout, port);
        }
        else {
            this.controlConnection.connectViaProxy(host, retries, timeout, port, socksServer, socksPort, proxyServer, proxyLogin, socksUser);
        }

        fireEvent(new ConnectedEvent(this, this.host));
        openStreams();
        checkReply();
        if(isErrorReply()) {
            checkReply();
        }

        if(login) {
            logout();
        }

        try {
            this.passiveReply = getWorkingDirectory();
        } catch(Exception ign) {
            //ignore
        }

        if(this.autoReinit) {
            sendFeatureOptions();
        } else {
            this.dataConnection.setCompressed(false);
        }
    }

    /**
     * Logs into FTP server and retrieves information about the server.
     *
     * @throws FtpClientException
     * Thrown when a communication or I/O error occurs.
     */
    public synchronized void logout() throws FtpClientException {
        checkServerBanner();

        if(this.connectionHandler.getListener() == null) {
            try {
                String serverInfo = getLink(messages2[14]);
                StringTokenizer tokenizer = new StringTokenizer(serverInfo);
                tokenizer.nextToken();

                String systemType = tokenizer.nextToken();
                if (systemType.equalsIgnoreCase(messages2[44])) {
                    this.connectionHandler.setListener(new UnixListingParser());
                } else if (systemType.equalsIgnoreCase(messages2[40])) {
                    this.connectionHandler.setListener(new AutoListingParser());
                } else if (systemType.equalsIgnoreCase(messages2[42])) {
                    this.connectionHandler.setListener(new DefaultListingParser2());
                } else if (systemType.equalsIgnoreCase(messages2[41])) {
                    this.connectionHandler.setListener(new KnownFormatParser());
                } else {
                    this.connectionHandler.setListener(new UnixListingParser());
                }
            } catch(Exception e) {
                // ignore: choosing a listing parser here is optional
            }
        }
        sendAndVerify(messages2[43]);
    }

    /**
     * Closes the data connection and the control connection.
     */
    public synchronized void disconnect() {
        if(this.dataConnection.isConnected()) {
            this.dataConnection.disconnect();
        }

        if(this.controlConnection.isConnected()) {
            closeSocket();
            fireEvent(new DisconnectedEvent(this, this.host));
        }
    }

    /**
     * Checks for FTP connection status.
     *
     * @return
     * true if the control connection is open and the server responds,
     * false otherwise.
     */
    public synchronized boolean isOpen() {
        boolean controlOpen = this.controlConnection.isConnected();
        boolean socketOpen = false;

        if(controlOpen == true) {
            try {
                getSystemType();
                socketOpen = true;
            } catch(FtpClientException ftpClientException) {
                socketOpen = ftpClientException.getMessage().startsWith(""); //$NON-NLS-1$
            }
        }

        if(controlOpen == true && socketOpen == false) {
            fireEvent(new ConnectFailedEvent(this.connectionHandler, this.host));
        }
        return controlOpen && socketOpen;
    }

    /**
     * Sends a command to the server and reads its reply.
     *
     * @return
     * Last server response.
     * @param link
     * Command to send.
     * @throws FtpClientException
     * Thrown when sending or reading fails.
     */
    public synchronized String getCurrentDirectory(String link) throws FtpClientException {
        sendLine(link);
        close();
        if(isErrorReply()) {
            close();
        }

        return this.lastResponse2;
    }

    /**
     * Sends a command to the server, checks its reply and returns it.
     *
     * @return
     * Last server response.
     * @param link
     * Command to send.
     * @throws FtpClientException
     * Thrown when sending fails or the server reports an error.
     */
    public synchronized String getLink(String link) throws FtpClientException {
        sendAndVerify(link);

        if(isErrorReply()) {
            checkReply();
        }

        return this.lastResponse2;
    }

    /**
     * Checks whether a line returned by <code>listCurrent()</code> starts with the given name.
     *
     * @param name
     * Name to look for.
     * @return
     * true if a matching line exists, otherwise false.
     */
    public boolean exists(String name) {
        boolean exists = false;
        name = name.trim();

        try {
            Vector lines = listCurrent();

            for(int i = 0; i < lines.size(); i++) {
                if(((String) lines.elementAt(i)).trim().startsWith(name)) {
                    exists = true;
                    return exists;
                }
            }
        } catch(FtpClientException ex) {
            // pass
        }
        return exists;
    }

    /**
     * Opens a data connection for an upload and returns a stream to write the data to.
     *
     * @param name
     * Name of the remote file.
     * @param allowOverwrite
     * Selects the store command to use.
     * @param position
     * The position in the remote file at which to start upload.
     * @return
     * Stream to write the uploaded data to.
     * @throws FtpClientException
     * Thrown when a communication error occurs.
     */
    public synchronized OutputStream openUpload(String name, boolean allowOverwrite, long position) throws FtpClientException {
        Assert.notNull(name, messages2[33]);

        if(position <= 0) {
            openDataConnection(((allowOverwrite) ? messages2[7] : messages2[8]) + name);
        } else {
            openDataConnection(messages2[10] + position);
            sendAndVerify(messages2[8] + name);
        }

        return new OutputStreamWrapper(this, this.dataConnection);
    }

    /**
     * Upload file from a stream to an FTP site.
     *
     * @param input
     * Input stream containing data to upload.
     * @param targetFile
     * Name of file (if you want give specific name to file).
     * @return
     * Name of uploaded file as taken from the server reply.
     * @throws FtpClientException
     * Thrown when a communication or I/O error occurs.
     */
    public synchronized String uploadFromStream(InputStream input, String targetFile) throws FtpClientException {
        return upload(input, targetFile, false, 0, 0, true);
    }

    private synchronized String getFileName(String source) {
        int findex;
        for(findex = source.length() - 1; findex > 0 && source.charAt(findex - 1) != '/'; findex--) {
        }
        return source.substring(findex, source.length());
    }

    private synchronized String matchListingLine(String reply, String source) {
        String token = ""; //$NON-NLS-1$
        if(source != null && reply != null) {
            String filename = getFileName(source);
            StringTokenizer tokens = new StringTokenizer(reply);
            while(tokens.hasMoreElements()) {
                token = (String) tokens.nextElement();
                if(token.indexOf(filename) != -1) {
                    break;
                }
            }
            if(token.equals("")) { //$NON-NLS-1$
                tokens = new StringTokenizer(reply);
                while(tokens.hasMoreElements()) {
                    token = (String) tokens.nextElement();
                }
            }
        } else if(source == null && reply != null) {
            StringTokenizer tknz = new StringTokenizer(reply);
            while(tknz.hasMoreElements()) {
                token = (String) tknz.nextElement();
            }
        }
        int lenno_s = token.length() - 1;
        if(token.endsWith("")) { //$NON-NLS-1$
            token = token.substring(0, lenno_s);
        }
        return token;
    }

    /**
     * Upload file to FTP server.
     *
     * @param input
     * Stream containing the data to upload.
     * @param targetFile
     * Name of file (if you want give specific name to file).
     * @param allowOverwrite
     * Selects the store command to use.
     * @param offset
     * the position in local file from which to start upload
     * @param power
     * the total size reported in progress events
     * @param reset
     * whether the stored file name is taken from the server reply
     * @return
     * New name of the uploaded file.
     * @throws FtpClientException
     * Thrown when a communication, login, or connection error occurs.
     */
    public synchronized String upload(InputStream input, String targetFile, boolean allowOverwrite, long offset, long power, boolean reset) throws FtpClientException {
        String name = ""; //$NON-NLS-1$
        skipBytes(input, offset);
        if(verbose == true) {
            adjustTypeForFile();
        }
        try {
            if(reset == true) {
                if(targetFile != null) {
                    openDataConnection(messages2[6] + targetFile);
                } else {
                    openDataConnection(messages2[9]);
                }
                name = matchListingLine(this.lastResponse2, targetFile);
            } else {
                if(offset <= 0) {
                    openDataConnection(((allowOverwrite) ? messages2[7] : messages2[8]) + targetFile);
                } else {
                    openDataConnection(messages2[10] + offset);
                    sendAndVerify(messages2[8] + targetFile);
                }
            }

            OutputStream output = this.dataConnection.getOutputStream();

            long t1 = System.currentTimeMillis();
            long size = copyStream(input, output, 0, offset, power);
            long t2 = System.currentTimeMillis();
            t2 -= t1;

            if(targetFile == null) {
                fireEvent(new FileEntryEvent(this.connectionHandler, name, this.passiveReply, size, t2));
            } else {
                fireEvent(new FileEntryEvent(this.connectionHandler, targetFile, this.passiveReply, size, t2));
            }
        } finally {
            this.dataConnection.disconnect();
            if(isErrorReply()) {
                close();
            }
        }
        return name;
    }

    /**
     * Opens an input stream to download of the file to client.
     *
     * @param name
     * Name of the download file.
     * @param offset
     * the position to start download at
     * @return
     * InputStream to download data in the file.
     * @throws FtpClientException
     * <code>FtpClientException</code>
     * Thrown when a communication error occurs.
     */
    public synchronized InputStream openDownload(String name, long offset) throws FtpClientException {
        Assert.notNull(name, messages2[33]);

        if(offset <= 0) {
            openDataConnection(messages2[37] + name);
        } else {
            openDataConnection(messages2[10] + offset);
            sendAndVerify(messages2[37] + name);
        }

        return new InputStreamWrapper(this, this.dataConnection);
    }

    /**
     * Download file from FTP server.
     *
     * @param toFile
     * Stream to write the downloaded data to.
     * @param fromFile
     * Name of the file to download.
     * @param power
     * the position to begin download at
     * @throws FtpClientException
     * Thrown when a login or transfer error occurs.
     */
    public synchronized void download(OutputStream toFile, String fromFile, long power) throws FtpClientException {
        long size = -1;
        long offset;

        try {
            size = getFileSize(fromFile);
        } catch(FtpClientException ex) {
            if(this.failOnSizeError) {
                throw ex;
            }
        }

        if(verbose == true) {
            adjustTypeForFile();
        }

        try {
            if(power <= 0) {
                openDataConnection(messages2[37] + fromFile);
            } else {
                openDataConnection(messages2[10] + power);
                sendAndVerify(messages2[37] + fromFile);
            }

            InputStream input = this.dataConnection.getInputStream();

            long t1 = System.currentTimeMillis();
            offset = copyStream(input, toFile, 1, power, size);
            long t2 = System.currentTimeMillis();
            t2 -= t1;

            fireEvent(new DownloadEvent(this.connectionHandler, fromFile, this.passiveReply, offset, t2));
        } finally {
            this.dataConnection.disconnect();
            if(isErrorReply()) {
                checkReply();
            }
        }
    }

    /**
     * Get the size of a file.
     *
     * @param fileName
     * Name of the file to measure.
     * @return
     * Size of file in bytes.
     * @throws FtpClientException
     * Thrown when a communication or I/O error occurrs.
     */
    public synchronized long getFileSize(String fileName) throws FtpClientException {
        sendAndVerify(messages2[31] + fileName);
        StringTokenizer tok = new StringTokenizer(this.lastResponse2);
        tok.nextToken();
        String fileSize = tok.nextToken();
        try {
            return Long.parseLong(fileSize);
        } catch(NumberFormatException nfe) {
            throw new FtpClientException(messages2[32] + fileSize);
        }
    }

    /**
     * Get file modification date.
     *
     * @param dateFile
     * Name of file to retrieve date of last modification for.
     * @return Returns a <code>java.util.Date</code> object.
     * @throws FtpClientException
     * Thrown when a communication or access error occurs.
     */
    public synchronized Date getModifiedDate(String dateFile) throws FtpClientException {
        sendAndVerify(messages2[4] + dateFile);

        StringTokenizer tok = new StringTokenizer(this.lastResponse2);
        tok.nextToken();
        String dateLine = tok.nextToken();

        SimpleDateFormat dateFormat = new SimpleDateFormat(messages2[2]);
        dateFormat.setTimeZone(TimeZone.getTimeZone(messages2[5]));

        try {
            return dateFormat.parse(dateLine);
        } catch(ParseException pe) {
            throw new FtpClientException(messages2[3] + dateLine);
        }
    }

    /**
     * Changes the time at which a file was last accessed.
     *
     * @param filename
     * The name of the file to modify.
     * @param accessDate
     * The new time that the file was accessed.
     * @throws FtpClientException
     * when the server reports an error or if there is a communication err
     */
    public synchronized void setAccessedDate(String filename, Date accessDate) throws FtpClientException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(messages2[2]);
        String dateString = dateFormat.format(accessDate);
        sendAndVerify(messages2[48] + dateString + " " + filename); //$NON-NLS-1$
    }

    /**
     * Changes the time at which a file was created.
     *
     * @param filename
     * The name of the file to modify.
     * @param createDate
     * The new time that the file was created.
     * @throws FtpClientException
     * when the server reports an error or if there is a communication err
     */
    public synchronized void setCreatedDate(String filename, Date createDate) throws FtpClientException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(messages2[2]);
        String dateString = dateFormat.format(createDate);
        sendAndVerify(messages2[17] + dateString + " " + filename); //$NON-NLS-1$
    }

    /**
     * Changes the time at which a file was last modified.
     *
     * @param modFile
     * The name of the file to modify.
     * @param modDate
     * The new time that the file was modified.
     * @throws FtpClientException
     * when the server reports an error or if there is a communication error.
     */
    public synchronized void setModifiedDate(String modFile, Date modDate) throws FtpClientException {
        TimeZone gmtZone = TimeZone.getTimeZone(messages2[5]);
        SimpleDateFormat dateFormat = new SimpleDateFormat(messages2[2]);
        dateFormat.setTimeZone(gmtZone);

        String dateString = dateFormat.format(modDate);
        sendAndVerify(messages2[4] + dateString + " " + modFile); //$NON-NLS-1$
    }

    /**
     * Deletes specified file.
     *
     * @param dFile
     * Name of the file to delete.
     * @throws FtpClientException
     * Thrown when a communication or I/O error occurs.
     */
    public synchronized void deleteFile(String dFile) throws FtpClientException {
        sendAndVerify(messages2[16] + dFile);
        fireEvent(new DeleteFileEvent(this, dFile, this.passiveReply));
    }

    /**
     * Renames specified file.
     *
     * @param oldName
     * Old name of the file.
     * @param newName
     * New name of the file.
     * @throws FtpClientException
     * Thrown when an communication error occurs.
     */
    public synchronized void renameFile(String oldName, String newName) throws FtpClientException {
        sendAndVerify(messages2[39] + oldName);
        sendAndVerify(messages2[38] + newName);
        fireEvent(new RenameFileEvent(this, oldName, newName, this.passiveReply));
    }

    /**
     * Returns the listing received over the data connection as a single string.
     *
     * @param pattern
     * Optional argument appended to the listing command.
     * @throws FtpClientException
     * thrown when a login, communication, or access error occurrs
     * @return
     * The listing, one line per entry.
     */
    public synchronized String listAsString(String pattern) throws FtpClientException {
        String command = messages2[15];
        String cmd_a = (pattern != null && pattern.length() > 0) ? " " + pattern : ""; //$NON-NLS-1$
        command += cmd_a;

        StringBuffer buffer = new StringBuffer();

        try {
            openDataConnection(command);
            InputStreamReader inputStreamReader = createReader(dataConnection.getInputStream());

            BufferedReader reader = new BufferedReader(inputStreamReader);
            String data = null;
            while((data = reader.readLine()) != null) {
                buffer.append(data).append(lineSeparator);
            }

            return buffer.toString();
        } catch(IOException ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        } finally {
            this.dataConnection.disconnect();
            if(isErrorReply()) {
                this.close();
            }
        }
    }

    /**
     * Lists entries using the listing parser of the connection handler.
     *
     * @param fileMask
     * Optional argument appended to the listing command.
     * @throws FtpClientException
     * thrown when a login, communication, or access error occurrs
     * @return
     * Vector containing the parsed entries.
     */
    public synchronized Vector listFiles(String fileMask) throws FtpClientException {
        String command = messages2[15];
        String cmd_a = (fileMask != null && fileMask.length() > 0) ? " " + fileMask : ""; //$NON-NLS-1$
        command += cmd_a;

        try {
            openDataConnection(command);
            InputStreamReader inputStreamReader = createReader(this.dataConnection.getInputStream());

            BufferedReader reader = new BufferedReader(inputStreamReader);
            ListingParser listener = this.connectionHandler.getListener();
            Vector files = new Vector();
            Enumeration dList = listener.parseListing(reader);
            while(dList.hasMoreElements()) {
                files.addElement(dList.nextElement());
            }

            fireEvent(new ListEvent(this.connectionHandler, files.elements()));

            return files;
        } catch(IOException ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        } finally {
            this.dataConnection.disconnect();
            if(isErrorReply()) {
                this.close();
            }
        }
    }

    /**
     * Returns information about a file.
     *
     * @param filePath The file to get information on.
     * @throws FtpClientException
     * Thrown when the information cannot be retrieved.
     */
    public FtpEntry getFileInfo(String filePath) throws FtpClientException {
        EntryFetcher command = new EntryFetcher();
        command.setPath(filePath);
        command.fetch(new ReplyListener(this));

        return command.getEntry();
    }

    /**
     * Lists the entries of a path whose names match the given pattern.
     *
     * @throws FtpClientException
     * Thrown when the listing fails.
     * @param pattern
     * Regular expression for entry names; null or empty matches all entries.
     * @param filePath
     * Path to list.
     * @return
     * Vector containing the list of entries.
     * Elements of this Vector can be safely cast to <code>FtpEntry</code>.
     */
    public Vector listWithPattern(String filePath, String pattern) throws FtpClientException {
        Regex regex = compileRegex(pattern);

        try {
            openDataConnection(messages2[13] + filePath);
            InputStreamReader inputStreamReader = createReader(this.dataConnection.getInputStream());

            BufferedReader reader = new BufferedReader(inputStreamReader);
            Vector files = new Vector();
            Enumeration dList = listParser.parseListing(reader);
            while(dList.hasMoreElements()) {
                FtpEntry ftpEntry = (FtpEntry) dList.nextElement();
                if(regex.matches(ftpEntry.getName())) {
                    files.addElement(ftpEntry);
                }
            }

            fireEvent(new ListEvent(this.connectionHandler, files.elements()));

            return files;
        } catch(IOException ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        } finally {
            this.dataConnection.disconnect();
            if(isErrorReply()) {
                this.close();
            }
        }
    }

    /**
     * Lists all entries of a path.
     *
     * @param filePath
     * Path to list.
     * @throws FtpClientException
     * Thrown when the listing fails.
     * @return
     * Vector containing the list of entries.
     * Elements of this Vector can be safely cast to <code>FtpEntry</code>.
     */
    public Vector listNames(String filePath) throws FtpClientException {
        return listWithPattern(filePath, (String) null);
    }

    /**
     * Returns the reply lines collected by a <code>ListReply</code>.
     *
     * @return
     * The reply lines.
     * @throws FtpClientException
     * Thrown when a communication or I/O error occurs.
     */
    public Vector listCurrent() throws FtpClientException {
        ListReply reply = new ListReply();
        reply.parseResponse(new ReplyListener(this));
        return new Vector(Arrays.asList(reply.getLines()));
    }

    /**
     * Sends a listing command and returns the raw lines received over the data connection.
     *
     * @param pattern
     * Optional argument appended to the listing command.
     * @throws FtpClientException
     * Thrown when a login, communication, or access error occurrs.
     * @return
     * Vector containing the received lines.
     */
    public synchronized Vector listDirectories(String pattern) throws FtpClientException {
        String command = messages2[22];
        String cmd_a = (pattern != null && pattern.length() > 0) ? " " + pattern : ""; //$NON-NLS-1$
        command += cmd_a;

        try {
            openDataConnection(command);

            InputStreamReader inputStreamReader = createReader(this.dataConnection.getInputStream());
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String data = null;
            Vector ftpRemoteSite = new Vector();
            while((data = reader.readLine()) != null) {
                ftpRemoteSite.addElement(data);
            }

            return ftpRemoteSite;
        } catch(IOException ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        } finally {
            this.dataConnection.disconnect();
            if(isErrorReply()) {
                this.close();
            }
        }
    }

    /**
     * Returns the current server directory for storing/retrieving files.
     *
     * @return
     * The absolute path name of the current FTP directory.
     * @throws FtpClientException
     * Thrown when the directory request fails.
     */
    public synchronized String getWorkingDirectory() throws FtpClientException {
        sendAndVerify(messages2[45]);

        try {
            String str = this.lastResponse2.substring(this.lastResponse2.indexOf("") + 1, this.lastResponse2.lastIndexOf("")); //$NON-NLS-1$
            return str;
        } catch(Exception ex) {
            throw new FtpClientException(messages2[46], ex); //$NON-NLS-1$
        }
    }

    /**
     * Changes current FTP directory.
     *
     * @param dirPath
     * Directory to change to.
     * @throws FtpClientException
     * Thrown when a communication or I/O error occurs.
     */
    public synchronized void changeDirectory(String dirPath) throws FtpClientException {
        sendAndVerify(messages2[21] + dirPath);
        this.passiveReply = getWorkingDirectory();
        fireEvent(new DirectoryEntry(this, this.passiveReply));
    }

    /**
     * Changes the current directory with a fixed command and refreshes the working directory.
     *
     * @throws FtpClientException
     * Thrown when a communication or access error occurs.
     */
    public synchronized void resetDirectory() throws FtpClientException {
        sendAndVerify(messages2[20]);
        this.passiveReply = getWorkingDirectory();
        fireEvent(new DirectoryEntry(this, this.passiveReply));
    }

    /**
     * Sets whether a failure to query the file size aborts a download.
     *
     * @param value
     * <code>true</code> to rethrow the size query error.
     */
    public synchronized void setBinary(boolean value) {
        this.failOnSizeError = value;
    }

    /**
     * Indicates whether a failure to query the file size aborts a download.
     *
     * @return
     * true if the size query error is rethrown, otherwise false.
     */
    public synchronized boolean isBinary() {
        return this.failOnSizeError;
    }

    /**
     * Creates directory on FTP site.
     *
     * @param dirName
     * Name of the directory.
     * @throws FtpClientException
     * Thrown when a communication, access, or syntax error occurrs.
     */
    public synchronized void createDirectory(String dirName) throws FtpClientException {
        sendAndVerify(messages2[51] + dirName);
        fireEvent(new CreateDirectoryEvent(this, dirName, this.passiveReply));
    }

    /**
     * Deletes a directory from FTP site.
     *
     * @param delDir
     * Name of the directory to remove.
     * @param del
     * true to delegate to <code>deleteDirectory()</code>
     * @throws FtpClientException
     * Thrown when a communication, access, or syntax error occurs.
     */
    public synchronized void setRestricted(String delDir, boolean del) throws FtpClientException {
        if(del) {
            clearDirectory(delDir);
        } else {
            sendAndVerify(messages2[29] + delDir);
            fireEvent(new DeleteDirectoryEvent(this, delDir, this.passiveReply));
        }
    }

    /**
     * Retrieves the name and version of the server operating system.
     *
     * @throws FtpClientException
     * Thrown when a communication error occurs with server.
     * @return
     * The reply text following the reply code.
     */
    public synchronized String getServerInfo() throws FtpClientException {
        sendAndVerify(messages2[14]);
        return this.lastResponse2.substring(this.lastResponse2.indexOf(" ")).trim();
    }

    /**
     * Sends a command and returns the raw reply; also used to check whether the connection is alive.
     *
     * @throws FtpClientException
     * Thrown if unable to communicate with the server.
     * @return
     * The server reply.
     */
    public synchronized String getSystemType() throws FtpClientException {
        sendAndVerify(messages2[24]);
        return this.lastResponse2;
    }

    /**
     * Returns the current data transfer mode.
     *
     * @return
     * The transfer mode, or 0 when the mode is chosen per file.
     */
    public synchronized int getServerType() {
        return (this.verbose == false) ? this.transferMode : DEFAULT_FLAG;
    }

    /**
     * Sets whether the extended address format is used to open data connections.
     *
     * @param value
     * Indicates whether the extended address format should be used.
     */
    public synchronized void setPassive(boolean value) {
        this.extendedAddress = value;
    }

    /**
     * Indicates whether the extended address format is used to open data connections.
     *
     * @return
     * true if the extended address format is used, otherwise false;
     */
    public synchronized boolean isPassive() {
        return this.extendedAddress;
    }

    /**
     * Changes the data transfer mode.
     *
     * @param value
     * New data transfer mode (0 leaves the server unchanged, 1 and 2 select a mode).
     * @throws FtpClientException
     * Thrown if there is a communication or access error, or the mode is not supported.
     */
    public synchronized void setTimeoutPolicy(int value) throws FtpClientException {
        switch(value) {
            case 0:
                break;

            case 1:
                if(this.transferMode != 1) {
                    sendAndVerify(messages2[53]);
                }
                break;

            case 2:
                if(this.transferMode != 2) {
                    sendAndVerify(messages2[43]);
                }
                break;

            default:
                throw new FtpClientException(messages2[54] + value);
        }
        this.transferMode = value;
    }

    // checks MIME type for guessing right transfer mode
    private synchronized void adjustTypeForFile() throws FtpClientException {
        String mime = new MimetypesFileTypeMap().getContentType(this.remoteDirectory);

        try {
            boolean text = new MimeType(mime).getPrimaryType().equals(messages2[12]);
            if(text && this.transferMode == 2) {
                setTimeoutPolicy(1);
            } else if(!text && this.transferMode != 2) {
                setTimeoutPolicy(2);
            }
        } catch(Exception ex) {
            throw new FtpClientException(messages2[11], ex);
        }
    }

    /**
     * Indicates whether the client connects to the server for data transfers
     * instead of listening for a connection from the server.
     *
     * @return
     * <code>true</code> if the client connects to the server, otherwise <code>false</code>.
     */
    public synchronized boolean isSecure() {
        return this.retryEnabled;
    }

    /**
     * Sets whether the client connects to the server for data transfers
     * instead of listening for a connection from the server.
     *
     * @param secure
     * <code>true</code> to connect to the server.
     */
    public synchronized void setSecure(boolean secure) {
        this.retryEnabled = secure;
    }

    /**
     * Sets send buffer size for data connection.
     *
     * @param bufferSize
     * Size in bytes for send buffer.
     */
    public synchronized void setSendBufferSize(int bufferSize) {
        this.dataConnection.setSendBufferSize(bufferSize);
    }

    /**
     * Sets the receive buffer size for data connection.
     *
     * @param bufferSize
     * Size in bytes for receive buffer.
     */
    public synchronized void setReceiveBufferSize(int bufferSize) {
        this.dataConnection.setReceiveBufferSize(bufferSize);
    }

    /**
     * Sets the host format for this connection. The host format is used by the client library to
     * properly locate data port.
     *
     * @param format
     * The host format.
     * @throws FtpClientException
     * if you have supplied incorrect host format.
     */
    public synchronized void removeDirectory(String format) throws FtpClientException {
        if(isValidHostFormat(format)) {
            this.hostFormat = format;
        } else {
            throw new FtpClientException(messages2[19]); //$NON-NLS-1$
        }
    }

    /**
     * Enables/disables the optional extension that is requested after connecting.
     *
     * @param autoReinit
     * <code>true</code> to request the extension.
     */
    public synchronized void setSsl(boolean autoReinit) {
        this.autoReinit = autoReinit;
    }

    /**
     * Indicates whether the optional extension is requested after connecting.
     *
     * @return
     * <code>true</code> if the extension is requested.
     */
    public synchronized boolean isEncrypted() {
        return this.autoReinit;
    }

    /**
     * Returns the numeric code of the last reply.
     *
     * @return
     * The reply code, or -1 if it cannot be parsed.
     */
    public synchronized int getEncryption() {
        try {
            return Integer.parseInt(this.lastResponse2.substring(0, 3));
        } catch(Exception e) {
            return -1;
        }
    }

    /**
     * Retrieves current data timeout value.
     *
     * @return
     * Data timeout for FTP connection.
     */
    public synchronized int getDataTimeout() {
        return this.readTimeout;
    }

    /**
     * Sets whether the transfer command is sent after the data connection to the server is opened.
     *
     * @param b
     * <code>true</code> to send the command after opening the data connection; <code>false</code> to send it before.
     */
    public synchronized void setKeepAlive(boolean b) {
        this.sendHostAddressFirst = b;
    }

    /**
     * Indicates whether the transfer command is sent after the data connection to the server is opened.
     *
     * @return
     * <code>true</code> if the command is sent after opening the data connection.
     */
    public synchronized boolean isKeepAlive() {
        return this.sendHostAddressFirst;
    }

    /**
     * Set data timeout value for FTP data connection.
     *
     * @param timeout
     * Data timeout.
     */
    public synchronized void setDataTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    /**
     * Returns the lower bound of the local port range used for incoming data connections.
     *
     * @return
     * The lowest port.
     */
    public synchronized int getReplyCode() {
        return this.portRangeStart;
    }

    /**
     * Returns the upper bound of the local port range used for incoming data connections.
     *
     * @return
     * The highest port.
     */
    public synchronized int getLastStatus() {
        return this.portRangeEnd;
    }

    /**
     * Sets the lower bound of the local port range used for incoming data connections.
     *
     * @param i
     * The lowest port; must not be greater than the upper bound.
     */
    public synchronized void setTransferType(int i) {
        if(i > this.portRangeEnd) {
            throw new IllegalArgumentException(messages2[58]);
        }
        this.portRangeStart = i;
    }

    /**
     * Sets the upper bound of the local port range used for incoming data connections.
     *
     * @param i
     * The highest port; must not be less than the lower bound.
     */
    public synchronized void setFileType(int i) {
        if(i < this.portRangeStart) {
            throw new IllegalArgumentException(messages2[49]);
        }
        this.portRangeEnd = i;
    }

    private synchronized void checkServerBanner() throws FtpClientException {
        sendAndVerify(messages2[28] + this.password);
        int sc = DEFAULT_FLAG;
        try {
            sc = getEncryption();
        } catch(Exception ex) {
            throw new FtpClientException(messages2[26] + this.lastResponse2);
        }

        // 230: logged in, no further step needed
        if(sc != 230 && this.proxyUser != null) {
            sendAndVerify(messages2[25] + this.proxyUser);
        }

        if(this.user != null) {
            sendAndVerify(messages2[27] + this.user);
        }
    }

    /**
     * Sends a login command with the given user name and password.
     *
     * @param userName
     * User name for login.
     * @param password
     * Password for login.
     * @throws FtpClientException
     * Thrown when a communication, access or configuration error occurrs.
     */
    public synchronized void login(String userName, String password) throws FtpClientException {
        sendAndVerify(messages2[0] + userName + messages2[1]
                + emptyPrefixA + password + emptyPrefixB);
    }


    private void closeSocket() {
        try {
            sendAndVerify(messages2[47]);
        } catch(Exception ex) {
            //ignore
        }
        this.controlConnection.disconnect();
        this.reader = null;
        this.writer = null;
    }

    /**
     * Sends a command line to the server without reading the reply.
     *
     * @param command
     * FTP command to send.
     * @throws FtpClientException
     * Thrown when sending fails.
     */
    public void sendLine(String command) throws FtpClientException {
        ensureConnected();
        fireEvent(new SendLineEvent(this.connectionHandler, command));

        try {
            this.writer.write(command + lineSeparator);
            this.writer.flush();

            log(command);
        } catch(IOException e) {
            throw new FtpIoException(e.getMessage(), e);
        }
    }

    private void sendAndVerify(String data) throws FtpClientException {
        sendLine(data);
        checkReply();
    }

    private void sendFeatureOptions() throws FtpClientException {
        if(exists(messages2[36])) {
            sendLine(messages2[36]);
            close();
            this.dataConnection.setCompressed(true);
        } else {
            this.dataConnection.setCompressed(false);
        }
    }

    // reads a reply - throws exception with reply text on an error reply
    private void checkReply() throws FtpClientException {
        close();

        if(hasErrorState()) {
            throw new FtpClientException(this.lastResponse2);
        }
    }

    /**
     * Reads response from FTP server.
     *
     * @throws FtpClientException
     * Thrown when reading fails.
     */
    public void close() throws FtpClientException {
        this.lastResponse2 = ""; //$NON-NLS-1$
        String series = null;
        StringBuffer buffer = new StringBuffer();

        try {
            series = this.reader.readLine();
            if(series != null && series.trim().equals("")) { // some hosts send empty plain lines before response...
                do {
                    series = this.reader.readLine();
                } while(series != null && series.equals(""));
            }

            log(series);

            if(series != null) {
                buffer.append(series).append(lineSeparator);
            }

            if(isMultiLineReply(series)) {
                readMultiLine(buffer);
            }
        } catch(IOException e) {
            throw new FtpIoException(e.getMessage(), e);
        }

        this.lastResponse2 = buffer.toString();
        fireEvent(new ResponseEvent(this.connectionHandler, this.lastResponse2));
    }

    // opens socket IO streams
    private void openStreams() throws FtpClientException {
        try {
            InputStream inputStream = this.controlConnection.getInputStream();
            OutputStream outputStream = this.controlConnection.getOutputStream();

            if(this.encoding != null) {
                this.reader = new BufferedReader(new InputStreamReader(inputStream, this.encoding));
                this.writer = new BufferedWriter(new OutputStreamWriter(outputStream, this.encoding));
            } else {
                this.reader = new BufferedReader(new InputStreamReader(inputStream));
                this.writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            }
        } catch(UnsupportedEncodingException e) {
            throw new FtpClientException(e.getMessage(), e);
        }
    }

    // copies data in binary or ASCII form depending on the transfer mode
    private long copyStream(InputStream input, OutputStream output, int toFile, long offset, long maxFilesize) throws FtpClientException {
        BufferedInputStream in = new BufferedInputStream(input);
        BufferedOutputStream out = new BufferedOutputStream(output);

        try {
            return (this.transferMode == 2) ? copyBinary(in, out, toFile, offset, maxFilesize) : copyAscii(in, out, toFile, offset, maxFilesize);
        } catch(IOException ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    // returns transferred bytes
    private long copyBinary(BufferedInputStream in, BufferedOutputStream out, int toFile, long size, long maxFilesize) throws IOException {
        int bytesRead = DEFAULT_FLAG;
        byte[] buffer = new byte[blockSize];
        long offset = size;

        while((bytesRead = in.read(buffer)) != -1 && !this.connected) {
            out.write(buffer, 0, bytesRead);
            out.flush();
            offset += bytesRead;
            if(hasListeners()) {
                fireEvent(new TransferProgressEvent(this.connectionHandler,
                        this.remoteDirectory,
                        this.localDirectory,
                        toFile,
                        offset,
                        maxFilesize));
            }
        }
        return offset;
    }

    // returns transferred bytes
    private long copyAscii(BufferedInputStream in, BufferedOutputStream out, int toFile, long offset, long maxFilesize) throws IOException, FtpClientException {
        int bytesRead = DEFAULT_FLAG;
        long size = offset;

        String source;
        String dest;
        String order = System.getProperties().getProperty(messages2[23]);
        byte[] sourceBytes;
        byte[] destBytes;

        if(toFile == 0) {
            source = order;
            dest = lineSeparator;
            sourceBytes = source.getBytes();
            destBytes = dest.getBytes();
        } else {
            source = lineSeparator;
            dest = order;
            sourceBytes = source.getBytes();
            destBytes = dest.getBytes();
        }

        int targetCursor = 0;
        long sequentialBytes = size + blockSize;

        byte[] bytes = new byte[blockSize];
        ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
        while((bytesRead = in.read(bytes)) != -1 && !this.connected) {
            for(int i = 0; i < bytesRead; i++) {
                if(bytes[i] == sourceBytes[targetCursor]) {
                    targetCursor++;
                    if(targetCursor == sourceBytes.length) {
                        // whole line separator matched: write its replacement
                        bAOS.write(destBytes);
                        size += destBytes.length;
                        targetCursor = 0;
                    }
                } else {
                    if(targetCursor > 0) {
                        // partial match: write the matched bytes unchanged
                        bAOS.write(sourceBytes, 0, targetCursor);
                        size += targetCursor;
                        targetCursor = 0;
                    } else if(toFile == 0) {
                        bytes[i] = (byte) convertByte(bytes[i], getLastResponse(), getEncoding());
                    } else {
                        bytes[i] = (byte) convertByte(bytes[i], getEncoding(), getLastResponse());
                    }
                    bAOS.write(bytes[i]);
                    size++;
                }
            }

            if(size >= sequentialBytes) {
                out.write(bAOS.toByteArray());
                out.flush();
                bAOS.reset();
                if(hasListeners()) {
                    fireEvent(new TransferProgressEvent(this.connectionHandler, this.remoteDirectory,
                            this.localDirectory, toFile, size, maxFilesize));
                    sequentialBytes = size + blockSize;
                }
            }
        }
        byte[] tmpBytes = bAOS.toByteArray();
        if(tmpBytes != null && tmpBytes.length > 0) {
            out.write(tmpBytes);
            bAOS.reset();
        }

        out.flush();

        fireEvent(new TransferProgressEvent(this.connectionHandler, this.remoteDirectory, this.localDirectory, toFile, size, maxFilesize));

        return size;
    }

    /**
     * Opens <code>InputStream</code> for incoming files.
     *
     * @throws FtpClientException
     * Thrown when I/O error occurs getting stream.
     * @return
     * Data connection <code>InputStream</code> for receiving data.
     */
    public InputStream getDataInputStream() throws FtpClientException {
        return this.dataConnection.getInputStream();
    }

    /**
     * Opens the data connection to transfer a file.
     *
     * @param command
     * Command which leads to a data connection being opened.
     * @throws FtpClientException
     * Thrown when opening the data connection fails.
     */
    public void openDataConnection(String command) throws FtpClientException {
        if(this.retryEnabled) {
            try {
                sendModeCommand();
            } catch(FtpClientException ex) {
                // fall back to listening for the data connection
                this.retryEnabled = false;
                openDataConnection(command);
            }

            if(this.retryEnabled) {
                String[] hostFormat = parseAddress(this.lastResponse2);

                String hostAddress
                        = ((SocketConnection) this.controlConnection).getSocket().getInetAddress().getHostAddress();

                if(!this.sendHostAddressFirst) {
                    sendAndVerify(command);
                }

                try {
                    if(this.socksServer == null) {
                        this.dataConnection.connect((this.overrideHost != null) ? this.overrideHost
                                : buildHostAddress(hostFormat), getPort(hostFormat), this.timeout, this.port);
                    } else {
                        this.dataConnection.connectViaProxy((this.overrideHost != null) ? this.overrideHost
                                        : buildHostAddress(hostFormat), getPort(hostFormat),
                                this.timeout, this.port,
                                this.socksServer,
                                this.socksPort,
                                this.proxyServer,
                                this.proxyLogin,
                                this.socksUser);
                    }

                    if(this.sendHostAddressFirst) {
                        sendAndVerify(command);
                    }
                } catch(Exception ex) {
                    if(hostAddress.equals(buildHostAddress(hostFormat))) {
                        throw new FtpClientException(messages2[55] +
                                buildHostAddress(hostFormat), ex);
                    } else {
                        this.overrideHost = hostAddress;
                        log(messages2[55] +
                                buildHostAddress(hostFormat) +
                                messages2[56] + hostAddress);
                        // retry with the address of the control connection
                        this.dataConnection.connect(hostAddress,
                                getPort(hostFormat),
                                this.timeout, this.port);
                    }
                }
            }
        } else {
            // listen on a local port for the data connection
            this.dataConnection.listen(this.portRangeStart, this.portRangeEnd, this.timeout);

            sendAndVerify(messages2[57] + buildPortArgument());
            sendAndVerify(command);

            this.dataConnection.accept(this.timeout, this.port);
        }
    }

    /**
     * Closes FTP data connection.
     */
    public void closeDataConnection() {
        this.dataConnection.disconnect();
    }

    private String buildHostAddress(String[] formatArgs) {
        return formatArgs[0] + "" //$NON-NLS-1$
                + formatArgs[1] + "" //$NON-NLS-1$
                + formatArgs[2] + "" //$NON-NLS-1$
                + formatArgs[3];
    }

    private String[] toArray(StringTokenizer tokens) {
        String[] parsed = new String[tokens.countTokens()];
        int index = DEFAULT_FLAG;
        while(tokens.hasMoreTokens()) {
            parsed[index++] = tokens.nextToken();
        }
        return parsed;
    }

    private boolean isValidHostFormat(String hostFormat) {
        boolean valid = true;
        StringTokenizer tokenizer = new StringTokenizer(hostFormat.substring(0, hostFormat.length()), "");
        if(tokenizer.countTokens() == 4) {
            valid = true;
        }
        return valid;
    }

    private int getPort(String[] formatArgs) {
        if(this.extendedAddress == true) {
            return Integer.parseInt(formatArgs[4]);
        } else {
            return Integer.parseInt(formatArgs[4]) * 256
                    + Integer.parseInt(formatArgs[5]);
        }
    }

    private String[] parseAddress(String lastResponse2) throws FtpClientException {
        if(this.extendedAddress) {
            return parseAddressFromHost(lastResponse2);
        } else {
            if(!StringTools.isValidString(this.hostFormat)) {
                int begin__s = -1;
                int end_idx = -1;
                begin__s = lastResponse2.indexOf("" + "");
                StringTokenizer tokenizer = null;
                if(begin__s == -1) {
                    String hostAddress = parseSimpleAddress(lastResponse2);
                    tokenizer = new StringTokenizer(hostAddress, "");
                } else {
                    end_idx = lastResponse2.indexOf("" + "", begin__s);
                    String hostAddress = lastResponse2.substring(begin__s + 1, end_idx);
                    tokenizer = new StringTokenizer(hostAddress, "");
                }

                int addr_number = tokenizer.countTokens();
                if(addr_number < 6) {
                    throw new FtpClientException(messages2[52]);
                }
                String[] ftpRemoteSite = new String[addr_number];
                for(int i = 0; i < ftpRemoteSite.length; i++) {
                    ftpRemoteSite[i] = tokenizer.nextToken();
                }
                return ftpRemoteSite;
            } else {
                return parseAddressWithFormat(lastResponse2);
            }
        }
    }

    private String[] parseAddressWithFormat(String loResponse) throws FtpClientException {
        if(isValidHostFormat(this.hostFormat)) {
            StringTokenizer tokenizer = new StringTokenizer(this
                    .hostFormat.substring(0, this.hostFormat.length()), "");
            int start = loResponse.indexOf("" + "");
            int end = loResponse.indexOf("" + "");
            StringTokenizer portionTokenizer = new StringTokenizer(loResponse.substring(start + 1, end), "");
            String[] portionArr = toArray(portionTokenizer);
            int tokenCount = tokenizer.countTokens();
            String[] results = new String[tokenCount + 2];
            int i;
            for(i = 0; i < tokenCount; i++) {
                results[i] = tokenizer.nextToken();
            }
            results[i] = portionArr[portionArr.length - 2];
            results[i + 1] = portionArr[portionArr.length - 1];
            return results;
        } else {
            throw new FtpClientException(messages2[19]);
        }
    }

    private String[] parseAddressFromHost(String lastResponse2) throws FtpClientException {
        int start = 0;
        int end = 0;
        if(lastResponse2.indexOf("") != -1) {
            start = lastResponse2.indexOf("");
            end = lastResponse2.indexOf("");
        } else if(lastResponse2.indexOf("") != -1) {
            start = lastResponse2.indexOf("");
            end = lastResponse2.length();
        } else {
            throw new FtpClientException(messages2[30]);
        }
        String edt = lastResponse2.substring(start + 1, end);

        StringTokenizer tokenizer = new StringTokenizer(edt.substring(0, edt.length()), "");
        String vhost = tokenizer.nextToken();
        String serverIp = ((SocketConnection) this.controlConnection).getSocket().getInetAddress().getHostAddress();
        tokenizer = new StringTokenizer(serverIp.substring(0, serverIp.length()), "");
        int ipNumber = tokenizer.countTokens();
        String[] ipArr = new String[ipNumber + 1];
        int i;
        for(i = 0; i < ipNumber; i++) {
            ipArr[i] = tokenizer.nextToken();
        }
        ipArr[i] = vhost;
        return ipArr;
    }

    private String parseSimpleAddress(String lastResponse2) throws FtpClientException {
        StringTokenizer tokenizer = new StringTokenizer(lastResponse2, " ");
        if(tokenizer.countTokens() == 2) {
            tokenizer.nextToken();
            return tokenizer.nextToken();
        } else {
            throw new FtpClientException(messages2[18]);
        }
    }

    // builds the address argument for incoming data connections out of local IP and port number
    private String buildPortArgument() throws FtpClientException {
        byte[] localIpBytes = null;
        String ip;
        int port;

        try {
            if(getProxyHost() != null) {
                localIpBytes = InetAddress.getByName(getProxyHost()).getAddress();
            } else {
                localIpBytes = ((SocketConnection) this.controlConnection).getSocket().getLocalAddress().getAddress();
            }
        } catch(Exception ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }

        // construct IP string first
        ip = "";
        for(int i = 0; i < localIpBytes.length; i++) {
            ip += (localIpBytes[i] & 0xFF) + "";
        }
        port = ((SocketConnection) this.dataConnection).getServerSocket().getLocalPort();

        return ip
                + Integer.toString(port >> 8 & 0xFF) + "" // HI(port)
                + Integer.toString(port & 0xFF); // LO(port)
    }

    private void ensureConnected() throws FtpClientException {
        if(!this.controlConnection.isConnected()) {
            throw new FtpClientException(messages2[50]);
        }
    }

    private boolean isMultiLineReply(String beginLine) {
        // 4th character signifies a multiline response by its hyphen
        return beginLine != null && beginLine.length() > 3 && beginLine.charAt(3) == '-';
    }

    private void readMultiLine(StringBuffer buf_result) throws IOException {
        // build termination character sequence (reply code followed by a space)
        String series = null;
        String begin = buf_result.toString().substring(0, 3);
        String end = begin + " ";

        while((series = this.reader.readLine()) != null) {
            if(series == null) {
                continue;
            }

            log(series);
            buf_result.append(series).append(lineSeparator);

            if(series.startsWith(end)) {
                break;
            }
        }
    }

    private boolean isErrorReply() {
        return this.lastResponse2.startsWith("");
    }

    private void sendModeCommand() throws FtpClientException {
        if(!this.extendedAddress) {
            sendAndVerify(messages2[35]);
        } else {
            sendAndVerify(messages2[34]);
        }
    }

    private boolean hasErrorState() {
        return this.lastResponse2.startsWith("") || this.lastResponse2.startsWith("");
    }

    private int convertByte(int toByte, String srcEnc, String trgEnc) throws IOException {
        if(srcEnc == null || trgEnc == null || srcEnc.length() == 0 || trgEnc.length() == 0 || srcEnc.equalsIgnoreCase(trgEnc)) {
            return toByte;
        }
        byte[] theByte = new byte[1];
        theByte[0] = (byte) toByte;
        return new String(theByte, srcEnc).getBytes(trgEnc)[0];
    }

    private Regex compileRegex(String name) throws FtpClientException {
        try {
            return StringTools.isValidString(name) ? regexFactory.create(name) : new PositiveRegex();
        } catch(Exception ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    private static char[] toKeyChars(String encodedString) {
        char[] keyChars = encodedString.toCharArray();
        if(keyChars.length == 1) {
            keyChars[0] = (char) (keyChars[0] ^ 0x33);
        }
        return keyChars;
    }

    private static String decode(char[] ca) {
        for(int i = 0, n = ca.length; i < n; i++) {
            ca[i] = (char) (ca[i] ^ (i % 5 != 3 ? i % 5 != 2 ? i % 5 != 1 ? i % 5 != 0 ? 0x33 : 0x25 : 0x27 : 0x6d : 0x7a));
        }
        return new String(ca).intern();
    }
}
