package com.elrorio.inet.client;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.header.AccessDeniedException;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base protocol level client.
 * Allows to send commands and receive responses according to some simple rules.
 */
public class ProtocolClient implements Serializable {

    protected int port = 110;
    protected int readTimeout = 30000;
    protected int connectTimeout = 30000;
    protected int timeout = 30000;  // high level timeout
    protected PrintWriter writer;
    protected BufferedInputStream input;
    protected String host;
    protected int mode = MODE_NONE;
    private transient Vector listeners = new Vector();
    private Socket socket;
    private String user;
    private String password;
    private boolean logging = false;
    private boolean apop = false;
    private transient PrintStream logStream = System.out;
    
    
    // Proxy settings
    private static final int   DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE =
        xorToString(toXorChars(""));
    
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;


    public static final int MODE_NONE = 0;
    public static final int MODE_AUTO = 0;
    public static final int MODE_MANUAL = 1;
    
    private static final byte  CARRIAGE_RETURN = '\r';
    private static final byte  LINE_FEED = '\n';
    private static final byte  DOT = '.';

    private static final String LINE_END =
        xorToString(toXorChars(""));
    /**
     * Constructor for access class ProtocolClient.
     */
    public ProtocolClient() {
        LicenseChecker idef = new LicenseChecker();

        if (!idef.isValid()) {
            throw new RuntimeException(idef.getMessages());
        }
    }

    /**
     * Constructor for access class ProtocolClient.
     *
     * @param host The target host.
     * @param user The username.
     * @param password The user password.
     */
    public ProtocolClient(String host, String user, String password) {
        this();

        this.host = host;
        this.user = user;
        this.password = password;
    }

    /**
     * Set the authentication mode.
     *
     * @param newMode The new Authentication mode.
     */
    public void setMode(int newMode) {
        switch (newMode) {
            case MODE_AUTO:
            case MODE_MANUAL:
                mode = newMode;
                break;
            default:
                mode = MODE_NONE;
        }
    }

    /**
     * Returns the client Authentication mode.
     *
     * @return int
     */
    public int getMode() {
        return mode;
    }

    /**
     * Set the connection timeout.
     *
     * @param newTimeout Tthe new timeout
     */
    public void setConnectTimeout(int newTimeout) {
        connectTimeout = newTimeout;
    }

    /**
     * Get the connection timeout.
     *
     * @return int The connection timeout.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Verify if the client is currently connected.
     *
     * @return <code>true</code> if the client is connected,
     * <code>false</code> otherwise.
     */
    public boolean isConnected() {
        return writer != null;
    }

    /**
     * Set logging.
     *
     * @param logging The new logging flag.
     */
    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /**
     * Verify if logging is active.
     *
     * @return <code>true</code> if logging is active,
     * <code>false</code> otherwise.
     */
    public boolean isLogging() {
        return logging;
    }

    /**
     * Set logging stream.
     *
     * @param stream The new logging stream.
     */
    public void setLogStream(PrintStream stream) {
        logStream = stream;
    }

    /**
     * Retrieve the logging stream.
     *
     * @return PrintStream
     */
    public PrintStream getLogStream() {
        return logStream;
    }

    /**
     * Set Apop.
     *
     * @param apop The new apop flag.
     */
    public void setApop(boolean apop) {
        this.apop = apop;
    }
    /**
     * Verifies if Apop is active.
     * @return boolean
     */
    public boolean isApop() {
        return apop;
    }


    /**
     * Sets the target host.
     *
     * @param host The new host name.
     */
    public void setHost(String host) {
        synchronized (this) {
            this.host = host;
        }
    }

    /**
     * Get the host name.
     *
     * @return String
     */
    public String getHost() {
        return host;
    }

