package com.elrorio;

import java.util.Comparator;

abstract class RecordComparator
  implements Comparator
{
  protected boolean ascending = true;

  public void setAscending(boolean ascendingOrder)
  {
    this.ascending = ascendingOrder;
  }

  public boolean isAscending() {
    return this.ascending;
  }

  public abstract int compare(Object o1, Object o2);

  public boolean equals(Object compare)
  {
    RecordComparator cmp = (RecordComparator)compare;
    return cmp.isAscending() == isAscending();
  }
}
