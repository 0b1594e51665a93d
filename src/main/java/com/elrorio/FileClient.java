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
	
	private int retryCount = 0;

	public FileClient() throws FtpException
    {
		client = new ClientConfig();
		client.addListener(listener);
    }
	
	public FileClient(String s, String s1, String s2) throws FtpException
    {
        client = new ClientConfig(s, s1, s2);
        client.addListener(listener);
    }

	public FileClient(String s, String s1, String s2, int i)
        throws FtpException
    {
		client = new ClientConfig(s, s1, s2, i);
        client.addListener(listener);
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
		client.addListener(listener);
	}
	
	public void setSessionHandler(SessionHandler sessionhandler)
	{
		client.setProgressListener(sessionhandler);
	}
	
	public void connect() throws FtpException
	{
		try
		{
			client.connect(true);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
		
		try
		{
			if (client.hasFeature(strings[1])) {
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
		client.disconnect();
	}

	public void removeDirectory(String s) throws FtpException
	{
		try
		{
			client.makeDirectory(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void removeDirectoryTree(String s, boolean flag) throws FtpException
	{
		try
		{
			client.makeDirectoryWithOption(s, flag);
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
			client.removeDirectory(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void downloadTo(OutputStream outputstream, String s) throws FtpException
	{
		try
		{
			client.retrieveFile(outputstream, s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public File download(String s) throws FtpException
	{
		try
		{
			return client.downloadFileByName(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public File downloadAs(String s, String s1) throws FtpException
	{
		try
		{
			return client.downloadFile(s1, s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void downloadDirectory(String s) throws FtpException
	{
		try
		{
			client.downloadDirectory(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void downloadDirectoryThreaded(String s, int i, boolean flag) throws FtpException
	{
		try
		{
			client.downloadFilesWithRetry(s, i, flag);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public boolean isConnected()
	{
		return client.isConnected();
	}

	public PrintStream getDebugStream()
	{
		return client.getLogStream();
	}

	public String getRemoteDirectory() throws FtpException
	{
		try
		{
			return client.getWorkingDirectory();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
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
				fileentry2.setModified(client.getListParser().parseDate(ftpentry));
				vector.addElement(fileentry2);
			}
		}
		catch (ParseException parseexception)
		{
			throw new FtpException(parseexception.getMessage(), parseexception);
		}
		return vector;
	}


	public Enumeration getDirectoryListing()
        throws FtpException
	{
		try
		{
			ListingParser parser = null;
			Enumeration enumeration;
			if (filtered)
			{
				enumeration = client.listDirectory("");
				parser = client.getListParser();
				client.setListParser(new DefaultListingParser());
			}
            else if (legacyMode) {
				enumeration = client.listEntries(strings[0]);
            } else {
				enumeration = client.listCurrentEntries();
			}
			Vector vector = toFileInfos(enumeration);
			if (parser != null) {
				client.setListParser(parser);
			}
			return vector.elements();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public Enumeration getDirectoryListingFor(String s)
        throws FtpException
	{
		try
		{
			ListingParser parser = null;
			Enumeration enumeration;
			if (filtered)
			{
				enumeration = client.listDirectoryRaw(s, "");
				parser = client.getListParser();
				client.setListParser(new DefaultListingParser());
			} else {
				enumeration = client.listEntries(s);
			}
			Vector vector = toFileInfos(enumeration);
			if (parser != null) {
				client.setListParser(parser);
			}
			return vector.elements();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public String getListingText() throws FtpException
	{
		try
		{
			return client.getCurrentListing();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public String getListingTextFor(String s) throws FtpException
	{
		try
		{
			return client.getListing(s);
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

	public Date getFileTimestamp(String s) throws FtpException
	{
		try
		{
			return client.getModifiedTime(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void setFileTimestamp(String s, Date date) throws FtpException
	{
		try
		{
			client.setModifiedTime(s, date);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public String getHostname()
	{
		return client.getHost();
	}

	public File getLocalDirectory()
	{
		return client.getLocalDirectory();
	}

	public Enumeration getLocalListing()
	{
		return client.listLocalFiles();
	}

	public int getMode()
	{
		return client.getTransferStatus();
	}

	public Enumeration getNameListing() throws FtpException
	{
		try
		{
			return client.listNamesAll();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public Enumeration getNameListingFor(String s) throws FtpException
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

	public boolean isDebug()
	{
		return client.isDebug();
	}

	public String getUsername()
	{
		return client.getUsername();
	}

	public int getPort()
	{
		return client.getPort();
	}

	public int getTimeout()
	{
		return client.getTimeout();
	}

	public String getPassword()
	{
		return client.getPassword();
	}

	public void setHostname(String hostname)
	{
		client.setHost(hostname);
	}

	public String getFilter()
	{
		return client.getEncoding();
	}

	public void reset()
	{
		client.clearAbort();
	}

	public boolean isPassive()
	{
		return client.isPassiveMode();
	}

	public boolean isAutoMode()
	{
		return client.getTransferStatus() == 0;
	}

	public void makeDirectory(String s) throws FtpException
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

	public void makeDirectories(String s) throws FtpException
	{
		try
		{
			client.changeDirectoryPath(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public File getLocalFile(String s)
	{
		return new File(client.getLocalDirectory(), s);
	}

	public void downloadMatching(String s) throws FtpException
	{
		try
		{
			client.deleteFilesOnly(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void downloadAll(Enumeration enumeration) throws FtpException
	{
		try
		{
			client.deleteEntries(enumeration);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadMatching(String s) throws FtpException
	{
		try
		{
			client.uploadMatching(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadAll(Enumeration enumeration) throws FtpException
	{
		try
		{
			client.uploadEntries(enumeration);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void deleteMatching(String s) throws FtpException
	{
		try
		{
			client.deleteMatching(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void rename(String from, String to) throws FtpException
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

	public void abortTransfer()
	{
		client.resetAbort();
	}

	public void resumeDownload(String s, long i) throws FtpException
	{
		try
		{
			client.downloadResume(s, i);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void resumeDownloadAs(String s, String s1, long i) throws FtpException
	{
		try
		{
			client.downloadResumeAs(s1, s, i);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void resumeUpload(File file, long i) throws FtpException
	{
		try
		{
			client.uploadResume(file, i);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void resumeUploadPath(String s, long i) throws FtpException
	{
		try
		{
			client.uploadResumeByName(s, i);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void setAscii() throws FtpException
	{
		try
		{
			client.setSecureDataMode();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void setPassive(boolean passive) throws FtpException
	{
		client.setPassiveMode(passive);
	}

	public void setBinary() throws FtpException
	{
		try
		{
			client.setClearDataMode();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void setDebug(boolean flag)
	{
		client.setDebug(flag);
	}

	public void setDebugStream(PrintStream printstream)
	{
		client.setLogStream(printstream);
	}

	public void setRemoteDirectory(String s) throws FtpException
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

	public void changeToParentDirectory() throws FtpException
	{
		try
		{
			client.resetDirectory();
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void setUsername(String s)
	{
		client.setUsername(s);
	}

	public void setLocalDirectory(File file)
	{
		client.setLocalDirectory(file);
	}

	public void setEnabled(boolean flag)
	{
		client.setDebug(flag);
	}

	public void setPassword(String s)
	{
		client.setPassword(s);
	}

	public void setTimeout(int i)
	{
		client.setTimeout(i);
	}

	public void setPort(int i)
	{
		client.setPort(i);
	}

	public void setFilter(String s)
	{
		client.setEncoding(s);
	}

	public void uploadBytes(byte[] bytes, String s) throws FtpException
	{
		try
		{
			client.uploadBytes(bytes, s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadBytesAppend(byte[] bytes, String s, boolean flag) throws FtpException
	{
		try
		{
			client.uploadBytesOption(bytes, s, flag);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void upload(File f) throws FtpException
	{
		try
		{
			client.uploadFileDefault(f);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadAppend(File f, boolean flag) throws FtpException
	{
		try
		{
			client.uploadFileOption(f, flag);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadTo(String s, File f) throws FtpException
	{
		try
		{
			client.uploadFileAs(f, s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadAs(File f, String s) throws FtpException
	{
		try
		{
			client.uploadFileAs(f, s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadAsAppend(File f, String s, boolean flag) throws FtpException
	{
		try
		{
			client.uploadFile(f, s, flag);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadPath(String s) throws FtpException
	{
		try
		{
			client.uploadByName(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadPathAppend(String s, boolean flag) throws FtpException
	{
		try
		{
			client.uploadNamed(s, flag);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadPathAs(String s, String s1) throws FtpException
	{
		try
		{
			client.uploadFileWithDefault(s, s1);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadPathAsAppend(String s, String s1, boolean flag) throws FtpException
	{
		try
		{
			client.uploadFileNamed(s, s1, flag);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public String uploadUnique(String s) throws FtpException
	{
		try
		{
			return client.readFileContents(s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public String uploadUniqueFile(File f) throws FtpException
	{
		try
		{
			return client.readFile(f);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public String uploadUniqueStream(InputStream inputstream, String s) throws FtpException
	{
		try
		{
			return client.readStream(inputstream, s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadDirectory(File f) throws FtpException
	{
		try
		{
			client.uploadDirectory(f);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadDirectoryTo(File f, String s) throws FtpException
	{
		try
		{
			client.uploadDirectoryTree(f, s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void uploadDirectoryThreaded(File f, int i, boolean flag, String s) throws FtpException
	{
		try
		{
			client.uploadDirectoryWithRetryPrefix(f, i, flag, s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public void addListener(EventVisitor event) {
		listeners.addElement(event);
	}

	public void removeListener(EventVisitor event) {
		listeners.removeElement(event);
	}

	public void setRetryCount(int i) {
		retryCount = i;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setProxyHost(String s, int i)
	{
		client.setProxy(s, i);
	}

	public void setProxyAuthentication(String s, String s1)
	{
		client.setProxyCredentials(s, s1);
	}

	public void setProxyType(String s)
	{
		client.setProxyType(s);
	}

	public void clearProxySettings()
	{
		client.clearProxy();
	}

	public InputStream getInputStream(String s, long i) throws FtpException
	{
		try
		{
			return client.openDownloadStream(s, i);
		}
		catch (IOException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex);
		}
	}

	public Object getClient() {
		return client;
	}

	public OutputStream getOutputStream(String s, long i, boolean flag) throws FtpException
	{
		try
		{
			return client.openUploadStream(s, i, flag);
		}
		catch (IOException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex);
		}
	}

	public void setKeyStore(KeyStore keystore, String s) throws FtpException
	{
		try
		{
			client.setSslKeyStore(keystore, s);
		}
		catch (FtpClientException _ex)
		{
			throw new FtpException(_ex.getMessage(), _ex.getException());
		}
	}

	public String getRemoteChecksum(String s) throws FtpClientException
	{
		return client.getRemoteChecksum(s);
	}

	public String computeChecksum(File f) throws FtpClientException
	{
		return client.computeFileHash(f);
	}

	public synchronized void setLegacyMode(boolean enabled)
	{
		legacyMode = enabled;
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
