/*
 * Drives a remote file-transfer session as a stateful client that keeps a current remote directory
 * (remoteRoot) and a current local directory (localRoot) and resolves every relative name against
 * them. connect() builds a FileSession through the SessionFactory, and most remote operations then
 * build a version-specific request from channelRegistry and run it against that session. Transfers
 * go through the replaceable TransferMode held in state. Recursive tree operations move both
 * directories as they walk and restore them afterwards. Each completed operation notifies the
 * registered ProgressListeners, and the volatile cancelled flag lets another thread stop
 * multi-file loops between files.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.ChannelRegistry;
import com.elrorio.inet.CommandExecutor;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.inet.FirstPartProvider;
import com.elrorio.inet.FourthPartProvider;
import com.elrorio.inet.ChannelEntry;
import com.elrorio.inet.RemoteFileQuery;
import com.elrorio.inet.StatusExpectation;
import com.elrorio.inet.SecondPartProvider;
import com.elrorio.inet.ThirdPartProvider;
import com.elrorio.inet.codec.ConnectionInfo;
import com.elrorio.inet.io.ConnectionOptions;
import com.elrorio.inet.io.ProxyConfig;
import com.elrorio.inet.io.ConnectionSettings;
import com.elrorio.inet.io.ProxyAdapter;
import com.elrorio.inet.io.ProxySettings;
import com.elrorio.inet.filesystem.FileFilter;
import com.elrorio.inet.filesystem.FileSession;
import com.elrorio.inet.filesystem.RemoteInputStream;
import com.elrorio.inet.filesystem.RemoteOutputStream;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.inet.localfs.FileSystemProvider;
import com.elrorio.inet.localfs.RegexFilter;
import com.elrorio.inet.progress.ChangeDirectoryEvent;
import com.elrorio.inet.progress.ConnectEvent;
import com.elrorio.inet.progress.CreateDirectoryEvent;
import com.elrorio.inet.progress.DeleteDirectoryEvent;
import com.elrorio.inet.progress.DeleteFileEvent;
import com.elrorio.inet.progress.DisconnectEvent;
import com.elrorio.inet.progress.ListEvent;
import com.elrorio.inet.progress.ProgressEvent;
import com.elrorio.inet.progress.ProgressListener;
import com.elrorio.inet.progress.RenameEvent;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Most public methods are synchronized on the instance, so one thread's tree walk, which
 * repeatedly moves remoteRoot and localRoot, cannot interleave with another thread's calls.
 */
public class SftpClient {

	/**
	 * Local directory that relative local names resolve against; set in the constructor and
	 * replaced by setLocalDir.
	 */
	private Request2             localRoot = null;

	/**
	 * Current remote directory; null until connect() succeeds, and reset to the server's resolved
	 * starting path on every successful connect.
	 */
	private Request2             remoteRoot = null;

	/**
	 * Local file system handle used to open localRoot and local transfer targets, as opposed to
	 * session, which opens remote paths.
	 */
	private FileSession transferState = FileSystemProvider.getFileSystem();

	/**
	 * Remote session; null before the first connect, and isConnected() also treats a closed
	 * session as disconnected.
	 */
	private FileSession         session = null;

	/**
	 * Replaced as a whole instead of being modified, so fireEvents can iterate the list it read
	 * without holding the lock.
	 */
	private LinkedList           listeners = new LinkedList();

	private PacketLogger         logger = null;

	/**
	 * Factory that opens sessions and owns the log level, log stream, protocol version and proxy
	 * options.
	 */
	private SessionFactory       settings = null;

	private ConnectionOptions                   config = null;

	private String               workingDir = null;

	/**
	 * Strategy that performs the byte transfers; it starts as BinaryTransfer and is swapped by
	 * setPassiveMode, setActiveMode and setEncrypted.
	 */
	private TransferMode                 state = new BinaryTransfer(this);

	/**
	 * Volatile so that cancel() from another thread is seen by running loops, which check it only
	 * between entries.
	 */
	private volatile boolean            cancelled = false;

	/**
	 * Counts failed connects that were not caused by a ConnectionException; only the first of
	 * these triggers the protocol-version-3 fallback in connect().
	 */
	private int                  connectAttempts = 0;

	/**
	 * Zero means newReadBuffer derives the size from the connection, and any positive value is
	 * used as is.
	 */
	private int       readBufferSize = 0;

	private int       writeBufferSize = 0;

	/**
	 * Passed unchanged into the connection parameters on every connect; -1 is the value used when
	 * no setter was called.
	 */
	private int         sendBufferSize = -1;

	private int         receiveBufferSize = -1;

	public static final int DEFAULT_FLAG = 0;

	/**
	 * Fallback buffer length of 4096 bytes, used when no size is configured and the connection
	 * gives no usable limit.
	 */
	private static int defaultBufferSize = 4*1024;

	/**
	 * Shared by all clients; the four entries supply the protocol-version-specific requests that
	 * encodePath, changeDirectory, getAttributes and setIntAttribute fetch by the session's
	 * version.
	 */
	private static final ChannelRegistry channelRegistry = new ChannelRegistry(
			new ChannelEntry[]{
					new FirstPartProvider(),
					new SecondPartProvider(),
					new ThirdPartProvider(),
					new FourthPartProvider()
			});

	public String getHost() {
		return config.getHost();
	}

	public String getUsername() {
		return config.getUsername();
	}

	/**
	 * Only updates the stored options; a session that is already open is not affected until the
	 * next connect.
	 */
	public void setLogin(String user, String password) {
		config.setUsername(user);
		config.setPassword(password);
	}

	public void setHostAndPort(String host, int port) {
		config.setHost(host);
		config.setPort(port);
	}

	public void setHost(String host) {
		config.setHost(host);
	}

	/**
	 * Removes four JVM-wide system properties whose keys come from the strings table, then writes
	 * the edited set back, so this affects every client in the process.
	 */
	public static void clearSystemProperties() {
		Properties p = System.getProperties();
		p.remove(strings[24]);
		p.remove(strings[22]);
		p.remove(strings[23]);
		p.remove(strings[21]);
		System.setProperties(p);
	}

	public SftpClient(ConnectionOptions c) {
		this(c, new File(""));
	}

	public SftpClient(ConnectionOptions c, SessionFactory f) {
		this(c, new File(""), f);
	}

	/**
	 * After delegating, copies the proxy configuration of c into the freshly created factory's
	 * cache options; the other constructors leave proxy settings to the supplied factory.
	 */
	public SftpClient(ConnectionOptions c, File localDir) {
		this(c, localDir, new SessionFactory());
		settings.getCache().getOptions().setProxyConfig(c.getProxyConfig());
	}

