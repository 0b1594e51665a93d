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
    private com.elrorio.inet.listing.ConnectionHandler connection;
    protected com.elrorio.inet.listing.FtpListener ftpListener;
    private Vector listeners;
    private boolean customParser;
    private boolean listDirectory;
    private static final String[] constants = {decodeString(stringToChars("")), decodeString(stringToChars(""))};

    public ExtendedSession() {
        ftpListener = new ClientEventHandler(this);
        listeners = new Vector();
        customParser = false;
        listDirectory = false;
        connection = new com.elrorio.inet.listing.ConnectionHandler();
        connection.addListener(ftpListener);
    }

    public ExtendedSession(String s, String s1, String s2) {
        ftpListener = new ClientEventHandler(this);
        listeners = new Vector();
        customParser = false;
        listDirectory = false;
        connection = new com.elrorio.inet.listing.ConnectionHandler(s, s1, s2);
        connection.addListener(ftpListener);
    }

    public ExtendedSession(String s, String s1, String s2, int i) {
        ftpListener = new ClientEventHandler(this);
        listeners = new Vector();
        customParser = false;
        listDirectory = false;
        connection = new com.elrorio.inet.listing.ConnectionHandler(s, s1, s2, i);
        connection.addListener(ftpListener);
    }

    public ExtendedSession(String s, String s1, String s2, Integer integer) {
        this(s, s1, s2, integer.intValue());
    }

    public ExtendedSession(String s, String s1, String s2, File file) {
        ftpListener = new ClientEventHandler(this);
        listeners = new Vector();
        customParser = false;
        listDirectory = false;
        connection = new com.elrorio.inet.listing.ConnectionHandler(s, s1, s2, file);
        connection.addListener(ftpListener);
    }

    public void connect() throws FtpException {
        try {
            connection.open();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
        try {
            if (connection.hasFeature(constants[1]))
                customParser = true;
            else
                customParser = false;
        } catch (com.elrorio.inet.listing.FtpClientException ignored) {
            customParser = false;
        }
    }

    public void setPassiveMode(boolean flag) throws FtpException {
        try {
            connection.setPassiveMode(flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void disconnect() throws FtpException {
        try {
            connection.disconnect();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void rename(String s, String s1) throws FtpException {
        try {
            connection.rename(s, s1);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void changeDirectory(String s) throws FtpException {
        try {
            connection.changeDirectory(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void makeDirectory(String s, boolean flag) throws FtpException {
        try {
            connection.makeDirectory(s, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void removeDirectory(String s) throws FtpException {
        try {
            connection.removeDirectory(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void close() throws FtpException {
        try {
            connection.close();
        } catch (Exception exception) {
            throw new FtpException(exception.getMessage(), exception);
        }
    }

    public void retrieve(OutputStream outputstream, String s) throws FtpException {
        try {
            connection.retrieve(outputstream, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public File download(String s) throws FtpException {
        try {
            return connection.download(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public File download(String s, String s1) throws FtpException {
        try {
            return connection.download(s, s1);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void delete(String s) throws FtpException {
        try {
            connection.delete(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void store(String s, int i, boolean flag) throws FtpException {
        try {
            connection.store(s, i, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public PrintStream getLogStream() {
        return connection.getLogStream();
    }

    public String getWorkingDirectory() throws FtpException {
        try {
            return connection.getWorkingDirectory();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    private Vector parseEntries(Enumeration enumeration) throws FtpException {
        Vector vector = new Vector();
        try {
            while (enumeration.hasMoreElements()) {
                com.elrorio.inet.listing.FtpEntry ftpentry = (com.elrorio.inet.listing.FtpEntry) enumeration.nextElement();
                FileEntry2 fileentry2 = new FileEntry2();
                fileentry2.setName(ftpentry.getName());
                fileentry2.setDirectory(ftpentry.isDirectory());
                fileentry2.setHidden(ftpentry.isHidden());
                fileentry2.setModified(ftpentry.getModified());
                fileentry2.setVisible(ftpentry.isVisible());
                fileentry2.setModified(connection.getParser().parseEntryDate(ftpentry));
                vector.addElement(fileentry2);
            }
        } catch (ParseException parseexception) {
            throw new FtpException(parseexception.getMessage(), parseexception);
        }
        return vector;
    }

    public Enumeration list() throws FtpException {
        Enumeration enumeration = null;
        com.elrorio.inet.listing.ListingParser listingparser = null;
        try {
            if (customParser) {
                enumeration = connection.listPath("");
                // entries are parsed with the default parser, the previous one is restored afterwards
                listingparser = connection.getParser();
                connection.setParser(new com.elrorio.inet.listing.DefaultListingParser());
            } else if (listDirectory) {
                enumeration = connection.listDetails(constants[0]);
            } else {
                enumeration = connection.listCurrent();
            }
            Vector vector = parseEntries(enumeration);
            if (listingparser != null)
                connection.setParser(listingparser);
            return vector.elements();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public Enumeration list(String s) throws FtpException {
        Enumeration enumeration = null;
        com.elrorio.inet.listing.ListingParser listingparser = null;
        try {
            if (customParser) {
                enumeration = connection.listFiles("", s);
                listingparser = connection.getParser();
                connection.setParser(new com.elrorio.inet.listing.DefaultListingParser());
            } else {
                enumeration = connection.listFiles(s);
            }
            Vector vector = parseEntries(enumeration);
            if (listingparser != null)
                connection.setParser(listingparser);
            return vector.elements();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public String getSystemType() throws FtpException {
        try {
            return connection.getSystemType();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public String getProperty(String s) throws FtpException {
        try {
            return connection.getProperty(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public long getSize(String s) throws FtpException {
        try {
            return connection.getSize(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public Date getModified(String s) throws FtpException {
        try {
            return connection.getModified(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setModified(String s, Date date) throws FtpException {
        try {
            connection.setModified(s, date);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public String getHostName() {
        return connection.getHostName();
    }

    public File getLocalRoot() {
        return connection.getLocalRoot();
    }

    public Enumeration getHistory() {
        return connection.getHistory();
    }

    public int getTimeout() {
        return connection.getTimeout();
    }

    public Enumeration getTransfers() throws FtpException {
        try {
            return connection.getTransfers();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public Enumeration getFiles(String s) throws FtpException {
        try {
            return connection.getFiles(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public boolean isLoggedIn() {
        return connection.isLoggedIn();
    }

    public String getVersion() {
        return connection.getVersion();
    }

    public int getPort() {
        return connection.getPort();
    }

    public int getBufferSize() {
        return connection.getBufferSize();
    }

    public String getEncoding() {
        return connection.getEncoding();
    }

    public void reset() {
        connection.reset();
    }

    public boolean isBusy() {
        return connection.isBusy();
    }

    public boolean isActive() {
        return connection.isActive();
    }

    public void setCharset(String s) throws FtpException {
        try {
            connection.setCharset(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setLocalDir(String s) throws FtpException {
        try {
            connection.setLocalDir(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setMode(String s) throws FtpException {
        try {
            connection.setMode(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public File getLocalFile(String s) {
        return connection.getLocalFile(s);
    }

    public void deleteEntries(Enumeration enumeration) throws FtpException {
        try {
            connection.deleteEntries(enumeration);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setRemoteName(String s) throws FtpException {
        try {
            connection.setRemoteName(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void removeEntries(Enumeration enumeration) throws FtpException {
        try {
            connection.removeEntries(enumeration);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setTransferType(String s) throws FtpException {
        try {
            connection.setTransferType(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setProperty(String s, String s1) throws FtpException {
        try {
            connection.setProperty(s, s1);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void clearTransfers() {
        connection.clearTransfers();
    }

    public void setMarker(String s, long i) throws FtpException {
        try {
            connection.setMarker(s, i);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setOffset(String s, String s1, long i) throws FtpException {
        try {
            connection.setOffset(s, s1, i);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setOffset(File file, long l) throws FtpException {
        try {
            connection.setOffset(file, l);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setLength(String s, long i) throws FtpException {
        try {
            connection.setLength(s, i);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void flushBuffer() throws FtpException {
        try {
            connection.flushBuffer();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setLogging(boolean flag) {
        connection.setLogging(flag);
    }

    public void abort() throws FtpException {
        try {
            connection.abort();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setBinary(boolean flag) {
        connection.setBinary(flag);
    }

    public void setLogStream(PrintStream printstream) {
        connection.setLogStream(printstream);
    }

    public void setDirectory(String s) throws FtpException {
        try {
            connection.setDirectory(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void login() throws FtpException {
        try {
            connection.login();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setLogPrefix(String s) {
        connection.setLogPrefix(s);
    }

    public void setKeyFile(File file) {
        connection.setKeyFile(file);
    }

    public void setAscii(boolean flag) {
        connection.setAscii(flag);
    }

    public boolean isBinary() {
        return connection.isBinary();
    }

    public void changeRemoteDir(String s) throws FtpException {
        try {
            connection.changeRemoteDir(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage());
        }
    }

    public void setFast(boolean flag) {
        connection.setFast(flag);
    }

    public void setPassphrase(String s) {
        connection.setPassphrase(s);
    }

    public void setAccount(String s, String s1) {
        connection.setAccount(s, s1);
    }

    public void setFtpPort(String s, int i) {
        connection.setFtpPort(s, i);
    }

    public void setAuth(String s) {
        connection.setAuth(s);
    }

    public void clear() {
        connection.clear();
    }

    public void setBufferSize(int i) {
        connection.setBufferSize(i);
    }

    public void setFilter(String s) {
        connection.setFilter(s);
    }

    synchronized public void setDebug(boolean flag) {
        connection.setDebug(flag);
    }

    synchronized public void setListDirectory(boolean flag) {
        listDirectory = flag;
    }

    synchronized public boolean isPassive() {
        return connection.isPassive();
    }

    synchronized public void setSocksHost(String s) {
        connection.setSocksHost(s);
    }

    public void setTrace(boolean flag) {
        connection.setTrace(flag);
    }

    synchronized public String getLastReply() {
        return connection.getLastReply();
    }

    public String decodeReply(String s) throws com.elrorio.inet.listing.FtpClientException {
        return connection.decodeReply(s);
    }

    public String computeChecksum(File file) throws com.elrorio.inet.listing.FtpClientException {
        return connection.computeChecksum(file);
    }

    public void upload(byte[] abyte0, String s) throws FtpException {
        try {
            connection.upload(abyte0, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void upload(byte[] abyte0, String s, boolean flag) throws FtpException {
        try {
            connection.upload(abyte0, s, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void put(File file) throws FtpException {
        try {
            connection.put(file);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void put(File file, boolean flag) throws FtpException {
        try {
            connection.put(file, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void get(String s, File file) throws FtpException {
        try {
            connection.get(s, file);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void put(File file, String s) throws FtpException {
        try {
            connection.put(file, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void put(File file, String s, boolean flag) throws FtpException {
        try {
            connection.put(file, s, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setRemoteFile(String s) throws FtpException {
        try {
            connection.setRemoteFile(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setPreserve(String s, boolean flag) throws FtpException {
        try {
            connection.setPreserve(s, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void renameTo(String s, String s1) throws FtpException {
        try {
            connection.renameTo(s, s1);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void append(String s, String s1, boolean flag) throws FtpException {
        try {
            connection.append(s, s1, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public String getDigest(String s) throws FtpException {
        try {
            return connection.getDigest(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage());
        }
    }

    public String computeDigest(File file) throws FtpException {
        try {
            return connection.computeDigest(file);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage());
        }
    }

    public String readStream(InputStream inputstream, String s) throws FtpException {
        try {
            return connection.readStream(inputstream, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage());
        }
    }

    public void removeFile(File file) throws FtpException {
        try {
            connection.removeFile(file);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void moveFile(File file, String s) throws FtpException {
        try {
            connection.moveFile(file, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void transfer(File file, int i, boolean flag, String s) throws FtpException {
        try {
            connection.transfer(file, i, flag, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void addEventListener(EventVisitor eventvisitor) {
        Assert.notNull(eventvisitor);
        Vector vector = (Vector) listeners.clone();
        vector.addElement(eventvisitor);
        synchronized (this) {
            listeners = vector;
        }
    }

    public void removeEventListener(EventVisitor eventvisitor) {
        Vector vector = (Vector) listeners.clone();
        vector.removeElement(eventvisitor);
        synchronized (this) {
            listeners = vector;
        }
    }

    public InputStream openInput(String s, long l) throws FtpException {
        try {
            return connection.openInput(s, l);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception);
        }
    }

    public Object getConnection() {
        return connection;
    }

    public OutputStream openOutput(String s, long l, boolean flag) throws FtpException {
        try {
            return connection.openOutput(s, l, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception);
        }
    }

    public void setRetries(int i) {
        connection.setRetries(i);
    }

    public int getRetries() {
        return connection.getRetries();
    }

    public void setVerbose(boolean flag) {
        connection.setVerbose(flag);
    }

    public void setBlockSize(int i) {
        connection.setBlockSize(i);
    }

    static Vector getListeners(ExtendedSession session) {
        return session.listeners;
    }

    private static char[] stringToChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 0x5b);
        return ac;
    }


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
