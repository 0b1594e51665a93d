/*
 * Orders file records by modification date, puts a missing date before any present one, and
 * reverses the result when the inherited ascending flag is off.
 */
package com.elrorio;

import java.util.Date;

public class DateComparator extends RecordComparator
{
  public int compare(Object o1, Object o2)
  {
    FileEntry2 f1 = (FileEntry2)o1;
    FileEntry2 f2 = (FileEntry2)o2;
    Date d1 = f1.getModified();
    Date d2 = f2.getModified();

    int result;
    if ((d1 == null) && (d2 == null)) {
      result = 0;
      if (AbstractEvent.debugMode) {
        result = d1.compareTo(d2);
      }
    }
    else if ((d1 == null) || (d2 == null)) {
      // Exactly one date is null here, and that one counts as earlier, so it sorts first in
      // ascending order.
      result = (d1 == null) ? -1 : 1;
    }
    else {
      result = d1.compareTo(d2);
    }
    if (!this.ascending) {
      result = -result;
    }
    return result;
  }
}
