/*
 * Wraps a ClientConfig behind the FileClientApi methods: almost every operation forwards to one
 * config call and turns a thrown FtpClientException into an FtpException. connect opens the
 * session and then probes a server feature, storing the answer in filtered. The two
 * directory-listing methods use filtered, and in the no-argument form also legacyMode, to choose
 * which config listing call to make. In the filtered path they swap in a DefaultListingParser
 * while the entries are converted to FileEntry2, then put the previous parser back. EventVisitor
 * listeners are kept in their own vector, apart from the ConnectionListener each constructor
 * registers with the config.
 */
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

/**
 * Every constructor ends with client set and listener registered, so subclasses can adjust client
 * right after calling super.
 */
public class FileClient implements FileClientApi
{
	/**
	 * Every delegating method dereferences this without a null check; it is assigned in every
	 * constructor and never reassigned in this class.
	 */
	protected ClientConfig client;
	
	/**
	 * Field initializers run before the constructor bodies, so this listener, bound to this
	 * client, already exists when the constructors pass it to addListener on the config.
	 */
	protected FtpListener listener = new ConnectionListener(this);
	
	/**
	 * Holds EventVisitor objects added through addListener; transient keeps them out of
	 * serialization, and Vector's methods are synchronized, so adds and removes from different
	 * threads do not interleave.
	 */
	private final transient Vector listeners = new Vector();
	
	/**
	 * Result of the feature probe in connect; while true, both listing methods use the raw listing
	 * call and the temporary DefaultListingParser. Starts false, and keeps its old value if
	 * connect fails before the probe.
	 */
	private boolean filtered = false;
	
	/**
	 * Read only by getDirectoryListing, and only when filtered is false.
	 */
	private boolean legacyMode = false;
	
	private int retryCount = 0;

	/**
	 * Creates a config with no host or credentials; setHostname, setUsername, setPassword and
	 * setPort can fill them in afterwards.
	 */
	public FileClient() throws FtpException
    {
		client = new ClientConfig();
		client.addListener(listener);
    }
	
	public FileClient(String host, String username, String password) throws FtpException
    {
        client = new ClientConfig(host, username, password);
        client.addListener(listener);
    }

	public FileClient(String host, String username, String password, int port)
        throws FtpException
    {
		client = new ClientConfig(host, username, password, port);
        client.addListener(listener);
    }
	
	/**
	 * Unboxes the port and chains to the int constructor, so a null Integer throws
	 * NullPointerException before any config exists.
	 */
	public FileClient(String host, String username, String password, Integer port)
        throws FtpException
    {
		this(host, username, password, port.intValue());
    }

	/**
	 * Also hands the config a local directory; getLocalFile later resolves names against the
	 * config's local directory.
	 */
	public FileClient(String host, String username, String password, File directory)
	throws FtpException
	{
		client = new ClientConfig(host, username, password, directory);
		client.addListener(listener);
	}
	
	/**
	 * The handler is registered with the config as its progress listener.
	 */
	public void setSessionHandler(SessionHandler handler)
	{
		client.setProgressListener(handler);
	}
	