    /**
     * Retrieves a message.
     *
     * @param messageNumber The message number.
     *
     * @return MailMessage
     *
     * @exception ProtocolException
     */
    public MailMessage retrieveMessage(int messageNumber)
        throws ProtocolException
    {
        byte[] terminator = new byte[] {CARRIAGE_RETURN, LINE_FEED,
            DOT, CARRIAGE_RETURN, LINE_FEED};
        try {
            synchronized (this) {
                int size = getMessageSize(messageNumber);
                ByteArrayOutputStream responseStream =
                        new ByteArrayOutputStream();
                int bytesRead = 0;
                int terminatorIndex = 0;

                sendAndCheck(MESSAGES[21] + messageNumber, false);
                // parse the response
                String response = readLine(input);

                fireLineReceived(response);
                logResponse(response);

                if (response.toLowerCase().startsWith(MESSAGES[11])) {
                    throw new ProtocolException(MESSAGES[20] + response);
                }
                // retrieve the message as a stream of bytes
                do {
                    int nextByte = input.read();

                    // Notify progress every 1024 bytes.
                    if (++bytesRead % 1024 == 0) {
                        fireProgress(messageNumber, bytesRead, size);
                    }

                    if (nextByte == -1) {
                        break;
                    }
                    responseStream.write(nextByte);
                    // Tracking for message end: <CR><LF>"."<CR><LF>
                    if (terminator[terminatorIndex] == nextByte) {
                        terminatorIndex++;
                    } else {
                        terminatorIndex = terminator[0] == nextByte ? 1 : 0;
                    }
                    if (terminatorIndex == terminator.length) {
                        break;
                    }
                } while (true);
                // Report 100% to indicate the message has finished downloading.
                fireProgress(messageNumber, size, size);
                MailMessage message;
                byte[] contentBytes = undoDotStuffing(responseStream.toByteArray());

                // strip the trailing end-of-message bytes
                if (contentBytes.length > 3) {
                    byte[] contentWithTerminator =
                            new byte[contentBytes.length - 3];

                    System.arraycopy(contentBytes, 0, contentWithTerminator, 0,
                            contentBytes.length - 3);
                    message = new MailMessage(contentWithTerminator);
                } else {
                    message = new MailMessage(MESSAGES[24].getBytes());
                }
                responseStream.close();
                fireResponse(message);
                if (apop) {
                    sendNumbered(messageNumber);
                }
                return message;
            }
        } catch (AccessDeniedException aex) {
            throw new ProtocolException(MESSAGES[23], aex);
        } catch (IOException ioex) {
            throw new ProtocolException(MESSAGES[1], ioex);
        }
    }

    /**
     * Retrieve a message count in the inbox.
     *
     * @return int
     *
     * @exception ProtocolException
     */
    public int getMessageCount() throws ProtocolException {
        try {
            synchronized (this) {
                sendAndCheck(MESSAGES[15], false);
                // Retrieve the number of messages.
                String response = readLine(input);

                logResponse(response);
                fireLineReceived(response);

                // parse the response to retrieve the message count
                StringTokenizer tokens = new StringTokenizer(response);

                if (MESSAGES[11].equalsIgnoreCase(tokens.nextToken())) {
                    throw new ProtocolException(MESSAGES[14] + response);
                }
                // number of messages in inbox.
                try {
                    return Integer.parseInt(tokens.nextToken().trim());
                } catch (Exception e) {
                    return -1;
                }
            }
        } catch (IOException ioex) {
            throw new ProtocolException(MESSAGES[1], ioex);
        }
    }

    /**
     * Requests a message and returns a Reply reading the raw server response.
     *
     * @param messageNumber The message number
     *
     * @return Reply object reading the raw server response
     *
     * @exception ProtocolException
     */
    public Reply fetchResponse(int messageNumber) throws ProtocolException {
        String response = null;

        try {
            sendAndCheck(MESSAGES[21] + messageNumber, false);
            // parse the response
            response = readLine(input);
            fireLineReceived(response);
            logResponse(response);
            if (response.toLowerCase().startsWith(MESSAGES[11])) {
                throw new ProtocolException(MESSAGES[20] + response);
            }

            return new Reply(input);
        } catch (IOException ioex) {
            throw new ProtocolException(MESSAGES[19]);
        }
    }

    /**
     * Retrieve the size of a given message number.
     *
     * @param messageNumber The message number.
     *
     * @return int
     *
     * @exception ProtocolException
     */
    public int getMessageSize(int messageNumber) throws ProtocolException {
        try {
            synchronized (this) {
                sendAndCheck(MESSAGES[12] + messageNumber, false);
                // obtains the size of the message
                String response = readLine(input);

                logResponse(response);
                fireLineReceived(response);

                // Parse the response to retrieve the size
                StringTokenizer tokens = new StringTokenizer(response);

                if (MESSAGES[11].equalsIgnoreCase(tokens.nextToken())) {
                    throw new ProtocolException(MESSAGES[10] + response);
                }
                try {
                    tokens.nextToken();

                    // number of octets in message.
                    return Integer.parseInt(tokens.nextToken().trim());
                } catch (Exception e) {
                    return -1;
                }
            }
        } catch (IOException ioex) {
            throw new ProtocolException(MESSAGES[1], ioex);
        }
    }

    /**
     * Retrieves all messages in the mailbox
     *
     * @return Enumeration of all MailMessages.
     *
     * @exception ProtocolException
     */
    public Enumeration retrieveAll() throws ProtocolException {
        Vector messages = new Vector();

        synchronized (this) {
            int max = getMessageCount();

            for (int index = 1; index <= max; index++) {
                messages.addElement(retrieveMessage(index));
            }

            return messages.elements();
        }
    }

