/*
 * Backs a table with an ordered list of directory monitors: one row per monitor and eight columns
 * covering name, path, timeout, quota text and four monitoring flags. Every mutator changes the
 * list and then fires a full data-changed event so the view redraws. moveUp and moveDown return
 * the row's new index so the caller can keep the selection on it. Column headers and quota text
 * are string resources whose keys are decoded by XOR when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class DirectoryMonitorTableModel
  extends AbstractTableModel
  implements RowList {

  private final EventContext context;
  /**
   * This list belongs to the model. setMonitors copies the array's elements into it, and toArray
   * returns a new array, so callers never hold the list itself.
   */
  private final List monitors;

  public DirectoryMonitorTableModel(EventContext context, DirectoryMonitor[] monitors) {
    Assert.notNull(context);
    this.context = context;
    this.monitors = new ArrayList();
    setMonitors(monitors);
  }

  public DirectoryMonitor[] toArray() {
    return (DirectoryMonitor[]) monitors.toArray(new DirectoryMonitor[monitors.size()]);
  }

  /**
   * Clears the list before copying in the new array, so the whole content is replaced, not
   * appended to.
   */
  public void setMonitors(DirectoryMonitor[] monitors) {
    this.monitors.clear();
    this.monitors.addAll(Arrays.asList(monitors));
    fireTableDataChanged();
  }

  /**
   * A row outside the list makes the list throw IndexOutOfBoundsException.
   */
  public DirectoryMonitor getMonitor(int row) {
    return (DirectoryMonitor) monitors.get(row);
  }

  public void addMonitor(DirectoryMonitor monitor) {
    Assert.notNull(monitor);
    monitors.add(monitor);
    fireTableDataChanged();
  }

  public void setMonitor(int row, DirectoryMonitor monitor) {
    Assert.notNull(monitor);
    monitors.set(row, monitor);
    fireTableDataChanged();
  }

  public void removeMonitor(int row) {
    monitors.remove(row);
    fireTableDataChanged();
  }

  /**
   * Membership is decided by DirectoryMonitor's equals.
   */
  public boolean containsMonitor(DirectoryMonitor monitor) {
    return monitors.contains(monitor);
  }

  /**
   * With rows [a, b, c] and i = 2, c is removed and inserted at 1, giving [a, c, b], and 1 is
   * returned. With i = 0, 0 is returned and no event fires.
   */
  public int moveUp(int i) {
    if (i > 0) {
      int target = i - 1;
      monitors.add(target, monitors.remove(i));
      fireTableDataChanged();
      return target;
    }
    return i;
  }

  /**
   * With rows [a, b, c] and i = 0 the list becomes [b, a, c] and 1 is returned. The last row
   * returns its own index unchanged.
   */
  public int moveDown(int i) {
    if (i < (getRowCount() - 1)) {
      int target = i + 1;
      monitors.add(target, monitors.remove(i));
      fireTableDataChanged();
      return target;
    }
    return i;
  }

  public int getColumnCount() {
    // columnKeys has eight entries, matching cases 0 to 7 in getValueAt.
    return columnKeys.length;
  }

  public int getRowCount() {
    return monitors.size();
  }

  public Object getValueAt(int row, int column) {
    DirectoryMonitor monitor = getMonitor(row);
    switch (column) {
      case 0:
        return monitor.getName();
      case 1:
        return monitor.getPathname();
      case 2:
        // Integer division truncates, so a timeout of 2500 shows as 2.
        return new Long(monitor.getTimeout() / 1000);
      case 3:
        return formatQuota(monitor);
      case 4:
        return monitor.getMonitorAdding();
      case 5:
        return monitor.getMonitorChanging();
      case 6:
        return monitor.getMonitorDeleting();
      case 7:
        return monitor.getMonitorRecursively();
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  public String getColumnName(int column) {
    return new StringResource(context, columnKeys[column]).toString();
  }

  /**
   * Returns null when there is no quota. Otherwise both values are turned into whole megabytes,
   * truncated, and passed as arguments 0 and 1 to the titleKey resource. A current value of
   * 5,767,168 bytes shows as 5.
   */
  private Object formatQuota(DirectoryMonitor monitor) {
    DirectoryQuota quota = monitor.getQuota();
    if (quota == null) {
      return null;
    }
    Long current = new Long(quota.getCurrentValue() / BYTES_PER_MB);
    Long limit = new Long(quota.getValue() / BYTES_PER_MB);
    return new StringResource(context, titleKey, new Object[] { current, limit }).toString();
  }

  /**
   * 1024 * 1024 = 1,048,576, which fits in an int before it widens to long.
   */
  private static final long BYTES_PER_MB = 1024 * 1024;

  private static final String titleKey = decode(toXorChars(""));

  private static final String[] columnKeys = {
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars(""))
  };

  // Single-character constants get an extra XOR before decoding.
  private static char[] toXorChars(String name) {
    char[] chars = name.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x4e;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    // Same scheme as the other panels with keys 90, 19, 75, 49 and 78: index 6 gives 6 % 5 = 1 and
    // uses 19.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 90;
          break;
        case 1:
          key = 19;
          break;
        case 2:
          key = 75;
          break;
        case 3:
          key = 49;
          break;
        default:
          key = 78;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
