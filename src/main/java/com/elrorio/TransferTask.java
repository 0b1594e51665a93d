/*
 * Runs one sync pass between a local folder and a remote directory on its own thread, moving files
 * in one direction chosen by mode: 1 makes the remote directory the source, and any other value
 * makes the local folder the source. execute() drives the fixed order: scan() opens the session
 * and lists both trees into localEntries and remoteEntries, applyFilters() trims both lists,
 * computeDifferences() feeds a TaskQueue that is started and joined, and the optional
 * deleteItems() pass removes items found only on one side. The single session field is shared by
 * the listing, checksum and hasChildren methods, and each of them reconnects it when it is down.
 * The entry lists are read by the later steps, so scan() must run first.
 */
package com.elrorio;

import com.elrorio.util.StringTools;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The TransferTask class is used to perform a transfer operation in a separate
 * thread.
 */
public class TransferTask extends InterruptibleThread {
	/**
	 * Supplies the settings (verbosity, retry count, transfer mode, filters, quiet flag) and
	 * receives every log line and notification.
	 */
	protected FileTransferClient	listener;
	/***
	 * Connection profile for the remote server
	 */
	protected ConnectionProfile			profile;
	/*
	 * Local folder affected by the transfer
	 */
	protected File 									localFile;
	/***
	 * Direction of the transfer
	 */
	protected int 										mode;
	/**
	 * Filled by listLocalEntries with RemoteFileEntry objects whose paths are relative to the
	 * local folder.
	 */
	protected Vector 									localEntries;
	/**
	 * Filled by listRemoteEntries with paths relative to the profile directory.
	 */
	protected Vector 									remoteEntries;

	protected TaskQueue 							transferJob = null;
	/**
	 * Opened in scan() and reused by listing, checksum and child checks after scan's own
	 * disconnect, because each of those reconnects when needed.
	 */
	protected FileClientApi 					session = null;

