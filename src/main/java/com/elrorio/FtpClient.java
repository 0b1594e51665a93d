package com.elrorio;

import com.elrorio.inet.io.ConnectionOptions;
import com.elrorio.inet.message.ProtocolException;
import com.elrorio.inet.message.RemoteFile2;
import com.elrorio.inet.message.SessionFactory;
import com.elrorio.inet.message.SftpClient;
import com.elrorio.inet.progress.ProgressListener;
import com.elrorio.inet.attributes.FileTypeInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class FtpClient
implements FileClientApi {
    private SftpClient client;
    private ConnectionOptions config;
    protected ProgressListener listener = new FtpEventForwarder(this);
    private final transient Vector listeners = new Vector();
    private static final String[] encodedStrings = new String[]{FtpClient.decodeString(FtpClient.decodeChars("")), FtpClient.decodeString(FtpClient.decodeChars(""))};

    public FtpClient(ConnectionOptions config) {
        this.config = config;
        this.client = new SftpClient(this.config);
        this.client.setListener(this.listener);
    }

    public FtpClient(String host, String username, String password) {
        this(new ConnectionOptions(host, username, password));
    }

    public FtpClient(String host, String username, String password, int port) {
        this(new ConnectionOptions(host, port, username, password));
    }

    public FtpClient(String host, String username, String password, Integer port) {
        this(host, username, password, port.intValue());
    }

    public FtpClient(String host, String username, String password, File keyFile) {
        this(new ConnectionOptions(host, username, password, keyFile));
    }

    public FtpClient(String host, String username, String password, int port, SessionFactory factory) {
        this.config = new ConnectionOptions(host, port, username, password);
        this.client = new SftpClient(this.config, factory);
        this.client.setListener(this.listener);
    }

    public FtpClient(ConnectionOptions config, SessionFactory factory) {
        this.config = config;
        this.client = new SftpClient(this.config, factory);
        this.client.setListener(this.listener);
    }

    @Override
    public void connect() throws FtpException {
        this.client.connect();
    }

    @Override
    public void setPassiveMode(boolean setting) {
        this.client.setPassiveMode(setting);
    }

    @Override
    public void disconnect() throws FtpException {
        this.client.disconnect();
    }

    @Override
    public void setTimeout(int timeout) {
        this.setBufferSize(timeout);
    }

    @Override
    public int getTimeout() {
        return this.getBufferSize();
    }

    @Override
    public boolean isConnected() {
        return this.client.isConnected();
    }

    @Override
    public void setDebug(boolean setting) {
        this.client.setDebug(setting);
    }

    @Override
    public boolean unsupported() {
        throw new RuntimeException(encodedStrings[1]);
    }

    @Override
    public void setLogStream(PrintStream out) {
        this.client.setLogStream(out);
    }

    @Override
    public PrintStream getLogStream() {
        return this.client.getLogStream();
    }

    @Override
    public void changeDirectory(String path) throws FtpException {
        try {
            this.client.changeDirectory(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public String getCurrentDirectory() throws FtpException {
        return this.client.getCurrentDirectory();
    }

    @Override
    public Enumeration listFiles() throws FtpException {
        boolean debug = AbstractEvent.debugMode;
        try {
            RemoteFile2 file;
            Vector fileEntries = new Vector();
            Enumeration remoteFiles = this.client.listFiles();
            do {
                if (!remoteFiles.hasMoreElements()) return fileEntries.elements();
                file = (RemoteFile2)remoteFiles.nextElement();
                fileEntries.addElement(this.toFileEntry(file));
            } while (!debug);
            return fileEntries.elements();
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public Enumeration listDirectory(String dirname) throws FtpException {
        boolean debug = AbstractEvent.debugMode;
        try {
            RemoteFile2 file;
            Vector fileEntries = new Vector();
            Enumeration remoteFiles = this.client.listDirectory(dirname);
            do {
                if (!remoteFiles.hasMoreElements()) return fileEntries.elements();
                file = (RemoteFile2)remoteFiles.nextElement();
                fileEntries.addElement(this.toFileEntry(file));
            } while (!debug);
            return fileEntries.elements();
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    private FileEntry2 toFileEntry(RemoteFile2 remoteFile) throws ProtocolException {
        FileEntry2 fileEntry = new FileEntry2();
        fileEntry.setName(remoteFile.getName());
        fileEntry.setDirectory(remoteFile.isDirectory());
        fileEntry.setSize(remoteFile.getSize());
        fileEntry.setModified(remoteFile.getModifiedDate());
        FileTypeInfo info = remoteFile.getFileType();
        if (info != null) {
            fileEntry.setName(info.getOwnership().getOwnerId());
            fileEntry.setPath(info.getOwnership().getGroupId());
        }
        return fileEntry;
    }

    @Override
    public String getServerReply() throws FtpException {
        try {
            return this.client.getServerReply();
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public String getChecksum(String path) throws FtpException {
        try {
            return this.client.getChecksum(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void abort() throws FtpException {
        try {
            this.client.abort();
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void setRetryCount(int n) {
        this.client.setRetryCount(n);
    }

    @Override
    public int getPort() {
        return this.client.getPort();
    }

    public void setFileDate(String path, Date date) throws FtpException {
    }

    @Override
    public Date getFileDate(String path) throws FtpException {
        try {
            return this.client.getFileDate(path);
        } catch (ProtocolException p) {
            p.printStackTrace();
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public long getFileSize(String path) throws FtpException {
        try {
            return this.client.getFileSize(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void setHost(String host) {
        this.config.setHost(host);
    }

    @Override
    public String getHost() {
        return this.config.getHost();
    }

    @Override
    public InputStream getInputStream(String path, long cmdId) throws FtpException {
        try {
            return this.client.getInputStream(path, cmdId);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public Object getClient() {
        return this.client;
    }

    @Override
    public void setRemoteDirectory(String path) {
        this.client.setRemoteDirectory(path);
    }

    @Override
    public void setLocalDirectory(File file) {
        this.client.setLocalDirectory(file);
    }

    @Override
    public File getLocalDirectory() {
        return this.client.getLocalDirectory();
    }

    @Override
    public Enumeration getQueuedFiles() {
        return this.client.getQueuedFiles();
    }

    @Override
    public int getQueueSize() {
        return this.client.getQueueSize();
    }

    @Override
    public Enumeration listQueue() throws FtpException {
        try {
            return this.client.listQueue();
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public Enumeration listFilesWithPrefix(String prefix) throws FtpException {
        try {
            return this.client.listFilesWithPrefix(prefix);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public OutputStream openUploadStream(String filename, long cmdId, boolean append) throws FtpException {
        try {
            return this.client.openUploadStream(filename, cmdId, append);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void setVerbose(boolean state) {
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public void setUsername(String username) {
        this.config.setUsername(username);
    }

    @Override
    public String getUsername() {
        return this.config.getUsername();
    }

    @Override
    public void setPort(int port) {
        this.config.setPort(port);
    }

    @Override
    public int getConnectTimeout() {
        return this.config.getConnectTimeout();
    }

    @Override
    public File getKeyFile() {
        return this.config.getKeyFile();
    }

    @Override
    public void setProxyCredentials(String username, String password) {
        this.client.setProxyCredentials(username, password);
    }

    @Override
    public void setProxy(String host, int port) {
        this.client.setProxy(host, port);
    }

    @Override
    public void setProxyHost(String proxyHost) {
        this.client.setProxyHost(proxyHost);
    }

    @Override
    public void resetState() {
        SftpClient.resetState();
    }

    @Override
    public void setProxyPort(int port) {
        this.client.setProxyPort(port);
    }

    @Override
    public int getProxyPort() {
        return this.client.getProxyPort();
    }

    @Override
    public void setBufferSize(int bufferSize) {
        this.client.setBufferSize(bufferSize);
    }

    @Override
    public int getBufferSize() {
        return this.client.getBufferSize();
    }

    @Override
    public void setPassword(String password) {
        this.config.setPassword(password);
    }

    @Override
    public String getPassword() {
        return this.config.getPassword();
    }

    @Override
    public boolean fileExists(String path) throws FtpException {
        try {
            return this.client.fileExists(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void setEncoding(String encoding) {
    }

    @Override
    public String getEncoding() {
        return "";
    }

    @Override
    public void addListener(EventVisitor listener) {
        this.listeners.addElement(listener);
    }

    @Override
    public void logout() throws FtpException {
        try {
            this.client.logout();
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void makeDirectory(String directory) throws FtpException {
        try {
            this.client.makeDirectory(directory);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void setBinaryMode(String mode, boolean setting) throws FtpException {
        try {
            this.client.setBinaryMode(mode, setting);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void removeDirectory(String directory) throws FtpException {
        try {
            this.client.removeDirectory(directory);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void reset() throws FtpException {
        this.client.reset();
    }

    @Override
    public void retrieveTo(OutputStream out, String path) throws FtpException {
        try {
            this.client.retrieveTo(out, path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public File retrieveFile(String path) throws FtpException {
        try {
            return this.client.retrieveFile(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public File storeFile(String remotePath, String localPath) throws FtpException {
        try {
            return this.client.storeFile(remotePath, localPath);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void deleteFile(String path) throws FtpException {
        try {
            this.client.deleteFile(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void setTransferLimit(String direction, int limit, boolean setting) throws FtpException {
        try {
            this.client.setTransferLimit(direction, limit);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void clearQueue() {
        this.client.clearQueue();
    }

    @Override
    public boolean isBusy() {
        return this.client.isBusy();
    }

    @Override
    public void chmod(String path) throws FtpException {
        try {
            this.client.chmod(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void deleteRecursively(String path) throws FtpException {
        try {
            this.client.deleteRecursively(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public File getTempFile(String filename) {
        return this.client.getTempFile(filename);
    }

    @Override
    public void restoreFile(String path) throws FtpException {
        try {
            this.client.restoreFile(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p.getErrorCode());
        }
    }

    @Override
    public void uploadAll(Enumeration files) throws FtpException {
        try {
            this.client.uploadAll(files);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void rename(String oldName) throws FtpException {
        try {
            this.client.rename(oldName);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void downloadAll(Enumeration files) throws FtpException {
        try {
            this.client.downloadAll(files);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void unlink(String path) throws FtpException {
        try {
            this.client.unlink(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void removeListener(EventVisitor listener) {
        this.listeners.removeElement(listener);
    }

    @Override
    public void storeFileWithName(String fileName, String remoteName) throws FtpException {
        try {
            this.client.storeFileWithName(fileName, remoteName);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void flush() {
        this.client.flush();
    }

    @Override
    public void truncate(String remotePath, long length) throws FtpException {
        try {
            this.client.truncate(remotePath, length);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void appendFile(String localPath, String remotePath, long cmdId) throws FtpException {
        try {
            this.client.appendFile(localPath, remotePath, cmdId);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void resumeUpload(File file, long cmdId) throws FtpException {
        try {
            this.client.resumeUpload(file, cmdId);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void resumeDownload(String remotePath, long cmdId) throws FtpException {
        try {
            this.client.resumeDownload(remotePath, cmdId);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadBytes(byte[] contents, String path) throws FtpException {
        try {
            this.client.uploadBytes(contents, path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadBytesAppend(byte[] contents, String path, boolean append) throws FtpException {
        try {
            this.client.uploadBytesAppend(contents, path, append);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void downloadToLocal(File file) throws FtpException {
        try {
            this.client.downloadToLocal(file);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadFile(File file, boolean sync) throws FtpException {
        try {
            this.client.uploadFile(file, sync);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void storeFileAs(String remoteName, File localFile) throws FtpException {
        try {
            this.client.storeFileAs(remoteName, localFile);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadAs(File localFile, String remoteName) throws FtpException {
        try {
            this.client.uploadAs(localFile, remoteName);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadAsAppend(File file, String remoteName, boolean append) throws FtpException {
        try {
            this.client.uploadAsAppend(file, remoteName, append);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void setTempDirectory(String path) throws FtpException {
        try {
            this.client.setTempDirectory(path);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void setAutoRetry(String directory, boolean setting) throws FtpException {
        try {
            this.client.setAutoRetry(directory, setting);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void moveFile(String fromPath, String toPath) throws FtpException {
        try {
            this.client.moveFile(fromPath, toPath);
        } catch (ProtocolException p) {
            System.out.println(encodedStrings[0] + this.client.getCurrentDirectory());
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void copyFile(String fromPath, String toPath, boolean setting) throws FtpException {
        try {
            this.client.copyFile(fromPath, toPath, setting);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadFromLocal(File localFile) throws FtpException {
        try {
            this.client.uploadFromLocal(localFile);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadWithName(File localFile, String serverPath) throws FtpException {
        try {
            this.client.uploadWithName(localFile, localFile.getName(), serverPath);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p);
        }
    }

    @Override
    public void uploadPartial(File file, int numLines, boolean bTail, String szServerPath) throws FtpException {
        try {
            this.client.uploadPartial(file, numLines, szServerPath);
        } catch (ProtocolException p) {
            throw new FtpException(p.getMessage(), p.getErrorCode());
        }
    }

    @Override
    public String getServerCommand(String command) throws FtpException {
        return "";
    }

    @Override
    public String getFileHash(File localFile) throws FtpException {
        return "";
    }

    @Override
    public String readStream(InputStream is, String remotePath) throws FtpException {
        return "";
    }

    static Vector getListeners(FtpClient client) {
        return client.listeners;
    }

    // Single-character inputs get an extra XOR before the main decoding pass.
    private static char[] decodeChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length != 1) return charArray;
        charArray[0] = (char)(charArray[0] ^ 35);
        return charArray;
    }

    // XORs each character with a key chosen by its position modulo 5.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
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