	/**
	 * Rejects null arguments and a localDir that is not a directory, then refuses construction
	 * with a RuntimeException carrying the checker's messages when the license check fails.
	 */
	public SftpClient(ConnectionOptions c, File localDir, SessionFactory f) {
		Assert.notNull(c);
		Assert.notNull(localDir);
		Assert.isTrue(localDir.isDirectory(), strings[4] + localDir);
		Assert.notNull(f);

		LicenseChecker lc = new LicenseChecker();
		if (!lc.isValid()) {
			throw new RuntimeException(lc.getMessages());
		}

		this.config = new ConnectionOptions(c);
		localRoot = transferState.openFile(localDir.getPath());
		settings = f;
		logger = settings.createLogger();
	}

	/**
	 * Copy-on-write: the clone is extended and then published under the lock, so a dispatch
	 * already in progress keeps iterating the old list.
	 */
	public void addListener(ProgressListener l) {
		Assert.notNull(l);
		LinkedList newListeners = (LinkedList) listeners.clone();
		newListeners.add(l);
		synchronized (this) {
			listeners = newListeners;
		}
	}

	/**
	 * Uses the same copy-and-swap as addListener; removing a listener that was never added leaves
	 * an equal list in place.
	 */
	public void removeListener(ProgressListener l) {
		LinkedList newListeners = (LinkedList) listeners.clone();
		newListeners.remove(l);
		synchronized (this) {
			listeners = newListeners;
		}
	}

	public int getConnectTimeout() {
		return config.getConnectTimeout();
	}

	public void setConnectTimeout(int timeout) {
		config.setConnectTimeout(timeout);
	}

	public synchronized int getStateCode() {
		return state.getCode();
	}

	/**
	 * Requires a live session and installs a TextTransfer for later transfers.
	 */
	public synchronized void setPassiveMode() {
		requireConnected();
		this.state = new TextTransfer(this);
	}

	public synchronized void setActiveMode() {
		requireConnected();
		this.state = new BinaryTransfer(this);
	}

	/**
	 * Sessions below protocol version 4 return without changing the mode; otherwise true installs
	 * ContentTypeTransfer and false falls back to BinaryTransfer through setActiveMode.
	 */
	public synchronized void setEncrypted(boolean value) {
		requireConnected();
		if(((SessionClient) session).getVersion() < 4) {
			return;
		}
		if (value) {
			this.state = new ContentTypeTransfer(this);
		} else {
			setActiveMode();
		}
	}

	public void setWriteBuffer(int size) {
		setWriteBufferSize(size);
	}

	public int getWriteBuffer() {
		return getWriteBufferSize();
	}

	public void setWriteBufferSize(int size) {
		// Accepts zero or any positive size, so zero restores the automatic sizing in
		// newWriteBuffer.
		Assert.isTrue(size > 0 || size == 0, strings[20] + size);
		this.writeBufferSize = size;
	}

	public int getWriteBufferSize() {
		return writeBufferSize;
	}

	public void setReadBufferSize(int size) {
		Assert.isTrue(size > 0 || size == 0, strings[20] + size);
		this.readBufferSize = size;
	}

	public int getReadBufferSize() {
		return readBufferSize;
	}

	public void setWorkingDir(String dir) {
		Assert.notNull(dir);
		workingDir = dir;
	}

	public String getWorkingDir() {
		return workingDir;
	}

	/**
	 * Sets FINE or OFF on both the factory, which affects loggers it creates later, and the
	 * current logger.
	 */
	public synchronized void setDebug(boolean dbg) {
		Logger.Level level = dbg ? Logger.Level.FINE : Logger.Level.OFF;
		settings.setLogLevel(level);
		logger.setLevel(level);
	}

	/**
	 * Rejected while connected, because the live session was created with the old stream; the old
	 * logger is closed before the replacement is created from the factory.
	 */
	public synchronized void setLogStream(PrintStream out) {
		if (isConnected()) {
			throw new IllegalStateException(strings[7]);
		}
		logger.close();
		settings.setLogStream(out);
		logger = settings.createLogger();
	}

	public synchronized PrintStream getLogStream() {
		return logger.getStream();
	}

	public synchronized boolean isConnected() {
		return session != null && !session.isClosed();
	}

	/**
	 * Does nothing when already connected. On success, remoteRoot is set from the server's real
	 * path for the empty name, then a ConnectEvent is fired.
	 */
	public synchronized void connect() throws ProtocolException {
		if (isConnected()) {
			return;
		}
		try {
			ConnectionParameters params = config.getConnectionParameters();
			params.setSendBuffer(sendBufferSize);
			params.setReceiveBuffer(receiveBufferSize);

			ConnectionSettings options = config.getConnectionSettings();
			session = settings.connect(params, options);

			String remoteDir = ((SessionClient) session).resolveRealPath("");
			remoteRoot = session.openFile(remoteDir);
			logger.info(strings[12] + config.getHost());
			fireEvents(new ConnectEvent(this, config.getHost()));
		} catch(KeyValueException ke) {
			logger.error(ke.getMessage());
			throw ke;
		} catch (Exception e) {
			// A ProtocolException caused by a ConnectionException is rethrown at once without
			// using the retry.
			if(e instanceof ProtocolException &&
					((ProtocolException)e).getCause()!=null && ((ProtocolException)e).getCause() instanceof ConnectionException) {
				logger.error(e.getMessage());
				throw (ProtocolException)e;
			}
			// The counter is never reset in this class, so the fallback runs at most once per
			// client; later failures are logged and thrown, with non-protocol exceptions wrapped.
			++connectAttempts;
			if (connectAttempts != 1) {
				logger.error(e.getMessage());
				throw (e instanceof ProtocolException)
						? (ProtocolException) e
						: new ProtocolException(e.getMessage(), e) ;
			}
			// fall back to protocol version 3 and retry once
			settings.setProtocolVersion(3);
			settings.setSecure(false);
			// Closes any half-open session before the recursive connect, which runs with version 3
			// and secure mode off; if that attempt fails, the counter is already 1 and the error
			// is thrown.
			disconnect();
			connect();
		}
	}

	/**
	 * No-op when not connected; otherwise closes the session and fires a DisconnectEvent.
	 * remoteRoot keeps its last value until the next connect replaces it.
	 */
	public synchronized void disconnect() {
		if (!isConnected())
			return;

		((SessionClient) session).close();
		logger.info(strings[17]);
		fireEvents(new DisconnectEvent(this, config.getHost()));
	}

	public synchronized String getRemotePath() {
		requireConnected();
		return remoteRoot.getPath();
	}

