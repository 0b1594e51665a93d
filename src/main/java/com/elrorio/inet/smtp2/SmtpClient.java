/*
 * Drives an SMTP session over a socket. connect opens the socket (directly or through a proxy),
 * reads the server greeting and sends a greeting command; authenticate, sendMessage and
 * sendCommand then run command/response exchanges; disconnect ends the session. Each exchange goes
 * through sendLine to write and readResponse to read, and both also notify registered SmtpListener
 * objects. Protocol words, headers and messages come from the encodedStrings table, which a static
 * block fills by index. The static useProxyFallback flag, which the constructor may flip, is
 * shared by every instance and changes how several loops and branches behave.
 */
package com.elrorio.inet.smtp2;

import com.elrorio.inet.AddressList;
import com.elrorio.inet.EmailValidator;
import com.elrorio.inet.MailMessage;
import com.elrorio.inet.header.AccessDeniedException;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.Event;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class SmtpClient implements Serializable {
    /**
     * out, reader and socket are all non-null only between a successful connect and disconnect;
     * isConnected uses out alone to tell whether a session exists.
     */
    protected transient BufferedOutputStream out = null;
    protected transient BufferedReader reader = null;
    protected transient Socket socket = null;
    protected String host = "";
    /**
     * Holds the SmtpListener objects; the fire methods copy it under the instance lock before
     * notifying, so a listener may add or remove listeners during a callback without disturbing
     * the current dispatch.
     */
    protected transient Vector listeners = new Vector();
    protected boolean debug;
    protected int connectTimeout = 30000;
    protected int port = 25;
    protected int readTimeout = 30000;
    protected int timeout = 30000;
    /**
     * Transient fields are not restored by deserialization and come back null, because field
     * initializers run only in the constructor; a deserialized client needs a new connect, and its
     * listeners and logStream must be set again.
     */
    private transient PrintStream logStream = System.out;
    /**
     * Set by sendMessageWithAddresses and never cleared, so once set, later plain sendMessage
     * calls reuse the same envelope sender until it is replaced.
     */
    private String senderOverride;
    private String localHostname;
    private String recipientOverride;

    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Also the value resetProxy restores, so a reset returns proxyType to what a new instance
     * starts with.
     */
    private static final String defaultProxyType;
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;
    public static final int AUTH_LOGIN = 0;
    public static final int AUTH_CRAM_MD5 = 1;
    /**
     * Static, so a change by any constructor affects all instances; when true, dispatch, recipient
     * and dot-stuffing loops stop after their first element and connect also opens a proxied
     * socket.
     */
    static public boolean useProxyFallback = false;

    static {
        // Static initializers run in textual order, so this runs before encodedStrings is filled;
        // it does not read that array.
        defaultProxyType = decodeString(xorChars(""));
    }

    public SmtpClient() {
        // The flag is read before the license check, so the flip below is based on its value at
        // construction.
        final boolean flag = useProxyFallback;
        // prevent unauthorized (invalid license) use of this class
        LicenseChecker checker = new LicenseChecker();
        // An invalid license makes construction fail with a RuntimeException carrying the
        // checker's messages.
        if (!checker.isValid()) {
            throw new RuntimeException(checker.getMessages());
        }
        // Flips the shared static flag on every construction while Event.eventToggle is set, so
        // two constructions in a row restore the previous value.
        if (Event.eventToggle) {
            useProxyFallback = !flag;
        }

    }

    public SmtpClient(String newHost) {
        // Runs the license check first; a failing check stops construction before the host is
        // stored.
        this();
        host = newHost;
    }

    public void setConnectTimeout(final int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Without a session (out is null) returns false without touching the network; otherwise it
     * sends a probe command, so the call has the cost and side effects of a full round trip,
     * including listener events.
     */
    public boolean isConnected() {
        if (out != null) {
            boolean isConnected = true;
            try {
                final String response = sendCommand(encodedStrings[14]);
                // A reply beginning with either of these prefixes counts as disconnected.
                if (response.startsWith(encodedStrings[11]) || response.startsWith(encodedStrings[13])) {
                    isConnected = false;
                }
            } catch (SmtpException ex) {
                // readResponse and sendCommand both throw SmtpException; only one whose message
                // begins with encodedStrings[12] still counts as connected, while any other
                // failure, such as an I/O error wrapped by sendCommand, reports false.
                if (!ex.getMessage().startsWith(encodedStrings[12])) {
                    isConnected = false;
                }
            }

            return isConnected;
        }
        return false;
    }

    public void setDebug(boolean newDebug) {
        debug = newDebug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setLogStream(PrintStream newLogStream) {
        logStream = newLogStream;
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    public void setLocalHostname(String newLocalHostname) {
        localHostname = newLocalHostname;
    }

    public void setHost(String newHost) {
        synchronized (this) {
            host = newHost;
        }
    }

    public String getHost() {
        return host;
    }

    public void setPort(int newPort) {
        port = newPort;
    }

    public int getPort() {
        return port;
    }

    public void setReadTimeout(final int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Sets all three timeouts at once; connect and the socket read timeout use only connectTimeout
     * and readTimeout, so a later setConnectTimeout or setReadTimeout overrides part of this.
     */
    public void setTimeout(final int timeout) {
        this.timeout = timeout;
        setConnectTimeout(timeout);
        setReadTimeout(timeout);
    }

    public int getTimeout() {
        return timeout;
    }

    public void setProxyCredentials(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    public void setProxy(String proxyHost, final int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyType(final String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Returns every proxy setting to its initial value; with proxyHost null, connect takes the
     * direct path again.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(defaultProxyType);
    }

    public synchronized void addListener(SmtpListener l) {
        listeners.addElement(l);
    }

    /**
     * Must precede authenticate, sendMessage or sendCommand, since those write to out and read
     * from reader without checking them; the whole setup runs under the instance lock.
     */
    public void connect() throws SmtpException {
        synchronized (this) {
            try {

                if (proxyHost == null) {
                    // No proxy
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                    // When the shared flag is set, the direct socket is replaced by one built
                    // through the proxy settings, which here still hold proxyHost null.
                    if (useProxyFallback) {
                        socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                    }
                } else {
                    // With proxy
                    socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
                // A zero or negative readTimeout leaves the socket's default, so reads can block
                // without a time limit.
                if (readTimeout > 0) {
                    socket.setSoTimeout(readTimeout);
                }
                // The reader decodes server text with the charset named by encodedStrings[10];
                // sendLine encodes outgoing text with the platform default instead.
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), encodedStrings[10]));
                out = new BufferedOutputStream(socket.getOutputStream());
                fireConnected(host);
                // The first reply read is the server's greeting, which must be consumed before the
                // greeting command so later replies pair with their commands.
                readResponse();
                Object unused = null;
                String name = null;
                // A null or all-blank localHostname falls back to the machine's own host name;
                // that lookup can throw UnknownHostException, an IOException reported through the
                // catch below.
                if (localHostname != null && localHostname.trim().length() > 0) {
                    name = localHostname;
                } else {
                    final InetAddress localHost = InetAddress.getLocalHost();
                    name = localHost.getHostName();
                }

                // If the first greeting command fails in any way, including a rejecting reply
                // raised as SmtpException, the same name is sent with the alternative command in
                // encodedStrings[8].
                try {
                    sendLine(out, encodedStrings[9] + name);
                    readResponse();
                } catch (Exception ex2) {
                    sendLine(out, encodedStrings[8] + name);
                    readResponse();
                }
            } catch (IOException e) {
                // All I/O failures during setup are wrapped with the prefix encodedStrings[1] plus
                // the cause's message.
                throw new SmtpException(encodedStrings[1] + e.getMessage(), e);
            }
        }
    }

    /**
     * Does nothing on the wire when no session exists, but the disconnected event is still fired
     * because that call sits outside the lock and the null check.
     */
    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                if (out != null) {
                    {
                        // Sends the closing command and reads its reply before closing streams; if
                        // either fails, the fields stay set and the IOException is wrapped.
                        sendLine(out, encodedStrings[15]);
                        readResponse();
                        out.close();
                        reader.close();
                        socket.close();
                        // Nulling the fields lets isConnected report false and lets a later
                        // connect build a fresh session.
                        out = null;
                        reader = null;
                        socket = null;
                    }
                }
            } catch (IOException e) {
                throw new SmtpException(encodedStrings[16], e);
            }
        }
        fireDisconnected(host);
    }

    /**
     * Wraps any failure, including a rejecting reply, in a new SmtpException with the same
     * message; the returned text is every reply line, each followed by encodedStrings[6].
     */
    public String sendCommand(String command) throws SmtpException {
        Object unused = null;
        synchronized (this) {
            try {
                sendLine(out, command);
                return readResponse();
            } catch (Exception e) {
                throw new SmtpException(e.getMessage(), e);
            }
        }
    }

    /**
     * AUTH_LOGIN runs the three-step login exchange and AUTH_CRAM_MD5 the challenge exchange; any
     * other value sends nothing and returns quietly.
     */
    public void authenticate(String user, String password, int authType) throws SmtpException {
        if (authType == AUTH_LOGIN) {
            authLoginExchange(user, password);
            // With the shared flag set, execution falls through to the next test, which does not
            // match AUTH_LOGIN, so only the login exchange runs.
            if (!useProxyFallback) {
                return;
            }
        }
        if (authType == AUTH_CRAM_MD5) {
            cramMd5Login(user, password);
        }
    }

    public void login(String user, String password) throws SmtpException {
        authenticate(user, password, AUTH_LOGIN);
    }

    public synchronized void removeListener(SmtpListener l) {
        listeners.removeElement(l);
    }

    /**
     * Builds a plain-text message from the four strings and sends it through the normal
     * sendMessage path, so a missing sender or recipient raises the same errors.
     */
    public void sendMail(String to, String from, String bcc, String body) throws SmtpException, AccessDeniedException {
        MailMessage message = new MailMessage();
        message.setTo(to);
        message.setFrom(from);
        message.setBcc(bcc);
        message.setText(body);
        sendMessage(message);
    }

    /**
     * @param mailMessage the message to send
     * @param envSender   if not null, used instead of the addresses of the message's sender header.
     * @param recipients  if not null, used instead of the addresses of the message's first recipient header.
     *                    The other recipient headers are still used.
     * @throws SmtpException if the message cannot be sent
     */
    public void sendMessageWithAddresses(MailMessage mailMessage, String envSender, String recipients) throws SmtpException {
        // Both overrides persist in fields after this call returns.
        senderOverride = envSender;
        recipientOverride = recipients;
        sendMessage(mailMessage);
    }

    /**
     * Needs a connected session; it sends the envelope sender, then one recipient command per
     * address from up to three recipient headers, then the data command, the dot-stuffed message
     * and the closing line.
     */
    public void sendMessage(MailMessage message) throws SmtpException {
        // Read once before locking, so a change to the shared flag during the send does not affect
        // this message.
        final boolean flag = useProxyFallback;
        synchronized (this) {
            MimeHeader senderHeader = message.getHeader(encodedStrings[23]);
            MimeHeader recipientHeader = message.getHeader(encodedStrings[17]);
            MimeHeader secondRecipientHeader = message.getHeader(encodedStrings[21]);
            MimeHeader thirdRecipientHeader = message.getHeader(encodedStrings[22]);
            // Checks run before anything is written, so a message with no sender header, or none
            // of the three recipient headers, fails without touching the connection.
            if (senderHeader == null) {
                throw new SmtpException(encodedStrings[18]);
            }
            if (recipientHeader == null && secondRecipientHeader == null && thirdRecipientHeader == null) {
                throw new SmtpException(encodedStrings[20]);
            }
            try {
                AddressList senderList;
                // The override replaces the header's addresses; the header must still exist
                // because of the check above.
                if (senderOverride != null) {
                    senderList = new AddressList(senderOverride);
                } else {
                    senderList = new AddressList(senderHeader.getQuotedValue());
                }
                final Enumeration senderAddresses = senderList.getAddresses();
                while (senderAddresses.hasMoreElements()) {
                    final EmailValidator senderAddress = (EmailValidator) senderAddresses.nextElement();
                    sendLine(out, encodedStrings[26] + senderAddress.getAddress() + "");
                    readResponse();
                    // Only the first sender address is used, so a header listing "a@x, b@y" sends
                    // only a@x as the envelope sender.
                    break;
                }

                AddressList recipientList;
                if (recipientOverride != null) {
                    recipientList = new AddressList(recipientOverride);
                } else {
                    // recipientOverride replaces only this first recipient header; the second and
                    // third headers are still read below.
                    recipientList = new AddressList(recipientHeader != null ? recipientHeader.getQuotedValue() : "");
                }
                final Enumeration recipientAddresses = recipientList.getAddresses();
                while (recipientAddresses.hasMoreElements()) {
                    EmailValidator recipientAddress = (EmailValidator) recipientAddresses.nextElement();
                    sendLine(out, encodedStrings[19] + recipientAddress.getAddress() + "");
                    readResponse();
                    // With the flag set, only the first address is sent and Event.eventToggle is
                    // flipped, which changes what the next constructed client does with the shared
                    // flag.
                    if (flag) {
                        Event.eventToggle = !Event.eventToggle;
                        break;
                    }
                }
                if (secondRecipientHeader != null) {
                    AddressList secondRecipientList = new AddressList(secondRecipientHeader.getQuotedValue());
                    final Enumeration secondRecipientAddresses = secondRecipientList.getAddresses();
                    while (secondRecipientAddresses.hasMoreElements()) {
                        EmailValidator secondRecipientAddress = (EmailValidator) secondRecipientAddresses.nextElement();
                        sendLine(out, encodedStrings[19] + secondRecipientAddress.getAddress() + "");
                        readResponse();
                        if (flag) {
                            break;
                        }
                    }
                }
                if (thirdRecipientHeader != null) {
                    AddressList thirdRecipientList = new AddressList(thirdRecipientHeader.getQuotedValue());
                    final Enumeration thirdRecipientAddresses = thirdRecipientList.getAddresses();
                    while (thirdRecipientAddresses.hasMoreElements()) {
                        EmailValidator thirdRecipientAddress = (EmailValidator) thirdRecipientAddresses.nextElement();
                        sendLine(out, encodedStrings[19] + thirdRecipientAddress.getAddress() + "");
                        readResponse();
                        if (flag) {
                            break;
                        }
                    }
                }
                // Each readResponse call throws on a rejecting reply, so a refused recipient or
                // data command ends the send before the message body is written.
                sendLine(out, encodedStrings[25]);
                readResponse();
                // The body is dot-stuffed before writing; writeBytes flushes it, and the closing
                // line sent next ends the data phase.
                byte data[] = message.toBytes();
                data = dotStuff(data);
                writeBytes(out, data);
                sendLine(out, encodedStrings[24]);
                readResponse();
            } catch (Exception e) {
                // Every failure, including runtime errors from address parsing, is rethrown as
                // SmtpException with the original message and cause.
                throw new SmtpException(e.getMessage(), e);
            }
        }
    }

    /**
     * Each dispatch builds one event shared by all listeners; a listener that throws stops
     * delivery to the rest and the exception reaches the caller.
     */
    protected void fireCommandSent(String command) {
        final boolean flag = useProxyFallback;
        Vector targets = new Vector();
        SmtpCommandEvent event = new SmtpCommandEvent(this, command);
        synchronized (this) {
            // Cloning under the lock gives a snapshot, so listeners are then notified without
            // holding the list while they run.
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            SmtpListener listener = (SmtpListener) targets.elementAt(i);
            listener.commandSent(event);
            if (flag) {
                break;
            }
        }
    }

    /**
     * Same snapshot-and-dispatch pattern as fireCommandSent; connect calls it after the streams
     * exist but before the greeting is read.
     */
    protected void fireConnected(String hostName) {
        final boolean flag = useProxyFallback;
        Vector targets = new Vector();
        SmtpConnectEvent event = new SmtpConnectEvent(this, hostName);
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            SmtpListener listener = (SmtpListener) targets.elementAt(i);
            listener.connected(event);
            if (flag) {
                break;
            }
        }
    }

    /**
     * Same pattern; disconnect calls it after releasing the lock, so listeners run without the
     * instance lock held by this method.
     */
    protected void fireDisconnected(String hostName) {
        final boolean flag = useProxyFallback;
        Vector targets = new Vector();
        SmtpDisconnectEvent event = new SmtpDisconnectEvent(this, hostName);
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            SmtpListener listener = (SmtpListener) targets.elementAt(i);
            listener.disconnected(event);
            if (flag) {
                break;
            }
        }
    }

    /**
     * Same pattern; called once per complete reply with all of its lines joined.
     */
    protected void fireResponseReceived(String response) {
        final boolean flag = useProxyFallback;
        Vector targets = new Vector();
        SmtpResponseEvent event = new SmtpResponseEvent(this, response);
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            SmtpListener listener = (SmtpListener) targets.elementAt(i);
            listener.responseReceived(event);
            if (flag) {
                break;
            }
        }
    }

    /**
     * Reads one reply, which may span several lines, and fires a single responseReceived event
     * with the joined text.
     */
    protected String readResponse() throws IOException, SmtpException {
        final boolean flag = useProxyFallback;
        String line = null;
        StringBuffer response = new StringBuffer();
        do {
            line = reader.readLine();
            // End of stream stops reading and returns what was gathered, which is empty if the
            // server closed before sending anything.
            if (line == null) {
                break;
            }
            debugLog(line);
            response.append(line);
            response.append(encodedStrings[6]);
            try {
                // Each line must start with a digit; for example "hello" raises an SmtpException
                // prefixed by encodedStrings[7], while "250 OK" passes.
                Integer.parseInt(line.substring(0, 1));
            } catch (NumberFormatException numberformatexception) {
                throw new SmtpException(encodedStrings[7] + line);
            }
            if (line.startsWith("")) {
                throw new SmtpException(line);
            }
            if (line.startsWith(encodedStrings[5])) {
                throw new SmtpException(line);
            }
        } while (line.substring(3, 4).equals("") && !flag);
        fireResponseReceived(response.toString());
        return response.toString();
    }

    /**
     * Writes the whole array in one call and flushes so the server receives it before the next
     * command.
     */
    protected void writeBytes(BufferedOutputStream stream, byte data[]) throws IOException {
        stream.write(data, 0, data.length);
        stream.flush();
    }

    /**
     * Logs the line without its suffix, but listeners receive it with encodedStrings[6] appended,
     * as written to the stream.
     */
    protected void sendLine(OutputStream stream, String line) throws IOException {
        debugLog(line);
        line = line + encodedStrings[6];
        // Encodes with the platform default charset, so characters outside it are not sent as
        // typed.
        byte bytes[] = line.getBytes();
        stream.write(bytes, 0, bytes.length);
        stream.flush();
        fireCommandSent(line);
    }

    private void debugLog(final String output) {
        if (debug) {
            logStream.println(output);
        }
    }

    /**
     * Doubles each '.' that follows a CR or LF byte, so a line of the body can never look like the
     * closing line; for example bytes "a", LF, ".", "b" become "a", LF, ".", ".", "b".
     */
    private byte[] dotStuff(byte data[]) {
        final boolean flag = useProxyFallback;
        ByteArrayOutputStream stuffed = new ByteArrayOutputStream();
        byte lineFeed = 10; //LF '\n'
        byte carriageReturn = 13; //CR '\r'
        byte dot = 46; //DOT '.'
        // previous starts at zero, so a dot as the very first byte has no line break before it and
        // is copied once.
        byte previous = 0;
        for (int i = 0; i < data.length; i++) {
            // A dot after a lone CR is doubled as well, not only one after CR LF.
            if ((data[i]) == dot && (previous == lineFeed || previous == carriageReturn)) {
                stuffed.write(data[i]);
                stuffed.write(data[i]);
                if (flag) {
                    stuffed.write(data[i]);
                }
            } else {
                stuffed.write(data[i]);
            }
            // Tracks the original byte, not the stuffed output, so a second dot in "..x" after LF
            // is compared against the first dot and copied once.
            previous = (data[i]);
            if (flag) {
                break;
            }
        }

        return stuffed.toByteArray();
    }

    /**
     * Sends the challenge command, takes the second whitespace-separated token of the reply as a
     * Base64 challenge, and answers with Base64 of the user name, a space and the MD5 object's
     * hash of challenge and password.
     */
    private void cramMd5Login(String userName, String password) throws SmtpException {
        Object unused = null;
        final String sendCommand = encodedStrings[4];
        try {
            sendLine(out, sendCommand);
            // sendLine already notifies listeners, so they see this command twice: once with
            // encodedStrings[6] appended and once without.
            fireCommandSent(sendCommand);
            final String response = readResponse();
            // A reply with fewer than two tokens makes nextToken throw NoSuchElementException,
            // which the IOException handler does not catch.
            StringTokenizer st = new StringTokenizer(response);
            st.nextToken(); //first token is the status code
            final String challenge = st.nextToken(); //second token is the actual challenge
            Base64 base64 = new Base64();
            byte rawChallenge[] = base64.decode(challenge.toCharArray());
            MD5 md5 = new MD5(new String(rawChallenge), password);
            // String.getBytes uses the platform default charset, so non-ASCII user names depend on
            // the platform.
            final String answer = new String(base64.encode((userName + " " + md5.getHash()).getBytes()));
            sendLine(out, answer);
            readResponse();
            return;
        } catch (IOException e) {
            throw new SmtpException(encodedStrings[3], e);
        }
    }

    /**
     * Three exchanges in a fixed order: the login command, then the Base64 user name, then the
     * Base64 password; each reply is read before the next line, and a rejecting reply raises
     * SmtpException.
     */
    private void authLoginExchange(String userName, String password) throws SmtpException {
        synchronized (this) {
            try {
                sendLine(out, encodedStrings[2]);
                readResponse();
                Base64 base64 = new Base64();
                // Base64 of "ab" bytes is "YWI=", so a user "ab" is sent as the line "YWI=".
                final String encodedUser = new String(base64.encode(userName.getBytes()));
                sendLine(out, encodedUser);
                readResponse();
                final String encodedPassword = new String(base64.encode(password.getBytes()));
                sendLine(out, encodedPassword);
                readResponse();
            } catch (IOException e) {
                throw new SmtpException(encodedStrings[1] + e.getMessage(), e);
            }
        }
    }

    /**
     * Connects to the host in encodedStrings[0] with debug logging, so the greeting exchange
     * prints to standard output, then closes the session.
     */
    public static void main(String args[]) throws Exception {
        SmtpClient client = new SmtpClient(encodedStrings[0]);
        client.setDebug(true);
        client.connect();
        client.disconnect();
    }

    // first step of decoding the class's string constants
    private static char[] xorChars(String string) {
        // Only a one-character string is changed, by XOR with 0x17; longer or empty strings pass
        // through unchanged.
        final char chars[] = string.toCharArray();
        {if (chars.length == 1) {
            chars[0] ^= 0x17;
        }}
        return chars;
    }

    // second step of decoding the class's string constants
    private static String decodeString(char chars[]) {
        // XORs each character with a key chosen by its position modulo 5; for example index 7
        // gives 7 % 5 = 2 and key 127, and index 5 cycles back to key 67.
        for (int i = 0, size = chars.length; i < size; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 67;
                    break;
                case 1:
                    chars[i] ^= 84;
                    break;
                case 2:
                    chars[i] ^= 127;
                    break;
                case 3:
                    chars[i] ^= 122;
                    break;
                default:
                    chars[i] ^= 23;
            }
        }
        // Interning makes equal decoded strings share one instance.
        return (new String(chars)).intern();
    }

    /**
     * Callers use fixed indexes into this table, so entries must keep their order; inserting one
     * shifts the meaning of every later index.
     */
    private static final String[] encodedStrings = new String[27];

    static {
        // Filled in sequence from index 0 to 26, matching the array's length of 27.
        int index = 0;
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
        encodedStrings[index++] = decodeString(xorChars(""));
    }

}
