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
    private int retryCount;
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
            connection.clearBuffers();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
        try {
            customParser = connection.exists(constants[1]);
        } catch (com.elrorio.inet.listing.FtpClientException ignored) {
            customParser = false;
        }
    }

    public void removeDirectory(String s) throws FtpException {
        try {
            connection.deleteRemote(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void removeDirectoryTree(String s, boolean flag) throws FtpException {
        try {
            connection.setFlag(s, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void deleteFile(String s) throws FtpException {
        try {
            connection.deleteFile(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void disconnect() throws FtpException {
        connection.abort();
    }

    public void downloadTo(OutputStream outputstream, String s) throws FtpException {
        try {
            connection.downloadTo(outputstream, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public File download(String s) throws FtpException {
        try {
            return connection.fetchFile(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public File downloadAs(String s, String s1) throws FtpException {
        try {
            return connection.downloadFile(s1, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void downloadDirectory(String s) throws FtpException {
        try {
            connection.mirrorDirectory(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void downloadDirectoryThreaded(String s, int i, boolean flag) throws FtpException {
        try {
            connection.downloadDirectory(s, i, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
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
                fileentry2.setSize(ftpentry.getSize());
                fileentry2.setPath(ftpentry.getPath());
                fileentry2.setModified(connection.getListener().parseDate(ftpentry));
                vector.addElement(fileentry2);
            }
        } catch (ParseException parseexception) {
            throw new FtpException(parseexception.getMessage(), parseexception);
        }
        return vector;
    }


    public Enumeration getDirectoryListing() throws FtpException {
        Enumeration enumeration = null;
        com.elrorio.inet.listing.ListingParser listingparser = null;
        try {
            if (customParser) {
                enumeration = connection.listEntries("");
                // entries are parsed with the default parser, the previous one is restored afterwards
                listingparser = connection.getListener();
                connection.setListener(new com.elrorio.inet.listing.DefaultListingParser());
            } else if (listDirectory) {
                enumeration = connection.listEntries(constants[0]);
            } else {
                enumeration = connection.listCurrentDirectory();
            }
            Vector vector = parseEntries(enumeration);
            if (listingparser != null)
                connection.setListener(listingparser);
            return vector.elements();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public Enumeration getDirectoryListingFor(String s) throws FtpException {
        Enumeration enumeration = null;
        com.elrorio.inet.listing.ListingParser listingparser = null;
        try {
            if (customParser) {
                enumeration = connection.listWithPrefix("", s);
                listingparser = connection.getListener();
                connection.setListener(new com.elrorio.inet.listing.DefaultListingParser());
            } else {
                enumeration = connection.listEntries(s);
            }
            Vector vector = parseEntries(enumeration);
            if (listingparser != null)
                connection.setListener(listingparser);
            return vector.elements();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public String getListingText() throws FtpException {
        try {
            return connection.getCurrentFileInfo();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public String getListingTextFor(String s) throws FtpException {
        try {
            return connection.getFileInfo(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public long getFileSize(String s) throws FtpException {
        try {
            return connection.getSize(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public Date getFileTimestamp(String s) throws FtpException {
        try {
            return connection.getModifiedDate(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setFileTimestamp(String s, Date date) throws FtpException {
        try {
            connection.setModifiedDate(s, date);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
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
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public Enumeration getNameListingFor(String s) throws FtpException {
        try {
            return connection.listDetailed(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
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

    public void setHostname(String s) {
        connection.sendCommand(s);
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

    public void makeDirectory(String s) throws FtpException {
        try {
            connection.removeDirectory(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void makeDirectories(String s) throws FtpException {
        try {
            connection.changeOrCreateDirectory(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public File getLocalFile(String s) {
        return new File(connection.getDirectory(), s);
    }

    public void downloadMatching(String s) throws FtpException {
        try {
            connection.deleteFilesMatching(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void downloadAll(Enumeration enumeration) throws FtpException {
        try {
            connection.deleteEntries(enumeration);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadMatching(String s) throws FtpException {
        try {
            connection.uploadMatching(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadAll(Enumeration enumeration) throws FtpException {
        try {
            connection.uploadEntries(enumeration);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void deleteMatching(String s) throws FtpException {
        try {
            connection.deleteMatching(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void rename(String s, String s1) throws FtpException {
        try {
            connection.setCredentials(s, s1);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void abortTransfer() {
        connection.setConnected();
    }

    public void resumeDownload(String s, long i) throws FtpException {
        try {
            connection.resumeDownload(s, i);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void resumeDownloadAs(String s, String s1, long i) throws FtpException {
        try {
            connection.resumeDownloadAs(s1, s, i);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void resumeUpload(File file, long l) throws FtpException {
        try {
            connection.resumeUpload(file, l);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void resumeUploadPath(String s, long i) throws FtpException {
        try {
            connection.resumeUploadFrom(s, i);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setAscii() throws FtpException {
        try {
            connection.setAsciiMode();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setPassive(boolean flag) throws FtpException {
        connection.setKeepAlive(flag);
    }

    public void setBinary() throws FtpException {
        try {
            connection.setBinaryMode();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setDebug(boolean flag) {
        connection.setOverwrite(flag);
    }

    public void setDebugStream(PrintStream printstream) {
        connection.setLogStream(printstream);
    }

    public void setRemoteDirectory(String s) throws FtpException {
        try {
            connection.changeDirectory(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void changeToParentDirectory() throws FtpException {
        try {
            connection.reconnect();
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void setUsername(String s) {
        connection.setDescription(s);
    }

    public void setLocalDirectory(File file) {
        connection.setDirectory(file);
    }

    public void setEnabled(boolean flag) {
        connection.setPassiveMode(flag);
    }

    public void setPassword(String s) {
        connection.setAliasName(s);
    }

    public void setTimeout(int i) {
        connection.setMaxConnections(i);
    }

    public void setPort(int i) {
        connection.setRetryCount(i);
    }

    public void setFilter(String s) {
        connection.setFilter(s);
    }

    synchronized public void setListDirectory(boolean flag) {
        listDirectory = flag;
    }

    public String getRemoteChecksum(String s) throws com.elrorio.inet.listing.FtpClientException {
        return connection.getRemoteChecksum(s);
    }

    public String computeChecksum(File file) throws com.elrorio.inet.listing.FtpClientException {
        return connection.computeFileChecksum(file);
    }

    public void uploadBytes(byte[] abyte0, String s) throws FtpException {
        try {
            connection.uploadBytesAs(abyte0, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadBytesAppend(byte[] abyte0, String s, boolean flag) throws FtpException {
        try {
            connection.uploadBytes(abyte0, s, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void upload(File file) throws FtpException {
        try {
            connection.uploadFileDefault(file);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadAppend(File file, boolean flag) throws FtpException {
        try {
            connection.uploadFile(file, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadTo(String s, File file) throws FtpException {
        try {
            connection.uploadFileAsName(file, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadAs(File file, String s) throws FtpException {
        try {
            connection.uploadFileAsName(file, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadAsAppend(File file, String s, boolean flag) throws FtpException {
        try {
            connection.uploadFileAs(file, s, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadPath(String s) throws FtpException {
        try {
            connection.uploadNamed(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadPathAppend(String s, boolean flag) throws FtpException {
        try {
            connection.uploadFileNamed(s, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadPathAs(String s, String s1) throws FtpException {
        try {
            connection.uploadFileInto(s, s1);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadPathAsAppend(String s, String s1, boolean flag) throws FtpException {
        try {
            connection.uploadFileTo(s, s1, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public String uploadUnique(String s) throws FtpException {
        try {
            return connection.readText(s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public String uploadUniqueFile(File file) throws FtpException {
        try {
            return connection.readFile(file);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public String uploadUniqueStream(InputStream inputstream, String s) throws FtpException {
        try {
            return connection.readStreamContent(inputstream, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadDirectory(File file) throws FtpException {
        try {
            connection.uploadDirectory(file);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadDirectoryTo(File file, String s) throws FtpException {
        try {
            connection.uploadDirectoryAs(file, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void uploadDirectoryThreaded(File file, int i, boolean flag, String s) throws FtpException {
        try {
            connection.uploadDirectoryNamed(file, i, flag, s);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
        }
    }

    public void addListener(EventVisitor eventvisitor) {
        Assert.notNull(eventvisitor);
        Vector vector = (Vector) listeners.clone();
        vector.addElement(eventvisitor);
        synchronized (this) {
            listeners = vector;
        }
    }

    public void removeListener(EventVisitor eventvisitor) {
        Vector vector = (Vector) listeners.clone();
        vector.removeElement(eventvisitor);
        synchronized (this) {
            listeners = vector;
        }
    }

    public void setRetryCount(int i) {
        retryCount = i;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setProxyHost(String s, int i) {
        connection.setIntProperty(s, i);
    }

    public void setProxyAuthentication(String s, String s1) {
        connection.setProperty(s, s1);
    }

    public void setProxyType(String s) {
        connection.enterDirectory(s);
    }

    public void clearProxySettings() {
        connection.clearSession();
    }

    public InputStream getInputStream(String s, long l) throws FtpException {
        try {
            return connection.openDownload(s, l);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception);
        }
    }

    public Object getClient() {
        return connection;
    }

    public OutputStream getOutputStream(String s, long l, boolean flag) throws FtpException {
        try {
            return connection.openUploadStream(s, l, flag);
        } catch (com.elrorio.inet.listing.FtpClientException ftpclientexception) {
            throw new FtpException(ftpclientexception.getMessage(), ftpclientexception);
        }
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