	/**
	 * Resolves path against remoteRoot, encodes it and queries its attributes. If the directory
	 * flag is null or false, it throws and remoteRoot stays unchanged. Any other failure is
	 * wrapped in a ProtocolException.
	 */
	public synchronized void changeDirectory(String path) throws ProtocolException {
		Assert.isValidString(path);
		requireConnected();
		try {
			String resolved = PathUtils.resolve(remoteRoot.getPath(), path);
			RemoteFileQuery query = channelRegistry.getSecondPart(((SessionClient) session).getVersion());
			query.setPath(encodePath(resolved));
			query.execute((SessionClient)session);
			if (query.getDirectory() == null || !query.getDirectory()) {
				throw new ProtocolException(strings[1] + path + strings[2]);
			}
			// remoteRoot changes only after the server confirmed a directory, so the
			// ChangeDirectoryEvent reports the new path.
			remoteRoot = session.openFile(resolved);
			fireEvents(new ChangeDirectoryEvent(this, getRemotePath()));
		} catch (Exception e) {
			throw e instanceof ProtocolException
					? (ProtocolException) e
					: new ProtocolException(e.getMessage(), e);
		}
	}

	public synchronized void changeToParent() throws ProtocolException {
		changeDirectory(strings[5]);
	}

	public synchronized File getLocalDir() {
		return new File(localRoot.getPath());
	}

	/**
	 * Does not need a connection; a path that does not exist or is not a directory fails the
	 * assertions before localRoot changes.
	 */
	public synchronized void setLocalDir(File localDir) {
		Assert.isTrue(localDir.exists(), strings[10]);
		Assert.isTrue(localDir.isDirectory(), localDir + strings[2]);
		localRoot = transferState.openFile(localDir.getPath());
	}

	public synchronized Enumeration listCurrent() throws ProtocolException {
		return listEntries(strings[3]);
	}

	public synchronized Enumeration listEntries(String regex) throws ProtocolException {
		return listEntriesBy(new RegexFilter(regex));
	}

	public synchronized String listNamesText() throws ProtocolException {
		return listNamesText(strings[3]);
	}

	/**
	 * Appends the separator after every entry, including the last; an empty listing gives an empty
	 * string. Entries are the Request2 objects from listEntries, appended by their string form.
	 */
	public synchronized String listNamesText(String regex) throws ProtocolException {
		String separator = strings[25];
		StringBuffer result = new StringBuffer();
		Enumeration e = listEntries(regex);
		while (e.hasMoreElements()) {
			result.append(e.nextElement()).append(separator);
		}
		return result.toString();
	}

	public synchronized Enumeration listNames() throws ProtocolException {
		return listNames(strings[3]);
	}

	/**
	 * Like listEntries, but returns only the entry names and converts route errors through
	 * ErrorFactory with the current directory's name.
	 */
	public synchronized Enumeration listNames(String regex) throws ProtocolException {
		Assert.notNull(regex);
		requireConnected();
		try {
			Request2[] files = remoteRoot.listFiles(new RegexFilter(regex));
			Vector result = new Vector(files.length);
			for (int i = 0; i < files.length; ++i) {
				result.add(files[i].getName());
			}
			// The listeners and the caller each get their own Enumeration over the same Vector, so
			// a listener that walks its copy does not exhaust the one returned.
			fireEvents(new ListEvent(this, result.elements()));
			return result.elements();
		} catch (RouteException e) {
			throw ErrorFactory.fromConnectionError(e, remoteRoot.getName());
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		}
	}

	/**
	 * An IOException from the local listing is swallowed, so the caller gets the files gathered so
	 * far, or none, instead of an error.
	 */
	public synchronized Enumeration listLocal(String regex) {
		Vector result = new Vector();
		try {
			Request2[] files = localRoot.listFiles(new RegexFilter(regex));
			for (int i = 0; i < files.length; ++i) {
				result.add(new File(files[i].getPath()));
			}
		} catch (IOException e) {}
		return result.elements();
	}

	public synchronized Enumeration listLocalAll() {
		return listLocal(strings[3]);
	}

	/**
	 * Resolves dir against remoteRoot and creates it there; the event carries the name as given
	 * and the parent path. It does not check the connection first.
	 */
	public synchronized void makeDirectory(String dir) throws ProtocolException {
		Assert.isValidString(dir);
		try {
			session.openFile(PathUtils.resolve(remoteRoot.getPath(), dir)).createDirectory();
			fireEvents(new CreateDirectoryEvent(this, dir, remoteRoot.getPath()));
		} catch (RouteException e) {
			throw ErrorFactory.fromConnectionError(e, dir);
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		}
	}

	/**
	 * Walks the tokens of dir below the current remote path. Each step descends into an existing
	 * entry of that name or creates it and then descends, and at the end it changes back to the
	 * starting path. The check is a full listing of the current directory on every step.
	 */
	public synchronized void makeDirectories(String dir) throws ProtocolException {
		String pdir = getRemotePath();
		if (dir.startsWith(pdir)) {
			dir = dir.substring(pdir.length());
		} else if (dir.startsWith("")) {
			changeDirectory("");
		}
		StringTokenizer st = new StringTokenizer(dir, "");
		while (st.hasMoreElements()) {
			boolean dirExists = false;
			String dirName = (String) st.nextElement();
			try {
				Enumeration e = listCurrent();
				while (e.hasMoreElements() && !dirExists) {
					if (((RemoteFile2)e.nextElement()).getName().equals(dirName)) {
						dirExists = true;
					}
				}
				if (dirExists) {
					changeDirectory(dirName);
				} else {
					makeDirectory(dirName);
					changeDirectory(dirName);
				}
			} catch(ProtocolException e) {
				throw e;
			}
		}
		changeDirectory(pdir);
	}

