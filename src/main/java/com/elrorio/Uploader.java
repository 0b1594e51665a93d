/*
 * Implements the FileClientApi contract against a WebDAV server through the Apache WebdavResource
 * client. connect() builds the resource from url, username and password and records the server's
 * base path; every later remote call turns a name into a server path with getFullPath() (base path
 * plus current remote directory) and then calls a resource method such as getMethod, putMethod,
 * deleteMethod, mkcolMethod or moveMethod. The resource's current path is the current remote
 * directory and localDir is the current local one; recursive transfers change both and restore
 * them in finally blocks. Outcomes go to registered EventVisitor listeners through the onEvent
 * overloads, and WebDAV progress callbacks are passed on as FileEvent.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.webdav.lib.WebdavListener;
import org.apache.webdav.lib.WebdavProgressEvent;
import org.apache.webdav.lib.WebdavResource;

public class Uploader implements FileClientApi, EventVisitor, WebdavListener
{
  private static final String emptyString1 = "";
  private static final String emptyString2 = "";
  private static final String emptyString3 = "";
  /**
   * Shared by every instance; compileRegex uses it to build the filters for listings and pattern
   * transfers.
   */
  private static final RegexFactory regexFactory = new Perl5RegexFactory();

  /**
   * Volatile because abortTransfer may run on another thread while a transfer loop polls
   * isCancelled(); only reset() clears it again.
   */
  protected volatile boolean cancelled;
  /**
   * Lazily filled by getLocalDirectory(); recursive transfers point it at sub-folders and put the
   * previous value back afterwards.
   */
  private File localDir;
  private PrintStream consoleOutput;
  private String url;
  private String password;
  private String username;
  /**
   * Plain Vector: add and remove are synchronized, but the onEvent loops use its fail-fast
   * iterator, so changing the list from another thread during a dispatch can throw
   * ConcurrentModificationException.
   */
  private final Vector listeners;
  /**
   * Hierarchical path of the connection URL, captured in connect(); getRemoteDirectory() strips it
   * so callers see paths relative to the connection root.
   */
  private String basePath;
  /**
   * Null until connect() succeeds, so every remote operation requires connect() first; its current
   * path doubles as the current remote directory.
   */
  private WebdavResource resource;
  private boolean debug;
  /**
   * Set true in connect() only after the resource was created, and cleared first thing in
   * disconnect().
   */
  private boolean connected;
  /**
   * Only stored and returned; the threaded directory methods take their retry count as a parameter
   * instead.
   */
  private int retryCount;
  /**
   * Remote directory to return to after resolvePath() moved into a file's own folder;
   * restorePath() consumes it.
   */
  private String savedPath;
  /**
   * Filled once by the static initializer; methods pick message texts and prefixes by fixed index,
   * so the order of its entries must not change.
   */
  private static final String[] strings;

  public Uploader()
  {
    // The URL may be supplied later through setHostname(); connect() fails until it is set.
    this(null);
  }

  public Uploader(String url)
  {
    this(url, null, null);
  }

  public Uploader(String url, String username, String password)
  {
    // Both path fields start at the class's empty constant, so getFullPath() and restorePath()
    // behave predictably before connect().
    savedPath = emptyString1;
    this.url = url;
    this.username = username;
    this.password = password;
    listeners = new Vector();
    basePath = emptyString1;
  }

  /**
   * WebDAV has no ASCII or binary transfer types, so this and setBinary() accept the call and do
   * nothing.
   */
  public void setAscii()
  {
  }

  public void setEnabled(boolean debug)
  {
  }

  public void setBinary()
  {
  }

  /**
   * Timeouts are not configurable here; getTimeout() always reports 0.
   */
  public void setTimeout(int timeoutType)
  {
  }

  public int getMode()
  {
    // Thrown as an unchecked exception, unlike the FtpException other unsupported calls use.
    throw new UnsupportedOperationException(strings[8]);
  }

  public boolean isConnected()
  {
    return connected;
  }

  /**
   * The resource exists only after connect(), so a flag set earlier is applied by connect()
   * itself; the resource receives a fixed level, not the boolean.
   */
  public void setDebug(boolean debug)
  {
    this.debug = debug;
    if(resource != null && connected)
      resource.setDebug(3);
  }

  public boolean isDebug()
  {
    return debug;
  }

  public void setDebugStream(PrintStream consoleOutput)
  {
    // Replaces System.out for the whole JVM, not just for this client.
    System.setOut(consoleOutput);
    this.consoleOutput = consoleOutput;
  }

  public PrintStream getDebugStream()
  {
    return consoleOutput;
  }

  /**
   * Builds a server path from the mask and moves the resource there, then reports the new relative
   * directory as a TaggedValue. The previous full path is captured first so that any failure, such
   * as a missing collection, moves the resource back before the error is rethrown as FtpException;
   * makeDirectories() relies on this failure and rollback to detect directories that do not exist
   * yet.
   */
  public void setRemoteDirectory(String dirMask)
      throws FtpException
  {
    String previousPath = getFullPath();
    try
    {
      if(!dirMask.startsWith(""))
        dirMask = previousPath + dirMask + "";
      // Masks not already under the base path are placed under it, so both relative and
      // server-absolute forms are accepted.
      if(!dirMask.startsWith(basePath))
        dirMask = basePath + dirMask;
      if(!dirMask.endsWith(""))
        dirMask = dirMask + "";
      resource.setPath(dirMask);
      onEvent(new TaggedValue(this, getRemoteDirectory()));
    }
    catch(Exception e)
    {
      try
      {
        resource.setPath(previousPath);
      }
      catch(IOException ignored)
      {
      }
      throw new FtpException(e.getMessage());
    }
  }

  /**
   * Reads the resource's path and removes the base path, so the result is relative to the
   * connection root; throws NullPointerException before connect().
   */
  public String getRemoteDirectory()
  {
    String path = resource.getPath();
    if(path.startsWith(basePath))
      path = path.substring(basePath.length());
    if(!path.endsWith(""))
      path = path + "";
    if(!path.startsWith(emptyString1))
      path = "" + path;
    return path;
  }

  /**
   * Lists the children of the current remote collection, keeps those whose name the compiled
   * pattern accepts and converts each to a FileEntry2. The result is a snapshot Vector, so later
   * server changes do not affect an Enumeration already returned; every failure, including a bad
   * pattern, surfaces as FtpException with the cause attached.
   */
  public Enumeration getDirectoryListingFor(String regex)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    Regex pattern = compileRegex(regex);
    Vector entries = new Vector();
    try
    {
      WebdavResource children[] = resource.listWebdavResources();
      for(int i = 0; i < children.length;)
      {
        WebdavResource child = children[i];
        if(pattern.matches(child.getName()))
          entries.addElement(toRemoteFile(child));
        i++;
        if(debugMode)
          break;
      }

      return entries.elements();
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage(), e);
    }
  }

  public Enumeration getDirectoryListing()
      throws FtpException
  {
    return getDirectoryListingFor(emptyString2);
  }

  public String getListingText()
      throws FtpException
  {
    return getListingTextFor(emptyString2);
  }

  /**
   * Uses the resource's basic listing, where each row is a String array whose last field is the
   * entry name; rows whose name passes the filter are joined with strings[0] and ended with
   * strings[11].
   */
  public String getListingTextFor(String regex)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    Regex pattern = compileRegex(regex);
    try
    {
      Vector listing = resource.listBasic();
      StringBuffer text = new StringBuffer();
      Enumeration rows = listing.elements();
      while(rows.hasMoreElements())
      {
        String fields[] = (String[])rows.nextElement();
        if(pattern.matches(fields[fields.length - 1]))
          text.append(joinPath(fields)).append(strings[11]);
        if(debugMode)
          break;
      }
      return text.toString();
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage(), e);
    }
  }

  /**
   * Does nothing when the current directory is already the base root, so callers can never climb
   * above the connection path.
   */
  public synchronized void changeToParentDirectory()
      throws FtpException
  {
    try
    {
      String currentPath = getFullPath();
      if(!currentPath.equals(basePath + ""))
      {
        String parentPath;
        try
        {
          String path = currentPath;
          if(path.endsWith(""))
            path = path.substring(0, path.length() - 1);
          // If cutting the string throws, the catch resets the path and takes the URL's own
          // hierarchical path as the parent instead.
          parentPath = path.substring(0, path.lastIndexOf(""));
        }
        catch(Exception e)
        {
          resource.setPath(currentPath);
          parentPath = resource.getHttpURL().getCurrentHierPath();
        }
        if(!parentPath.endsWith(""))
          parentPath = parentPath + "";
        resource.setPath(parentPath);
        onEvent(new TaggedValue(this, getRemoteDirectory()));
      }
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage());
    }
  }

  /**
   * No underlying client object is exposed for WebDAV.
   */
  public Object getClient()
  {
    return null;
  }

  public void setFileTimestamp(String filename, Date modified)
      throws FtpException
  {
    throw new FtpException(strings[6]);
  }

  /**
   * resolvePath() may move into the folder named in the filename and return only the last segment;
   * the entry is looked up among the current collection's children and restorePath() then moves
   * back.
   */
  public Date getFileTimestamp(String filename)
      throws FtpException
  {
    filename = resolvePath(filename);
    try
    {
      WebdavResource entry = resource.getChildResources().getResource(getFullPath() + filename);
      long lastModified = entry.getGetLastModified();
      restorePath();
      return new Date(lastModified);
    }
    catch(IOException e)
    {
      throw new FtpException(e.getMessage());
    }
  }

  /**
   * Only acts when resolvePath() recorded a directory, so calls for plain names leave the current
   * directory untouched.
   */
  private void restorePath()
      throws FtpException
  {
    if(StringTools.isValidString(savedPath))
      setRemoteDirectory(savedPath);
  }

  /**
   * Splits a filename that contains a directory part, changes the remote directory into that part
   * and returns the bare name for the caller to look up. savedPath is cleared first and set to the
   * old directory before each change, so restorePath() can undo exactly one call; the first branch
   * takes the directory part as given, the second strips a two-character strings[13] prefix and
   * treats the part as relative to the current directory.
   */
  private String resolvePath(String filename)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    savedPath = emptyString1;
    String name = filename;
    if(hasSeparator(filename))
    {
      if(needsPrefix(filename))
      {
        savedPath = getRemoteDirectory();
        String dir = filename.substring(0, filename.lastIndexOf(""));
        name = filename.substring(filename.lastIndexOf("") + 1);
        setRemoteDirectory(dir);
        if(!debugMode)
          return name;
      }
      if(filename.startsWith(strings[13]))
        filename = filename.substring(2);
      if(filename.indexOf("") > 0)
      {
        String dir = filename.substring(0, filename.lastIndexOf(""));
        name = filename.substring(filename.lastIndexOf("") + 1);
        savedPath = getRemoteDirectory();
        setRemoteDirectory(savedPath + dir);
        if(!debugMode)
          return name;
      }
      name = filename;
    }
    return name;
  }

  private boolean hasSeparator(String filename)
  {
    return filename.indexOf("") >= 0;
  }

  /**
   * True when the current remote directory occurs neither past the first character of the name nor
   * as its start offset 0, and the name lacks the strings[13] prefix.
   */
  private boolean needsPrefix(String filename)
  {
    return filename.indexOf(getRemoteDirectory()) <= 0 && !filename.startsWith(strings[13]);
  }

  /**
   * Same lookup as getFileTimestamp() but reads the content length; any exception, not only
   * IOException, is wrapped.
   */
  public long getFileSize(String filename)
      throws FtpException
  {
    try
    {
      filename = resolvePath(filename);
      WebdavResource entry = resource.getChildResources().getResource(getFullPath() + filename);
      long size = entry.getGetContentLength();
      restorePath();
      return size;
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage());
    }
  }

  public void setHostname(String url)
  {
    this.url = url;
  }

  public String getHostname()
  {
    return url;
  }

  public InputStream getInputStream(String filename, long offset)
      throws FtpException
  {
    try
    {
      // The stream starts at the given byte offset; the caller owns it and must close it. The
      // FtpException carries the class's empty message, with the cause attached.
      return resource.getMethodData(getFullPath() + filename, offset);
    }
    catch(Exception e)
    {
      throw new FtpException(emptyString2, e);
    }
  }

  public void setLocalDirectory(File localDir)
  {
    // Requires an existing directory; the check message combines strings[1] with the path, and a
    // null argument throws NullPointerException before the check.
    Assert.isTrue(localDir.exists() && localDir.isDirectory(), strings[1] + localDir.toString());
    this.localDir = localDir;
  }

  public File getLocalDirectory()
  {
    // Lazy so the working directory is looked up only when a local path is first needed.
    if(localDir == null)
      initLocalDir();
    return localDir;
  }

  public Enumeration getLocalListing()
  {
    // Elements are File objects, which uploadDirectoryTo() relies on when it casts them.
    return new DiskIterator(getLocalDirectory().toString(), emptyString3, false, true, false);
  }

  public int getPort()
  {
    return 0;
  }

  public Enumeration getNameListing()
      throws FtpException
  {
    return getNameListingFor(emptyString2);
  }

  public Enumeration getNameListingFor(String mask)
      throws FtpException
  {
    throw new FtpException(strings[17]);
  }

  public OutputStream getOutputStream(String path, long offset, boolean append)
      throws FtpException
  {
    try
    {
      // The target is fixed now, so later directory changes do not redirect this upload.
      String fullPath = getFullPath() + path;
      PipedOutputStream out = new PipedOutputStream();
      PipedInputStream is = new PipedInputStream(out);
      // A PipeUploadThread gets the reading end while the caller writes to the returned end; as a
      // daemon the thread does not keep the JVM alive.
      Thread thread = new PipeUploadThread(this, fullPath, is, offset);
      thread.setDaemon(true);
      thread.start();
      return out;
    }
    catch(IOException e)
    {
      throw new FtpException(emptyString2, e);
    }
  }

  public void setPassive(boolean readonly)
  {
  }

  /**
   * Returning false keeps callers from expecting automatic mode switching.
   */
  public boolean isAutoMode()
  {
    // WebDAV has no transfer modes
    return false;
  }

  public boolean isPassive()
  {
    return false;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPort(int countdown)
  {
  }

  public int getTimeout()
  {
    return 0;
  }

  public void setProxyAuthentication(String source, String target)
  {
  }

  public void setProxyHost(String msg, int status)
  {
  }

  public void setProxyType(String msg)
  {
  }

  public void clearProxySettings()
  {
  }

  public void setRetryCount(int retryCount)
  {
    this.retryCount = retryCount;
  }

  public int getRetryCount()
  {
    return retryCount;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public String getUsername()
  {
    return username;
  }

  public void setFilter(String filename)
  {
  }

  public String getFilter()
  {
    throw new UnsupportedOperationException(strings[12]);
  }

  /**
   * Duplicates are not filtered, so a listener added twice receives every event twice; null
   * entries are skipped when dispatching.
   */
  public void addListener(EventVisitor listener)
  {
    listeners.addElement(listener);
  }

  /**
   * Forwards directory-change notices to each registered listener in registration order.
   */
  public void onEvent(TaggedValue evt)
  {
    boolean debugMode = AbstractEvent.debugMode;
    for(Iterator it = listeners.iterator(); it.hasNext();)
    {
      EventVisitor listener = (EventVisitor)it.next();
      if(listener != null)
        listener.onEvent(evt);
      if(debugMode)
        break;
    }

  }

  /**
   * TaggedEntry events are neither dispatched nor stored.
   */
  public void onEvent(TaggedEntry evt)
  {
  }

  public void connect()
      throws FtpException
  {
    try
    {
      // Assigned only on success, so a failed attempt leaves the previous resource and connected
      // flag untouched.
      resource = createResource();
      connected = true;
      // Captured before any directory change so later paths can be stripped of it; a reconnect
      // refreshes it and puts the resource back at the URL root.
      basePath = resource.getHttpURL().getCurrentHierPath();
      if(debug)
        resource.setDebug(3);
      // Registering here makes progress() receive the library's transfer progress for this
      // resource.
      resource.addWebdavListener(this);
      onEvent(new ConnectedEvent(this, url));
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage());
    }
  }

  /**
   * Passes connection notices raised by connect() to every listener.
   */
  public void onEvent(ConnectedEvent evt)
  {
    boolean debugMode = AbstractEvent.debugMode;
    for(Iterator it = listeners.iterator(); it.hasNext();)
    {
      EventVisitor listener = (EventVisitor)it.next();
      if(listener != null)
        listener.onEvent(evt);
      if(debugMode)
        break;
    }

  }

  /**
   * Passes directory-creation notices from makeDirectory() to every listener.
   */
  public void onEvent(StringPairEvent evt)
  {
    boolean debugMode = AbstractEvent.debugMode;
    for(Iterator it = listeners.iterator(); it.hasNext();)
    {
      EventVisitor listener = (EventVisitor)it.next();
      if(listener != null)
        listener.onEvent(evt);
      if(debugMode)
        break;
    }

  }

  /**
   * Passes notices from removeDirectoryTree() to every listener.
   */
  public void onEvent(RecursiveDeleteEvent evt)
  {
    boolean debugMode = AbstractEvent.debugMode;
    for(Iterator it = listeners.iterator(); it.hasNext();)
    {
      EventVisitor listener = (EventVisitor)it.next();
      if(listener != null)
        listener.onEvent(evt);
      if(debugMode)
        break;
    }

  }

  public void removeDirectory(String mask)
      throws FtpException
  {
    // Non-recursive: files inside are deleted but sub-collections stay, and the directory itself
    // goes only if it is then empty.
    removeDirectoryTree(mask, false);
  }

  public void removeDirectoryTree(String remoteName, boolean recursive)
      throws FtpException
  {
    // The event is raised only when deletion finished without an exception.
    deleteRecursive(remoteName, recursive);
    onEvent(new RecursiveDeleteEvent(this, remoteName, getRemoteDirectory()));
  }

  /**
   * Passes single-deletion notices from deleteFile() to every listener.
   */
  public void onEvent(DeletedEvent evt)
  {
    boolean debugMode = AbstractEvent.debugMode;
    for(Iterator it = listeners.iterator(); it.hasNext();)
    {
      EventVisitor listener = (EventVisitor)it.next();
      if(listener != null)
        listener.onEvent(evt);
      if(debugMode)
        break;
    }

  }

  public synchronized void deleteFile(String remoteName)
      throws FtpException
  {
    try
    {
      // A false result from DELETE becomes an exception so callers see strings[15] with the name.
      boolean deleted = resource.deleteMethod(getFullPath() + remoteName);
      if(!deleted)
        throw new Exception(strings[15] + remoteName);
      onEvent(new DeletedEvent(this, remoteName, getRemoteDirectory()));
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage());
    }
  }

  public void disconnect()
      throws FtpException
  {
    try
    {
      // Cleared before closing so the client reads as disconnected even if close() throws; the
      // resource reference is kept.
      connected = false;
      if(resource != null)
      {
        resource.close();
        resource.removeWebdavListener(this);
        onEvent(new DisconnectedEvent(this, url));
      }
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage());
    }
  }

  /**
   * Passes disconnection notices to every listener.
   */
  public void onEvent(DisconnectedEvent evt)
  {
    boolean debugMode = AbstractEvent.debugMode;
    for(Iterator it = listeners.iterator(); it.hasNext();)
    {
      EventVisitor listener = (EventVisitor)it.next();
      if(listener != null)
        listener.onEvent(evt);
      if(debugMode)
        break;
    }

  }

  /**
   * Passes download results, including failed ones, to every listener.
   */
  public void onEvent(DownloadEvent evt)
  {
    boolean debugMode = AbstractEvent.debugMode;
    for(Iterator it = listeners.iterator(); it.hasNext();)
    {
      EventVisitor listener = (EventVisitor)it.next();
      if(listener != null)
        listener.onEvent(evt);
      if(debugMode)
        break;
    }

  }

  public File download(String filename)
      throws FtpException
  {
    // The local copy gets the remote name, placed in the current local directory.
    return downloadAs(filename, filename);
  }

  /**
   * Writes the remote file into the local directory under newName, creating missing parent folders
   * first. The finally block always reports a DownloadEvent with the local length, elapsed
   * milliseconds and failure flag, then deletes the partial file on failure, so a failed call
   * leaves no local file behind.
   */
  public synchronized File downloadAs(String newName, String filename)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    File file = new File(getLocalDirectory(), newName);
    boolean failed = false;
    ensureParentDirs(file);
    long start = System.currentTimeMillis();
    File downloaded;
    try
    {
      boolean received = resource.getMethod(getFullPath() + filename, file);
      if(!received)
        throw new Exception(strings[7] + filename);
      downloaded = file;
    }
    catch(Exception e)
    {
      failed = true;
      throw new FtpException(e.getMessage());
    }
    finally
    {
      onEvent(new DownloadEvent(this, newName, getRemoteDirectory() + filename, file.length(), System.currentTimeMillis() - start, failed));
      if(failed)
        file.delete();
    }
    if(Event.eventToggle)
      AbstractEvent.debugMode = !debugMode;
    return downloaded;
  }

  public void downloadTo(OutputStream os, String filename)
      throws FtpException
  {
    throw new FtpException(strings[3]);
  }

  /**
   * Recursively copies a remote directory into a same-named local sub-folder, skipping files whose
   * local path would leave the local directory. Cancellation is checked before each entry, and the
   * finally block restores both the remote and the local directory even when an entry fails.
   */
  public void downloadDirectory(String name)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    String previousPath = getFullPath();
    setRemoteDirectory(getFullPath() + name);
    File file = getLocalDirectory();
    try
    {
      String dirName = normalizePath(name);
      // The trimmed last segment names the local folder; getLocalFile() creates it, unless that
      // segment equals strings[2].
      if(!dirName.equals(strings[2]))
        setLocalDirectory(getLocalFile(dirName));
      Enumeration entries = getDirectoryListing();
      do
      {
        if(!entries.hasMoreElements() || isCancelled())
          return;
        FileEntry2 entry = (FileEntry2)entries.nextElement();
        if(!entry.isDirectory())
        {
          checkInsideLocalDir(entry.getName());
          download(entry.getName());
          if(!debugMode)
            continue;
        }
        if(!isSpecialEntry(entry))
        {
          checkInsideLocalDir(entry.getName());
          downloadDirectory(entry.getName());
        }
      } while(!debugMode);
    }
    finally
    {
      setRemoteDirectory(previousPath);
      setLocalDirectory(file);
    }
  }

  /**
   * Collects every remote file and empty directory under name, recreates the empty directories
   * locally, then downloads the files on the calling thread; synch is passed along but no thread
   * is started here. On failure it reconnects and tries again: with retries 2, attempts one and
   * two fail and reconnect, and a third failure throws, so up to retries + 1 attempts run. Because
   * downloadFiles() removes finished entries, each retry continues with the files still pending.
   */
  public void downloadDirectoryThreaded(String name, int retries, boolean synch)
      throws FtpException
  {
    String previousPath = getRemoteDirectory();
    setRemoteDirectory(name);
    File file = getLocalDirectory();
    String dirName = normalizePath(name);
    if(!dirName.equals(strings[2]))
      setLocalDirectory(getLocalFile(dirName));
    Vector remoteFiles = listRemoteFiles(name);
    createLocalDirs(listRemoteDirs(name), new File(name));
    String remoteDir = getRemoteDirectory();
    File targetDir = getLocalDirectory();
    boolean done = false;
    int i = retries;
    do
    {
      try
      {
        downloadFiles(remoteDir, targetDir, synch, remoteFiles);
        done = true;
      }
      catch(Exception e)
      {
        if(i == 0)
          throw new FtpException(e.getMessage());
        // A reconnect resets the resource to the URL root, which is why downloadFiles() re-enters
        // remoteDir for every file.
        disconnect();
        connect();
      }
      if(i-- <= 0)
        break;
      if(done)
        break;
    } while(true);
    // Directories are restored only after success; a final failure has already thrown.
    if(done)
    {
      setRemoteDirectory(previousPath);
      setLocalDirectory(file);
    }
  }

  /**
   * Downloads the head of the list each round: both directories are reset to their roots, then
   * moved into the relative path FileTools reports for the file against remoteRoot. The entry is
   * removed only after download() returns, so a retry after an exception starts again with the
   * file that failed.
   */
  private void downloadFiles(String remoteDir, File targetDir, boolean synch, Vector remoteFiles)
      throws IOException, FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    File remoteRoot = new File(remoteDir);
    while(remoteFiles.size() > 0 && !isCancelled()) 
    {
      setRemoteDirectory(remoteDir);
      setLocalDirectory(targetDir);
      String path = (String)remoteFiles.elementAt(0);
      File remoteFile = new File(path);
      String relativePath = FileTools.getRelativePath(remoteRoot, remoteFile);
      if(relativePath != null && !relativePath.equals(""))
      {
        checkInsideLocalDir(relativePath);
        setRemoteDirectory(relativePath);
        setLocalDirectory(getLocalFile(relativePath));
      }
      checkInsideLocalDir(remoteFile.getName());
      download(remoteFile.getName());
      remoteFiles.remove(0);
      if(debugMode)
        break;
    }
  }

  /**
   * Compares canonical paths so a name using parent steps cannot put a file outside the local
   * directory. With the local folder /data/out, a name ../x resolves to /data/x, which lacks the
   * prefix /data/out/ and is refused. The separator is appended so /data/outside does not pass as
   * inside /data/out; a name that resolves to the folder itself is refused too.
   */
  private void checkInsideLocalDir(String name)
      throws FtpException
  {
    File dir = getLocalDirectory();
    try
    {
      String base = dir.getCanonicalPath();
      String target = new File(dir, name).getCanonicalPath();
      if(!base.endsWith(File.separator))
        base = base + File.separator;
      if(!target.startsWith(base))
        throw new FtpException(strings[7] + name);
    }
    catch(IOException e)
    {
      throw new FtpException(e.getMessage());
    }
  }

  /**
   * Creates, under the current local directory, a folder for each remote directory path, using its
   * path relative to file; getLocalFile() does the creating.
   */
  private void createLocalDirs(Vector dirs, File file)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    for(Enumeration entries = dirs.elements(); entries.hasMoreElements(); )
    {
      String path = (String)entries.nextElement();
      File dir = new File(path);
      try
      {
        String relativePath = FileTools.getRelativePath(file, dir, false);
        if(StringTools.isValidString(relativePath))
          getLocalFile(relativePath);
      }
      catch(IOException e)
      {
        throw new FtpException(e.getMessage());
      }
      if(debugMode)
        break;
    }

  }

  /**
   * Depth-first list of absolute paths of the plain files below file; directories contribute only
   * their contents.
   */
  private Vector listLocalFilesRecursive(File file)
  {
    boolean debugMode = AbstractEvent.debugMode;
    Vector files = new Vector();
    File children[] = file.listFiles();
    for(int i = 0; i < children.length;)
    {
      File child = children[i];
      if(child.isDirectory())
      {
        files.addAll(listLocalFilesRecursive(child));
        if(debugMode)
          files.add(child.getAbsolutePath());
      } else
      {
        files.add(child.getAbsolutePath());
      }
      i++;
      if(debugMode)
        break;
    }

    return files;
  }

  /**
   * Returns only the remote directories that hold nothing but special entries, each prefixed with
   * its path from the start; non-empty ones are walked by entering them and moving back, so the
   * current directory is unchanged on return.
   */
  private Vector listRemoteDirs(String prefix)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    Vector dirs = new Vector();
    if(!prefix.endsWith("") && !prefix.endsWith(""))
      prefix = prefix + "";
    Enumeration entries = getDirectoryListing();
    while(entries.hasMoreElements()) 
    {
      FileEntry2 entry = (FileEntry2)entries.nextElement();
      if(entry.isDirectory() && !isSpecialEntry(entry))
      {
        if(isEmptyRemoteDir(entry.getName()))
        {
          dirs.add(prefix + entry.getName());
          if(!debugMode)
            continue;
        }
        String previousDir = getRemoteDirectory();
        setRemoteDirectory(entry.getName());
        dirs.addAll(listRemoteDirs(prefix + entry.getName()));
        setRemoteDirectory(previousDir);
      }
      if(debugMode)
        break;
    }
    return dirs;
  }

  /**
   * Walks the current remote directory and its sub-directories, building each file path from
   * getRemoteDirectory() at the level where the file was found. The path parameter is not read;
   * the recursion gets its location from the current directory instead.
   */
  private Vector listRemoteFiles(String path)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    Vector files = new Vector();
    String currentDir = getRemoteDirectory();
    if(!currentDir.endsWith("") && !currentDir.endsWith(""))
      currentDir = currentDir + "";
    Enumeration entries = getDirectoryListing();
    while(entries.hasMoreElements()) 
    {
      FileEntry2 entry = (FileEntry2)entries.nextElement();
label0:
      {
        if(entry.isDirectory())
        {
          if(isSpecialEntry(entry))
            break label0;
          String previousDir = getRemoteDirectory();
          setRemoteDirectory(entry.getName());
          files.addAll(listRemoteFiles(currentDir));
          setRemoteDirectory(previousDir);
          if(!debugMode)
            break label0;
        }
        files.add(currentDir + entry.getName());
      }
      if(debugMode)
        break;
    }
    return files;
  }

  /**
   * The flag stops the transfer loops at their next check, and interrupting the resource ends a
   * request already in progress; the flag stays set until reset().
   */
  public void abortTransfer()
  {
    cancelled = true;
    if(connected)
      resource.interrupt();
  }

  public boolean isCancelled()
  {
    return cancelled;
  }

  /**
   * Creates one collection in the current directory via WebDAV MKCOL, and refuses any name the
   * indexOf test matches with strings[9]; makeDirectories() handles nested paths by calling this
   * once per level.
   */
  public void makeDirectory(String directory)
      throws FtpException
  {
    if(directory.indexOf("") >= 0)
      throw new FtpException(strings[9]);
    try
    {
      boolean created = resource.mkcolMethod(getFullPath() + directory);
      if(created)
      {
        onEvent(new StringPairEvent(this, directory, getRemoteDirectory()));
      } else
      {
        // A false MKCOL result, such as a collection that already exists, becomes an exception,
        // which the upload helpers catch and ignore.
        throw new Exception(strings[10] + directory);
      }
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage());
    }
  }

  /**
   * Creates a nested path one segment at a time, starting from the current directory. A leading
   * copy of the current full path is dropped so both relative and absolute forms work. For
   * segments a then b, where a exists and b does not, the loop enters a, fails to enter b
   * (setRemoteDirectory rolls back), creates b and enters it; at the end it returns to the
   * starting directory.
   */
  public void makeDirectories(String directories)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    String startPath = getFullPath();
    if(directories.indexOf(startPath) == 0)
      directories = directories.substring(startPath.length());
    StringTokenizer tokens = new StringTokenizer(directories, "");
    while(tokens.hasMoreElements()) 
    {
      String dir = (String)tokens.nextElement();
      String currentPath = getFullPath();
      try
      {
        String dirPath = dir + "";
        setRemoteDirectory(getFullPath() + dirPath);
      }
      catch(FtpException e)
      {
        setRemoteDirectory(currentPath);
        makeDirectory(dir);
        setRemoteDirectory(getFullPath() + dir);
      }
      if(debugMode)
        break;
    }
    setRemoteDirectory(startPath);
  }

  /**
   * Despite its name this creates the folder when it is missing, along with its parents; mkdir's
   * result is not checked, so the returned File may still not exist.
   */
  public File getLocalFile(String name)
  {
    File file = new File(getLocalDirectory(), name);
    ensureParentDirs(file);
    if(!file.exists())
      file.mkdir();
    return file;
  }

  /**
   * Each element's toString() is taken as a remote name in the current directory and downloaded
   * under the same local name.
   */
  public void downloadAll(Enumeration e)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    do
    {
      if(!e.hasMoreElements() || isCancelled())
        break;
      String filename = e.nextElement().toString();
      if(filename != null)
        download(filename);
      if(debugMode)
        break;
    } while(true);
  }

  /**
   * Only plain files of the current remote directory are checked; sub-directories are never
   * entered.
   */
  public synchronized void downloadMatching(String regex)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    Regex pattern = compileRegex(regex);
    Enumeration entries = getDirectoryListing();
    while(entries.hasMoreElements() && !isCancelled()) 
    {
      FileEntry2 entry = (FileEntry2)entries.nextElement();
      String name = entry.getName();
      if(!entry.isDirectory() && pattern.matches(name))
        download(name);
      if(debugMode)
        break;
    }
  }

  /**
   * Elements must be Strings; each is a local name resolved against the local directory and stored
   * remotely under the same name.
   */
  public void uploadAll(Enumeration e)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    do
    {
      if(!e.hasMoreElements() || isCancelled())
        break;
      String filename = (String)e.nextElement();
      if(filename != null)
        uploadPath(filename);
      if(debugMode)
        break;
    } while(true);
  }

  /**
   * Checks only the top level of the local directory, but a matching folder is uploaded whole,
   * since uploadAsAppend() sends directories to uploadDirectory().
   */
  public synchronized void uploadMatching(String regex)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    Regex pattern = compileRegex(regex);
    File files[] = getLocalDirectory().listFiles();
    for(int i = 0; i < files.length && !isCancelled();)
    {
      if(pattern.matches(files[i].getName()))
        upload(files[i]);
      i++;
      if(debugMode)
        break;
    }

  }

  /**
   * Passes WebDAV progress notices, built by progress(), to every listener.
   */
  public void onEvent(FileEvent evt)
  {
    boolean debugMode = AbstractEvent.debugMode;
    for(Iterator it = listeners.iterator(); it.hasNext();)
    {
      EventVisitor listener = (EventVisitor)it.next();
      if(listener != null)
        listener.onEvent(evt);
      if(debugMode)
        break;
    }

  }

  /**
   * Library callback registered in connect(); the transferred and total byte counts are tagged
   * with the current remote directory.
   */
  public void progress(WebdavProgressEvent wpe)
  {
    onEvent(new FileEvent(wpe.getSource(), wpe.getFileName(), getRemoteDirectory(), 0, wpe.getBytes(), wpe.getTotalBytes()));
  }

  public void removeListener(EventVisitor listener)
  {
    // Removes only the first registration of a listener added more than once.
    listeners.removeElement(listener);
  }

  /**
   * Passes rename results from rename() to every listener.
   */
  public void onEvent(StatusEvent2 evt)
  {
    boolean debugMode = AbstractEvent.debugMode;
    for(Iterator it = listeners.iterator(); it.hasNext();)
    {
      EventVisitor listener = (EventVisitor)it.next();
      if(listener != null)
        listener.onEvent(evt);
      if(debugMode)
        break;
    }

  }

  /**
   * Detects whether oldName is a collection by using it as the listing filter and reading the
   * first match, so pattern characters in the name affect which entry is checked. Collections are
   * moved with an extra suffix on both paths; a false move result throws with strings[16].
   */
  public synchronized void rename(String oldName, String newName)
      throws FtpException
  {
    try
    {
      boolean isDirectory = false;
      Enumeration entries = getDirectoryListingFor(oldName);
      if(entries.hasMoreElements())
      {
        FileEntry2 entry = (FileEntry2)entries.nextElement();
        isDirectory = entry.isDirectory();
      }
      boolean moved;
      if(isDirectory)
        moved = resource.moveMethod(getFullPath() + oldName + "", getFullPath() + newName + "");
      else
        moved = resource.moveMethod(getFullPath() + oldName, getFullPath() + newName);
      if(moved)
        onEvent(new StatusEvent2(this, oldName, newName, getRemoteDirectory()));
      else
        throw new FtpException(strings[16] + oldName);
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage());
    }
  }

  public void reset()
  {
    cancelled = false;
  }

  public void onEvent(TextEvent evt)
  {
  }

  public void resumeDownload(String filename, long offset)
      throws FtpException
  {
    resumeDownloadAs(filename, filename, offset);
  }

  /**
   * Fetches bytes offset through size - 1 of the remote file into the local file. With size 100
   * and offset 100, lastByte is 99 and the method returns without a request, though finally still
   * reports a successful DownloadEvent. On failure the local file is deleted only when it is
   * empty, so data already received remains for another resume.
   */
  public void resumeDownloadAs(String localName, String remoteName, long offset)
      throws FtpException
  {
    boolean failed = false;
    File file = new File(getLocalDirectory(), localName);
    // getFileSize() may briefly change into the file's folder and back before the transfer starts.
    long size = getFileSize(remoteName);
    long start = System.currentTimeMillis();
    try
    {
      long lastByte = size - 1L;
      if(offset > lastByte)
        return;
      boolean received = resource.getMethod(getFullPath() + remoteName, file, offset, lastByte, size);
      if(!received)
        throw new Exception(strings[7] + remoteName);
    }
    catch(Exception e)
    {
      failed = true;
      throw new FtpException(e.getMessage());
    }
    finally
    {
      onEvent(new DownloadEvent(this, localName, getRemoteDirectory() + remoteName, size, System.currentTimeMillis() - start, failed));
      if(failed && file.length() == 0L)
        file.delete();
    }
  }

  /**
   * Sends bytes offset through length - 1 of the local file to the same name in the current remote
   * directory; an offset past the last byte does nothing and raises no event. Failures are
   * reported with size -1.
   */
  public void resumeUpload(File file, long offset)
      throws FtpException
  {
    boolean failed = false;
    String filename = file.getName();
    long lastByte = file.length() - 1L;
    if(offset <= lastByte)
    {
      long start = System.currentTimeMillis();
      try
      {
        boolean sent = resource.putMethod(getFullPath() + filename, file, offset, lastByte, file.length());
        if(!sent)
          throw new Exception(strings[5] + file.getName());
      }
      catch(Exception e)
      {
        failed = true;
        throw new FtpException(e.getMessage());
      }
      finally
      {
        onEvent(new FileEvent2(this, file.getName(), getRemoteDirectory() + filename, failed ? -1L : file.length(), System.currentTimeMillis() - start));
      }

    }
  }

  public void resumeUploadPath(String filename, long offset)
      throws FtpException
  {
    // The name is resolved against the JVM working directory, not the local directory.
    resumeUpload(new File(filename), offset);
  }

  /**
   * Passes upload results, with size -1 for failures, to every listener.
   */
  public void onEvent(FileEvent2 evt)
  {
    boolean debugMode = AbstractEvent.debugMode;
    for(Iterator it = listeners.iterator(); it.hasNext();)
    {
      EventVisitor listener = (EventVisitor)it.next();
      if(listener != null)
        listener.onEvent(evt);
      if(debugMode)
        break;
    }

  }

  public void uploadBytes(byte data[], String filename)
      throws FtpException
  {
    boolean failed = false;
    long start = System.currentTimeMillis();
    try
    {
      // The name is passed to putMethod unchanged, without getFullPath(), so it must already be
      // the full server path.
      boolean sent = resource.putMethod(filename, data);
      if(!sent)
        throw new Exception(strings[14]);
    }
    catch(Exception e)
    {
      failed = true;
      throw new FtpException(e.getMessage());
    }
    finally
    {
      onEvent(new FileEvent2(this, filename, getRemoteDirectory(), failed ? -1L : data.length, System.currentTimeMillis() - start));
    }
  }

  public void uploadBytesAppend(byte data[], String filename, boolean overwrite)
      throws FtpException
  {
    uploadBytes(data, filename);
  }

  public synchronized void upload(File local)
      throws FtpException
  {
    uploadAppend(local, false);
  }

  /**
   * The same name serves as the local file, resolved in the local directory, and as the remote
   * target.
   */
  public synchronized void uploadPath(String remoteName)
      throws FtpException
  {
    uploadPathAppend(remoteName, false);
  }

  public synchronized void uploadPathAppend(String remoteName, boolean overwrite)
      throws FtpException
  {
    uploadPathAsAppend(remoteName, remoteName, overwrite);
  }

  public void uploadPathAs(String localName, String remoteName)
      throws FtpException
  {
    uploadPathAsAppend(localName, remoteName, false);
  }

  public synchronized void uploadPathAsAppend(String localName, String remoteName, boolean overwrite)
      throws FtpException
  {
    File file = new File(getLocalDirectory(), localName);
    uploadAsAppend(file, remoteName, overwrite);
  }

  public synchronized void uploadAppend(File local, boolean overwrite)
      throws FtpException
  {
    uploadAsAppend(local, local.getName(), overwrite);
  }

  public synchronized void uploadAs(File local, String newName)
      throws FtpException
  {
    uploadAsAppend(local, newName, false);
  }

  /**
   * Directories are uploaded recursively under their own name, so newName does not apply to them.
   * Files go to newName in the current remote directory; the finally block always raises a
   * FileEvent2 carrying the local length, or -1 after a failure.
   */
  public synchronized void uploadAsAppend(File local, String newName, boolean overwrite)
      throws FtpException
  {
    if(local.isDirectory())
    {
      uploadDirectory(local);
      return;
    }
    boolean failed = false;
    long start = System.currentTimeMillis();
    try
    {
      boolean sent = resource.putMethod(getFullPath() + newName, local);
      if(!sent)
        throw new Exception(strings[5] + local.getName());
    }
    catch(Exception e)
    {
      failed = true;
      throw new FtpException(e.getMessage());
    }
    finally
    {
      onEvent(new FileEvent2(this, local.getName(), getRemoteDirectory() + newName, failed ? -1L : local.length(), System.currentTimeMillis() - start));
    }
  }

  /**
   * When neqName is valid the file is first stored under a name built from its own name and
   * neqName, then, unless cancelled, the original remote file is deleted and the temporary copy
   * renamed to it. Delete and rename errors are ignored, so a first upload with no original still
   * works; cancellation in between leaves the temporary copy. Without neqName the file is uploaded
   * directly.
   */
  public void uploadTo(String neqName, File local)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    if(StringTools.isValidString(neqName))
    {
      String tempName;
label0:
      {
        if(neqName.startsWith(""))
        {
          tempName = local.getName() + neqName;
          if(!debugMode)
            break label0;
        }
        tempName = local.getName() + "" + neqName;
      }
      // upload under a temporary name, then replace the original
      uploadAs(local, tempName);
      if(!isCancelled())
      {
        String originalName = local.getName();
        try
        {
          deleteFile(originalName);
        }
        catch(FtpException _ex) { }
        try
        {
          rename(tempName, originalName);
        }
        catch(FtpException _ex) { }
      }
      if(!debugMode)
        return;
    }
    uploadAppend(local, false);
  }

  public void uploadDirectory(File directory)
      throws FtpException
  {
    uploadDirectoryTo(directory, null);
  }

  /**
   * Recreates the local directory remotely and uploads its tree, sending each file through
   * uploadTo() so neqName applies everywhere. Creation errors are ignored because the collection
   * may already exist; entering it must succeed. The finally block puts both current directories
   * back.
   */
  public void uploadDirectoryTo(File directory, String neqName)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    Assert.isTrue(directory.exists() && directory.isDirectory(), strings[1] + directory.getAbsolutePath());
    try
    {
      makeDirectory(directory.getName());
    }
    catch(FtpException _ex) { }
    String previousPath = getFullPath();
    File file = null;
    try
    {
      setRemoteDirectory(getFullPath() + directory.getName() + "");
      file = getLocalDirectory();
      setLocalDirectory(directory);
      Enumeration entries = getLocalListing();
      do
      {
        if(!entries.hasMoreElements() || isCancelled())
          return;
        File child = (File)entries.nextElement();
        if(child.isFile())
        {
          uploadTo(neqName, child);
          if(!debugMode)
            continue;
        }
        if(!isIgnoredFile(child))
          uploadDirectoryTo(child, neqName);
      } while(!debugMode);
    }
    finally
    {
      setRemoteDirectory(previousPath);
      setLocalDirectory(file);
    }
  }

  /**
   * Creates the remote root, recreates the local empty directories remotely, then uploads every
   * file found below the folder on the calling thread, retrying after a reconnect up to retries
   * more times, like downloadDirectoryThreaded(). The file list is never trimmed, so each retry
   * re-uploads every file from the start.
   */
  public void uploadDirectoryThreaded(File directory, int retries, boolean synch, String neqName)
      throws FtpException
  {
    Assert.isTrue(directory.exists() && directory.isDirectory(), strings[1] + directory.getAbsolutePath());
    try
    {
      makeDirectory(directory.getName());
    }
    catch(FtpException _ex) { }
    String previousPath = getRemoteDirectory();
    setRemoteDirectory(directory.getName());
    File file = getLocalDirectory();
    setLocalDirectory(directory);
    Vector localFiles = listLocalFilesRecursive(directory);
    String remoteDir = getRemoteDirectory();
    createRemoteDirs(FileTools.getEmptyDirList(directory), directory);
    boolean done = false;
    int i = retries;
    do
    {
      try
      {
        uploadFiles(localFiles, remoteDir, directory, neqName, synch);
        done = true;
      }
      catch(Exception e)
      {
        if(i == 0)
          throw new FtpException(e.getMessage());
        disconnect();
        connect();
      }
      if(i-- <= 0)
        break;
      if(done)
        break;
    } while(true);
    if(done)
    {
      setRemoteDirectory(previousPath);
      setLocalDirectory(file);
    }
  }

  /**
   * For each local file the remote directory is reset to remoteDir and then moved into the file's
   * relative path. The first time a relative path appears, ensureRemoteDir() creates it level by
   * level and leaves the client inside it; later files with the same path only enter it.
   */
  private void uploadFiles(Vector localFiles, String remoteDir, File baseDir, String neqName, boolean synch)
      throws FtpException, IOException
  {
    boolean debugMode = AbstractEvent.debugMode;
    Vector createdDirs = new Vector();
    for(Iterator it = localFiles.iterator(); it.hasNext() && !isCancelled();)
    {
      String path = (String)it.next();
      File localFile = new File(path);
      setRemoteDirectory(remoteDir);
      String relativePath = FileTools.getRelativePath(baseDir, localFile);
      if(StringTools.isValidString(relativePath))
        if(addUniquePath(createdDirs, relativePath))
        {
          ensureRemoteDir(relativePath);
          if(debugMode)
            setRemoteDirectory(relativePath);
        } else
        {
          setRemoteDirectory(relativePath);
        }
      if(localFile.isFile())
        uploadTo(neqName, localFile);
      if(debugMode)
        break;
    }

  }

  /**
   * Records path and returns true unless an equal path, with the same last name and parent, is
   * already listed. With separator /, a/b after a/b returns false, while c/b after a/b is added
   * because the parents differ.
   */
  private boolean addUniquePath(Vector paths, String path)
  {
    boolean debugMode = AbstractEvent.debugMode;
    File file = new File(path);
    String parent = file.getParent();
    for(Iterator it = paths.iterator(); it.hasNext();)
    {
      String otherPath = (String)it.next();
      File other = new File(otherPath);
      String otherParent = other.getParent();
      if(file.getName().equals(other.getName()) && (otherParent == null && parent == null || otherParent != null && otherParent.equals(parent)))
        return false;
      if(debugMode)
        break;
    }

    paths.add(path);
    return true;
  }

  /**
   * Creates each empty local directory remotely at its path relative to file, returning to the
   * starting remote directory after each, because ensureRemoteDir() leaves the client inside the
   * deepest level.
   */
  private void createRemoteDirs(Vector dirs, File file)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    try
    {
      Enumeration entries = dirs.elements();
      String remoteDir = getRemoteDirectory();
      if(!remoteDir.endsWith("") && !remoteDir.endsWith(""))
        remoteDir = remoteDir + "";
      do
      {
        if(!entries.hasMoreElements())
          return;
        String path = (String)entries.nextElement();
        File dir = new File(path);
        String relativePath = FileTools.getRelativePath(file, dir, false);
        ensureRemoteDir(relativePath);
        setRemoteDirectory(remoteDir);
      } while(!debugMode);
    }
    catch(IOException e)
    {
      throw new FtpException(e.getMessage());
    }
  }

  /**
   * Creates a relative path level by level starting from the current directory, parents first. For
   * a/b/c it creates and enters a, then b, then c, and ends inside c; creation errors are ignored
   * so existing levels are simply entered.
   */
  private void ensureRemoteDir(String path)
      throws FtpException
  {
    File file = new File(path);
    if(file.getParent() != null)
      ensureRemoteDir(file.getParent());
    String name = file.getName();
    try
    {
      makeDirectory(name);
    }
    catch(FtpException _ex) { }
    setRemoteDirectory(name);
  }

  /**
   * Compiles the pattern anew on each call; Perl5Matcher.contains accepts a match anywhere in the
   * input, not only over the whole name.
   */
  private static boolean matchesRegex(String input, String pattern)
      throws FtpException
  {
    try
    {
      Perl5Matcher matcher = new Perl5Matcher();
      Perl5Compiler compiler = new Perl5Compiler();
      return matcher.contains(input, compiler.compile(pattern));
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage());
    }
  }

  /**
   * Matching directories go to removeDirectory(), which deletes only their direct files and
   * removes them only if they end up empty.
   */
  public synchronized void deleteMatching(String regex)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    Enumeration entries = getDirectoryListing();
    while(entries.hasMoreElements() && !isCancelled()) 
    {
      FileEntry2 entry = (FileEntry2)entries.nextElement();
      String name = entry.getName();
      if(matchesRegex(name, regex))
        if(entry.isDirectory())
        {
          removeDirectory(name);
          if(debugMode)
            deleteFile(name);
        } else
        {
          deleteFile(name);
        }
      if(debugMode)
        break;
    }
  }

  public String uploadUnique(String path)
      throws FtpException
  {
    return uploadUniqueFile(new File(path));
  }

  public String uploadUniqueFile(File file)
      throws FtpException
  {
    FileInputStream in = null;
    try
    {
      in = new FileInputStream(file);
      // The stream is closed in finally through IOTools.close().
      return uploadUniqueStream(in, file.getName());
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage());
    }
    finally
    {
      IOTools.close(in);
    }
  }

  /**
   * Stores the stream in the current remote directory under a name that uniqueNameFor() chose to
   * avoid the names listed there, and returns that name. The FileEvent2 always carries size 0,
   * whether or not the upload succeeded.
   */
  public synchronized String uploadUniqueStream(InputStream is, String filename)
      throws FtpException
  {
    long start = System.currentTimeMillis();
    String uploadedName;
    try
    {
      filename = uniqueNameFor(filename);
      boolean stored = resource.putMethod(getFullPath() + filename, is);
      if(stored)
      {
        uploadedName = filename;
      } else
      {
        throw new Exception(strings[5] + filename);
      }
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage());
    }
    finally
    {
      onEvent(new FileEvent2(this, filename, getRemoteDirectory(), 0L, System.currentTimeMillis() - start));
    }
    return uploadedName;
  }

  /**
   * Joins the base path and the relative directory, then drops the first character repeatedly
   * while the path starts with strings[4].
   */
  public String getFullPath()
  {
    boolean debugMode = AbstractEvent.debugMode;
    String path;
    String fullPath = path = basePath + getRemoteDirectory();
    do
    {
      if(!path.startsWith(strings[4]))
        break;
      fullPath = path = path.substring(1, path.length());
      if(debugMode)
        break;
    } while(true);
    return fullPath;
  }

  /**
   * Names listed here are skipped when uploadDirectoryTo() recurses into sub-folders.
   */
  private static boolean isIgnoredFile(File file)
  {
    String name = file.getName();
    return name.equals("") || name.equals("") || name.equals("");
  }

  /**
   * Remote entries with these names are never recursed into or counted as contents.
   */
  private static boolean isSpecialEntry(FileEntry2 entry)
  {
    String name = entry.getName();
    return name.equals("") || name.equals("") || name.equals("");
  }

  /**
   * Reduces a path to its last segment after trimming and dropping one trailing separator; the
   * result names the local folder for a downloaded directory.
   */
  private String normalizePath(String path)
  {
    String trimmed = path.trim();
    if(trimmed.equals("") || trimmed.equals(""))
      return trimmed;
    if(trimmed.endsWith("") || trimmed.endsWith(""))
      trimmed = trimmed.substring(0, trimmed.length() - 1);
    if(trimmed.indexOf("") != -1)
      return trimmed.substring(trimmed.lastIndexOf("") + 1);
    if(trimmed.indexOf("") != -1)
      return trimmed.substring(trimmed.lastIndexOf("") + 1);
    return trimmed;
  }

  /**
   * Enters the directory, returns false at the first entry that is not special, and moves back in
   * finally; a directory that cannot be entered throws FtpException.
   */
  private boolean isEmptyRemoteDir(String name)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    String previousPath = getFullPath();
    setRemoteDirectory(previousPath + name);
    try
    {
      Enumeration entries = getDirectoryListingFor(emptyString2);
      do
      {
        if(!entries.hasMoreElements())
          break;
        FileEntry2 entry = (FileEntry2)entries.nextElement();
        if(!isSpecialEntry(entry))
          return false;
      } while(!debugMode);
      return true;
    }
    finally
    {
      setRemoteDirectory(previousPath);
    }
  }

  /**
   * Joins the listing fields with strings[0] between them, none before the first.
   */
  private String joinPath(String parts[])
  {
    boolean debugMode = AbstractEvent.debugMode;
    StringBuffer joined = new StringBuffer();
    int i = 0;
    do
    {
      if(i >= parts.length)
        break;
      if(i > 0)
        joined.append(strings[0]);
      joined.append(parts[i]);
      i++;
      if(debugMode)
        break;
    } while(true);
    return joined.toString();
  }

  /**
   * Searches the listing for base + suffix; on a clash with a numeric suffix it increments the
   * number and rescans the whole list. With base r where r1 is taken and suffix 1, it tries r2
   * next and returns it if free.
   */
  private String uniqueName(String base, List files, String suffix)
  {
    boolean debugMode = AbstractEvent.debugMode;
    String name = base + suffix;
    for(Iterator it = files.iterator(); it.hasNext();)
    {
      FileEntry2 entry = (FileEntry2)it.next();
      if(entry.getName().equals(name))
      {
        if(StringTools.isValidString(suffix))
        {
          int i = Integer.parseInt(suffix);
          i++;
          name = uniqueName(base, files, Integer.toString(i));
          if(!debugMode)
            return name;
        }
        name = uniqueName(base, files, emptyString3);
        if(!debugMode)
          return name;
      }
      if(debugMode)
        break;
    }

    return name;
  }

  private String uniqueNameFor(String filename)
      throws FtpException
  {
    // The filename doubles as the listing filter, so only entries that pattern accepts are checked
    // for clashes.
    return uniqueName(filename, Collections.list(getDirectoryListingFor(filename)), emptyString3);
  }

  /**
   * Recursion creates the missing ancestors from the top down before the file is written; mkdir
   * results are not checked.
   */
  private void ensureParentDirs(File file)
  {
    String parentPath = file.getParent();
    File parent = new File(parentPath);
    if(!parent.exists())
    {
      ensureParentDirs(parent);
      parent.mkdir();
    }
  }

  private FileEntry2 toRemoteFile(WebdavResource res)
  {
    FileEntry2 entry = new FileEntry2();
    // Only the last path segment is kept, so names compare directly with plain filenames.
    entry.setName(lastPathSegment(res.getName()));
    entry.setDirectory(res.isCollection());
    entry.setSize(res.getGetContentLength());
    // WebDAV last-modified in milliseconds since the epoch.
    entry.setModified(new Date(res.getGetLastModified()));
    return entry;
  }

  private String lastPathSegment(String path)
  {
    String segments[] = StringTools.split(path, "", false);
    return segments.length <= 0 ? emptyString1 : segments[segments.length - 1];
  }

  /**
   * Enters the directory, deletes its plain files and, when recursive, descends into
   * sub-directories the same way, then moves back in finally. Afterwards a recursive call deletes
   * the directory itself with a suffix appended, while a non-recursive one deletes it only if
   * nothing but special entries remain.
   */
  private void deleteRecursive(String remoteName, boolean recursive)
      throws FtpException
  {
    boolean debugMode = AbstractEvent.debugMode;
    String previousPath = getFullPath();
    try
    {
      if(remoteName.endsWith(""))
        remoteName = remoteName.substring(0, remoteName.length() - 1);
      setRemoteDirectory(getFullPath() + remoteName + "");
      Enumeration entries = getDirectoryListingFor("");
      do
      {
        if(!entries.hasMoreElements())
          break;
        FileEntry2 entry = (FileEntry2)entries.nextElement();
        if(!entry.isDirectory())
        {
          deleteFile(entry.getName());
          if(!debugMode)
            continue;
        }
        if(recursive && !isSpecialEntry(entry))
          deleteRecursive(entry.getName(), recursive);
      } while(!debugMode);
    }
    finally
    {
      setRemoteDirectory(previousPath);
    }
    if(!remoteName.equals(emptyString2) && !remoteName.equals(strings[2]) && recursive)
    {
      deleteFile(remoteName + "");
      if(!debugMode)
        return;
    }
    if(!recursive && isEmptyRemoteDir(remoteName))
      deleteFile(remoteName);
  }

  private void initLocalDir()
  {
    // Synchronized so two threads calling getLocalDirectory() at once do not both initialize the
    // field.
    synchronized(this)
    {
      File file = new File(emptyString1);
      String path = emptyString1;
      try
      {
        // Backslashes become forward slashes; if canonicalization fails the path stays at the
        // empty constant.
        path = file.getCanonicalPath().replace('\\', '/');
      }
      catch(IOException ignored) { }
      localDir = new File(path);
    }
  }

  private WebdavResource createResource()
      throws Exception
  {
    HttpURL httpUrl = createUrl();
    // Credentials are attached only when a username is set; otherwise the request goes out without
    // userinfo.
    if(StringTools.isValidString(username))
      httpUrl.setUserinfo(username, password);
    return new WebdavResource(httpUrl);
  }

  private HttpURL createUrl()
      throws URIException
  {
    // The prefix test ignores case; a URL matching neither prefix fails with strings[19] and the
    // URL.
    if(url.toLowerCase().startsWith(strings[20]))
      return new HttpsURL(url);
    if(url.toLowerCase().startsWith(strings[18]))
      return new HttpURL(url);
    throw new URIException(strings[19] + url);
  }

  private Regex compileRegex(String regex)
      throws FtpException
  {
    try
    {
      // An invalid or missing pattern falls back to PositiveRegex instead of failing.
      return StringTools.isValidString(regex) ? regexFactory.create(regex) : new PositiveRegex();
    }
    catch(Exception e)
    {
      throw new FtpException(e.getMessage(), e);
    }
  }

  static WebdavResource getResource2(Uploader uploader)
  {
    // Lets other classes of the package reach the current resource; it is null before connect().
    return uploader.resource;
  }

  private static char[] toXorChars(String s)
  {
    // Only a one-character string is changed here, by one extra XOR on its single char before
    // decode() runs.
    char chars[] = s.toCharArray();
    if(chars.length == 1)
      chars[0] ^= 0x77;
    return chars;
  }

  // XOR-decodes an entry of the string table with a five-value rolling key
  private static String decode(char chars[])
  {
    for(int i = 0; i < chars.length; i++)
    {
      int key;
      switch(i % 5)
      {
      case 0:
        key = 27;
        break;
      case 1:
        key = 101;
        break;
      case 2:
        key = 98;
        break;
      case 3:
        key = 8;
        break;
      default:
        key = 119;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    // Interning lets identical table entries share one String instance.
    return new String(chars).intern();
  }

  static 
  {
    // Built once at class load, before any instance exists, so every method can index the table.
    strings = (new String[] {
      decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), 
      decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), 
      decode(toXorChars(""))
    });
  }

}