	/**
	 * Built once at class load by passing each literal through toKeyChars and then decode; the
	 * methods pick message fragments out of it by index.
	 */
	private static final String strings[] = {
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars(""))
	};
	
	/**
	 * The profile is rebuilt through the ConnectionProfile constructor, so the setDirectory calls
	 * in scan() change this task's instance rather than the caller's object.
	 */
	public TransferTask(ThreadGroup group, FileTransferClient listener, ConnectionProfile profile, File folder, int mode) {
		super(group, strings[32]);
		this.listener = listener;
		
		this.profile = new ConnectionProfile(profile);
		this.localFile = folder;
		this.mode = mode;
		
		this.localEntries = new Vector();
		this.remoteEntries = new Vector();
	}
	
	protected void scan() throws TransferException {
		// connect to the remote server
		try {
			session = profile.createConnection();
			session.setEnabled(this.listener.getEnabled());
			session.connect();
			
			// The log line is built from the host, port, protocol and user name, joined with
			// fragments from the strings table.
			listener.log(strings[23] + profile.getHost() + "" + profile.getEffectivePort() + strings[21] + profile.getProtocolName() + strings[24] + profile.getUsername() + "");
		} catch(Exception e) {
			throw new TransferException(strings[31] + profile.getHost() + "" + profile.getEffectivePort() + strings[21] + profile.getProtocolName() + strings[24] + profile.getUsername() + "", e);
		}
		
		checkInterrupted();
		listener.log(strings[20]);
		try {
			// If the configured directory does not start with the given prefix, it gets the
			// session's current remote directory in front of it, with a separator added when the
			// current directory does not already end with one.
			if(!profile.getDirectory().startsWith("")) {
				String current = session.getRemoteDirectory();
				if(current.endsWith("")) {					
					profile.setDirectory(current+profile.getDirectory());
				} else {
					profile.setDirectory(current+""+profile.getDirectory());
				}
			}
			
			listener.log(strings[30] + profile.getDirectory());
			
			session.setRemoteDirectory(profile.getDirectory());
			
			// Transfer mode 1 gathers sizes, 0 gathers timestamps and 2 gathers checksums, so only
			// the attribute being compared is fetched. The verbose flag decides whether subfolders
			// are walked.
			listRemoteEntries(profile.getDirectory(), "", remoteEntries, this.listener.getVerbose(), this.listener.getRetryCount(), (listener.getTransferMode() == 1 ? true: false), (listener.getTransferMode() == 0 ? true: false), (listener.getTransferMode() == 2 ? true: false));
			
			// disconnect
			session.disconnect();
		} catch(Exception e) {
			// A message holding strings[5] is passed on as it is. Any other failure is fatal only
			// when the remote side is the source (mode 1) or the message holds strings[6];
			// otherwise it is dropped and remoteEntries keeps whatever was listed.
			if(e.getMessage().indexOf(strings[5]) != -1) {
				throw new TransferException(e.getMessage());
			} else if(mode == 1 || e.getMessage().indexOf(strings[6]) >= 0)    		
				throw new TransferException(strings[25], e);
		}    		
		
		checkInterrupted();
		listener.log(strings[28]+remoteEntries.size()+strings[27]);		
		
		listener.log(strings[19]);
		try {
			listener.log(strings[22] + localFile.getAbsolutePath());
			
			// A listing failure stops the task only when the local folder is the source (mode 0),
			// or when the message holds strings[5].
			listLocalEntries(localFile.getAbsolutePath(), "", localEntries, this.listener.getVerbose());
		}catch(Exception e) {
			if(e.getMessage().indexOf(strings[5]) != -1) {
				throw new TransferException(e.getMessage());
			} else if(e.getMessage().indexOf(strings[29]) != -1 && mode == 0) {
				throw new TransferException(e.getMessage());
			} else if(mode == 0) {
				throw new TransferException(strings[18], e);
			}
		}    			
		
		checkInterrupted();
		listener.log(strings[26]+localEntries.size()+strings[27]);
		
		for(int i=0; i < localEntries.size(); i++) {
			RemoteFileEntry file = (RemoteFileEntry)localEntries.elementAt(i);
			
			listener.log(file.getPath());
		}
	}
	
	/**
	 * The same version pattern (flag true) and client-name pattern (flag false) are applied to
	 * both lists, so the later comparison sees matching sets. A blank or null setting skips its
	 * filter.
	 */
	protected void applyFilters() {
		// apply the filters to the set of local and remote items
		if(listener.getVersion() != null && listener.getVersion().trim().length() > 0) {
			listener.log(strings[16]+listener.getVersion().trim()+"");
			
			PathUtil.filterByPattern(remoteEntries, true     , this.listener.getVersion());
			PathUtil.filterByPattern(localEntries, true, this.listener.getVersion());
		}
		
		if(listener.getClientName() != null && listener.getClientName().trim().length() > 0) {
			listener.log(strings[15]+listener.getClientName().trim()+"");
			
			PathUtil.filterByPattern(remoteEntries, false, this.listener.getClientName());
			PathUtil.filterByPattern(localEntries, false, this.listener.getClientName());
		}      		  		
	}
	
	/**
	 * Directories are dropped before subtracting, so only files reach the TaskQueue. Mode 1 passes
	 * the local list first and mode 0 the remote list first, and the transfer mode picks the
	 * comparison. Any other mode returns null.
	 */
	protected Vector computeDifferences() {
		// get the set of left items not in right
		Vector left = PathUtil.removeDirectories(remoteEntries);
		Vector right = PathUtil.removeDirectories(localEntries);
		
		Vector differences = null;    		
		
		if(mode == 1)
			differences = PathUtil.subtractEntries(right, left, listener.getTransferMode());
		
		if(mode == 0) {    		
			differences = PathUtil.subtractEntries(left, right, listener.getTransferMode());
		}
		
		return differences;
	}
	
	/**
	 * Subtracts with compare mode -1 over the full lists, directories included, with the argument
	 * order reversed from computeDifferences(). Any other mode yields an empty array.
	 */
	protected Object[] getItemsArray() {
		Vector differences1 = new Vector();
		
		if(mode == 0)
			differences1 = PathUtil.subtractEntries(localEntries, remoteEntries, -1);
		
		if(mode == 1)
			differences1 = PathUtil.subtractEntries(remoteEntries, localEntries, -1);
		
		// get the array of items
		return PathUtil.sortEntries(differences1.toArray());
	}
	
	protected void deleteItems(Object[] differences) throws TransferException {
		// perform the clean up
		FileClientApi client = null;
		try {
			// One connection serves every item. It is only connected in mode 0, because in mode 1
			// the deletes are local file operations.
			client = profile.createConnection();
		} catch(FtpException e) {
			throw new TransferException(e.getMessage(), e);
		}
		
		for(int i=0; i < differences.length; i++) {
			
			boolean clean = false;
			// Starting at 1 means a retry count of 3 allows three attempts: attempts 1 and 2 fail
			// and retry, and attempt 3 throws.
			int count = 1;
			String path = null;
			
			while(true) {
				try {
					RemoteFileEntry file = (RemoteFileEntry)differences[i];
					
					// The path joins a base with the entry's relative path: the local File's
					// string form in mode 1, the remote directory in mode 0.
					if(mode == 1)
						path = localFile + file.getPath();
					
					if(mode == 0) {
						path = profile.getDirectory() + file.getPath();
						
						client.setEnabled(listener.getEnabled());    						
						if(!client.isConnected()) client.connect();
					}      				
					
					// check if the last item is a directory
					// then we want to make sure there is no subitem
					boolean empty = true;
					// A directory is only removed when it has nothing in it. A non-empty one
					// leaves clean false, and the check after the loop then stops the whole pass
					// with a TransferException.
					if(file.isDirectory()) {
						if(mode == 1)
							empty = new File(path).list().length == 0;
						
						// hasChildren uses the shared session, not the cleanup client.
						if(mode == 0)
							empty = !hasChildren(path, listener.getRetryCount());
					}    					
					
					checkInterrupted();
					if(empty) {
						if(mode == 1) {
							clean = new File(path).delete();
						}
						
						if(mode == 0)	{	
							if(file.isDirectory())  {
								client.removeDirectory(path);
							} else {
								client.deleteFile(path);
							}
							
							clean = true;    	    			
						}
					}
				} catch(FtpException e) {
					// errors matching these messages count as a successful delete
					if((mode == 1    && e.getMessage().trim().startsWith("")) ||
							(mode == 0 && e.getMessage().toLowerCase().indexOf(strings[1]) >= 0)) {
						clean = true;
						checkInterrupted();
						break;
					}            			
					
					// this is an error
					if(count >= listener.getRetryCount()) {
						throw new TransferException(strings[0] + count + strings[3] + path, e);
					}
					
					count++;
					
					try {
						client.disconnect();
					} catch(Exception e2) {}            		
					continue;
				}
				
				break;
			}
			
			// The first item that could not be removed aborts the remaining deletions.
			if(clean) {
				listener.notifyMessage(new EncodedString(path));
			} else {            			
				throw new TransferException(strings[2] + path);
			}
		}
		
		if(mode == 0) {
			if(client != null && client.isConnected()) {
				try { client.disconnect(); } catch(Exception e) {}
			}
		}    		
	}
	
	protected void execute() throws TransferException {
		
		// Mode 1 pulls remote to local, and every other mode pushes local to remote.
		String source = (mode == 1 ? profile.getDirectory() : localFile.getAbsolutePath());
		String target = (mode == 1 ? localFile.getAbsolutePath() : profile.getDirectory());
		
		listener.notifyCommand(new Credentials(source, target));
		checkInterrupted();
		
		// The elapsed time covers scanning, transfer and cleanup.
		long time = System.currentTimeMillis();
		
		checkInterrupted();
		scan();
		
		applyFilters();
		
		checkInterrupted();
		try {
			transferJob = new TaskQueue(getThreadGroup(), strings[14], profile, localFile, computeDifferences(), mode, listener);
		} catch(FtpException e) {
			throw new TransferException(e.getMessage(), e);
		}
		
		checkInterrupted();
		transferJob.startAll();
		// joinAll() is called before the cleanup step, so deletion starts only after it returns.
		transferJob.joinAll();
		
		// perform the clean up
		checkInterrupted();
		// The quiet flag turns on the deletion pass.
		if(listener.getQuiet())
			deleteItems(getItemsArray());
		
		checkInterrupted();
		listener.log(strings[13]+profile.getHost()+""+profile.getEffectivePort()+"");
		
		// Carries the source, the target and the elapsed milliseconds.
		FileEntry elapsed = new FileEntry(source, target, System.currentTimeMillis()-time);
		listener.notifyElapsed(elapsed); 		
	}
	
	public void run() {
		try {
			execute();
		} catch(Exception e) {
			// Failures are not rethrown; they go to the thread group's uncaughtException with this
			// thread.
			this.getThreadGroup().uncaughtException(this, e);
		}		
	}
	
	/**
	 * Recurses into each subdirectory with its own retry counter. A failure at one level
	 * reconnects and lists that level again, up to retryCount attempts.
	 */
	public void listRemoteEntries(String root, String subfolder, Vector entries, boolean includeSub, int retryCount,boolean includeSize, boolean includeDate, boolean includeCRC) throws TransferException {
		// increment until we reach the retry count
		int count = 0;
		while (true) {
			try {
				if(!session.isConnected()) session.connect();
				
				session.setRemoteDirectory(root+subfolder);
				
				Enumeration elements = session.getDirectoryListing();
				while (elements.hasMoreElements()) {
					FileEntry2 element = (FileEntry2)elements.nextElement();
					
					String name = element.getName();
					// Attributes are fetched by this full path, so they do not depend on the
					// working directory that recursive calls change.
					String path = root + subfolder + "" + name;
					
					if(name.equals("") || name.equals(strings[8])) 	    		
						continue;
					
					boolean directory = element.isDirectory();
					long size = -1;
					Date lastModified = null;
					String value = null;
					
					// Only files get attributes. A field that was not requested stays at size -1
					// or null.
					if(!directory && includeDate) 
						lastModified = session.getFileTimestamp(path);
					
					if(!directory && includeSize) 
						size = session.getFileSize(path);
					
					if(!directory && includeCRC) {
						// Over HTTP a checksum cannot be fetched, so the listing fails. FTP uses
						// ExtendedSession, SFTP and FTPS use FileClient, and any other protocol
						// leaves the value null.
						if(profile.getProtocol() == ConnectionProfile.PROTOCOL_HTTP) throw new TransferException(strings[9]);
						
						if(profile.getProtocol() == ConnectionProfile.PROTOCOL_FTP)
							value = ((ExtendedSession)session).getRemoteChecksum(path);
						else if(profile.getProtocol() == ConnectionProfile.PROTOCOL_SFTP ||
								profile.getProtocol() == ConnectionProfile.PROTOCOL_FTPS)
							value = ((FileClient)session).getRemoteChecksum(path);
					}
					
					// The entry stores the subfolder relative to root, not the full path.
					entries.add(new RemoteFileEntry(name, subfolder, size, lastModified, value, directory));
					
					if(directory && includeSub) {
						listRemoteEntries(root, subfolder + "" + name, entries, includeSub, retryCount, includeSize, includeDate, includeCRC);
					}
				}
				break;
			} catch(Exception e) {
				// Messages matching these fragments fail at once, without retry.
				if(e.getMessage().indexOf(strings[6]) >= 0) {
					throw new TransferException(strings[7], e);
				} else if(e.getMessage().indexOf(strings[4]) != -1) {
					throw new TransferException(strings[10]);
				} else if(e.getMessage().indexOf(strings[5]) != -1) {
					throw new TransferException(e.getMessage());
				}
				
				++count;
				if(count >= retryCount)
					throw new TransferException(strings[11]+count, e);
				
				try {
					session.disconnect();
				} catch(Exception e2) { }    				
			}
		}
	}
	
	public void listLocalEntries(String root, String subfolder, Vector entries, boolean includeSub) throws TransferException {
		try {
			// The session must be connected because computeChecksum uses it for local files.
			if(!session.isConnected()) session.connect();
			
			// listFiles() returns null when the path is missing or is not a directory.
			File[] files = new File(root+""+subfolder).listFiles();
			if(files != null)	{
				for(int i=0; i < files.length; i++) {
					File file = files[i];
					
					// Checksums are computed for every local file whatever the transfer mode.
					String value = computeChecksum(file);
					
					entries.add(new RemoteFileEntry(file.getName(), subfolder, file.length(), new Date(file.lastModified()), value, file.isDirectory()));
					
					if(file.isDirectory() && includeSub) {
						listLocalEntries(root, subfolder+""+file.getName(), entries, includeSub);
					}
				}
			} else {
				// create the directory so we will always have the same number of directories
				if(mode == 0)
					throw new Exception(strings[12] + root+""+subfolder);
				
				String parent = root;
				if(StringTools.isValidString(subfolder))
					parent += ""+subfolder;
				
				File directory = new File(parent);
				directory.mkdirs();
			}
		} catch(Exception e) {
			// Every failure is rewrapped with its message only, so the original cause is not
			// attached.
			throw new TransferException(e.getMessage());
		}    		
	}    	
	
	/**
	 * Directories return null. FTP uses ExtendedSession and other non-HTTP protocols use
	 * FileClient. HTTP throws only in transfer mode 2 and returns null otherwise.
	 */
	private String computeChecksum(File file) throws TransferException {
		String checksum = null;
		
		try {
			if(!file.isDirectory()) {
				if(profile.getProtocol() == ConnectionProfile.PROTOCOL_FTP)
					checksum = ((ExtendedSession)session).computeChecksum(file);
				else if(profile.getProtocol() != ConnectionProfile.PROTOCOL_HTTP)
					checksum = ((FileClient)session).computeChecksum(file);
				else if(profile.getProtocol() == ConnectionProfile.PROTOCOL_HTTP && listener.getTransferMode() == 2)
					throw new TransferException(strings[9]);
			}
		}catch(Exception e) {
			throw new TransferException(e.getMessage());
		}
		
		return checksum;
	}
	
	/**
	 * Returns true at the first name other than the empty string or strings[8]. An empty listing
	 * returns false, and repeated failures throw once the retry count is reached.
	 */
	public boolean hasChildren(String folder, int retries) throws TransferException {
		// increment until we reach the retry count
		int count = 0;
		while (true) {
			try {
				if(!session.isConnected()) session.connect();
				
				session.setRemoteDirectory(folder);
				
				Enumeration elements = session.getNameListing();
				while (elements.hasMoreElements()) {
					String element = (String)elements.nextElement();
					
					if(!(element.equalsIgnoreCase("") || element.equalsIgnoreCase(strings[8])))
						return true;
				}    			
				break;
			} catch(Exception e) {
				++count;
				if(count >= retries)
					throw new TransferException(strings[17]+count, e);
				
				try {
					session.disconnect();
				} catch(Exception ignore) { }    				
			}
		}
		return false;
	}

	/**
	 * Turns a literal into a char array, first XORing a one-character literal with a fixed value.
	 */
	static char [] toKeyChars(String str) {
		char key[] = str.toCharArray();
		if(key.length == 1)
			key[0] ^= 0x1c;
		return key;
	}

	/**
	 * XORs each char in place with one of five fixed values chosen by index modulo 5, then returns
	 * the interned string. The array passed in is changed.
	 */
	static String decode(char key[]) {
		int offset = key.length;

		int i = 0;
		while(offset > i) {
			key[i] ^= (i % 5 == 0) ? 0x6a
					: (i % 5 == 1) ? 0x0b
					: (i % 5 == 2) ? 0x35
					: (i % 5 == 3) ? 0x47
					: 0x1c;
			i++;
		}

		String str = new String(key);
		str = str.intern();
		return str;
	}
}