	/**
	 * Removes every occurrence of the two marker strings from name, resolves the rest under
	 * localRoot, and creates the directory chain when it is missing before returning it.
	 */
	public synchronized File getLocalDirectory(String name) {
		Assert.isValidString(name);
		name = StringTools.replace(name, strings[8], "");
		String relative = StringTools.replace(name, strings[9], "");
		File f = new File(localRoot.getPath(), relative);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	public synchronized void deleteDirectory(String name) throws ProtocolException {
		deleteEntry(name, false);
		fireEvents(new DeleteDirectoryEvent(this, name, remoteRoot.getPath()));
	}

	/**
	 * With recursive false, a single delete is issued, which the server may refuse for a non-empty
	 * directory; with true, deleteRecursively removes the contents depth-first first.
	 */
	public synchronized void deleteEntry(String name, boolean recursive) throws ProtocolException {
		Assert.notNull(name);
		requireConnected();
		String path = PathUtils.resolve(remoteRoot.getPath(), name);
		Request2 f = session.openFile(path);
		try {
			if (recursive) {
				deleteRecursively(f);
			} else {
				f.delete();
				fireEvents(new DeleteDirectoryEvent(this, path, remoteRoot.getPath()));
			}
		} catch (RouteException e) {
			throw ErrorFactory.fromConnectionError(e, path);
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		}
	}

	/**
	 * Each attribute getter runs one attribute query and throws a ProtocolException with its own
	 * message when the server left that field unset; this one returns the directory flag.
	 */
	public boolean getBooleanAttribute(String path) throws ProtocolException {
		Boolean value = getAttributes(path).getDirectory();
		if(value == null) {
			throw new ProtocolException(strings[28]);
		}
		return value;
	}

	/**
	 * Returns the permissions field from the attribute query.
	 */
	public synchronized int getIntAttribute(String path) throws ProtocolException {
		Integer value = getAttributes(path).getPermissions();
		if(value == null) {
			throw new ProtocolException(strings[11]);
		}
		return value;
	}

	/**
	 * Encodes the resolved path, sets value as the request code and runs the version-specific
	 * request from getThirdPart.
	 */
	public void setIntAttribute(String path, int value) throws ProtocolException {
		Assert.isValidString(path);
		StatusExpectation update = channelRegistry.getThirdPart(((SessionClient) session).getVersion());
		path = PathUtils.resolve(remoteRoot.getPath(), path);
		path = encodePath(path);
		update.setPath(path);
		update.setCode(value);
		update.execute((SessionClient)session);
	}

	public synchronized void setSendBufferSize(int value) {
		this.sendBufferSize = value;
	}

	public synchronized void setReceiveBufferSize(int value) {
		this.receiveBufferSize = value;
	}

	public synchronized Date getDateAttribute(String path) throws ProtocolException {
		Date value = getAttributes(path).getModified();
		if(value == null) {
			throw new ProtocolException(strings[0]);
		}
		return value;
	}

	public synchronized long getLongAttribute(String path) throws ProtocolException {
		Long value = getAttributes(path).getSize();
		if(value == null) {
			throw new ProtocolException(strings[6]);
		}
		return value;
	}

	/**
	 * Opens a stream that reads the remote file starting at offset bytes.
	 */
	public InputStream openInput(String encodedFileName, long offset) throws ProtocolException {
		try {
			Request2 file = session.openFile(PathUtils.resolve(remoteRoot.getPath(), encodedFileName));
			return new RemoteInputStream(file, offset);
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		}
	}

	public OutputStream openOutput(String encodedFileName, long offset, boolean append) throws ProtocolException {
		try {
			Request2 file = session.openFile(PathUtils.resolve(remoteRoot.getPath(), encodedFileName));
			return new RemoteOutputStream(file, offset);
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		}
	}

	public synchronized void deleteFile(String fileName) throws ProtocolException {
		Assert.isValidString(fileName);
		requireConnected();
		String path = PathUtils.resolve(remoteRoot.getPath(), fileName);
		try {
			session.openFile(path).delete();
			fireEvents(new DeleteFileEvent(this, fileName, remoteRoot.getPath()));
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		}
	}

	/**
	 * Uses startPath as a regex over the current remote directory, not as a path. Matching
	 * directories go through deleteDirectory, which is not recursive, and files through
	 * deleteFile, stopping early once cancelled.
	 */
	public synchronized void deleteTree(String startPath) throws ProtocolException {
		Enumeration e = listEntries(startPath);
		while (e.hasMoreElements() && !isCancelled()) {
			RemoteFile2 file = (RemoteFile2) e.nextElement();
			String name = file.getName();
			if (file.isDirectory()) {
				deleteDirectory(name);
			} else {
				deleteFile(name);
			}
		}
	}

	/**
	 * Carries out the rename by copying the source entry to the destination with copyTo, then
	 * fires a RenameEvent with both names.
	 */
	public synchronized void renameEntry(String from, String to) throws ProtocolException {
		Assert.isValidString(from);
		Assert.isValidString(to);
		requireConnected();
		Request2 src = session.openFile(PathUtils.resolve(remoteRoot.getPath(), from));
		Request2 dst = session.openFile(PathUtils.resolve(remoteRoot.getPath(), to));
		try {
			src.copyTo(dst);
			fireEvents(new RenameEvent(this, from, to, remoteRoot.getPath()));
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		}
	}

	/**
	 * Asks the server, through the version-specific executor, for the encoded form of the path and
	 * returns its response; other remote calls pass paths through this before sending them.
	 */
	public String encodePath(String decodedPath) throws ProtocolException {
		Assert.isValidString(decodedPath);
		CommandExecutor encodePath = channelRegistry.getFirstPart(((SessionClient) session).getVersion());
		encodePath.setName(decodedPath);
		encodePath.execute((SessionClient)session);
		return encodePath.getResponse();
	}

	/**
	 * Returns true exactly when the attribute query ran without throwing; any failure, including
	 * an invalid path, yields false.
	 */
	public boolean checkPath(String path) throws ProtocolException {
		boolean result = false;
		try {
			Assert.isValidString(path);
			RemoteFileQuery query = channelRegistry.getSecondPart(((SessionClient) session).getVersion());
			query.setPath(encodePath(path));
			query.execute((SessionClient)session);
			result = true;
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Nothing else in this class clears the flag, so after a cancel every later multi-file loop
	 * stops at once until this is called.
	 */
	public void resetCancel() {
		cancelled = false;
	}

	/**
	 * The local target name is the normalized form of name, while the remote source stays name as
	 * given.
	 */
	public synchronized File downloadFile(String name) throws ProtocolException {
		return downloadFile(PathUtils.normalize(name), name);
	}

	public synchronized File downloadFile(String name, String saveAs) throws ProtocolException {
		return downloadFile(name, saveAs, 0L);
	}

	public synchronized void downloadToStream(OutputStream out, String fileName)
			throws ProtocolException {
		Assert.notNull(out);
		Assert.notNull(fileName);
		requireConnected();
		String path = PathUtils.resolve(remoteRoot.getPath(), fileName);
		Request2 f = session.openFile(path);
		state.download(f, out, 0);
	}

	public synchronized File downloadFileFrom(String name, long offset)
			throws ProtocolException {
		return downloadFile(name, name, offset);
	}

	/**
	 * The remote source is resolved from saveAs and the local target from name, either as an
	 * absolute path or under localRoot.
	 */
	public synchronized File downloadFile(String name, String saveAs, long offset)
			throws ProtocolException {
		Assert.notNull(name);
		Assert.notNull(saveAs);
		requireConnected();
		Request2 src = session.openFile(PathUtils.resolve(remoteRoot.getPath(), saveAs));
		Request2 dst;
		if(isAbsolutePath(name)) {
			dst = transferState.openFile(name);
		} else {
			dst = transferState.openFile(localRoot, name);
		}
		File f = new File(dst.getPath());
		// With offset zero or below, the local file is recreated through a new FileOutputStream
		// and the stream is closed in every case. With a positive offset, for example 2048 for a
		// partial local copy, the work goes to state.copyFile so the transfer can continue from
		// byte 2048.
		if (offset <= 0) {
			OutputStream out = null;
			try {
				f.getParentFile().mkdirs();
				out = new FileOutputStream(f);
				state.download(src, out, offset);
			} catch (ProtocolException e) {
				throw e;
			} catch (Exception e) {
				throw e instanceof ProtocolException
						? (ProtocolException) e
						: new ProtocolException(e.getMessage(), e);
			} finally {
				IOTools.close(out);
			}
		} else {
			state.copyFile(src, dst, offset);
		}
		return f;
	}

	/**
	 * Enters path remotely and the matching local directory, downloads files and recurses into
	 * subdirectories. The finally block restores both roots, so each recursion level leaves its
	 * caller's directories intact even on error.
	 */
	public synchronized void downloadTree(String path) throws ProtocolException {
		Assert.isValidString(path);
		requireConnected();
		Request2 prevRemoteRoot = remoteRoot;
		Request2 prevLocalRoot = localRoot;
		try {
			changeDirectory(PathUtils.resolve(remoteRoot.getPath(), path));
			setLocalDir(getLocalDirectory(path));
			Enumeration e = listCurrent();
			while (e.hasMoreElements() && !isCancelled()) {
				Request2 file = (Request2) e.nextElement();
				String name = file.getName();
				if (file.isDirectory()) {
					downloadTree(name);
				} else {
					downloadFile(name);
				}
			}
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		} finally {
			remoteRoot = prevRemoteRoot;
			localRoot = prevLocalRoot;
		}
	}

	/**
	 * Gathers every remote file path and every empty remote directory under name first, creates
	 * the empty directories locally, then downloads the pending files. It makes retry + 1 attempts
	 * and reconnects between failed ones, so retry 2 allows 3 attempts before the last error is
	 * thrown.
	 */
	public synchronized void downloadDirectory(String name, int retry) throws ProtocolException {
		String path = getRemotePath();
		changeDirectory(name);
		File f = getLocalDir();
		boolean transferResult = false;
		String localDirName = FileTools.getDirectoryName(name);
		if(!localDirName.equals(strings[5])){
			setLocalDir(getLocalDirectory(localDirName));
		}
		Vector fileList = listRemoteFiles(name);
		Vector emptyDirList = listRemoteNames(name);
		downloadVector(emptyDirList, new File(name));

		String pdir = getRemotePath();
		File local = getLocalDir();

		for (int i = 0; i <= retry; ++i) {
			try {
				downloadPending(pdir, local, fileList);
				transferResult = true;
			} catch (Exception e) {
				if (i >= retry) {
					throw e instanceof ProtocolException
							? (ProtocolException) e
							: new ProtocolException(e.getMessage(), e);
				}
				disconnect();
				connect();
			}

			if (transferResult) {
				// Only reached after success, and restores the remote and local directories that
				// were current before the call.
				changeDirectory(path);
				setLocalDir(f);
				break;
			}
		}
	}

	/**
	 * Files are removed from the front of fileList only after they have downloaded, so a retry
	 * after a reconnect continues with the remaining files. The change back to pdir on each pass
	 * is needed because connect() resets remoteRoot and the previous file may have moved into a
	 * subdirectory.
	 */
	private void downloadPending(String pdir, File local, Vector fileList) throws IOException, ProtocolException {
		File baseDir = new File(pdir);
		while (fileList.size() > 0 && !isCancelled()) {
			changeDirectory(pdir);
			setLocalDir(local);
			String file = (String) fileList.elementAt(0);
			File f = new File(file);
			String thisPath = FileTools.getRelativePath(baseDir, f);
			if (thisPath != null && !thisPath.equals("")) {
				changeDirectory(thisPath);
				setLocalDir(getLocalDirectory(thisPath));
			}
			downloadFile(f.getName());
			fileList.remove(0);
			f = null;
		}
	}

	public synchronized void downloadEntries(Enumeration names)
			throws ProtocolException {
		Assert.notNull(names);
		requireConnected();
		while (names.hasMoreElements() && !isCancelled()) {
			downloadFile((String) names.nextElement());
		}
	}

	/**
	 * Downloads only the non-directory entries whose names match mask; any failure while checking
	 * an entry type stops the whole call before any download starts.
	 */
	public synchronized void collectFileNames(String mask) throws ProtocolException {
		Assert.notNull(mask);
		requireConnected();
		Vector result = new Vector();
		Enumeration e = listEntries(mask);
		while (e.hasMoreElements()) {
			Request2 file = (Request2) e.nextElement();
			try {
				if (!file.isDirectory()) {
					result.add(file.getName());
				}
			} catch (RouteException e1) {
				throw ErrorFactory.fromConnectionError(e1, file.getName());
			} catch (IOException e1) {
				throw new ProtocolException(e1.getMessage(), e1);
			}
		}
		downloadEntries(result.elements());
	}

	public synchronized void uploadBytes(byte[] data, String as)
			throws ProtocolException {
		uploadBytes(data, as, false);
	}

	/**
	 * With tryResume and an existing remote file, its current size becomes the start offset; for
	 * example, a 1000-byte remote file makes the upload start at offset 1000. Otherwise the offset
	 * is 0.
	 */
	public synchronized void uploadStream(InputStream in, String as,
			boolean tryResume) throws ProtocolException {
		Assert.notNull(as);
		requireConnected();
		Request2 f = session.openFile(PathUtils.resolve(remoteRoot.getPath(), as));
		long rSize = getRemoteSize(f, tryResume);
		state.upload(in, f, rSize);
	}

	public synchronized void uploadStream(InputStream in, String as) throws ProtocolException {
		uploadStream(in, as, false);
	}

	public synchronized void uploadBytes(byte[] data, String as,
			boolean tryResume) throws ProtocolException {
		Assert.notNull(data);
		uploadStream(new ByteArrayInputStream(data), as, tryResume);
	}

	public synchronized void uploadFile(File file) throws ProtocolException {
		uploadFile(file, false);
	}

	/**
	 * With a usable pattern, the file is uploaded under its name with the pattern appended
	 * (report.txt with .tmp becomes report.txt.tmp). Unless a cancel arrived, the original is then
	 * deleted and the temporary file renamed over it. Without a pattern it is a plain upload under
	 * the file's own name.
	 */
	public synchronized void uploadFile(String pattern, File file) throws ProtocolException {
		if (StringTools.isValidString(pattern)) {
			// upload under a temporary name, then replace the original
			String tmpName = pattern.startsWith("")
					? file.getName() + pattern
					: file.getName() + "" + pattern;
			uploadFile(file, tmpName);
			if (!cancelled) {
				String name = file.getName();
				deleteFile(name);
				renameEntry(tmpName, name);
			}
		} else {
			uploadFile(file, false);
		}
	}

	public synchronized void uploadFile(File file, boolean tryResume)
			throws ProtocolException {
		Assert.notNull(file);
		uploadFile(file, file.getName(), tryResume);
	}

	public synchronized void uploadFile(File file, String as) throws ProtocolException {
		uploadFile(file, as, false);
	}

	/**
	 * Directories are uploaded as a tree named as; regular files are streamed from a
	 * FileInputStream that is closed in every case.
	 */
	public synchronized void uploadFile(File file, String as, boolean tryResume)
			throws ProtocolException {
		if (file.isDirectory()) {
			uploadTreeInto(file, as);
		} else {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				uploadStream(in, as, tryResume);
			} catch (IOException e) {
				throw new ProtocolException(e.getMessage(), e);
			} finally {
				IOTools.close(in);
			}
		}
	}

	public synchronized void uploadFile(String name) throws ProtocolException {
		uploadFile(name, false);
	}

	/**
	 * For an absolute local path, the remote name is only its last component; relative names keep
	 * their full relative form remotely.
	 */
	public synchronized void uploadFile(String fileName, boolean tryResume)
			throws ProtocolException {
		String as = fileName;
		if (isAbsolutePath(fileName)) {
			as = new File(fileName).getName();
		}
		uploadFile(fileName, as, tryResume);
	}

	public synchronized void uploadFile(String name, String as) throws ProtocolException {
		uploadFile(name, as, false);
	}

	public synchronized void uploadFile(String name, String as, boolean tryResume)
			throws ProtocolException {
		uploadFile(isAbsolutePath(name)
				? new File(name)
				: new File(localRoot.getPath(), name), as, tryResume);
	}

	public synchronized void uploadFile(File file, long offset) throws ProtocolException {
		uploadFile(file, file.getName(), offset);
	}

	/**
	 * Rejects directories; the transfer starts at offset and goes through state.moveFile, not
	 * uploadStream.
	 */
	public synchronized void uploadFile(File file, String name, long offset)
			throws ProtocolException {
		Assert.notNull(file);
		Assert.isTrue(!file.isDirectory(), strings[27]);
		Request2 src = transferState.openFile(file.getPath());
		Request2 dst = session.openFile(PathUtils.resolve(remoteRoot.getPath(), name));
		state.moveFile(src, dst, offset);
	}

	public synchronized void uploadFile(String name, long offset) throws ProtocolException {
		uploadFile(name, name, offset);
	}

	public synchronized void uploadFile(String name, String as, long offset)
			throws ProtocolException {
		uploadFile(isAbsolutePath(name)
				? new File(name)
				: new File(localRoot.getPath(), name), as, offset);
	}

	/**
	 * Uploads the tree under its own name with no temporary-name pattern.
	 */
	public synchronized void uploadFile2(File file) throws ProtocolException {
		uploadTree(file, file.getName(), null);
	}

	public synchronized void uploadTree(File dir, int retry) throws ProtocolException {
		uploadTree(dir, retry, null);
	}

	/**
	 * Creates and enters a remote directory named after dir, recreates dir's empty subdirectories
	 * remotely, then uploads the collected files with retry + 1 attempts and a reconnect between
	 * them. The original remote and local directories are restored only when an attempt succeeds.
	 */
	public synchronized void uploadTree(File dir, int retry, String pattern) throws ProtocolException {
		Assert.notNull(dir);
		Assert.isTrue(dir.exists(), dir + strings[13]);
		Assert.isTrue(dir.isDirectory(), dir + strings[2]);
		requireConnected();

		String pdir = getRemotePath();
		boolean result = false;
		if (!dir.exists()) {
			throw new ProtocolException(strings[15] + dir.getAbsolutePath() + strings[16]);
		}

		makeDirectory(dir.getName());
		changeDirectory(dir.getName());
		File local = getLocalDir();
		setLocalDir(dir);

		Vector nonEmptyDirs = FileTools.listFiles(dir);
		String remotePath = getRemotePath();
		Vector emptyDirs = FileTools.getEmptyDirList(dir);
		uploadVector(emptyDirs, dir);

		for(int i = 0; i <= retry; i++) {
			try {
				uploadTreeEntries(remotePath, pattern, nonEmptyDirs, dir);
				result = true;
			} catch (Exception e) {
				if (i >= retry) {
					throw (e instanceof ProtocolException)
							? (ProtocolException) e
							: new ProtocolException(e.getMessage(), e) ;
				}
				disconnect();
				connect();
			}
			if (result) {
				changeDirectory(pdir);
				setLocalDir(local);
				break;
			}
		}
	}

	/**
	 * Works through nonEmptyDirs from the front, removing an entry only after it is handled, so a
	 * retry resumes with what is left. Each pass starts again at remotePath because
	 * makeDirectories and connect both move remoteRoot.
	 */
	private void uploadTreeEntries(String remotePath, String pattern, Vector nonEmptyDirs, File dir)
			throws ProtocolException, IOException {
		while (nonEmptyDirs.size() > 0 && !isCancelled()) {
			changeDirectory(remotePath);
			String curentRp = (String) nonEmptyDirs.elementAt(0);
			File f = new File(curentRp);
			String rp = FileTools.getRelativePath(dir, f);
			if (StringTools.isValidString(rp)) {
				makeDirectories(remotePath + rp);
			} else {
				rp = remotePath;
			}
			changeDirectory(rp);
			if (f.isFile()) {
				uploadFile(pattern, f);
			}
			nonEmptyDirs.remove(curentRp);
		}
	}

	private synchronized void uploadTreeInto(File dir, String to)
			throws ProtocolException
	{
		uploadTree(dir, to, null);
	}

	/**
	 * Creates the remote directory to when missing, enters it together with dir locally, then
	 * uploads files and recurses into subdirectories. The finally block restores both roots
	 * whether the walk succeeds, fails or is cancelled.
	 */
	public synchronized void uploadTree(File dir, String to, String pattern)
			throws ProtocolException
	{
		Assert.notNull(dir);
		Assert.isTrue(dir.exists(), dir + strings[13]);
		Assert.isTrue(dir.isDirectory(), dir + strings[2]);
		Assert.notNull(to);
		requireConnected();
		Request2 prevRemoteRoot = remoteRoot;
		Request2 prevLocalRoot = localRoot;
		try {
			Request2 remoteDir = session.openFile(remoteRoot, to);
			if (!remoteDir.exists()) {
				remoteDir.createDirectory();
			}
			changeDirectory(to);
			setLocalDir(dir);
			Enumeration e = listLocal(strings[14]);
			while (e.hasMoreElements() && !isCancelled()) {
				File file = (File) e.nextElement();
				if (file.isDirectory()) {
					uploadTree(file, file.getName(), pattern);
				} else {
					// Each file goes through the temporary-name path whenever pattern is usable.
					uploadFile(pattern, file);
				}
			}
		} catch (ProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		} finally {
			remoteRoot = prevRemoteRoot;
			localRoot = prevLocalRoot;
		}
	}

	public synchronized void uploadEntries(Enumeration names)
			throws ProtocolException {
		Assert.notNull(names);
		requireConnected();
		while (names.hasMoreElements() && !isCancelled()) {
			uploadFile((String) names.nextElement());
		}
	}

	/**
	 * Uploads only the regular local files matching mask, resolved by name under localRoot.
	 */
	public synchronized void uploadDirectory(String mask) throws ProtocolException {
		Assert.notNull(mask);
		requireConnected();
		Vector result = new Vector();
		Enumeration e = listLocal(mask);
		while (e.hasMoreElements()) {
			File file = (File) e.nextElement();
			if (!file.isDirectory()) {
				result.add(file.getName());
			}
		}
		uploadEntries(result.elements());
	}

	/**
	 * Wraps the settings in a ProxyAdapter; null clears the proxy configuration of the factory's
	 * cache options.
	 */
	public void setProxyInfo(ProxySettings proxy) {
		settings.getCache().getOptions().setProxyConfig(proxy == null ? null : new ProxyAdapter(proxy));
	}

	/**
	 * Returns null when no proxy is set or when the stored configuration is not a ProxyAdapter,
	 * for example one copied from the connection options in the constructor.
	 */
	public ProxySettings getProxyInfo() {
		ProxySettings result = null;
		ProxyConfig config = settings.getCache().getOptions().getProxyConfig();
		if (config instanceof ProxyAdapter) {
			result = ((ProxyAdapter) config).getProxySettings();
		}
		return result;
	}

	/**
	 * Reads listeners once, so the iteration runs over the list published when dispatch began.
	 */
	private void fireEvents(ProgressEvent e) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			ProgressListener l = (ProgressListener) i.next();
			e.dispatch(l);
		}
	}