    /**
     * Sets the password to use at logon.
     *
     * @param password The new password.
     */
    public void setPassword(String password) {
        synchronized (this) {
            this.password = password;
        }
    }

    /**
     * Sets the port, on which the server listens.
     *
     * @param port The new server port.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Retrieve the server port.
     *
     * @return int
     */
    public int getPort() {
        return port;
    }

    /**
     * Set the socket read timeout.
     *
     * @param readTimeout The new socket read timeout.
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Returns the socket read timeout
     *
     * @return int
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Set the timeout.
     * It sets the read timeout and connect timeout simultaneously.
     *
     * @param timeout The new socket timeout.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        setConnectTimeout(timeout);
        setReadTimeout(timeout);
    }

    /**
     * Get the current timeout.
     *
     * @return int
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Sends a command for the given range and returns its multiline response.
     *
     * @param from First value of the range.
     * @param to Second value of the range.
     *
     * @return String
     */
    public String getRange(int from, int to) throws ProtocolException {
        String command = MESSAGES[22] + from + " " + to;

        return retrieveMultiline(command);
    }

    /**
     * Get the UID of a message.
     *
     * @param messageNumber Number of the message.
     *
     * @return The last token of the server response, or the response itself
     * if it has no tokens.
     */
    public String getMessageUid(int messageNumber) throws ProtocolException {
        String response = sendCommand(MESSAGES[16] + messageNumber);

        StringTokenizer tokens = new StringTokenizer(response);
        while (tokens.hasMoreTokens()) {
            response = tokens.nextToken();
        }

        return response;
    }

    /**
     * Sets the login username to use.
     *
     * @param user The login user name.
     */
    public void setUser(String user) {
        synchronized (this) {
            this.user = user;
        }
    }

    /**
     * Returns the login username currently in use
     *
     * @return String
     */
    public String getUser() {
        return user;
    }
    
    /**
     * Proxy credentials.
     * @param puser   Proxy user
     * @param ppasswd Proxy password
     */
    public void setProxyCredentials(String puser, String ppasswd) {
        proxyUser = puser ;
        proxyPassword = ppasswd ;
    }

    /**
     * Proxy setup.
     * @param phost  Proxy host
     * @param pport  Proxy port
     */
    public void setProxy(String phost, int pport) {
        proxyHost = phost ;
        proxyPort = pport ;
    }

    /**
     * Proxy type.
     * @param ptype  Proxy type
     */
    public void setProxyType(String ptype) {
        proxyType = ptype;
    }

