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
  private static final RegexFactory regexFactory = new Perl5RegexFactory();

  protected volatile boolean cancelled;
  private File localDir;
  private PrintStream consoleOutput;
  private String url;
  private String password;
  private String username;
  private final Vector listeners;
  private String basePath;
  private WebdavResource resource;
  private boolean debug;
  private boolean connected;
  private int retryCount;
  private String savedPath;
  private static final String[] strings;

  public Uploader()
  {
    this(null);
  }

  public Uploader(String url)
  {
    this(url, null, null);
  }

  public Uploader(String url, String username, String password)
  {
    savedPath = emptyString1;
    this.url = url;
    this.username = username;
    this.password = password;
    listeners = new Vector();
    basePath = emptyString1;
  }

  public void setAscii()
  {
  }

  public void setEnabled(boolean debug)
  {
  }

  public void setBinary()
  {
  }

  public void setTimeout(int timeoutType)
  {
  }

  public int getMode()
  {
    throw new UnsupportedOperationException(strings[8]);
  }

  public boolean isConnected()
  {
    return connected;
  }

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
    System.setOut(consoleOutput);
    this.consoleOutput = consoleOutput;
  }

  public PrintStream getDebugStream()
  {
    return consoleOutput;
  }

  public void setRemoteDirectory(String dirMask)
      throws FtpException
  {
    String s = getFullPath();
    try
    {
      if(!dirMask.startsWith(""))
        dirMask = s + dirMask + "";
      if(!dirMask.startsWith(basePath))
        dirMask = basePath + dirMask;
      if(!dirMask.endsWith(""))
        dirMask = dirMask + "";
      resource.setPath(dirMask);
      onEvent(new TaggedValue(this, getRemoteDirectory()));
    }
    catch(Exception exception)
    {
      try
      {
        resource.setPath(s);
      }
      catch(IOException ioexception)
      {
      }
      throw new FtpException(exception.getMessage());
    }
  }

  public String getRemoteDirectory()
  {
    String s = resource.getPath();
    if(s.startsWith(basePath))
      s = s.substring(basePath.length());
    if(!s.endsWith(""))
      s = s + "";
    if(!s.startsWith(emptyString1))
      s = "" + s;
    return s;
  }

  public Enumeration getDirectoryListingFor(String regex)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    Regex regex1 = compileRegex(regex);
    Vector vector = new Vector();
    try
    {
      WebdavResource awebdavresource[] = resource.listWebdavResources();
      for(int i = 0; i < awebdavresource.length;)
      {
        WebdavResource webdavresource = awebdavresource[i];
        if(regex1.matches(webdavresource.getName()))
          vector.addElement(toRemoteFile(webdavresource));
        i++;
        if(flag)
          break;
      }

      return vector.elements();
    }
    catch(Exception exception)
    {
      throw new FtpException(exception.getMessage(), exception);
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

  public String getListingTextFor(String regex)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    Regex regex1 = compileRegex(regex);
    try
    {
      Vector vector = resource.listBasic();
      StringBuffer stringbuffer = new StringBuffer();
      Enumeration enumeration = vector.elements();
      while(enumeration.hasMoreElements())
      {
        String as[] = (String[])enumeration.nextElement();
        if(regex1.matches(as[as.length - 1]))
          stringbuffer.append(joinPath(as)).append(strings[11]);
        if(flag)
          break;
      }
      return stringbuffer.toString();
    }
    catch(Exception exception)
    {
      throw new FtpException(exception.getMessage(), exception);
    }
  }

  public synchronized void changeToParentDirectory()
      throws FtpException
  {
    try
    {
      String s = getFullPath();
      if(!s.equals(basePath + ""))
      {
        String s1;
        try
        {
          String s2 = s;
          if(s2.endsWith(""))
            s2 = s2.substring(0, s2.length() - 1);
          s1 = s2.substring(0, s2.lastIndexOf(""));
        }
        catch(Exception exception)
        {
          resource.setPath(s);
          s1 = resource.getHttpURL().getCurrentHierPath();
        }
        if(!s1.endsWith(""))
          s1 = s1 + "";
        resource.setPath(s1);
        onEvent(new TaggedValue(this, getRemoteDirectory()));
      }
    }
    catch(Exception exception1)
    {
      throw new FtpException(exception1.getMessage());
    }
  }

  public Object getClient()
  {
    return null;
  }

  public void setFileTimestamp(String filename, Date modified)
      throws FtpException
  {
    throw new FtpException(strings[6]);
  }

  public Date getFileTimestamp(String filename)
      throws FtpException
  {
    filename = resolvePath(filename);
    try
    {
      WebdavResource webdavresource = resource.getChildResources().getResource(getFullPath() + filename);
      long l = webdavresource.getGetLastModified();
      restorePath();
      return new Date(l);
    }
    catch(IOException ioexception)
    {
      throw new FtpException(ioexception.getMessage());
    }
  }

  private void restorePath()
      throws FtpException
  {
    if(StringTools.isValidString(savedPath))
      setRemoteDirectory(savedPath);
  }

  private String resolvePath(String filename)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    savedPath = emptyString1;
    String s = filename;
    if(hasSeparator(filename))
    {
      if(needsPrefix(filename))
      {
        savedPath = getRemoteDirectory();
        String dir = filename.substring(0, filename.lastIndexOf(""));
        s = filename.substring(filename.lastIndexOf("") + 1);
        setRemoteDirectory(dir);
        if(!flag)
          return s;
      }
      if(filename.startsWith(strings[13]))
        filename = filename.substring(2);
      if(filename.indexOf("") > 0)
      {
        String dir = filename.substring(0, filename.lastIndexOf(""));
        s = filename.substring(filename.lastIndexOf("") + 1);
        savedPath = getRemoteDirectory();
        setRemoteDirectory(savedPath + dir);
        if(!flag)
          return s;
      }
      s = filename;
    }
    return s;
  }

  private boolean hasSeparator(String filename)
  {
    return filename.indexOf("") >= 0;
  }

  private boolean needsPrefix(String filename)
  {
    return filename.indexOf(getRemoteDirectory()) <= 0 && !filename.startsWith(strings[13]);
  }

  public long getFileSize(String filename)
      throws FtpException
  {
    try
    {
      filename = resolvePath(filename);
      WebdavResource webdavresource = resource.getChildResources().getResource(getFullPath() + filename);
      long l = webdavresource.getGetContentLength();
      restorePath();
      return l;
    }
    catch(Exception exception)
    {
      throw new FtpException(exception.getMessage());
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
      return resource.getMethodData(getFullPath() + filename, offset);
    }
    catch(Exception exception)
    {
      throw new FtpException(emptyString2, exception);
    }
  }

  public void setLocalDirectory(File localDir)
  {
    Assert.isTrue(localDir.exists() && localDir.isDirectory(), strings[1] + localDir.toString());
    this.localDir = localDir;
  }

  public File getLocalDirectory()
  {
    if(localDir == null)
      initLocalDir();
    return localDir;
  }

  public Enumeration getLocalListing()
  {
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

  public OutputStream getOutputStream(String s, long l, boolean flag)
      throws FtpException
  {
    try
    {
      String s1 = getFullPath() + s;
      PipedOutputStream pipedoutputstream = new PipedOutputStream();
      PipedInputStream is = new PipedInputStream(pipedoutputstream);
      Thread thread = new PipeUploadThread(this, s1, is, l);
      thread.setDaemon(true);
      thread.start();
      return pipedoutputstream;
    }
    catch(IOException ioexception)
    {
      throw new FtpException(emptyString2, ioexception);
    }
  }

  public void setPassive(boolean readonly)
  {
  }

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

  public void addListener(EventVisitor listener)
  {
    listeners.addElement(listener);
  }

  public void onEvent(TaggedValue evt)
  {
    boolean flag = AbstractEvent.debugMode;
    for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
    {
      EventVisitor eventvisitor = (EventVisitor)iterator.next();
      if(eventvisitor != null)
        eventvisitor.onEvent(evt);
      if(flag)
        break;
    }

  }

  public void onEvent(TaggedEntry evt)
  {
  }

  public void connect()
      throws FtpException
  {
    try
    {
      resource = createResource();
      connected = true;
      basePath = resource.getHttpURL().getCurrentHierPath();
      if(debug)
        resource.setDebug(3);
      resource.addWebdavListener(this);
      onEvent(new ConnectedEvent(this, url));
    }
    catch(Exception exception)
    {
      throw new FtpException(exception.getMessage());
    }
  }

  public void onEvent(ConnectedEvent evt)
  {
    boolean flag = AbstractEvent.debugMode;
    for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
    {
      EventVisitor eventvisitor = (EventVisitor)iterator.next();
      if(eventvisitor != null)
        eventvisitor.onEvent(evt);
      if(flag)
        break;
    }

  }

  public void onEvent(StringPairEvent evt)
  {
    boolean flag = AbstractEvent.debugMode;
    for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
    {
      EventVisitor eventvisitor = (EventVisitor)iterator.next();
      if(eventvisitor != null)
        eventvisitor.onEvent(evt);
      if(flag)
        break;
    }

  }

  public void onEvent(RecursiveDeleteEvent evt)
  {
    boolean flag = AbstractEvent.debugMode;
    for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
    {
      EventVisitor eventvisitor = (EventVisitor)iterator.next();
      if(eventvisitor != null)
        eventvisitor.onEvent(evt);
      if(flag)
        break;
    }

  }

  public void removeDirectory(String mask)
      throws FtpException
  {
    removeDirectoryTree(mask, false);
  }

  public void removeDirectoryTree(String remoteName, boolean recursive)
      throws FtpException
  {
    deleteRecursive(remoteName, recursive);
    onEvent(new RecursiveDeleteEvent(this, remoteName, getRemoteDirectory()));
  }

  public void onEvent(DeletedEvent evt)
  {
    boolean flag = AbstractEvent.debugMode;
    for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
    {
      EventVisitor eventvisitor = (EventVisitor)iterator.next();
      if(eventvisitor != null)
        eventvisitor.onEvent(evt);
      if(flag)
        break;
    }

  }

  public synchronized void deleteFile(String remoteName)
      throws FtpException
  {
    try
    {
      boolean flag = resource.deleteMethod(getFullPath() + remoteName);
      if(!flag)
        throw new Exception(strings[15] + remoteName);
      onEvent(new DeletedEvent(this, remoteName, getRemoteDirectory()));
    }
    catch(Exception exception)
    {
      throw new FtpException(exception.getMessage());
    }
  }

  public void disconnect()
      throws FtpException
  {
    try
    {
      connected = false;
      if(resource != null)
      {
        resource.close();
        resource.removeWebdavListener(this);
        onEvent(new DisconnectedEvent(this, url));
      }
    }
    catch(Exception exception)
    {
      throw new FtpException(exception.getMessage());
    }
  }

  public void onEvent(DisconnectedEvent evt)
  {
    boolean flag = AbstractEvent.debugMode;
    for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
    {
      EventVisitor eventvisitor = (EventVisitor)iterator.next();
      if(eventvisitor != null)
        eventvisitor.onEvent(evt);
      if(flag)
        break;
    }

  }

  public void onEvent(DownloadEvent evt)
  {
    boolean flag = AbstractEvent.debugMode;
    for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
    {
      EventVisitor eventvisitor = (EventVisitor)iterator.next();
      if(eventvisitor != null)
        eventvisitor.onEvent(evt);
      if(flag)
        break;
    }

  }

  public File download(String filename)
      throws FtpException
  {
    return downloadAs(filename, filename);
  }

  public synchronized File downloadAs(String newName, String filename)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    File file = new File(getLocalDirectory(), newName);
    boolean flag1 = false;
    ensureParentDirs(file);
    long l = System.currentTimeMillis();
    File file1;
    try
    {
      boolean flag2 = resource.getMethod(getFullPath() + filename, file);
      if(!flag2)
        throw new Exception(strings[7] + filename);
      file1 = file;
    }
    catch(Exception exception)
    {
      flag1 = true;
      throw new FtpException(exception.getMessage());
    }
    finally
    {
      onEvent(new DownloadEvent(this, newName, getRemoteDirectory() + filename, file.length(), System.currentTimeMillis() - l, flag1));
      if(flag1)
        file.delete();
    }
    if(Event.eventToggle)
      AbstractEvent.debugMode = !flag;
    return file1;
  }

  public void downloadTo(OutputStream os, String filename)
      throws FtpException
  {
    throw new FtpException(strings[3]);
  }

  public void downloadDirectory(String name)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    String s = getFullPath();
    setRemoteDirectory(getFullPath() + name);
    File file = getLocalDirectory();
    try
    {
      String s1 = normalizePath(name);
      if(!s1.equals(strings[2]))
        setLocalDirectory(getLocalFile(s1));
      Enumeration enumeration = getDirectoryListing();
      do
      {
        if(!enumeration.hasMoreElements() || isCancelled())
          return;
        FileEntry2 fileentry2 = (FileEntry2)enumeration.nextElement();
        if(!fileentry2.isDirectory())
        {
          checkInsideLocalDir(fileentry2.getName());
          download(fileentry2.getName());
          if(!flag)
            continue;
        }
        if(!isSpecialEntry(fileentry2))
        {
          checkInsideLocalDir(fileentry2.getName());
          downloadDirectory(fileentry2.getName());
        }
      } while(!flag);
    }
    finally
    {
      setRemoteDirectory(s);
      setLocalDirectory(file);
    }
  }

  public void downloadDirectoryThreaded(String name, int retries, boolean synch)
      throws FtpException
  {
    String s = getRemoteDirectory();
    setRemoteDirectory(name);
    File file = getLocalDirectory();
    String s1 = normalizePath(name);
    if(!s1.equals(strings[2]))
      setLocalDirectory(getLocalFile(s1));
    Vector vector = listRemoteFiles(name);
    createLocalDirs(listRemoteDirs(name), new File(name));
    String s2 = getRemoteDirectory();
    File file1 = getLocalDirectory();
    boolean flag = false;
    int i = retries;
    do
    {
      try
      {
        downloadFiles(s2, file1, synch, vector);
        flag = true;
      }
      catch(Exception exception)
      {
        if(i == 0)
          throw new FtpException(exception.getMessage());
        disconnect();
        connect();
      }
      if(i-- <= 0)
        break;
      if(flag)
        break;
    } while(true);
    if(flag)
    {
      setRemoteDirectory(s);
      setLocalDirectory(file);
    }
  }

  private void downloadFiles(String s, File file, boolean flag, Vector vector)
      throws IOException, FtpException
  {
    boolean flag1 = AbstractEvent.debugMode;
    File file1 = new File(s);
    while(vector.size() > 0 && !isCancelled()) 
    {
      setRemoteDirectory(s);
      setLocalDirectory(file);
      String s1 = (String)vector.elementAt(0);
      File file2 = new File(s1);
      String s2 = FileTools.getRelativePath(file1, file2);
      if(s2 != null && !s2.equals(""))
      {
        checkInsideLocalDir(s2);
        setRemoteDirectory(s2);
        setLocalDirectory(getLocalFile(s2));
      }
      checkInsideLocalDir(file2.getName());
      download(file2.getName());
      vector.remove(0);
      if(flag1)
        break;
    }
  }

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
    catch(IOException ioexception)
    {
      throw new FtpException(ioexception.getMessage());
    }
  }

  private void createLocalDirs(Vector vector, File file)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    for(Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); )
    {
      String s = (String)enumeration.nextElement();
      File file1 = new File(s);
      try
      {
        String s1 = FileTools.getRelativePath(file, file1, false);
        if(StringTools.isValidString(s1))
          getLocalFile(s1);
      }
      catch(IOException ioexception)
      {
        throw new FtpException(ioexception.getMessage());
      }
      if(flag)
        break;
    }

  }

  private Vector listLocalFilesRecursive(File file)
  {
    boolean flag = AbstractEvent.debugMode;
    Vector vector = new Vector();
    File afile[] = file.listFiles();
    for(int i = 0; i < afile.length;)
    {
      File file1 = afile[i];
      if(file1.isDirectory())
      {
        vector.addAll(listLocalFilesRecursive(file1));
        if(flag)
          vector.add(file1.getAbsolutePath());
      } else
      {
        vector.add(file1.getAbsolutePath());
      }
      i++;
      if(flag)
        break;
    }

    return vector;
  }

  private Vector listRemoteDirs(String s)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    Vector vector = new Vector();
    if(!s.endsWith("") && !s.endsWith(""))
      s = s + "";
    Enumeration enumeration = getDirectoryListing();
    while(enumeration.hasMoreElements()) 
    {
      FileEntry2 fileentry2 = (FileEntry2)enumeration.nextElement();
      if(fileentry2.isDirectory() && !isSpecialEntry(fileentry2))
      {
        if(isEmptyRemoteDir(fileentry2.getName()))
        {
          vector.add(s + fileentry2.getName());
          if(!flag)
            continue;
        }
        String s1 = getRemoteDirectory();
        setRemoteDirectory(fileentry2.getName());
        vector.addAll(listRemoteDirs(s + fileentry2.getName()));
        setRemoteDirectory(s1);
      }
      if(flag)
        break;
    }
    return vector;
  }

  private Vector listRemoteFiles(String s)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    Vector vector = new Vector();
    String s1 = getRemoteDirectory();
    if(!s1.endsWith("") && !s1.endsWith(""))
      s1 = s1 + "";
    Enumeration enumeration = getDirectoryListing();
    while(enumeration.hasMoreElements()) 
    {
      FileEntry2 fileentry2 = (FileEntry2)enumeration.nextElement();
label0:
      {
        if(fileentry2.isDirectory())
        {
          if(isSpecialEntry(fileentry2))
            break label0;
          String s2 = getRemoteDirectory();
          setRemoteDirectory(fileentry2.getName());
          vector.addAll(listRemoteFiles(s1));
          setRemoteDirectory(s2);
          if(!flag)
            break label0;
        }
        vector.add(s1 + fileentry2.getName());
      }
      if(flag)
        break;
    }
    return vector;
  }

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

  public void makeDirectory(String directory)
      throws FtpException
  {
    if(directory.indexOf("") >= 0)
      throw new FtpException(strings[9]);
    try
    {
      boolean flag = resource.mkcolMethod(getFullPath() + directory);
      if(flag)
      {
        onEvent(new StringPairEvent(this, directory, getRemoteDirectory()));
      } else
      {
        throw new Exception(strings[10] + directory);
      }
    }
    catch(Exception exception)
    {
      throw new FtpException(exception.getMessage());
    }
  }

  public void makeDirectories(String directories)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    String s = getFullPath();
    if(directories.indexOf(s) == 0)
      directories = directories.substring(s.length());
    StringTokenizer stringtokenizer = new StringTokenizer(directories, "");
    while(stringtokenizer.hasMoreElements()) 
    {
      String s2 = (String)stringtokenizer.nextElement();
      String s3 = getFullPath();
      try
      {
        String s1 = s2 + "";
        setRemoteDirectory(getFullPath() + s1);
      }
      catch(FtpException ftpexception)
      {
        setRemoteDirectory(s3);
        makeDirectory(s2);
        setRemoteDirectory(getFullPath() + s2);
      }
      if(flag)
        break;
    }
    setRemoteDirectory(s);
  }

  public File getLocalFile(String s)
  {
    File file = new File(getLocalDirectory(), s);
    ensureParentDirs(file);
    if(!file.exists())
      file.mkdir();
    return file;
  }

  public void downloadAll(Enumeration e)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    do
    {
      if(!e.hasMoreElements() || isCancelled())
        break;
      String filename = e.nextElement().toString();
      if(filename != null)
        download(filename);
      if(flag)
        break;
    } while(true);
  }

  public synchronized void downloadMatching(String regex)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    Regex regex1 = compileRegex(regex);
    Enumeration enumeration = getDirectoryListing();
    while(enumeration.hasMoreElements() && !isCancelled()) 
    {
      FileEntry2 fileentry2 = (FileEntry2)enumeration.nextElement();
      String s = fileentry2.getName();
      if(!fileentry2.isDirectory() && regex1.matches(s))
        download(s);
      if(flag)
        break;
    }
  }

  public void uploadAll(Enumeration e)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    do
    {
      if(!e.hasMoreElements() || isCancelled())
        break;
      String filename = (String)e.nextElement();
      if(filename != null)
        uploadPath(filename);
      if(flag)
        break;
    } while(true);
  }

  public synchronized void uploadMatching(String regex)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    Regex regex1 = compileRegex(regex);
    File afile[] = getLocalDirectory().listFiles();
    for(int i = 0; i < afile.length && !isCancelled();)
    {
      if(regex1.matches(afile[i].getName()))
        upload(afile[i]);
      i++;
      if(flag)
        break;
    }

  }

  public void onEvent(FileEvent evt)
  {
    boolean flag = AbstractEvent.debugMode;
    for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
    {
      EventVisitor eventvisitor = (EventVisitor)iterator.next();
      if(eventvisitor != null)
        eventvisitor.onEvent(evt);
      if(flag)
        break;
    }

  }

  public void progress(WebdavProgressEvent wpe)
  {
    onEvent(new FileEvent(wpe.getSource(), wpe.getFileName(), getRemoteDirectory(), 0, wpe.getBytes(), wpe.getTotalBytes()));
  }

  public void removeListener(EventVisitor listener)
  {
    listeners.removeElement(listener);
  }

  public void onEvent(StatusEvent2 evt)
  {
    boolean flag = AbstractEvent.debugMode;
    for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
    {
      EventVisitor eventvisitor = (EventVisitor)iterator.next();
      if(eventvisitor != null)
        eventvisitor.onEvent(evt);
      if(flag)
        break;
    }

  }

  public synchronized void rename(String oldName, String newName)
      throws FtpException
  {
    try
    {
      boolean flag = false;
      Enumeration enumeration = getDirectoryListingFor(oldName);
      if(enumeration.hasMoreElements())
      {
        FileEntry2 fileentry2 = (FileEntry2)enumeration.nextElement();
        flag = fileentry2.isDirectory();
      }
      boolean flag1;
      if(flag)
        flag1 = resource.moveMethod(getFullPath() + oldName + "", getFullPath() + newName + "");
      else
        flag1 = resource.moveMethod(getFullPath() + oldName, getFullPath() + newName);
      if(flag1)
        onEvent(new StatusEvent2(this, oldName, newName, getRemoteDirectory()));
      else
        throw new FtpException(strings[16] + oldName);
    }
    catch(Exception exception)
    {
      throw new FtpException(exception.getMessage());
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

  public void resumeDownloadAs(String localName, String remoteName, long offset)
      throws FtpException
  {
    boolean flag = false;
    File file = new File(getLocalDirectory(), localName);
    long l = getFileSize(remoteName);
    long l1 = System.currentTimeMillis();
    try
    {
      long l2 = l - 1L;
      if(offset > l2)
        return;
      boolean flag1 = resource.getMethod(getFullPath() + remoteName, file, offset, l2, l);
      if(!flag1)
        throw new Exception(strings[7] + remoteName);
    }
    catch(Exception exception)
    {
      flag = true;
      throw new FtpException(exception.getMessage());
    }
    finally
    {
      onEvent(new DownloadEvent(this, localName, getRemoteDirectory() + remoteName, l, System.currentTimeMillis() - l1, flag));
      if(flag && file.length() == 0L)
        file.delete();
    }
  }

  public void resumeUpload(File file, long offset)
      throws FtpException
  {
    boolean flag = false;
    String filename = file.getName();
    long l = file.length() - 1L;
    if(offset <= l)
    {
      long l1 = System.currentTimeMillis();
      try
      {
        boolean flag1 = resource.putMethod(getFullPath() + filename, file, offset, l, file.length());
        if(!flag1)
          throw new Exception(strings[5] + file.getName());
      }
      catch(Exception exception)
      {
        flag = true;
        throw new FtpException(exception.getMessage());
      }
      finally
      {
        onEvent(new FileEvent2(this, file.getName(), getRemoteDirectory() + filename, flag ? -1L : file.length(), System.currentTimeMillis() - l1));
      }

    }
  }

  public void resumeUploadPath(String filename, long offset)
      throws FtpException
  {
    resumeUpload(new File(filename), offset);
  }

  public void onEvent(FileEvent2 evt)
  {
    boolean flag = AbstractEvent.debugMode;
    for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
    {
      EventVisitor eventvisitor = (EventVisitor)iterator.next();
      if(eventvisitor != null)
        eventvisitor.onEvent(evt);
      if(flag)
        break;
    }

  }

  public void uploadBytes(byte data[], String filename)
      throws FtpException
  {
    boolean flag = false;
    long l = System.currentTimeMillis();
    try
    {
      boolean flag1 = resource.putMethod(filename, data);
      if(!flag1)
        throw new Exception(strings[14]);
    }
    catch(Exception exception)
    {
      flag = true;
      throw new FtpException(exception.getMessage());
    }
    finally
    {
      onEvent(new FileEvent2(this, filename, getRemoteDirectory(), flag ? -1L : data.length, System.currentTimeMillis() - l));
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

  public synchronized void uploadAsAppend(File local, String newName, boolean overwrite)
      throws FtpException
  {
    if(local.isDirectory())
    {
      uploadDirectory(local);
      return;
    }
    boolean flag = false;
    long l = System.currentTimeMillis();
    try
    {
      boolean flag1 = resource.putMethod(getFullPath() + newName, local);
      if(!flag1)
        throw new Exception(strings[5] + local.getName());
    }
    catch(Exception exception)
    {
      flag = true;
      throw new FtpException(exception.getMessage());
    }
    finally
    {
      onEvent(new FileEvent2(this, local.getName(), getRemoteDirectory() + newName, flag ? -1L : local.length(), System.currentTimeMillis() - l));
    }
  }

  public void uploadTo(String neqName, File local)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    if(StringTools.isValidString(neqName))
    {
      String s;
label0:
      {
        if(neqName.startsWith(""))
        {
          s = local.getName() + neqName;
          if(!flag)
            break label0;
        }
        s = local.getName() + "" + neqName;
      }
      // upload under a temporary name, then replace the original
      uploadAs(local, s);
      if(!isCancelled())
      {
        String s1 = local.getName();
        try
        {
          deleteFile(s1);
        }
        catch(FtpException _ex) { }
        try
        {
          rename(s, s1);
        }
        catch(FtpException _ex) { }
      }
      if(!flag)
        return;
    }
    uploadAppend(local, false);
  }

  public void uploadDirectory(File directory)
      throws FtpException
  {
    uploadDirectoryTo(directory, null);
  }

  public void uploadDirectoryTo(File directory, String neqName)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    Assert.isTrue(directory.exists() && directory.isDirectory(), strings[1] + directory.getAbsolutePath());
    try
    {
      makeDirectory(directory.getName());
    }
    catch(FtpException _ex) { }
    String s = getFullPath();
    File file = null;
    try
    {
      setRemoteDirectory(getFullPath() + directory.getName() + "");
      file = getLocalDirectory();
      setLocalDirectory(directory);
      Enumeration enumeration = getLocalListing();
      do
      {
        if(!enumeration.hasMoreElements() || isCancelled())
          return;
        File file1 = (File)enumeration.nextElement();
        if(file1.isFile())
        {
          uploadTo(neqName, file1);
          if(!flag)
            continue;
        }
        if(!isIgnoredFile(file1))
          uploadDirectoryTo(file1, neqName);
      } while(!flag);
    }
    finally
    {
      setRemoteDirectory(s);
      setLocalDirectory(file);
    }
  }

  public void uploadDirectoryThreaded(File directory, int retries, boolean synch, String neqName)
      throws FtpException
  {
    Assert.isTrue(directory.exists() && directory.isDirectory(), strings[1] + directory.getAbsolutePath());
    try
    {
      makeDirectory(directory.getName());
    }
    catch(FtpException _ex) { }
    String s = getRemoteDirectory();
    setRemoteDirectory(directory.getName());
    File file = getLocalDirectory();
    setLocalDirectory(directory);
    Vector vector = listLocalFilesRecursive(directory);
    String s1 = getRemoteDirectory();
    createRemoteDirs(FileTools.getEmptyDirList(directory), directory);
    boolean flag = false;
    int i = retries;
    do
    {
      try
      {
        uploadFiles(vector, s1, directory, neqName, synch);
        flag = true;
      }
      catch(Exception exception)
      {
        if(i == 0)
          throw new FtpException(exception.getMessage());
        disconnect();
        connect();
      }
      if(i-- <= 0)
        break;
      if(flag)
        break;
    } while(true);
    if(flag)
    {
      setRemoteDirectory(s);
      setLocalDirectory(file);
    }
  }

  private void uploadFiles(Vector vector, String s, File file, String s1, boolean flag)
      throws FtpException, IOException
  {
    boolean flag1 = AbstractEvent.debugMode;
    Vector vector1 = new Vector();
    for(Iterator iterator = vector.iterator(); iterator.hasNext() && !isCancelled();)
    {
      String s2 = (String)iterator.next();
      File file1 = new File(s2);
      setRemoteDirectory(s);
      String s3 = FileTools.getRelativePath(file, file1);
      if(StringTools.isValidString(s3))
        if(addUniquePath(vector1, s3))
        {
          ensureRemoteDir(s3);
          if(flag1)
            setRemoteDirectory(s3);
        } else
        {
          setRemoteDirectory(s3);
        }
      if(file1.isFile())
        uploadTo(s1, file1);
      if(flag1)
        break;
    }

  }

  private boolean addUniquePath(Vector vector, String s)
  {
    boolean flag = AbstractEvent.debugMode;
    File file = new File(s);
    String s1 = file.getParent();
    for(Iterator iterator = vector.iterator(); iterator.hasNext();)
    {
      String s2 = (String)iterator.next();
      File file1 = new File(s2);
      String s3 = file1.getParent();
      if(file.getName().equals(file1.getName()) && (s3 == null && s1 == null || s3 != null && s3.equals(s1)))
        return false;
      if(flag)
        break;
    }

    vector.add(s);
    return true;
  }

  private void createRemoteDirs(Vector vector, File file)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    try
    {
      Enumeration enumeration = vector.elements();
      String s1 = getRemoteDirectory();
      if(!s1.endsWith("") && !s1.endsWith(""))
        s1 = s1 + "";
      do
      {
        if(!enumeration.hasMoreElements())
          return;
        String s2 = (String)enumeration.nextElement();
        File file1 = new File(s2);
        String s = FileTools.getRelativePath(file, file1, false);
        ensureRemoteDir(s);
        setRemoteDirectory(s1);
      } while(!flag);
    }
    catch(IOException ioexception)
    {
      throw new FtpException(ioexception.getMessage());
    }
  }

  private void ensureRemoteDir(String s)
      throws FtpException
  {
    File file = new File(s);
    if(file.getParent() != null)
      ensureRemoteDir(file.getParent());
    String s1 = file.getName();
    try
    {
      makeDirectory(s1);
    }
    catch(FtpException _ex) { }
    setRemoteDirectory(s1);
  }

  private static boolean matchesRegex(String input, String pattern)
      throws FtpException
  {
    try
    {
      Perl5Matcher perl5matcher = new Perl5Matcher();
      Perl5Compiler perl5compiler = new Perl5Compiler();
      return perl5matcher.contains(input, perl5compiler.compile(pattern));
    }
    catch(Exception exception)
    {
      throw new FtpException(exception.getMessage());
    }
  }

  public synchronized void deleteMatching(String regex)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    Enumeration enumeration = getDirectoryListing();
    while(enumeration.hasMoreElements() && !isCancelled()) 
    {
      FileEntry2 fileentry2 = (FileEntry2)enumeration.nextElement();
      String s1 = fileentry2.getName();
      if(matchesRegex(s1, regex))
        if(fileentry2.isDirectory())
        {
          removeDirectory(s1);
          if(flag)
            deleteFile(s1);
        } else
        {
          deleteFile(s1);
        }
      if(flag)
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
    FileInputStream fileinputstream = null;
    try
    {
      fileinputstream = new FileInputStream(file);
      return uploadUniqueStream(fileinputstream, file.getName());
    }
    catch(Exception exception)
    {
      throw new FtpException(exception.getMessage());
    }
    finally
    {
      IOTools.close(fileinputstream);
    }
  }

  public synchronized String uploadUniqueStream(InputStream is, String filename)
      throws FtpException
  {
    long l = System.currentTimeMillis();
    String s1;
    try
    {
      filename = uniqueNameFor(filename);
      boolean flag = resource.putMethod(getFullPath() + filename, is);
      if(flag)
      {
        s1 = filename;
      } else
      {
        throw new Exception(strings[5] + filename);
      }
    }
    catch(Exception exception)
    {
      throw new FtpException(exception.getMessage());
    }
    finally
    {
      onEvent(new FileEvent2(this, filename, getRemoteDirectory(), 0L, System.currentTimeMillis() - l));
    }
    return s1;
  }

  public String getFullPath()
  {
    boolean flag = AbstractEvent.debugMode;
    String s1;
    String s = s1 = basePath + getRemoteDirectory();
    do
    {
      if(!s1.startsWith(strings[4]))
        break;
      s = s1 = s1.substring(1, s1.length());
      if(flag)
        break;
    } while(true);
    return s;
  }

  private static boolean isIgnoredFile(File file)
  {
    String s = file.getName();
    return s.equals("") || s.equals("") || s.equals("");
  }

  private static boolean isSpecialEntry(FileEntry2 entry)
  {
    String s = entry.getName();
    return s.equals("") || s.equals("") || s.equals("");
  }

  private String normalizePath(String path)
  {
    String s = path.trim();
    if(s.equals("") || s.equals(""))
      return s;
    if(s.endsWith("") || s.endsWith(""))
      s = s.substring(0, s.length() - 1);
    if(s.indexOf("") != -1)
      return s.substring(s.lastIndexOf("") + 1);
    if(s.indexOf("") != -1)
      return s.substring(s.lastIndexOf("") + 1);
    return s;
  }

  private boolean isEmptyRemoteDir(String name)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    String s = getFullPath();
    setRemoteDirectory(s + name);
    try
    {
      Enumeration enumeration = getDirectoryListingFor(emptyString2);
      do
      {
        if(!enumeration.hasMoreElements())
          break;
        FileEntry2 fileentry2 = (FileEntry2)enumeration.nextElement();
        if(!isSpecialEntry(fileentry2))
          return false;
      } while(!flag);
      return true;
    }
    finally
    {
      setRemoteDirectory(s);
    }
  }

  private String joinPath(String parts[])
  {
    boolean flag = AbstractEvent.debugMode;
    StringBuffer stringbuffer = new StringBuffer();
    int i = 0;
    do
    {
      if(i >= parts.length)
        break;
      if(i > 0)
        stringbuffer.append(strings[0]);
      stringbuffer.append(parts[i]);
      i++;
      if(flag)
        break;
    } while(true);
    return stringbuffer.toString();
  }

  private String uniqueName(String base, List files, String suffix)
  {
    boolean flag = AbstractEvent.debugMode;
    String s = base + suffix;
    for(Iterator iterator = files.iterator(); iterator.hasNext();)
    {
      FileEntry2 fileentry2 = (FileEntry2)iterator.next();
      if(fileentry2.getName().equals(s))
      {
        if(StringTools.isValidString(suffix))
        {
          int i = Integer.parseInt(suffix);
          i++;
          s = uniqueName(base, files, Integer.toString(i));
          if(!flag)
            return s;
        }
        s = uniqueName(base, files, emptyString3);
        if(!flag)
          return s;
      }
      if(flag)
        break;
    }

    return s;
  }

  private String uniqueNameFor(String filename)
      throws FtpException
  {
    return uniqueName(filename, Collections.list(getDirectoryListingFor(filename)), emptyString3);
  }

  private void ensureParentDirs(File file)
  {
    String s = file.getParent();
    File file1 = new File(s);
    if(!file1.exists())
    {
      ensureParentDirs(file1);
      file1.mkdir();
    }
  }

  private FileEntry2 toRemoteFile(WebdavResource webdavresource)
  {
    FileEntry2 fileentry2 = new FileEntry2();
    fileentry2.setName(lastPathSegment(webdavresource.getName()));
    fileentry2.setDirectory(webdavresource.isCollection());
    fileentry2.setSize(webdavresource.getGetContentLength());
    fileentry2.setModified(new Date(webdavresource.getGetLastModified()));
    return fileentry2;
  }

  private String lastPathSegment(String s)
  {
    String as[] = StringTools.split(s, "", false);
    return as.length <= 0 ? emptyString1 : as[as.length - 1];
  }

  private void deleteRecursive(String remoteName, boolean recursive)
      throws FtpException
  {
    boolean flag = AbstractEvent.debugMode;
    String s1 = getFullPath();
    try
    {
      if(remoteName.endsWith(""))
        remoteName = remoteName.substring(0, remoteName.length() - 1);
      setRemoteDirectory(getFullPath() + remoteName + "");
      Enumeration enumeration = getDirectoryListingFor("");
      do
      {
        if(!enumeration.hasMoreElements())
          break;
        FileEntry2 fileentry2 = (FileEntry2)enumeration.nextElement();
        if(!fileentry2.isDirectory())
        {
          deleteFile(fileentry2.getName());
          if(!flag)
            continue;
        }
        if(recursive && !isSpecialEntry(fileentry2))
          deleteRecursive(fileentry2.getName(), recursive);
      } while(!flag);
    }
    finally
    {
      setRemoteDirectory(s1);
    }
    if(!remoteName.equals(emptyString2) && !remoteName.equals(strings[2]) && recursive)
    {
      deleteFile(remoteName + "");
      if(!flag)
        return;
    }
    if(!recursive && isEmptyRemoteDir(remoteName))
      deleteFile(remoteName);
  }

  private void initLocalDir()
  {
    synchronized(this)
    {
      File file = new File(emptyString1);
      String s = emptyString1;
      try
      {
        s = file.getCanonicalPath().replace('\\', '/');
      }
      catch(IOException ioexception) { }
      localDir = new File(s);
    }
  }

  private WebdavResource createResource()
      throws Exception
  {
    HttpURL httpurl = createUrl();
    if(StringTools.isValidString(username))
      httpurl.setUserinfo(username, password);
    return new WebdavResource(httpurl);
  }

  private HttpURL createUrl()
      throws URIException
  {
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
      return StringTools.isValidString(regex) ? regexFactory.create(regex) : new PositiveRegex();
    }
    catch(Exception exception)
    {
      throw new FtpException(exception.getMessage(), exception);
    }
  }

  static WebdavResource getResource2(Uploader uploader)
  {
    return uploader.resource;
  }

  private static char[] toXorChars(String s)
  {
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
    return new String(chars).intern();
  }

  static 
  {
    strings = (new String[] {
      decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), 
      decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), 
      decode(toXorChars(""))
    });
  }

}
