/*
 * Orders Class objects by their simple name, the part after the last dot of the full name.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

class SimpleNameComparator
  implements Comparator
{
  SimpleNameComparator(GuiClientApplication application)
  {
    this.application = application;
  }

  public int compare(Object o1, Object o2) {
    // Arguments that are not Class objects cause a ClassCastException.
    String name1 = ((Class)o1).getName();
    int p1 = name1.lastIndexOf('.');
    // Example: a.b.Zeta becomes Zeta; a name without a dot is used unchanged, and a nested name
    // keeps its dollar part.
    if (p1 != -1) {
      name1 = name1.substring(p1 + 1);
    }
    String name2 = ((Class)o2).getName();
    int p2 = name2.lastIndexOf('.');
    if (p2 != -1) {
      name2 = name2.substring(p2 + 1);
    }
    // Plain case-sensitive string order, so Zeta compared with Alpha gives a positive result.
    return name1.compareTo(name2);
  }

  private final GuiClientApplication application;
}