    /**
     * Resets proxy setup to default:
     * no proxy, default port, default type, no credentials.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null,  DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    public synchronized void addListener(ResponseListener response) {
        listeners.addElement(response);
    }

    /**
     * Establish a logical connection to the target host, send the username and
     * password and finally log on the server.
     *
     * @exception ProtocolException
     */
    public void connect() throws ProtocolException {
        try {
            synchronized (this) {
                if (isConnected()) {
                    throw new ProtocolException(MESSAGES[0] + host + "" + port);
                }

                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port,
                        connectTimeout);
                } else {
                    socket = TimedSocket.getSocket(host, port,
                        connectTimeout,
                        proxyHost, proxyPort,
                        proxyUser, proxyPassword, proxyType);
                }
                
                if (readTimeout > 0) {
                    socket.setSoTimeout(readTimeout);
                }
                // Initialize  the iostreams.
                input = new BufferedInputStream(socket.getInputStream());
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                                socket.getOutputStream())), true);
                // Read the welcome line sent by the server.
                String applet = readLine(input);

                logResponse(applet);
                if (MODE_MANUAL == mode) {
                    authenticate(applet);
                } else {
                    sendCredentials(applet);
                }
                fireConnected();
            }
        } catch (IOException ioex) {
            throw new ProtocolException(MESSAGES[1], ioex);
        }
    }

    /**
     * Sends a command for the given message number.
     *
     * @param msgid
     *            'Message number' (the index of a message in the inbox)
     * @exception ProtocolException
     */
    public void sendNumbered(int msgid) throws ProtocolException {
        sendCommand(MESSAGES[13] + msgid);
        //do not care about returned value
    }

    /**
     * Disconnects the logical connection to the host.
     *
     * @exception ProtocolException
     */
    public void disconnect() throws ProtocolException {
        try {
            synchronized (this) {
                sendAndCheck(MESSAGES[3], true);
                input.close();
                writer.close();
                socket.close();
            }
        } catch (IOException ioex) {
            throw new ProtocolException(MESSAGES[1], ioex);
        } catch (NullPointerException npe) {
            throw new ProtocolException(MESSAGES[2]);
        } finally {
            writer = null;
            input = null;
            socket = null;
            fireDisconnected();
        }
    }

    /**
     * Sends a command to the server. The response will be checked.
     *
     * @param command The command String.
     *
     * @return String
     *
     * @exception ProtocolException
     */
    public String sendCommand(String command) throws ProtocolException {
        return sendAndCheck(command, true);
    }

    /**
     * Sends a command to the server. The response is read and
     * checked only if requested.
     *
     * @param command The command String.
     * @param check Indicates whether the Response Checker should be invoked.
     *
     * @return The server response, or null if it was not read.
     *
     * @exception ProtocolException
     */
    public String sendAndCheck(String command, boolean check)
        throws ProtocolException {
        String response = null;

        try {
            synchronized (this) {
                //print current command to the log stream
                logResponse(command);
                command = command + LINE_END;
                writer.print(command);
                writer.flush();
                fireCommandSent(command);

                if (check) {
                    // retrieve the server response and parse it to verify success
                    response = readLine(input);

                    //print the response received to the log stream
                    logResponse(response);
                    fireLineReceived(response);

                    if (!response.toLowerCase().startsWith(MESSAGES[7])) {
                        throw new ProtocolException(MESSAGES[6] + command +
                            MESSAGES[4] + response);
                    }
                }

                return response;
            }
        } catch (IOException ioex) {
            throw new ProtocolException(MESSAGES[5] + command, ioex);
        }
    }

    /**
     * Sends a command and returns its multiline response as a String.
     *
     * @param command The multiline command string.
     *
     * @return String
     *
     * @exception ProtocolException
     */
    public String retrieveMultiline(String command) throws ProtocolException {
        StringBuffer buffer = new StringBuffer();

        try {
            synchronized (this) {
                sendAndCheck(command, false);

                String response = readLine(input);

                logResponse(response);
                fireLineReceived(response);

                if (response.toLowerCase().startsWith(MESSAGES[11])) {
                    throw new ProtocolException(MESSAGES[6] + command +
                        MESSAGES[4] + response);
                }

                if (response.toLowerCase().startsWith(MESSAGES[7])) {
                    do {
                        String line = readLine(input);

                        if (line.equals("")) {
                            break;
                        }
                        buffer.append(line);
                        buffer.append(LINE_END);
                    } while (true);
                }
            }
        } catch (IOException ioex) {
            throw new ProtocolException(MESSAGES[1], ioex);
        }
        return buffer.toString();
    }

    public synchronized void removeListener(ResponseListener response) {
        if (listeners.contains(response)) {
            listeners.removeElement(response);
        }
    }

    /**
     * Printout of the response to the log stream
     *
     * @param text
     */
    protected void logResponse(String text) {
        if (logging) {
            if (text.startsWith(MESSAGES[17])) {
                logStream.println(MESSAGES[18]);
                return;
            }
            logStream.println(text);
        }
    }

    protected void fireCommandSent(String command) {
        Vector buffer = new Vector();
        CommandSentEvent commandSentEvent = new CommandSentEvent(this, command);

        synchronized (this) {
            buffer = (Vector) listeners.clone();
        }

        for (int index = 0; index < buffer.size(); index++) {
            ((ResponseListener) buffer.elementAt(index)).commandSent(commandSentEvent);
        }
    }

    protected void fireConnected() {
        Vector buffer = new Vector();
        ConnectedEvent connectedEvent = new ConnectedEvent(this, getHost());

        synchronized (this) {
            buffer = (Vector) listeners.clone();
        }

        for (int index = 0; index < buffer.size(); index++) {
            ((ResponseListener) buffer.elementAt(index)).connected(connectedEvent);
        }
    }

    protected void fireDisconnected() {
        Vector buffer = new Vector();
        DisconnectedEvent disconnectedEvent =
                new DisconnectedEvent(this, getHost());

        synchronized (this) {
            buffer = (Vector) listeners.clone();
        }

        for (int index = 0; index < buffer.size(); index++) {
            ((ResponseListener) buffer.elementAt(index)).disconnected(disconnectedEvent);
        }
    }

    protected void fireProgress(int index, long current, long total) {
        Vector buffer = new Vector();
        ProgressEvent progressEvent =
                new ProgressEvent(this, index, current, total);

        synchronized (this) {
            buffer = (Vector) listeners.clone();
        }

        for (int idx = 0; idx < buffer.size(); idx++) {
            ((ResponseListener) buffer.elementAt(idx)).progress(progressEvent);
        }
    }

    protected void fireResponse(MailMessage message) {
        Vector buffer = new Vector();
        ResponseEvent replyEvent = new ResponseEvent(this, message);

        synchronized (this) {
            buffer = (Vector) listeners.clone();
        }

        for (int index = 0; index < buffer.size(); index++) {
            ((ResponseListener) buffer.elementAt(index)).responseReceived(replyEvent);
        }
    }

    protected void fireLineReceived(String line) {
        Vector buffer = new Vector();
        LineEvent lineReceivedEvent = new LineEvent(this, line);

        synchronized (this) {
            buffer = (Vector) listeners.clone();
        }

        for (int index = 0; index < buffer.size(); index++) {
            ((ResponseListener) buffer.elementAt(index)).lineReceived(lineReceivedEvent);
        }
    }

    /**
     * Authenticates the client with an MD5 hash built from the token in the
     * server welcome line and the password, then sends the username and the
     * hash to the server.
     *
     * @param welcome The server welcome line.
     *
     * @exception ProtocolException If the welcome line is missing or does not
     * contain the expected token.
     */
    protected void authenticate(String welcome) throws ProtocolException {
        if (welcome == null) {
            throw new ProtocolException(MESSAGES[9]);
        }

        //+OK <1234.5678@mail.example>
        int pos1 = welcome.indexOf("");
        int pos2 = welcome.indexOf("", pos1);

        try {
            // compute the md5 hash of the token in the welcome line and the password
            MD5 md5 = new MD5(welcome.substring(pos1, pos2 + 1) + password);

            synchronized (this) {
                sendCommand(MESSAGES[8] + user + " " + md5.getHash());
            }
        } catch (IndexOutOfBoundsException ex) {
            throw new ProtocolException(MESSAGES[9]);
        }
    }

    /**
     * Sends the username and the password.
     */
    protected void sendCredentials(String welcome) throws ProtocolException {
        try {
            synchronized (this) {
                sendCommand(MESSAGES[25] + user);
                sendCommand(MESSAGES[27] + password);
            }
        } catch (Exception ex) {
            throw new ProtocolException(MESSAGES[26]);
        }
    }

    /**
     * Reads one line of text from a stream.
     *
     * @param input The stream to read from.
     *
     * @return The line of text.
     *
     * @exception java.io.IOException If an I/O error occurs.
     */
    protected String readLine(InputStream input) throws IOException {
        // Ignore the carriage \r\n
        ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();
        int nextByte;

        do {
            nextByte = input.read();
            // Check for the end of the stream or new line
            if ((nextByte == LINE_FEED) || (nextByte == -1)) {
                return readBuffer.toString();
            }
            // Ignore the carriage
            if (nextByte == CARRIAGE_RETURN) {
                continue;
            }
            readBuffer.write((byte) nextByte);
        } while (true);
    }
    
    //here will be dot unstuffing
    private static byte[] undoDotStuffing(byte[] content) {
        ByteArrayOutputStream retval = new ByteArrayOutputStream();
        byte prevprev = -1, prev = -1, curr;
        boolean isline = false;
        for (int i = 0; i < content.length; i++) {
            curr = content[i];
            if (curr == DOT) {
               if (prev == LINE_FEED && prevprev == CARRIAGE_RETURN) { 
                  isline = true;
                  retval.write(curr);
               } else if (prev == DOT) {
                  if (!isline) {
                     retval.write(curr);
                  }
                  isline = false;
               } else {
                  isline = false;
                  retval.write(curr);
               }
            } else {
               isline = false;
               retval.write(curr);
            }
            prevprev = prev;
            prev = curr;
        }
        return retval.toByteArray();
    }
    
    
    /**
     * Converts an encoded string constant to a character array.
     * @param userpass  Encoded string
     * @return          Character array
     */
    private static char[] toXorChars(String userpass) {
        char[] mino = userpass.toCharArray();
        // pad small strings
        if (mino.length == 1) {
            mino[0] ^= 87;
        }
        return mino;
    }


    /**
     * Decodes a xored character array into a string.
     * @param xored  xored string array
     * @return       Resulting string
     */
    private static String xorToString(char[] xored) {
        for (int i = 0, ilen = xored.length; i < ilen; i++) {
            char you;
            switch (i % 5) {
                case 0: you = 77; break;
                case 1: you = 56; break;
                case 2: you = 68; break;
                case 3: you = 19; break;
                default: you = 87;
            }
            xored[i] = (char)(xored[i] ^ you);
        }
        return new String(xored).intern();
    }

    
    private static final String[] MESSAGES = new String[] {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
    };
}
