/*
 * Describes one entry of a remote listing, a file or a directory, with its size, modification date
 * and tag. Paths go through PathUtil.normalizePath on construction, and the PathUtil helpers and
 * comparators read entries through getPath, getDirectory, isDirectory, equalsWith and
 * matchesExtension. Equality comes in two forms: equals compares every field, while equalsWith
 * compares kind and location plus one field chosen by a mode. Tags compare case-insensitively and,
 * failing that, as hexadecimal numbers.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.util.Date;

public class RemoteFileEntry
{
  private String path = null;
  private String directory = null;
  private long size = -1;
  private Date modified = null;
  private String tag = null;
  /**
   * True for directory entries; it decides how the constructor fills path and directory and how
   * getPath builds its result.
   */
  private boolean directory2 = false;

  /**
   * Seven decoded labels, used only by toString.
   */
  private static final String[] strings = {
    decodeString(decodeChars("")), 
    decodeString(decodeChars("")), 
    decodeString(decodeChars("")), 
    decodeString(decodeChars("")), 
    decodeString(decodeChars("")), 
    decodeString(decodeChars("")), 
    decodeString(decodeChars(""))
  };

  public RemoteFileEntry(String path, String dir, long size, Date modified, String tag, boolean directory)
  {
    this.directory2 = directory;
    // A directory keeps its whole location, dir joined with path, in the directory field, and path
    // stays null unless eventToggle is nonzero; a file keeps the two parts separately.
    if (directory)
    {
      this.directory = PathUtil.normalizePath(new StringBuffer().append(dir).append("").append(path).toString());
      if (PathUtil.eventToggle != 0)
      {
        this.path = PathUtil.normalizePath(path);
        this.directory = PathUtil.normalizePath(dir);
      }
    }
    else
    {
      this.path = PathUtil.normalizePath(path);
      this.directory = PathUtil.normalizePath(dir);
    }
    this.size = size;
    this.modified = modified;
    this.tag = tag;
  }

  public String getPath()
  {
    // For a directory the stored directory is already the full location; for a file, directory and
    // name are joined and normalised again.
    if (this.directory2) {
      return PathUtil.normalizePath(new StringBuffer().append(this.directory).append("").toString());
    }
    return PathUtil.normalizePath(new StringBuffer().append(this.directory).append("").append(this.path).toString());
  }

  public boolean matchesExtension(String pattern)
  {
    int eventToggle = PathUtil.eventToggle;

    // Case-insensitive suffix test against each comma-separated item; e.g. pattern ".txt, .LOG"
    // matches "notes.log". path must be non-null, which is why PathUtil.filterByPattern calls this
    // only for file entries.
    String[] mask = PathUtil.splitList(pattern);
    for (int i = 0; i < mask.length; i++) {
      if (this.path.toLowerCase().endsWith(mask[i].toLowerCase())) {
        return true;
      }
      if (eventToggle != 0) {
        break;
      }
    }
    return false;
  }

  /**
   * For a directory built while eventToggle was zero this returns null.
   */
  public String getName() {
    return this.path;
  }

  public String getDirectory() {
    return this.directory; } 
  public long getSize() {
    return this.size; } 
  public Date getModified() {
    return this.modified; } 
  public boolean isDirectory() {
    return this.directory2;
  }
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RemoteFileEntry)) {
      return false;
    }
    RemoteFileEntry remoteFileEntry = (RemoteFileEntry)obj;
    // Every field except the tag is compared first; the tag check comes last, so its hexadecimal
    // fallback can return true directly.
    if (this.size != remoteFileEntry.size)
      return false;
    if (this.directory2 != remoteFileEntry.directory2)
      return false;
    if (this.path != null ? !this.path.equals(remoteFileEntry.path) : remoteFileEntry.path != null)
      return false;
    if (this.directory != null ? !this.directory.equals(remoteFileEntry.directory) : remoteFileEntry.directory != null)
      return false;
    if (this.modified != null ? !this.modified.equals(remoteFileEntry.modified) : remoteFileEntry.modified != null)
      return false;
    // e.g. "0ff" and "FF" differ as text but both parse to 255, so they count as equal; a tag that
    // is not valid hexadecimal makes Long.parseLong throw NumberFormatException.
    if (this.tag != null ? !this.tag.equalsIgnoreCase(remoteFileEntry.tag) : remoteFileEntry.tag != null)
    {
      // tags written differently may still be the same hexadecimal number
      if ((this.tag != null) && (remoteFileEntry.tag != null) && (Long.parseLong(this.tag, 16) == Long.parseLong(remoteFileEntry.tag, 16))) {
        return true;
      }
      return false;
    }
    return true;
  }

  /**
   * Always compares kind, name and directory, and equalBy then adds one field: 0 the modification
   * date, 1 the size, 2 the tag, with the same hexadecimal fallback as equals. Any other value
   * compares only the base fields.
   */
  public boolean equalsWith(Object obj, int equalBy)
  {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RemoteFileEntry)) {
      return false;
    }
    RemoteFileEntry remoteFileEntry = (RemoteFileEntry)obj;

    if (this.directory2 != remoteFileEntry.directory2)
      return false;
    if (this.path != null ? !this.path.equals(remoteFileEntry.path) : remoteFileEntry.path != null)
      return false;
    if (this.directory != null ? !this.directory.equals(remoteFileEntry.directory) : remoteFileEntry.directory != null)
      return false;
    if ((equalBy == 1) && (this.size != remoteFileEntry.size))
      return false;
    if ((equalBy == 0) && (this.modified != null ? !this.modified.equals(remoteFileEntry.modified) : remoteFileEntry.modified != null))
      return false;
    if ((equalBy == 2) && (this.tag != null ? !this.tag.equalsIgnoreCase(remoteFileEntry.tag) : remoteFileEntry.tag != null))
    {
      if ((this.tag != null) && (remoteFileEntry.tag != null) && (Long.parseLong(this.tag, 16) == Long.parseLong(remoteFileEntry.tag, 16))) {
        return true;
      }
      return false;
    }
    return true;
  }

  public int hashCode()
  {
    int eventToggle = PathUtil.eventToggle;

    // The tag is left out of the hash, so entries that are equal through differently written tags
    // still hash alike; size is folded from its two 32-bit halves, and 29 mixes the fields.
    int result = this.path != null ? this.path.hashCode() : 0;
    result = 29 * result + (this.directory != null ? this.directory.hashCode() : 0);
    result = 29 * result + (int)(this.size ^ this.size >>> 32);
    result = 29 * result + (this.modified != null ? this.modified.hashCode() : 0);
    result = 29 * result + (this.directory2 ? 1 : 0);
    // When Event.eventToggle is set, each call raises the shared PathUtil.eventToggle by one,
    // which changes how the PathUtil loops run afterwards.
    if (Event.eventToggle) {
      eventToggle++;
      PathUtil.eventToggle = eventToggle;
    }
    return result;
  }

  public String toString()
  {
    // Joins decoded labels with kind, directory, name, size and date; the directory flag chooses
    // the kind label, and the tag is not included.
    return new StringBuffer().append(strings[4]).append(this.directory2 ? strings[6] : strings[0]).append(strings[5]).append(this.directory).append(strings[2]).append(this.path).append(strings[1]).append(this.size).append(strings[3]).append(this.modified).toString();
  }

  private static char[] decodeChars(String text)
  {
    // A single character gets an extra XOR before decodeString runs; the array is changed in
    // place.
    char[] eData = text.toCharArray();
    if (eData.length == 1) {
      eData[0] = (char)(eData[0] ^ 61);
    }
    return eData;
  }

  // XOR-decodes an encoded string constant with a five-character key
  private static String decodeString(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5) {
      case 0:
        key = 39;
        break;
      case 1:
        key = 50;
        break;
      case 2:
        key = 9;
        break;
      case 3:
        key = 56;
        break;
      default:
        key = 61;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars).intern();
  }
}
