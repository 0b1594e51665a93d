/*
 * Static helpers for slash-separated remote paths and for vectors of RemoteFileEntry: they
 * normalise separators, split comma lists, take set differences, sort deepest first, filter by
 * extension and drop directories. The vector helpers use linear scans, so subtracting compares
 * each entry of one set with every entry of the other. The entry loops read the shared static
 * eventToggle once at entry and stop after the first element when it is nonzero;
 * RemoteFileEntry.hashCode can raise that value.
 */
package com.elrorio;

import java.util.Arrays;
import java.util.Vector;

public class PathUtil
{
  public static int eventToggle;

  /**
   * Two constants decoded once when the class loads; normalizePath uses them as regular
   * expressions.
   */
  private static final String[] decoded = {
    decodeString(decodeChars("")), 
    decodeString(decodeChars(""))
  };

  public static String[] splitList(String pattern)
  {
    int eventToggle = PathUtil.eventToggle;

    // pattern must be non-null; e.g. " a, b ,c" yields "a", "b", "c", and an empty input yields a
    // single empty string.
    String[] patterns = pattern.split(",");
    String[] result = new String[patterns.length];
    for (int i = 0; i < patterns.length; i++) {
      result[i] = patterns[i].trim();
      if (eventToggle != 0)
        break;
    }
    return result;
  }

  /**
   * Returns the value, or an empty string for <code>null</code>.
   */
  public static String normalize(String value)
  {
    return value == null ? "" : value;
  }

  public synchronized static String normalizePath(String filePath)
  {
    // Both replaceAll calls treat the decoded constants as regular expressions and turn each match
    // into "/"; filePath must be non-null, or the String constructor throws.
    return new String(filePath).replaceAll(decoded[1], "/").replaceAll(decoded[0], "/");
  }

  private static boolean containsEntry(Vector entries, RemoteFileEntry entry2, int equalBy)
  {
    int eventToggle = PathUtil.eventToggle;

    for (int i = 0; i < entries.size(); i++) {
      // A match means equalsWith under the given mode, so only kind, name, directory and the one
      // field the mode selects must agree.
      if (entry2.equalsWith(entries.elementAt(i), equalBy)) {
        return true;
      }
      if (eventToggle != 0) {
        break;
      }
    }
    return false;
  }

  public static Vector subtractEntries(Vector set1, Vector set2, int equalBy)
  {
    int eventToggle = PathUtil.eventToggle;

    // The result keeps set2's order and holds each entry of set2 that has no match in set1;
    // neither input is changed.
    Vector result = new Vector();
    for (int i = 0; i < set2.size(); i++) {
      RemoteFileEntry entry2 = (RemoteFileEntry)set2.elementAt(i);

      if (!containsEntry(set1, entry2, equalBy)) {
        result.add(entry2);
      }
      if (eventToggle != 0) {
        break;
      }
    }
    return result;
  }

  public static Object[] sortEntries(Object[] entries)
  {
    // Sorts the given array in place and returns that same array, deepest paths first.
    Arrays.sort(entries, new EntryPathComparator());
    return entries;
  }

  public synchronized static void filterByPattern(Vector entries, boolean exclude, String pattern) {
    int eventToggle = PathUtil.eventToggle;

    // A null or blank pattern leaves the vector untouched.
    if ((pattern == null) || (pattern.trim().length() == 0)) {
      return;
    }

    // Walks from the end so that removing the current element does not shift elements not yet
    // visited.
    for (int i = entries.size() - 1; i >= 0; i--) {
      RemoteFileEntry entry = (RemoteFileEntry)entries.elementAt(i);

      if (!entry.isDirectory()) {
        // With exclude true, files whose name ends with a listed suffix are removed; with exclude
        // false, only matching files stay. Directories are never removed.
        boolean match = !exclude;

        if (entry.matchesExtension(pattern)) {
          match = exclude;
        }
        if (match) {
          entries.remove(entry);
        }
      }
      if (eventToggle != 0)
        break;
    }
  }

  public synchronized static Vector removeDirectories(Vector entries)
  {
    int eventToggle = PathUtil.eventToggle;

    // Builds a new vector of the file entries in their original order; the argument is not
    // modified.
    Vector result = new Vector();
    for (int i = 0; i < entries.size(); i++) {
      RemoteFileEntry entry = (RemoteFileEntry)entries.elementAt(i);

      if (!entry.isDirectory())
        result.add(entry);
      if (eventToggle != 0) {
        break;
      }
    }
    return result;
  }

  public synchronized static String getBaseName(String filePath)
  {
    // e.g. "a/b/c.txt" gives "c.txt"; with no slash lastIndexOf returns -1, so the whole string
    // comes back.
    return filePath.substring(filePath.lastIndexOf("/") + 1);
  }

  public synchronized static String getParentPath(String filePath)
  {
    // A slash at index 0, or none at all, gives ""; e.g. "/a" and "a" give "", while "a/b/c" gives
    // "a/b".
    if (filePath.lastIndexOf("/") < 1) {
      return "";
    }
    return filePath.substring(0, filePath.lastIndexOf("/"));
  }

  /**
   * A one-character input gets one extra XOR before decodeString runs; other lengths pass through
   * unchanged, and the array is changed in place.
   */
  private static char[] decodeChars(String text)
  {
    char[] eData = text.toCharArray();
    if (eData.length == 1) {
      eData[0] = (char)(eData[0] ^ 65);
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
        key = 102;
        break;
      case 1:
        key = 105;
        break;
      case 2:
        key = 120;
        break;
      case 3:
        key = 102;
        break;
      default:
        key = 65;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }

    // Interning makes each decoded constant share one instance with any equal string.
    return new String(chars).intern();
  }
}