	/**
	 * A failed connect is rethrown wrapped and skips the probe, leaving filtered at whatever value
	 * an earlier connect set.
	 */
	public void connect() throws FtpException
	{
		try
		{
			client.connect(true);
		}
		catch (FtpClientException e)
		{
			// The rethrown FtpException takes the message and the inner exception from
			// getException(), not the FtpClientException itself; the same wrapping is repeated in
			// the other delegating methods.
			throw new FtpException(e.getMessage(), e.getException());
		}
		
		try
		{
			// Looks up a fixed feature name; true sets filtered, while false or any exception
			// during the check clears it, so a failing probe never makes connect fail.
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

	public void removeDirectory(String path) throws FtpException
	{
		try
		{
			client.makeDirectory(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void removeDirectoryTree(String path, boolean flag) throws FtpException
	{
		try
		{
			client.makeDirectoryWithOption(path, flag);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void deleteFile(String path) throws FtpException
	{
		try
		{
			client.removeDirectory(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void downloadTo(OutputStream out, String path) throws FtpException
	{
		try
		{
			client.retrieveFile(out, path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public File download(String path) throws FtpException
	{
		try
		{
			return client.downloadFileByName(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	/**
	 * The config call takes the local name first and the remote path second, the reverse of this
	 * method's parameter order.
	 */
	public File downloadAs(String path, String localName) throws FtpException
	{
		try
		{
			return client.downloadFile(localName, path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void downloadDirectory(String path) throws FtpException
	{
		try
		{
			client.downloadDirectory(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	/**
	 * retries and flag go to the config unchanged; their handling happens there.
	 */
	public void downloadDirectoryThreaded(String path, int retries, boolean flag) throws FtpException
	{
		try
		{
			client.downloadFilesWithRetry(path, retries, flag);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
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
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	/**
	 * Drains the enumeration once, copying name, directory and hidden flags, size and path from
	 * each FtpEntry into a FileEntry2. An empty enumeration gives an empty vector. A
	 * ParseException from any entry abandons the whole listing and becomes the cause of the
	 * FtpException.
	 */
	private Vector toFileInfos(Enumeration ftpEntries) throws FtpException
	{
		Vector entries = new Vector();
		try
		{
			while (ftpEntries.hasMoreElements())
			{
				FtpEntry ftpEntry = (FtpEntry)ftpEntries.nextElement();
				FileEntry2 entry = new FileEntry2();
				entry.setName(ftpEntry.getName());
				entry.setDirectory(ftpEntry.isDirectory());
				entry.setHidden(ftpEntry.isHidden());
				entry.setSize(ftpEntry.getSize());
				entry.setPath(ftpEntry.getPath());
				// Uses whichever parser the config holds right now, so callers that swap parsers
				// must convert before restoring the old one.
				entry.setModified(client.getListParser().parseDate(ftpEntry));
				entries.addElement(entry);
			}
		}
		catch (ParseException e)
		{
			throw new FtpException(e.getMessage(), e);
		}
		return entries;
	}


	/**
	 * Chooses the source in order: filtered first, then legacyMode, then the current-directory
	 * listing; while filtered is true, legacyMode has no effect.
	 */
	public Enumeration getDirectoryListing()
        throws FtpException
	{
		try
		{
			ListingParser parser = null;
			Enumeration ftpEntries;
			if (filtered)
			{
				// Raw listing with an empty argument; its entries are parsed below by a fresh
				// DefaultListingParser instead of the configured one.
				ftpEntries = client.listDirectory("");
				// The old parser is saved only in this branch, so a non-null parser below means a
				// restore is due.
				parser = client.getListParser();
				client.setListParser(new DefaultListingParser());
			}
            else if (legacyMode) {
				// Lists with a fixed argument from the constant table instead of making the
				// current-directory call.
				ftpEntries = client.listEntries(strings[0]);
            } else {
				ftpEntries = client.listCurrentEntries();
			}
			// Conversion must happen before the restore below, since toFileInfos parses dates with
			// the config's current parser.
			Vector entries = toFileInfos(ftpEntries);
			if (parser != null) {
				client.setListParser(parser);
			}
			// Returns an enumeration over a vector built for this call, so later listings do not
			// change it.
			return entries.elements();
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	/**
	 * Same parser swap as getDirectoryListing but for an explicit path; there is no legacyMode
	 * branch, so the non-filtered case always calls listEntries with the given path.
	 */
	public Enumeration getDirectoryListingFor(String path)
        throws FtpException
	{
		try
		{
			ListingParser parser = null;
			Enumeration ftpEntries;
			if (filtered)
			{
				ftpEntries = client.listDirectoryRaw(path, "");
				parser = client.getListParser();
				client.setListParser(new DefaultListingParser());
			} else {
				ftpEntries = client.listEntries(path);
			}
			Vector entries = toFileInfos(ftpEntries);
			if (parser != null) {
				client.setListParser(parser);
			}
			return entries.elements();
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public String getListingText() throws FtpException
	{
		try
		{
			return client.getCurrentListing();
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public String getListingTextFor(String path) throws FtpException
	{
		try
		{
			return client.getListing(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public long getFileSize(String path) throws FtpException
	{
		try
		{
			return client.getFileSize(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public Date getFileTimestamp(String path) throws FtpException
	{
		try
		{
			return client.getModifiedTime(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void setFileTimestamp(String path, Date date) throws FtpException
	{
		try
		{
			client.setModifiedTime(path, date);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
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
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public Enumeration getNameListingFor(String path) throws FtpException
	{
		try
		{
			return client.listNames(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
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

	/**
	 * True only when the config's transfer status is 0; getMode returns the same status unchanged.
	 */
	public boolean isAutoMode()
	{
		return client.getTransferStatus() == 0;
	}

	public void makeDirectory(String path) throws FtpException
	{
		try
		{
			client.createDirectory(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void makeDirectories(String path) throws FtpException
	{
		try
		{
			client.changeDirectoryPath(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	/**
	 * Builds a File without touching the disk; with a null local directory, java.io.File treats
	 * the name as a plain relative path.
	 */
	public File getLocalFile(String name)
	{
		return new File(client.getLocalDirectory(), name);
	}

	public void downloadMatching(String pattern) throws FtpException
	{
		try
		{
			client.deleteFilesOnly(pattern);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void downloadAll(Enumeration names) throws FtpException
	{
		try
		{
			client.deleteEntries(names);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadMatching(String pattern) throws FtpException
	{
		try
		{
			client.uploadMatching(pattern);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadAll(Enumeration files) throws FtpException
	{
		try
		{
			client.uploadEntries(files);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void deleteMatching(String pattern) throws FtpException
	{
		try
		{
			client.deleteMatching(pattern);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void rename(String from, String to) throws FtpException
	{
		try
		{
			client.renameFile(from, to);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void abortTransfer()
	{
		client.resetAbort();
	}

	public void resumeDownload(String path, long offset) throws FtpException
	{
		try
		{
			client.downloadResume(path, offset);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void resumeDownloadAs(String path, String localName, long offset) throws FtpException
	{
		try
		{
			client.downloadResumeAs(localName, path, offset);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void resumeUpload(File file, long offset) throws FtpException
	{
		try
		{
			client.uploadResume(file, offset);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void resumeUploadPath(String path, long offset) throws FtpException
	{
		try
		{
			client.uploadResumeByName(path, offset);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void setAscii() throws FtpException
	{
		try
		{
			client.setSecureDataMode();
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	/**
	 * Forwards directly; unlike the methods around it, this one has no wrapping catch.
	 */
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
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void setDebug(boolean debug)
	{
		client.setDebug(debug);
	}

	public void setDebugStream(PrintStream stream)
	{
		client.setLogStream(stream);
	}

	public void setRemoteDirectory(String path) throws FtpException
	{
		try
		{
			client.changeDirectory(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void changeToParentDirectory() throws FtpException
	{
		try
		{
			client.resetDirectory();
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void setUsername(String username)
	{
		client.setUsername(username);
	}

	public void setLocalDirectory(File file)
	{
		client.setLocalDirectory(file);
	}

	public void setEnabled(boolean enabled)
	{
		client.setDebug(enabled);
	}

	public void setPassword(String password)
	{
		client.setPassword(password);
	}

	public void setTimeout(int timeout)
	{
		client.setTimeout(timeout);
	}

	public void setPort(int port)
	{
		client.setPort(port);
	}

	public void setFilter(String encoding)
	{
		client.setEncoding(encoding);
	}

	public void uploadBytes(byte[] bytes, String path) throws FtpException
	{
		try
		{
			client.uploadBytes(bytes, path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadBytesAppend(byte[] bytes, String path, boolean flag) throws FtpException
	{
		try
		{
			client.uploadBytesOption(bytes, path, flag);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void upload(File f) throws FtpException
	{
		try
		{
			client.uploadFileDefault(f);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadAppend(File f, boolean flag) throws FtpException
	{
		try
		{
			client.uploadFileOption(f, flag);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	/**
	 * Calls the same config method as uploadAs; only the parameter order of this method differs.
	 */
	public void uploadTo(String remoteName, File f) throws FtpException
	{
		try
		{
			client.uploadFileAs(f, remoteName);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadAs(File f, String remoteName) throws FtpException
	{
		try
		{
			client.uploadFileAs(f, remoteName);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadAsAppend(File f, String remoteName, boolean flag) throws FtpException
	{
		try
		{
			client.uploadFile(f, remoteName, flag);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadPath(String path) throws FtpException
	{
		try
		{
			client.uploadByName(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadPathAppend(String path, boolean flag) throws FtpException
	{
		try
		{
			client.uploadNamed(path, flag);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadPathAs(String localName, String remoteName) throws FtpException
	{
		try
		{
			client.uploadFileWithDefault(localName, remoteName);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadPathAsAppend(String localName, String remoteName, boolean flag) throws FtpException
	{
		try
		{
			client.uploadFileNamed(localName, remoteName, flag);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public String uploadUnique(String path) throws FtpException
	{
		try
		{
			return client.readFileContents(path);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public String uploadUniqueFile(File f) throws FtpException
	{
		try
		{
			return client.readFile(f);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public String uploadUniqueStream(InputStream in, String name) throws FtpException
	{
		try
		{
			return client.readStream(in, name);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadDirectory(File f) throws FtpException
	{
		try
		{
			client.uploadDirectory(f);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadDirectoryTo(File f, String s) throws FtpException
	{
		try
		{
			client.uploadDirectoryTree(f, s);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	public void uploadDirectoryThreaded(File f, int retries, boolean flag, String s) throws FtpException
	{
		try
		{
			client.uploadDirectoryWithRetryPrefix(f, retries, flag, s);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	/**
	 * Vector allows duplicates, so adding the same visitor twice stores it twice; removeListener
	 * drops only the first equal occurrence.
	 */
	public void addListener(EventVisitor event) {
		listeners.addElement(event);
	}

	public void removeListener(EventVisitor event) {
		listeners.removeElement(event);
	}

	public void setRetryCount(int count) {
		retryCount = count;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setProxyHost(String host, int port)
	{
		client.setProxy(host, port);
	}

	public void setProxyAuthentication(String username, String password)
	{
		client.setProxyCredentials(username, password);
	}

	public void setProxyType(String type)
	{
		client.setProxyType(type);
	}

	public void clearProxySettings()
	{
		client.clearProxy();
	}

	/**
	 * Catches IOException rather than FtpClientException and wraps the IOException itself as the
	 * cause; offset is passed through to the config.
	 */
	public InputStream getInputStream(String path, long offset) throws FtpException
	{
		try
		{
			return client.openDownloadStream(path, offset);
		}
		catch (IOException e)
		{
			throw new FtpException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the live config typed as Object; changes made through a cast reference bypass this
	 * wrapper, including the list parser swapped during listings.
	 */
	public Object getClient() {
		return client;
	}

	/**
	 * Same IOException wrapping as getInputStream, with offset and flag passed through unchanged.
	 */
	public OutputStream getOutputStream(String path, long offset, boolean flag) throws FtpException
	{
		try
		{
			return client.openUploadStream(path, offset, flag);
		}
		catch (IOException e)
		{
			throw new FtpException(e.getMessage(), e);
		}
	}

	public void setKeyStore(KeyStore keyStore, String password) throws FtpException
	{
		try
		{
			client.setSslKeyStore(keyStore, password);
		}
		catch (FtpClientException e)
		{
			throw new FtpException(e.getMessage(), e.getException());
		}
	}

	/**
	 * Lets FtpClientException escape unwrapped, unlike the FtpException-throwing methods;
	 * computeChecksum does the same.
	 */
	public String getRemoteChecksum(String path) throws FtpClientException
	{
		return client.getRemoteChecksum(path);
	}

	public String computeChecksum(File f) throws FtpClientException
	{
		return client.computeFileHash(f);
	}

	/**
	 * The new value applies from the next getDirectoryListing call, and only while filtered is
	 * false.
	 */
	public synchronized void setLegacyMode(boolean enabled)
	{
		legacyMode = enabled;
	}

	
	/**
	 * Returns the field itself, not a copy, so package code that edits it changes this client's
	 * listener set.
	 */
	static Vector getListeners(FileClient instance) {
		return instance.listeners;
	}

	// Constant strings are kept XOR-encoded and decoded when the class loads.
	private static final String[] strings = new String[] {
		decode(xorChars("")), decode(xorChars(""))
	};
	
	/**
	 * Applies the mask only to a one-character array; arrays of any other length come back
	 * untouched. toCharArray gives a new array, so the caller can modify it freely.
	 */
	private static char[] xorChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x46;
		return ac;
	}

	/**
	 * XORs each char in place with one of five fixed key chars chosen by index mod 5; index 7, for
	 * example, gives 7 % 5 = 2 and so the third key char. ac1 aliases ac, so the input array is
	 * overwritten, and intern makes equal results share one String instance.
	 */
	private static String decode(char ac[]) {
		int i = ac.length;
		char ac1[] = ac;
		for (int j = 0; (i = i) > j; j++) {
			ac1[j] ^= (j % 5) != 0 ? ((j % 5) != 1 ? ((j % 5) != 2 ? ((j % 5) != 3 ? 'F' : 'U') : '\034') : 'a') : 'l';
		}

		return (new String(ac1)).intern();
	}
	
}
