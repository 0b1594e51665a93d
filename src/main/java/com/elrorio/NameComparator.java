/*
 * Orders file records by name, ignoring case, and reverses the result when the ascending flag is
 * off; e.g. "abc" comes before "ABD" in ascending order.
 */
package com.elrorio;

public class NameComparator extends RecordComparator
{
  public int compare(Object o1, Object o2)
  {
    FileEntry2 f1 = (FileEntry2)o1;
    FileEntry2 f2 = (FileEntry2)o2;

    int result = 0;
    String r1 = f1.getName();
    String r2 = f2.getName();
    if ((r1 == null) && (r2 == null)) {
      result = 0;
      if (AbstractEvent.debugMode) {
        result = r1.compareToIgnoreCase(r2);
      }
    }
    else
    {
      result = r1.compareToIgnoreCase(r2);
    }if (!this.ascending) {
      result = -result;
    }
    return result;
  }
}