	/**
	 * Returns 0 unless a resume was requested and the remote file exists, so a new upload always
	 * starts from the beginning.
	 */
	private static long getRemoteSize(Request2 file, boolean tryResume) throws ProtocolException {
		try {
			return (tryResume && file.exists()) ? file.getSize() : 0;
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		}
	}

	/**
	 * Combines four prefix or substring checks: a drive letter followed by a colon and either
	 * slash, as in C:/ or D:\, plus table entries 18 and 19. The result also requires the
	 * isNotSpecial test to pass.
	 */
	private boolean isAbsolutePath(String path) {
		boolean isFirst = path.startsWith("");

		boolean isThird = path.length() > 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':' &&
				(path.charAt(2) == '\\' || path.charAt(2) == '/');

		boolean isSecond = path.startsWith(strings[19]);

		boolean isFourth = path.indexOf(strings[18]) >= 0;

		boolean isNotSpecial = !path.startsWith(strings[5]) && !path.startsWith("");

		return (isFirst || isThird || isSecond || isFourth) && isNotSpecial;
	}

	/**
	 * Moves remoteRoot into dir to list it and moves back afterwards, so it fires two
	 * ChangeDirectoryEvents and one ListEvent. Any entry named other than the empty name and table
	 * entry 5 counts as content.
	 */
	private boolean isEmptyDir(Request2 dir) throws ProtocolException {
		boolean result = true;
		String pdir = getRemotePath();
		changeDirectory(dir.getName());
		Enumeration files = listCurrent();
		while(files.hasMoreElements()) {
			Request2 f = (Request2) files.nextElement();
			if(!f.getName().equals("") && !f.getName().equals(strings[5])) {
				result = false;
				break;
			}
		}
		changeDirectory(pdir);
		return result;
	}

