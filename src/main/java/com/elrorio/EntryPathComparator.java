/*
 * Orders remote entries by path depth, deepest first; entries that share one directory are ordered
 * longest path first.
 */
package com.elrorio;

import java.util.Comparator;

class EntryPathComparator
  implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    RemoteFileEntry entry1 = (RemoteFileEntry)o1;
    RemoteFileEntry entry2 = (RemoteFileEntry)o2;
    // Depth is the number of slash-separated segments, plus one for a directory; e.g. file
    // "a/b/c.txt" gives 3 and directory "a/b" also gives 3.
    int path1Depth = entry1.getPath().split("/").length;
    if (entry1.isDirectory()) {
      path1Depth++;
    }
    int path2Depth = entry2.getPath().split("/").length;
    if (entry2.isDirectory()) {
      path2Depth++;
    }
    // Within one directory the longer path sorts earlier; otherwise the deeper entry does.
    if (entry1.getDirectory().equals(entry2.getDirectory()))
      return entry2.getPath().length() - entry1.getPath().length();
    return path2Depth - path1Depth;
  }
}
