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
    protected transient BufferedOutputStream out = null;
    protected transient BufferedReader reader = null;
    protected transient Socket socket = null;
    protected String host = "";
    protected transient Vector listeners = new Vector();
    protected boolean debug;
    protected int connectTimeout = 30000;
    protected int port = 25;
    protected int readTimeout = 30000;
    protected int timeout = 30000;
    private transient PrintStream logStream = System.out;
    private String senderOverride;
    private String localHostname;
    private String recipientOverride;

    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String defaultProxyType;
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;
    public static final int AUTH_LOGIN = 0;
    public static final int AUTH_CRAM_MD5 = 1;
    static public boolean useProxyFallback = false;

    static {
        defaultProxyType = decodeString(xorChars(""));
    }

    public SmtpClient() {
        final boolean flag = useProxyFallback;
        // prevent unauthorized (invalid license) use of this class
        LicenseChecker checker = new LicenseChecker();
        if (!checker.isValid()) {
            throw new RuntimeException(checker.getMessages());
        }
        if (Event.eventToggle) {
            useProxyFallback = !flag;
        }

    }

    public SmtpClient(String newHost) {
        this();
        host = newHost;
    }

    public void setConnectTimeout(final int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isConnected() {
        if (out != null) {
            boolean isConnected = true;
            try {
                final String response = sendCommand(encodedStrings[14]);
                if (response.startsWith(encodedStrings[11]) || response.startsWith(encodedStrings[13])) {
                    isConnected = false;
                }
            } catch (SmtpException ex) {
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

    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(defaultProxyType);
    }

    public synchronized void addListener(SmtpListener l) {
        listeners.addElement(l);
    }

    public void connect() throws SmtpException {
        synchronized (this) {
            try {

                if (proxyHost == null) {
                    // No proxy
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                    if (useProxyFallback) {
                        socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                    }
                } else {
                    // With proxy
                    socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
                if (readTimeout > 0) {
                    socket.setSoTimeout(readTimeout);
                }
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), encodedStrings[10]));
                out = new BufferedOutputStream(socket.getOutputStream());
                fireConnected(host);
                readResponse();
                Object unused = null;
                String name = null;
                if (localHostname != null && localHostname.trim().length() > 0) {
                    name = localHostname;
                } else {
                    final InetAddress localHost = InetAddress.getLocalHost();
                    name = localHost.getHostName();
                }

                try {
                    sendLine(out, encodedStrings[9] + name);
                    readResponse();
                } catch (Exception ex2) {
                    sendLine(out, encodedStrings[8] + name);
                    readResponse();
                }
            } catch (IOException e) {
                throw new SmtpException(encodedStrings[1] + e.getMessage(), e);
            }
        }
    }

    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                if (out != null) {
                    {
                        sendLine(out, encodedStrings[15]);
                        readResponse();
                        out.close();
                        reader.close();
                        socket.close();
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

    public void authenticate(String user, String password, int authType) throws SmtpException {
        if (authType == AUTH_LOGIN) {
            authLoginExchange(user, password);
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

    public void sendMail(String to, String from, String bcc, String body) throws SmtpException, AccessDeniedException {
        MailMessage mailmessage = new MailMessage();
        mailmessage.setTo(to);
        mailmessage.setFrom(from);
        mailmessage.setBcc(bcc);
        mailmessage.setText(body);
        sendMessage(mailmessage);
    }

    /**
     * @param mailMessage the message to send
     * @param envSender   if not null, used instead of the addresses of the message's sender header.
     * @param recipients  if not null, used instead of the addresses of the message's first recipient header.
     *                    The other recipient headers are still used.
     * @throws SmtpException if the message cannot be sent
     */
    public void sendMessageWithAddresses(MailMessage mailMessage, String envSender, String recipients) throws SmtpException {
        senderOverride = envSender;
        recipientOverride = recipients;
        sendMessage(mailMessage);
    }

    public void sendMessage(MailMessage mailmessage) throws SmtpException {
        final boolean flag = useProxyFallback;
        synchronized (this) {
            MimeHeader senderHeader = mailmessage.getHeader(encodedStrings[23]);
            MimeHeader recipientHeader = mailmessage.getHeader(encodedStrings[17]);
            MimeHeader secondRecipientHeader = mailmessage.getHeader(encodedStrings[21]);
            MimeHeader thirdRecipientHeader = mailmessage.getHeader(encodedStrings[22]);
            if (senderHeader == null) {
                throw new SmtpException(encodedStrings[18]);
            }
            if (recipientHeader == null && secondRecipientHeader == null && thirdRecipientHeader == null) {
                throw new SmtpException(encodedStrings[20]);
            }
            try {
                AddressList senderList;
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
                    break;
                }

                AddressList recipientList;
                if (recipientOverride != null) {
                    recipientList = new AddressList(recipientOverride);
                } else {
                    recipientList = new AddressList(recipientHeader != null ? recipientHeader.getQuotedValue() : "");
                }
                final Enumeration recipientAddresses = recipientList.getAddresses();
                while (recipientAddresses.hasMoreElements()) {
                    EmailValidator recipientAddress = (EmailValidator) recipientAddresses.nextElement();
                    sendLine(out, encodedStrings[19] + recipientAddress.getAddress() + "");
                    readResponse();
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
                sendLine(out, encodedStrings[25]);
                readResponse();
                byte data[] = mailmessage.toBytes();
                data = dotStuff(data);
                writeBytes(out, data);
                sendLine(out, encodedStrings[24]);
                readResponse();
            } catch (Exception e) {
                throw new SmtpException(e.getMessage(), e);
            }
        }
    }

    protected void fireCommandSent(String s) {
        final boolean flag = useProxyFallback;
        Vector vector = new Vector();
        SmtpCommandEvent smtpcommandevent = new SmtpCommandEvent(this, s);
        synchronized (this) {
            vector = (Vector) listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            SmtpListener smtplistener = (SmtpListener) vector.elementAt(i);
            smtplistener.commandSent(smtpcommandevent);
            if (flag) {
                break;
            }
        }
    }

    protected void fireConnected(String s) {
        final boolean flag = useProxyFallback;
        Vector vector = new Vector();
        SmtpConnectEvent smtpconnectevent = new SmtpConnectEvent(this, s);
        synchronized (this) {
            vector = (Vector) listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            SmtpListener smtplistener = (SmtpListener) vector.elementAt(i);
            smtplistener.connected(smtpconnectevent);
            if (flag) {
                break;
            }
        }
    }

    protected void fireDisconnected(String s) {
        final boolean flag = useProxyFallback;
        Vector vector = new Vector();
        SmtpDisconnectEvent smtpdisconnectevent = new SmtpDisconnectEvent(this, s);
        synchronized (this) {
            vector = (Vector) listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            SmtpListener smtplistener = (SmtpListener) vector.elementAt(i);
            smtplistener.disconnected(smtpdisconnectevent);
            if (flag) {
                break;
            }
        }
    }

    protected void fireResponseReceived(String s) {
        final boolean flag = useProxyFallback;
        Vector vector = new Vector();
        SmtpResponseEvent smtpresponseevent = new SmtpResponseEvent(this, s);
        synchronized (this) {
            vector = (Vector) listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            SmtpListener smtplistener = (SmtpListener) vector.elementAt(i);
            smtplistener.responseReceived(smtpresponseevent);
            if (flag) {
                break;
            }
        }
    }

    protected String readResponse() throws IOException, SmtpException {
        final boolean flag = useProxyFallback;
        String s = null;
        StringBuffer stringbuffer = new StringBuffer();
        do {
            s = reader.readLine();
            if (s == null) {
                break;
            }
            debugLog(s);
            stringbuffer.append(s);
            stringbuffer.append(encodedStrings[6]);
            try {
                Integer.parseInt(s.substring(0, 1));
            } catch (NumberFormatException numberformatexception) {
                throw new SmtpException(encodedStrings[7] + s);
            }
            if (s.startsWith("")) {
                throw new SmtpException(s);
            }
            if (s.startsWith(encodedStrings[5])) {
                throw new SmtpException(s);
            }
        } while (s.substring(3, 4).equals("") && !flag);
        fireResponseReceived(stringbuffer.toString());
        return stringbuffer.toString();
    }

    protected void writeBytes(BufferedOutputStream stream, byte data[]) throws IOException {
        stream.write(data, 0, data.length);
        stream.flush();
    }

    protected void sendLine(OutputStream outputstream, String s) throws IOException {
        debugLog(s);
        s = s + encodedStrings[6];
        byte bytes[] = s.getBytes();
        outputstream.write(bytes, 0, bytes.length);
        outputstream.flush();
        fireCommandSent(s);
    }

    private void debugLog(final String output) {
        if (debug) {
            logStream.println(output);
        }
    }

    private byte[] dotStuff(byte data[]) {
        final boolean flag = useProxyFallback;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        byte lineFeed = 10; //LF '\n'
        byte carriageReturn = 13; //CR '\r'
        byte dot = 46; //DOT '.'
        byte previous = 0;
        for (int i = 0; i < data.length; i++) {
            if ((data[i]) == dot && (previous == lineFeed || previous == carriageReturn)) {
                bytearrayoutputstream.write(data[i]);
                bytearrayoutputstream.write(data[i]);
                if (flag) {
                    bytearrayoutputstream.write(data[i]);
                }
            } else {
                bytearrayoutputstream.write(data[i]);
            }
            previous = (data[i]);
            if (flag) {
                break;
            }
        }

        return bytearrayoutputstream.toByteArray();
    }

    private void cramMd5Login(String userName, String password) throws SmtpException {
        Object unused = null;
        final String sendCommand = encodedStrings[4];
        try {
            sendLine(out, sendCommand);
            fireCommandSent(sendCommand);
            final String response = readResponse();
            StringTokenizer st = new StringTokenizer(response);
            st.nextToken(); //first token is the status code
            final String challenge = st.nextToken(); //second token is the actual challenge
            Base64 mimecodec = new Base64();
            byte rawChallenge[] = mimecodec.decode(challenge.toCharArray());
            MD5 md5 = new MD5(new String(rawChallenge), password);
            final String response1 = new String(mimecodec.encode((userName + " " + md5.getHash()).getBytes()));
            sendLine(out, response1);
            readResponse();
            return;
        } catch (IOException e) {
            throw new SmtpException(encodedStrings[3], e);
        }
    }

    private void authLoginExchange(String userName, String password) throws SmtpException {
        synchronized (this) {
            try {
                sendLine(out, encodedStrings[2]);
                readResponse();
                Base64 mimecodec = new Base64();
                final String encode = new String(mimecodec.encode(userName.getBytes()));
                sendLine(out, encode);
                readResponse();
                final String encode1 = new String(mimecodec.encode(password.getBytes()));
                sendLine(out, encode1);
                readResponse();
            } catch (IOException e) {
                throw new SmtpException(encodedStrings[1] + e.getMessage(), e);
            }
        }
    }

    public static void main(String args[]) throws Exception {
        SmtpClient smtpclient = new SmtpClient(encodedStrings[0]);
        smtpclient.setDebug(true);
        smtpclient.connect();
        smtpclient.disconnect();
    }

    // first step of decoding the class's string constants
    private static char[] xorChars(String string) {
        final char chars[] = string.toCharArray();
        {if (chars.length == 1) {
            chars[0] ^= 0x17;
        }}
        return chars;
    }

    // second step of decoding the class's string constants
    private static String decodeString(char chars[]) {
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
        return (new String(chars)).intern();
    }

    private static final String[] encodedStrings = new String[27];

    static {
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
