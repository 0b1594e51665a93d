/*
 * Remote file or directory reached through a SessionClient and exposed as a Request2. Attributes
 * are fetched lazily into a RecordSet on first access by ensureLoaded and loadInfo, then cached.
 * Each setter changes the cached record and calls saveInfo, which writes the whole record back and
 * reloads it. Listing opens a handle, drains listNames until it returns null, and always closes
 * the handle. Each entry is wrapped as a child through the store, with this object as parent and
 * the entry's attributes. Many attribute queries and operations have no store call here and always
 * throw ProtocolException with a fixed message. Byte access goes through RemoteFileStream.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.FileInfo2;
import com.elrorio.inet.RecordSet;
import com.elrorio.inet.StatusCodeMessage;
import com.elrorio.inet.filesystem.ChannelDescriptor;
import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.inet.filesystem.FileCreator;
import com.elrorio.inet.filesystem.FileFilter;
import com.elrorio.inet.filesystem.FileSession;
import com.elrorio.inet.filesystem.FileStream;
import com.elrorio.inet.filesystem.NameFilter;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.inet.localfs.FilePermissions;
import com.elrorio.inet.localfs.FileType;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class RemoteFile2 implements Request2
{
  /**
   * Used to join paths in the child constructor; getName and getParent search for char code 47,
   * which is the same '/' character.
   */
  protected static final char SEPARATOR;
  protected static final String EMPTY;
  protected static final String currentDirName;
  /**
   * Set only by the child constructor; it stays null for instances built from a plain path, and
   * getParent then asks the store.
   */
  protected RemoteFile2 parent;
  protected String path;
  /**
   * Stays null until loaded; ensureLoaded checks for null, so a record set here is never refetched
   * except by exists, loadInfo or saveInfo.
   */
  protected RecordSet attributes;
  protected final SessionClient store;
  private static final String[] errorMessages;

  /**
   * The path is stored exactly as given, with no normalization; init runs last so an override sees
   * the fields already set.
   */
  public RemoteFile2(String path, SessionClient store)
  {
    this.parent = null;
    this.path = null;
    this.attributes = null;
    Assert.notNull(path);
    Assert.notNull(store);
    this.path = path;
    this.store = store;
    this.init();
  }

  public RemoteFile2(RemoteFile2 parent, String name, SessionClient store)
  {
    // Passes null attributes so that they are fetched on first access, then runs the init hook,
    // which the protected constructor does not call.
    this(parent, name, (RecordSet)null, store);
    this.init();
  }

  protected RemoteFile2(RemoteFile2 parent, String name, RecordSet attributes, SessionClient store)
  {
    this.parent = null;
    this.path = null;
    this.attributes = null;
    Assert.notNull(parent);
    Assert.notNull(name);
    Assert.notNull(store);
    this.parent = parent;
    String parentPath = parent.getPath();
    // Inserts one separator only when the parent path lacks a trailing one. For example, "/home/"
    // + "a" gives "/home/a", and "/home" + "a" also gives "/home/a". The name itself is not
    // checked for separators.
    this.path = (new StringBuffer()).append(parentPath).append(parentPath.endsWith(String.valueOf(SEPARATOR)) ? name : (new StringBuffer()).append(SEPARATOR).append(name).toString()).toString();
    this.attributes = attributes;
    this.store = store;
  }

  /**
   * Returns the text after the last '/'. For example, "/home/a" gives "a", "/" gives "", and a
   * path with no slash is returned whole.
   */
  public String getName()
  {
    String path = this.getPath();
    int index = path.lastIndexOf(47);
    return index >= 0 ? path.substring(index + 1) : path;
  }

  public String getPath()
  {
    return this.path;
  }

  /**
   * Without a stored parent, drops the last segment and opens the result through the store. For
   * example, "/home/a" gives "/home", "/a" gives "", and a path with no slash yields the same path
   * again.
   */
  public Request2 getParent()
  {
    if (this.parent != null)
    {
      return this.parent;
    }
    else
    {
      String path = this.getPath();
      int index = path.lastIndexOf(47);
      String parentPath = index >= 0 ? path.substring(0, index) : path;
      return this.store.openFile(parentPath);
    }
  }

  /**
   * The kind comes from the FilePermissions record returned by getFileType, so it triggers the
   * same lazy load.
   */
  public FileType getKind() throws ProtocolException
  {
    return this.getFileType().getType();
  }

  public boolean isDirectory() throws ProtocolException
  {
    return this.getKind() == FileType.DIRECTORY;
  }

  /**
   * This getter and the ones below load the record once and then read a single RecordSet field.
   * Owner and group are numeric ids rendered as decimal strings.
   */
  public long getSize() throws ProtocolException
  {
    this.ensureLoaded();
    return this.attributes.getModified();
  }

  public String getOwnerId() throws ProtocolException
  {
    this.ensureLoaded();
    return Integer.toString(this.attributes.getIndex());
  }

  /**
   * Integer.parseInt runs before setIndex, so a non-numeric id throws NumberFormatException and
   * leaves the cached record unchanged. A valid id is saved and reloaded immediately.
   */
  public void setOwnerId(String id) throws ProtocolException
  {
    Assert.notNull(id);
    this.ensureLoaded();
    this.attributes.setIndex(Integer.parseInt(id));
    this.saveInfo();
  }

  public String getGroupId() throws ProtocolException
  {
    this.ensureLoaded();
    return Integer.toString(this.attributes.getLimit());
  }

  public void setGroupId(String id) throws ProtocolException
  {
    Assert.notNull(id);
    this.ensureLoaded();
    this.attributes.setLimit(Integer.parseInt(id));
    this.saveInfo();
  }

  public FilePermissions getFileType() throws ProtocolException
  {
    this.ensureLoaded();
    return this.attributes.getMetadata();
  }

  public String getTypeName() throws ProtocolException
  {
    return this.getFileType().toString();
  }

  /**
   * Replaces the whole metadata object in the cached record, then saves the full record.
   */
  public void setFileType(FilePermissions attrs) throws ProtocolException
  {
    Assert.notNull(attrs);
    this.ensureLoaded();
    this.attributes.setMetadata(attrs);
    this.saveInfo();
  }

  public long getAccessTime() throws ProtocolException
  {
    this.ensureLoaded();
    return this.attributes.getCreated();
  }

  /**
   * This method and the other always-throwing ones use one of two fixed messages, at index 0 or
   * index 1; none of them contacts the store.
   */
  public long getCreationTime() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[1]);
  }

  public long getLastAccessed() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public long getLastChanged() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[1]);
  }

  public long getModifiedTime() throws ProtocolException
  {
    this.ensureLoaded();
    return this.attributes.getAccessed();
  }

  public long getRevision() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[1]);
  }

  /**
   * Treats the modified time as seconds since the epoch; for example, 1000 becomes 1,000,000 ms.
   */
  public Date getModifiedDate() throws ProtocolException
  {
    return new Date(this.getModifiedTime() * 1000L);
  }

  /**
   * Returns epoch milliseconds as decimal text, not a formatted date.
   */
  public String getModifiedTimeString() throws ProtocolException
  {
    return Long.toString(this.getModifiedDate().getTime());
  }

  public ChannelDescriptor[] getAttributes() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public void setAttributes(ChannelDescriptor[] acl) throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public boolean isReadable() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public boolean isWritable() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public boolean isExecutable() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public boolean isHidden() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public boolean isSystem() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public void setReadable(boolean readable) throws ProtocolException
  {
    throw new ProtocolException(RemoteFile2.errorMessages[0]);
  }

  public boolean isArchive() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public boolean isSymbolicLink() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public boolean isReadOnly() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public boolean isDeleted() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public boolean isLocked() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public void setWritable(boolean writable) throws ProtocolException
  {
    throw new ProtocolException(RemoteFile2.errorMessages[0]);
  }

  public boolean isTemporary() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public void setExecutable(boolean executable) throws ProtocolException
  {
    throw new ProtocolException(RemoteFile2.errorMessages[0]);
  }

  /**
   * Reloads attributes on every call, replacing any cached record. A RouteException means the path
   * is absent, and any other ProtocolException propagates. If loadInfo swallows a RouteException
   * without refetching, this still returns true.
   */
  public boolean exists() throws ProtocolException
  {
    try
    {
      this.loadInfo();
      return true;
    }
    catch (RouteException nsfe)
    {
      return false;
    }
  }

  /**
   * Does nothing when the file already exists. Otherwise a FileCreator is opened and closed at
   * once, and an IOException is rethrown as a ProtocolException that keeps only the message.
   */
  public void create() throws ProtocolException
  {
    if (this.exists())
    {
      return;
    }
    else
    {
      try
      {
        (new FileCreator(this)).close();
        this.init();
      }
      catch (IOException ioe)
      {
        throw new ProtocolException(ioe.getMessage());
      }
    }
  }

  public void createDirectory() throws ProtocolException
  {
    if (this.exists())
    {
      return;
    }
    else
    {
      // A fresh, empty RecordSet is passed as the attributes for the new path; init then runs the
      // subclass hook.
      this.store.setAttributes(this.path, new RecordSet());
      this.init();
    }
  }

  public void moveTo(Request2 file) throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public void copyTo(Request2 file) throws ProtocolException
  {
    Assert.notNull(file);
    throw new ProtocolException(errorMessages[0]);
  }

  /**
   * Does nothing when the path is absent; otherwise isDirectory chooses which store call is made
   * for the path.
   */
  public void delete() throws ProtocolException
  {
    if (!this.exists())
    {
      return;
    }
    else
    {
      if (this.isDirectory())
      {
        this.store.createDirectory(this.path);
      }
      else
      {
        this.store.deleteFile(this.path);
      }

    }
  }

  /**
   * Removes entries depth-first, so children are handled before the directory itself. The cast
   * requires every listed entry to be a RemoteFile2; any other Request2 raises ClassCastException.
   */
  public void deleteRecursively() throws ProtocolException
  {
    if (!this.isDirectory())
    {
      this.delete();
    }
    else
    {
      Request2[] fileList = this.listFiles();
      for (int i = 0; i < fileList.length; ++i)
      {
        RemoteFile2 file = (RemoteFile2)fileList[i];
        if (file.isDirectory())
        {
          file.deleteRecursively();
        }
        else
        {
          file.delete();
        }
      }

      this.delete();
    }
  }

  public Request2[] listFiles() throws ProtocolException
  {
    return this.listFiles(new NameFilter(""));
  }

  /**
   * A null batch ends the listing. The finally block closes the handle even if a listNames call or
   * the filtering throws.
   */
  public Request2[] listFiles(FileFilter filter) throws ProtocolException
  {
    Assert.notNull(filter);
    byte[] handle = this.store.getFileHandle(this.path);
    try
    {
      ArrayList entries = new ArrayList();
      for (FileInfo2[] names = this.store.listNames(handle); names != null; names = this.store.listNames(handle))
      {
        entries.addAll(Arrays.asList(names));
      }

      List files = this.filterEntries(entries, filter);
      return (Request2[])files.toArray(new Request2[files.size()]);
    }
    finally
    {
      this.store.closeHandle(handle);
    }
  }

  public Request2 getTarget() throws ProtocolException
  {
    throw new ProtocolException(errorMessages[0]);
  }

  public FileStream openStream(FileAttributes attrs, ConnectionOptions options) throws ProtocolException
  {
    Assert.notNull(attrs);
    Assert.notNull(options);
    return new RemoteFileStream(this, attrs, options);
  }

  public FileSession getSession()
  {
    return this.store;
  }

  /**
   * Builds "type owner group size date name". The first failing attribute stops any further fields
   * from being added, but the name is always appended in finally. For example, if getOwnerId
   * throws, the result is the type, a space, and the name.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    try
    {
      buf.append(this.getTypeName()).append(' ');
      buf.append(this.getOwnerId()).append(' ');
      buf.append(this.getGroupId()).append(' ');
      buf.append(this.getSize()).append(' ');
      // The date pattern comes from index 3 and the time zone from index 2 of the fixed message
      // table.
      SimpleDateFormat formatter = new SimpleDateFormat(errorMessages[3]);
      formatter.setTimeZone(TimeZone.getTimeZone(errorMessages[2]));
      buf.append(formatter.format(this.getModifiedDate())).append(' ');
    }
    catch (Exception e)
    {
      // attributes that cannot be read are left out
    }
    finally
    {
      buf.append(this.getName());
    }

    return buf.toString();
  }

  /**
   * Empty hook, called after public construction and after create or createDirectory, for
   * subclasses to refresh derived state.
   */
  protected void init()
  {
  }

  /**
   * Loads at most once; later calls return the cached record even if the remote file has changed
   * since.
   */
  protected void ensureLoaded() throws ProtocolException
  {
    if (this.attributes == null)
    {
      this.loadInfo();
    }

  }

  /**
   * Tries the link attributes first. Only a RouteException whose target is a StatusCodeMessage
   * triggers a second query through getAttributes; with any other target, the previous attributes
   * are kept and no exception escapes.
   */
  protected void loadInfo() throws ProtocolException
  {
    try
    {
      this.attributes = this.store.getLinkAttributes(this.path);
    }
    catch (RouteException e)
    {
      if (e.getTarget() instanceof StatusCodeMessage)
      {
        this.attributes = this.store.getAttributes(this.path);
      }
    }

  }

  /**
   * Writes the whole cached record to the path, then reloads it so the cache reflects what the
   * store now reports.
   */
  protected void saveInfo() throws ProtocolException
  {
    this.store.setPathAttributes(this.path, this.attributes);
    this.loadInfo();
  }

  protected List filterEntries(List entries, FileFilter filter)
  {
    ArrayList filteredList = new ArrayList();
    Iterator i = entries.iterator();

    while (true)
    {
      while (i.hasNext())
      {
        FileInfo2 entry = (FileInfo2)i.next();
        // Each entry becomes a child with this object as parent, so its name is the text after the
        // last '/' of the joined path.
        Request2 file = this.store.openFileWithAttributes(this, entry.getName(), entry.getAttrs());
        // Entries whose child name is empty or equals currentDirName are skipped before the
        // caller's filter is consulted.
        if (!file.getName().equals("") && !file.getName().equals(currentDirName) && filter.accept(file))
        {
          filteredList.add(file);
        }
      }

      return filteredList;
    }
  }

  private static char[] toKeyChars(String s)
  {
    char[] cs = s.toCharArray();
    if (cs.length == 1)
    {
      cs[0] ^= 0xd;
    }
    return cs;
  }

  /**
   * Uses the same position-keyed XOR scheme, with this class's own five keys.
   */
  private static String decodeChars(char[] cs)
  {
    for (int i = 0; i < cs.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 8;
          break;
        case 1:
          key = 120;
          break;
        case 2:
          key = 90;
          break;
        case 3:
          key = 91;
          break;
        default:
          key = 13;
          break;
      }
      cs[i] = (char)(cs[i] ^ key);
    }
    return new String(cs).intern();
  }

  static
  {
    // This separator must stay the same as the '/' char code 47 searched for in getName and
    // getParent.
    SEPARATOR = '/';
    EMPTY = "";
    currentDirName = decodeChars(toKeyChars(""));
    String[] sa = new String[4];
    sa[0] = decodeChars(toKeyChars(""));
    sa[1] = decodeChars(toKeyChars(""));
    sa[2] = decodeChars(toKeyChars(""));
    sa[3] = decodeChars(toKeyChars(""));
    errorMessages = sa;
  }
}
