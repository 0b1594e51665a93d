/*
 * Single-column Swing table model over a mutable list of strings, used by the edit and remove row
 * actions. Column headers are resolved through StringResource once at construction. Every change
 * to the list fires a whole-table data-changed event rather than row events. moveUp and moveDown
 * return the row's new index so the caller can reselect it.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class StringListTableModel extends AbstractTableModel implements RowList {

  /**
   * One key here means one column; getValueAt serves only column 0.
   */
  private static final String[] COLUMN_KEYS = {
      decodeString(decodeChars(""))
  };
  private final String[] columnNames =
      new String[StringListTableModel.COLUMN_KEYS.length];
  private final List rows;

  public StringListTableModel(EventContext context, String[] items) {
    super();
    // When the flag is nonzero the loop stops after the first header; with a single key this
    // changes nothing.
    int flag = ConfigFlags.cancelled;
    int i = 0;
    while (i < this.columnNames.length) {
      this.columnNames[i] =
          (new StringResource(context, COLUMN_KEYS[i])).toString();
      ++i;
      if (flag != 0) {
        break;
      }
    }

    this.rows = new ArrayList();
    // A null array makes Arrays.asList throw NullPointerException, so callers must pass an array,
    // possibly empty.
    this.setItems(items);
  }

  public String[] getItems() {
    // Returns a new array; later changes to the list are not reflected in it.
    return (String[]) this.rows.toArray(new String[this.rows.size()]);
  }

  public void setItems(String[] rows) {
    this.rows.clear();
    // Duplicates are kept as given; containsItem is the only duplicate check, and callers apply
    // it.
    this.rows.addAll(Arrays.asList(rows));
    this.fireTableDataChanged();
  }

  /**
   * An index outside 0 to size-1 throws IndexOutOfBoundsException from the list.
   */
  public String getItem(int rowIndex) {
    return (String) this.rows.get(rowIndex);
  }

  public void addItem(String item) {
    this.rows.add(item);
    this.fireTableDataChanged();
  }

  /**
   * Valid indexes run from 0 to size inclusive; size appends at the end.
   */
  public void insertItem(int index, String item) {
    this.rows.add(index, item);
    this.fireTableDataChanged();
  }

  public String removeItem(int rowIndex) {
    String removed = (String) this.rows.remove(rowIndex);
    this.fireTableDataChanged();
    return removed;
  }

  /**
   * Matching uses String.equals, so it is case-sensitive.
   */
  public boolean containsItem(String item) {
    return this.rows.contains(item);
  }

  /**
   * Example: rowIndex 3 is removed and reinserted at 2, returning 2; row 0 is already at the top
   * and is returned unchanged without an event.
   */
  public int moveUp(int rowIndex) {
    if (rowIndex > 0) {
      int newIndex = rowIndex - 1;
      this.rows.add(newIndex, this.rows.remove(rowIndex));
      this.fireTableDataChanged();
      return newIndex;
    } else {
      return rowIndex;
    }
  }

  public int moveDown(int rowIndex) {
    // Example: with 5 rows, index 1 moves to 2; index 4 is the last row and is returned unchanged.
    if (rowIndex < this.getRowCount() - 1) {
      int newIndex = rowIndex + 1;
      this.rows.add(newIndex, this.rows.remove(rowIndex));
      this.fireTableDataChanged();
      return newIndex;
    } else {
      return rowIndex;
    }
  }

  @Override
  public int getColumnCount() {
    return this.columnNames.length;
  }

  @Override
  public int getRowCount() {
    return this.rows.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    String item = this.getItem(rowIndex);
    switch (columnIndex) {
      case 0:
        return item;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  @Override
  public String getColumnName(int column) {
    return this.columnNames[column];
  }

  /**
   * A one-character input has that character XORed with 96; any other length passes through
   * unchanged.
   */
  private static char[] decodeChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 96;
    }

    return chars;
  }

  // Decodes an obfuscated literal with a rotating five-value XOR key.
  private static String decodeString(char[] chars) {
    int length = chars.length;
    char[] buffer = chars;

    // Same in-place scheme with keys 113, 111, 64, 10 and 96 by position mod 5; for example index
    // 0 uses 113.
    for (int i = 0; (length = length) > i; i++) {
      char[] target = buffer;
      int index = i;
      char current = buffer[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 113;
          break;
        case 1:
          key = 111;
          break;
        case 2:
          key = 64;
          break;
        case 3:
          key = 10;
          break;
        default:
          key = 96;
      }

      target[index] = (char) (current ^ key);
    }

    return (new String(buffer)).intern();
  }
}