	/**
	 * Depth-first walk from the current remote directory that returns the empty directories, each
	 * prefixed with pattern. Non-empty directories are entered, searched and left again, so
	 * remoteRoot is back where it started when the method returns normally.
	 */
	private Vector listRemoteNames(String pattern) throws ProtocolException {
		Vector result = new Vector();
		Enumeration files = listCurrent();
		try {
			while(files.hasMoreElements()) {
				Request2 f = (Request2) files.nextElement();
				if(!f.isDirectory()) {
					continue;
				}
				if(f.getName().equals("") || f.getName().equals(strings[5])) {
					continue;
				}
				if(isEmptyDir(f)) {
					result.add(pattern + "" + f.getName());
				} else {
					String pdir = getRemotePath();
					changeDirectory(f.getName());
					result.addAll(listRemoteNames(pattern + "" + f.getName()));
					changeDirectory(pdir);
				}
			}
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Depth-first walk that returns every non-directory entry prefixed with the remote path of the
	 * directory it was found in, entering each subdirectory and changing back after the recursive
	 * call.
	 */
	private Vector listRemoteFiles(String pattern) throws ProtocolException {
		Vector result = new Vector();
		Enumeration files = listCurrent();
		String pdir = getRemotePath();
		while(files.hasMoreElements()) {
			Request2 f = (Request2) files.nextElement();
			try {
				if(!f.isDirectory()) {
					result.add(pdir + "" + f.getName());
					continue;
				}
				if(f.getName().equals("") || f.getName().equals(strings[5])) {
					continue;
				}
				String prev = getRemotePath();
				changeDirectory(f.getName());
				result.addAll(listRemoteFiles(pdir + "" + f.getName()));
				changeDirectory(prev);
			} catch (IOException e) {
				throw new ProtocolException(e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * Shared by listCurrent and listEntries; returns Request2 entries, gives listeners a separate
	 * Enumeration, and converts route errors through ErrorFactory with the directory's name.
	 */
	private Enumeration listEntriesBy(FileFilter filter) throws ProtocolException {
		requireConnected();
		try {
			Request2[] files = remoteRoot.listFiles(filter);
			Vector result = new Vector(Arrays.asList(files));
			fireEvents(new ListEvent(this, result.elements()));
			return result.elements();
		} catch (RouteException e) {
			throw ErrorFactory.fromConnectionError(e, remoteRoot.getName());
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		}
	}

	/**
	 * Allocates a new array on each call. An explicit size wins; otherwise the connection's
	 * maximum receive packet minus 13 is used, so 32768 gives 32755. Results of zero or less fall
	 * back to 4096.
	 */
	private byte[] newReadBuffer() {
		if (readBufferSize != 0) {
			return new byte[readBufferSize];
		} else if(((SessionClient) session).getConnection() instanceof ConnectionInfo) {
			int readBufferSizeTmp = (int) ((ConnectionInfo) (((SessionClient) session).getConnection())).getInfo().getMaxReceivePacket() - 13;
			return new byte[readBufferSizeTmp > 0 ? readBufferSizeTmp : defaultBufferSize];
		} else {
			return new byte[defaultBufferSize];
		}
	}

	/**
	 * Works like newReadBuffer but subtracts 45 from the connection's maximum chunk size, so 32768
	 * gives a 32723-byte buffer, again falling back to 4096.
	 */
	private byte[] newWriteBuffer() {
		if (writeBufferSize != 0) {
			return new byte[writeBufferSize];
		} else if(((SessionClient) session).getConnection() instanceof ConnectionInfo) {
			int writeBufferSizeTmp = (int) ((ConnectionInfo) (((SessionClient) session).getConnection())).getInfo().getMaxChunkSize() - 45;
			return new byte[writeBufferSizeTmp > 0 ? writeBufferSizeTmp : defaultBufferSize];
		} else {
			return new byte[defaultBufferSize];
		}
	}

	/**
	 * Deletes the children before the directory itself, recursing into subdirectories, and fires a
	 * DeleteFileEvent for each file removed. Route errors are converted with the path of the entry
	 * being processed.
	 */
	private void deleteRecursively(Request2 entry) throws ProtocolException {
		try {
			if (!entry.isDirectory()) {
				entry.delete();
				fireEvents(new DeleteFileEvent(this, entry.getName(), entry.getParent().getPath()));
			} else {
				Request2[] files = entry.listFiles();
				for (int i = 0; i < files.length; ++i) {
					RemoteFile2 file = (RemoteFile2) files[i];
					if (file.isDirectory()) {
						deleteRecursively(file);
					} else {
						file.delete();
						fireEvents(new DeleteFileEvent(this, file.getName(), file.getParent().getPath()));
					}
				}
				entry.delete();
			}
			fireEvents(new DeleteDirectoryEvent(this, entry.getName(), entry.getParent().getPath()));
		} catch (RouteException e) {
			throw ErrorFactory.fromConnectionError(e, entry.getPath());
		} catch (IOException e) {
			throw new ProtocolException(e.getMessage(), e);
		}
	}

	/**
	 * Throws an unchecked IllegalStateException, not a ProtocolException, so callers that only
	 * handle checked errors will not catch it.
	 */
	private void requireConnected() {
		if (!isConnected()) {
			throw new IllegalStateException(strings[26]);
		}
	}

	/**
	 * Resolves fileName against remoteRoot, encodes it and runs a version-specific attribute
	 * query; the attribute getters read their field from the returned query.
	 */
	private RemoteFileQuery getAttributes(String fileName) throws ProtocolException {
		Assert.isValidString(fileName);
		RemoteFileQuery ra = channelRegistry.getSecondPart(((SessionClient) session).getVersion());
		String path = PathUtils.resolve(remoteRoot.getPath(), fileName);
		path = encodePath(path);
		ra.setPath(path);
		ra.execute((SessionClient)session);
		return ra;
	}
	/**
	 * For each empty local directory, takes its path relative to the uploaded root and creates the
	 * matching chain below the current remote directory; makeDirectories returns to pdir after
	 * each one.
	 */
	private void uploadVector(Vector names, File remoteDirName)
			throws ProtocolException
	{
		String pdir = getRemotePath();
		for (Enumeration elements = names.elements(); elements.hasMoreElements();) {
			String relPath = (String) elements.nextElement();
			File file = new File(relPath);
			try {
				String thisPath = FileTools.getRelativePath(
						remoteDirName, file, false);
				if (StringTools.isValidString(thisPath)) {
					makeDirectories(pdir + thisPath);
				}
			} catch (IOException e) {
				throw new ProtocolException(e.getMessage(), e);
			}
		}
	}
	/**
	 * Creates the local counterpart of each empty remote directory, relative to localDirName,
	 * under the current localRoot.
	 */
	private void downloadVector(Vector names, File localDirName)
			throws ProtocolException
	{
		for (Enumeration elements = names.elements(); elements.hasMoreElements();) {
			String relPath = (String) elements.nextElement();
			File file = new File(relPath);
			try {
				String thisPath = FileTools.getRelativePath(
						localDirName, file, false);
				if (StringTools.isValidString(thisPath)) {
					getLocalDirectory(thisPath);
				}
			} catch (IOException e) {
				throw new ProtocolException(e.getMessage(), e);
			}
		}
	}

	// package-level access to private state for other classes of this package
	static void dispatchEvent(SftpClient client, ProgressEvent event) {
		client.fireEvents(event);
	}

	/**
	 * Each call allocates a fresh buffer sized by the rules in newReadBuffer, so callers do not
	 * share arrays.
	 */
	static byte[] readBuffer(SftpClient client) {
		return client.newReadBuffer();
	}

	static Request2 remoteRootOf(SftpClient client) {
		return client.remoteRoot;
	}

	static byte[] writeBuffer(SftpClient client) {
		return client.newWriteBuffer();
	}

	static FileSession sessionOf(SftpClient client) {
		return client.session;
	}

	static String workingDirOf(SftpClient client) {
		return client.workingDir;
	}

	/**
	 * Only one-character inputs get an extra XOR with 0x39 before decodeXor runs; longer ones pass
	 * through unchanged.
	 */
	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= (char) 0x39;
		return chars;
	}

	// XOR-decodes an obfuscated string with a five-value rotating key
	private static String decodeXor(char[] chars) {
		// Edits the array in place, choosing the key by position modulo 5; for example, position 7
		// uses 7 % 5 = 2 and so key 3. The resulting string is interned.
		char[] xorString = chars;
		int n = xorString.length;
		for (int i = 0; i < n; i++) {
			chars = xorString;
			int pos = i;
			int key;
			switch (i % 5) {
				case 0:
					key = 102;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 3;
					break;
				case 3:
					key = 85;
					break;
				default:
					key = 57;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(xorString).intern();
	}

	/**
	 * Built once when the class loads and indexed by the methods above for exception messages,
	 * regex patterns, property keys and path markers.
	 */
	private static final String[] strings = new String[]{
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars("")),
			decodeXor(prepareChars(""))
	};
}
