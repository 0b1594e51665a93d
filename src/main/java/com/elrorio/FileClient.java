package com.elrorio;

import com.elrorio.inet.ftp.ClientConfig;
import com.elrorio.inet.listing.DefaultListingParser;
import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.listing.FtpEntry;
import com.elrorio.inet.listing.FtpListener;
import com.elrorio.inet.listing.ListingParser;
import com.elrorio.inet.ftp.SessionHandler;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class FileClient implements FileClientApi
{
	protected ClientConfig client;
	
	protected FtpListener listener = new ConnectionListener(this);
	
	private final transient Vector listeners = new Vector();
	
	private boolean filtered = false;
	
	private boolean legacyMode = false;
	
	public FileClient() throws FtpException
    {
		client = new ClientConfig();
		client.addFtpListener(listener);
    }
	
	public FileClient(String s, String s1, String s2) throws FtpException
    {
        client = new ClientConfig(s, s1, s2);
        client.addFtpListener(listener);
    }

	public FileClient(String s, String s1, String s2, int i)
        throws FtpException
    {
		client = new ClientConfig(s, s1, s2, i);
        client.addFtpListener(listener);
    }
	
	public FileClient(String s, String s1, String s2, Integer integer)
        throws FtpException
    {
		this(s, s1, s2, integer.intValue());
    }

	public FileClient(String s, String s1, String s2, File file)
	throws FtpException
	{
		client = new ClientConfig(s, s1, s2, file);
		client.addFtpListener(listener);
	}
	
	public void setSessionHandler(SessionHandler sessionhandler)
	{
		client.setSessionHandler(sessionhandler);
	}
	
	public void connect() throws FtpException
	{
		try
		{
			client.connect();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
		
		try
		{
			if (client.isFeatureSupported(strings[1])) {
				filtered = true;
            } else {
				filtered = false;
			}
		}
		catch (Exception _ex)
		{
			filtered = false;
		}
	}
	
	public void disconnect() throws FtpException
	{
		try
		{
			client.disconnect();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
    public void setPassive(boolean passive) {
        client.setPassive(passive);
	}

    public void setSecure(boolean flag) throws FtpException {
		try
		{
			client.setSecure(flag);
			if (client.isFeatureSupported(strings[1])) {
				filtered = true;
            } else {
				filtered = false;
			}
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	

	public void close() throws FtpException
	{
		try
		{
			client.close();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void login(String s, String s1) throws FtpException
	{
		try
		{
			client.login(s, s1);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void changeDirectory(String s) throws FtpException
	{
		try
		{
			client.changeDirectory(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
    public void setTransferMode(String type, boolean ascii) throws FtpException
    {
		try
		{
			client.setTransferMode(type, ascii);
		}
		catch (FtpClientException ftpclientexception)
		{
			throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
		}
	}
	
	public void removeDirectory(String s) throws FtpException
	{
		try
		{
			client.removeDirectory(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void abort() throws FtpException
	{
		try
		{
			client.abort();
		}
		
		catch (Exception _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex);
		}
	}
	
	public void download(OutputStream outputstream, String s) throws FtpException
	{
		try
		{
			client.download(outputstream, s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public File getFile(String s) throws FtpException
	{
		try
		{
			return client.getFile(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public File fetchFile(String s, String s1) throws FtpException
	{
		try
		{
			return client.fetchFile(s, s1);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void deleteFile(String s) throws FtpException
	{
		try
		{
			client.deleteFile(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
    public void setBufferSize(String type, int size, boolean upload) throws FtpException
    {
		try
		{
			client.setBufferSize(type, size, upload);
		}
		catch (FtpClientException ftpclientexception)
		{
			throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
		}
	}
	
	public boolean isOpen()
	{
		return client.isOpen();
	}
	
	public PrintStream getLogStream()
	{
		return client.getLogStream();
	}
	
    public String getReply() throws FtpException
    {
		try
		{
			return client.getReply();
		}
		catch (FtpClientException ftpclientexception)
		{
			throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
		}
	
	}
	
	private Vector toFileInfos(Enumeration enumeration) throws FtpException
	{
		Vector vector = new Vector();
		try
		{
			while (enumeration.hasMoreElements())
			{
				FtpEntry ftpentry = (FtpEntry)enumeration.nextElement();
				FileEntry2 fileentry2 = new FileEntry2();
				fileentry2.setName(ftpentry.getName());
				fileentry2.setDirectory(ftpentry.isDirectory());
				fileentry2.setHidden(ftpentry.isHidden());
				fileentry2.setSize(ftpentry.getSize());
				fileentry2.setPath(ftpentry.getPath());
				fileentry2.setModified(client.getListingParser().parseDate(ftpentry));
				vector.addElement(fileentry2);
			}
		}
		catch (ParseException parseexception)
		{
			throw new FtpException(parseexception.getMessage(), parseexception);
		}
		return vector;
	}

	public Enumeration listFiles()
        throws FtpException
    {
		try
		{
			ListingParser parser = null;
			Enumeration enumeration;
			if (filtered)
			{
				enumeration = client.listEntries("");
				parser = client.getListingParser();
				client.setListingParser(new DefaultListingParser());
			}
            else if (legacyMode) {
				enumeration = client.listWithCommand(strings[0]);
            } else {
				enumeration = client.list();
			}
			Vector vector = toFileInfos(enumeration);
			if (parser != null) {
				client.setListingParser(parser);
            }
			return vector.elements();
		}
		catch (FtpClientException ftpclientexception)
		{
			throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
		}
    }
	
	public Enumeration listDirectory(String s)
        throws FtpException
    {
		try
		{
			ListingParser parser = null;
			Enumeration enumeration;
			if (filtered)
			{
				enumeration = client.listEntriesIn("", s);
				parser = client.getListingParser();
				client.setListingParser(new DefaultListingParser());
			} else {
				enumeration = client.listDirectory(s);
			}
			Vector vector = toFileInfos(enumeration);
			if (parser != null) {
				client.setListingParser(parser);
            }
			return vector.elements();
		}
		catch (FtpClientException ftpclientexception)
		{
			throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
		}
    }
	
	public String getCurrentDirectory() throws FtpException
	{
		try
		{
			return client.getCurrentDirectory();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public String getRemoteValue(String s) throws FtpException
	{
		try
		{
			return client.getRemoteValue(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public long getFileSize(String s) throws FtpException
	{
		try
		{
			return client.getFileSize(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public Date getFileModified(String s) throws FtpException
	{
		try
		{
			return client.getFileModified(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void setFileModified(String s, Date date) throws FtpException
	{
		try
		{
			client.setFileModified(s, date);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public String getLocalDirectory()
	{
		return client.getLocalDirectory();
	}
	
	public File getLocalRoot()
	{
		return client.getLocalRoot();
	}
	
	public Enumeration getTransferEvents()
	{
		return client.getTransferEvents();
	}
	
	public int getTimeout()
	{
		return client.getTimeout();
	}
	
	public Enumeration getFileList() throws FtpException
	{
		try
		{
			return client.getFileList();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public Enumeration listNames(String s) throws FtpException
	{
		try
		{
			return client.listNames(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public boolean isAscii()
	{
		return client.isAscii();
	}
	
	public String getRemoteDirectory()
	{
		return client.getRemoteDirectory();
	}
	
	public int getPort()
	{
		return client.getPort();
	}
	
	public int getReplyCode()
	{
		return client.getReplyCode();
	}
	
	public String getReplyMessage()
	{
		return client.getReplyMessage();
	}
	
	public void reset()
	{
		client.reset();
	}
	
	public boolean isIdle()
	{
		return client.isIdle();
	}
	
	public boolean isLoggedIn()
	{
		return client.isLoggedIn();
	}
	
	public void createDirectory(String s) throws FtpException
	{
		try
		{
			client.createDirectory(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void deleteDirectory(String s) throws FtpException
	{
		try
		{
			client.deleteDirectory(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void changeLocalDirectory(String s) throws FtpException
	{
		try
		{
			client.changeLocalDirectory(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public File getLocalFile(String s)
	{
		return client.getLocalFile(s);
	}
	
	public void transferFiles(Enumeration enumeration) throws FtpException
	{
		try
		{
			client.transferFiles(enumeration);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
    public void makeDirectory(String path) throws FtpException
    {
		try
		{
			client.makeDirectory(path);
		}
		catch (FtpClientException ftpclientexception)
		{
			throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
		}
	}
	
	public void uploadFiles(Enumeration enumeration) throws FtpException
	{
		try
		{
			client.uploadFiles(enumeration);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void removeDirectoryTree(String s) throws FtpException
	{
		try
		{
			client.removeDirectoryTree(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void renameFile(String from, String to) throws FtpException
	{
		try
		{
			client.renameFile(from, to);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void clearState()
	{
		client.clearState();
	}
	
	public void setOffset(String host, long port) throws FtpException
	{
		try
		{
			client.setOffset(host, port);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void uploadFromOffset(String host, String file, long port) throws FtpException
	{
		try
		{
			client.uploadFromOffset(host, file, port);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void uploadFileFromOffset(File file, long i) throws FtpException
	{
		try
		{
			client.uploadFileFromOffset(file, i);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void setOffsetForName(String s, long i) throws FtpException
	{
		try
		{
			client.setOffsetForName(s, i);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
	public void noop() throws FtpException
	{
		try
		{
			client.noop();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
    public void setAutoLogin(boolean autologin) throws FtpException
    {
		try
		{
			client.setAutoLogin(autologin);
		}
		catch (FtpClientException ftpclientexception)
		{
			throw new FtpException(ftpclientexception.getMessage(), ftpclientexception);
		}
	}
	
	public void commit() throws FtpException
	{
		try
		{
			client.commit();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}
	
    public void setDebug(boolean debugev)
	{
		client.setDebug(debugev);
	}
	
	public void setLogStream(PrintStream printstream)
	{
		client.setLogStream(printstream);
	}
	
    public void setEncoding(String type) throws FtpException
    {
		try
		{
			client.setEncoding(type);
		}
		catch (FtpClientException ftpclientexception)
		{
			throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
		}
	}
    
    public void flush() throws FtpException
    {
		try
		{
			client.flush();
		}
		catch (FtpClientException ftpclientexception)
		{
			throw new FtpException(ftpclientexception.getMessage(), ftpclientexception.getException());
		}
	}
    
    public void setKeepAlive(boolean flag)
    {
    	client.setKeepAlive(flag);
    }

	public boolean isSecure()
	{
		return client.isSecure();
	}
	
	public void setProxyHost(String s)
	{
		client.setProxyHost(s);
	}
	
	public void setBufferCount(int i)
	{
		client.setBufferCount(i);
	}
	
	public void setLocalFile(File file)
	{
		client.setLocalFile(file);
	}
	
	public void changeRemoteDirectory(String string) throws FtpException {
		try {
			client.changeRemoteDirectory(string);
		} catch (FtpClientException e) {
			throw new FtpException(e.getMessage());
		}
	}
	
	public void setVerbose(boolean flag)
	{
		client.setVerbose(flag);
	}
	
	public void setCommandPrefix(String s)
	{
		client.setCommandPrefix(s);
	}
	
	public void setKeyStore(KeyStore keystore, String s)
			throws FtpException
	{
		try
		{
			client.setKeyStore(keystore, s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex);
		}
	}
	
    public void authenticate(String authtype, String encoding) throws FtpException
    {
		try
		{
			client.authenticate(authtype, encoding);
		}
		catch (FtpClientException ftpclientexception)
		{
			throw new FtpException(ftpclientexception.getMessage(), ftpclientexception);
		}
	}
	
	public void appendToFile(String s, String s1, String s2) throws FtpException
	{
		try
		{
			client.appendToFile(s, s1, s2);
		}
		catch (FtpClientException ftpclientexception)
		{
			throw new FtpException(ftpclientexception.getMessage(), ftpclientexception);
		}
	}

	public void loadKeyStore(KeyStore keystore) throws FtpException
	{
		try
		{
			client.loadKeyStore(keystore);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex);
		}
	}
	
    public void setProxyCredentials(String proxyType, String password) throws FtpException
    {
		try
		{
			client.setProxyCredentials(proxyType, password);
		}
		catch (FtpClientException ftpclientexception)
		{
			throw new FtpException(ftpclientexception.getMessage(), ftpclientexception);
		}
	}
	
	public void setProxy(String s, String s1, String s2) throws FtpException
	{
		try
		{
			client.setProxy(s, s1, s2);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex);
		}
	}
	
	public void setSocketPort(final int socketPort) {
		client.setSocketPort(socketPort);
	}
	
	public void setHostname(final String hostname) {
		client.setHostname(hostname);
	}
	
	public synchronized void setNonBlocking(final boolean flag) {
		client.setNonBlocking(flag);
	}
	
	public synchronized void setLegacyMode(boolean enabled)
	{
		legacyMode = enabled;
	}
	
	public synchronized boolean isClosed()
	{
		return client.isClosed();
	}
	
	public void setPassiveMode(boolean flag)
	{
		client.setPassiveMode(flag);
	}
	
	public synchronized void setUserAgent(String url)
	{
		client.setUserAgent(url);
	}
	
	public synchronized String getVersion()
	{
		return client.getVersion();
	}
	
	public String getRemoteChecksum(String s) throws FtpClientException
	{
		return client.getRemoteChecksum(s);
	}
	
	public String computeChecksum(File f) throws FtpClientException
	{
		return client.computeChecksum(f);
	}
	
	public void uploadBytes(byte[] bytes, String s) throws FtpException {
		try {
			client.uploadBytes(bytes, s);
		}
		catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}
	
	public void uploadBytesAppend(byte[] bytes, String s, boolean flag) throws FtpException {
		try {
			client.uploadBytesAppend(bytes, s, flag);
		}
		catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}
	
	public void storeFile(File f) throws FtpException {
		try {
			client.storeFile(f);
		}
		catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadFileAppend(File f, boolean flag) throws FtpException {
		try {
			client.uploadFileAppend(f, flag);
		}
		catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}
	
	public void downloadFile(String s, File f) throws FtpException {
		try {
			client.downloadFile(s, f);
		}
		catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}
		
	public void storeFileAs(File f, String s) throws FtpException {
		try {
			client.storeFileAs(f, s);
		}
		catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}
	
	public void storeFileAsAppend(File f, String s, boolean flag) throws FtpException {
		try {
			client.storeFileAsAppend(f, s, flag);
		}
		catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}
	
	public void setDefaultDirectory(String s) throws FtpException {
		try {
			client.setDefaultDirectory(s);
		}
		catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}
	
	public void setRenameOnUpload(String s, boolean flag) throws FtpException {
		try {
			client.setRenameOnUpload(s, flag);
		}
		catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}
	
	public void renameRemote(String s, String s1) throws FtpException {
		try {
			client.renameRemote(s, s1);
		}
		catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}
	
	public void storeRemoteAppend(String s, String s1, boolean flag) throws FtpException {
		try {
			client.storeRemoteAppend(s, s1, flag);
		}
		catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}
	
	public String getRemoteFileInfo(String s) throws FtpException {
		try {
			return client.getRemoteFileInfo(s);
		}
		catch (FtpClientException _ex) {
			throw new FtpException(_ex.getMessage());
		}
	}
	
	public String getFileChecksum(File f) throws FtpException {
		try {
			return client.getFileChecksum(f);
		}
		catch (FtpClientException _ex) {
			throw new FtpException(_ex.getMessage());
		}
	}
	
	public String readStream(InputStream inputstream, String s) throws FtpException {
		try {
			return client.readStream(inputstream, s);
		}
		catch (FtpClientException _ex) {
			throw new FtpException(_ex.getMessage());
		}
	}

	public void deleteLocalFile(File f) throws FtpException {
		try {
			client.deleteLocalFile(f);
		} catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}
	
	public void storeFileNamed(File f, String s) throws FtpException {
		try {
			client.storeFileNamed(f, s);
		} catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}
	
	public void uploadFileWithOptions(File f, int i, boolean flag, String s) throws FtpException {
		try {
			client.uploadFileWithOptions(f, i, flag, s);
		} catch (FtpClientException e) {
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void addListener(EventVisitor event) {
		listeners.addElement(event);
	}

	public void removeListener(EventVisitor event) {
		listeners.removeElement(event);
	}
	
	public InputStream retrieveStream(String s, long i) throws FtpException {
		try {
			return client.retrieveStream(s, i);
		}
		catch (IOException _ex) {
			throw new FtpException(_ex.getMessage(), _ex);
		}
	}

	public Object getClient() {
		return client;
	}
	
	public OutputStream openOutputStream(String s, long i, boolean flag)
			throws FtpException {
		try {
			return client.openOutputStream(s, i, flag);
		} catch (IOException e) {
			throw new FtpException(e.getMessage(), e);
		}
	}
	
	public void setRetryCount(int i) {
		client.setConnectionType(i);
	}
	
	public int getMode() {
		return client.getConnectionType();
	}
	
	public void setImplicitTls(final boolean flag) {
		client.setImplicitTls(flag);
	}
	
	public boolean isCompressed() {
		return client.isCompressed();
	}
	
	public void setCredentials(String s, String s1) {
		client.setCredentials(s, s1);
	}
	
	public void setProxyPort(String s, int i) {
		client.setProxyPort(s, i);
	}
	
	public void setHost(String s) {
		client.setHost(s);
	}
	
	public void clearCache() {
		client.clearCache();
	}
	
	static Vector getListeners(FileClient fileclient) {
		return fileclient.listeners;
	}

	// Constant strings are kept XOR-encoded and decoded when the class loads.
	private static final String[] strings = new String[] {
		decode(xorChars("")), decode(xorChars(""))
	};
	
	private static char[] xorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x46;
		return ac;
	}

	private static String decode(char ac[]) {
		int i = ac.length;
		char ac1[] = ac;
		for (int j = 0; (i = i) > j; j++) {
			ac1[j] ^= (j % 5) != 0 ? ((j % 5) != 1 ? ((j % 5) != 2 ? ((j % 5) != 3 ? 'F' : 'U') : '\034') : 'a') : 'l';
		}

		return (new String(ac1)).intern();
	}
	
}
