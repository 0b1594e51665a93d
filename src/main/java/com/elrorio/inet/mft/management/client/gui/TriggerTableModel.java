/*
 * Table model over an ordered list of Trigger objects, with four columns: name, event class,
 * expression, and the action classes of the trigger's contexts. Column headers are resolved once
 * from string resources in the constructor. Every mutating method changes the list and then calls
 * fireTableDataChanged, so views refresh the whole table rather than single rows. Column types
 * come from two classes that are loaded by name on first use and cached in static fields shared by
 * all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class TriggerTableModel extends AbstractTableModel implements RowList {
  private static final String[] resourceKeys = {
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer(""))
  };

  /**
   * Its length follows resourceKeys and sets getColumnCount.
   */
  private final String[] columnNames = new String[resourceKeys.length];
  private final List triggers;
  static Class classColumnType;
  static Class defaultColumnType;

  public TriggerTableModel(EventContext ec, Trigger[] triggers) {
    for(int i = 0; i < columnNames.length; ++i){
      StringResource resource = new StringResource(ec, resourceKeys[i]);
      columnNames[i] = resource.toString();
    }
    this.triggers = new ArrayList();
    // setTriggers copies the array's elements into this list, so later changes to the caller's
    // array do not affect the model.
    setTriggers(triggers);
  }

  /**
   * Returns a new array on each call; edits to the array do not change the model, though the
   * Trigger objects themselves are shared.
   */
  public Trigger[] getTriggers() {
    return (Trigger[]) triggers.toArray(new Trigger[triggers.size()]);
  }

  public void setTriggers(Trigger[] triggers) {
    this.triggers.clear();
    this.triggers.addAll(Arrays.asList(triggers));
    fireTableDataChanged();
  }

  public Trigger getTrigger(int row) {
    // An out-of-range row throws IndexOutOfBoundsException from the list.
    return (Trigger) triggers.get(row);
  }

  public void addTrigger(Trigger trigger) {
    Assert.notNull(trigger);
    triggers.add(trigger);
    fireTableDataChanged();
  }

  public void setTrigger(int row, Trigger trigger) {
    Assert.notNull(trigger);
    triggers.set(row, trigger);
    fireTableDataChanged();
  }

  public void removeTrigger(int row) {
    triggers.remove(row);
    fireTableDataChanged();
  }

  public boolean containsTrigger(Trigger trigger) {
    // Uses Trigger.equals; addTrigger does not check this, so duplicates can be present.
    return triggers.contains(trigger);
  }

  /**
   * Example: row 3 is removed and reinserted at 2, and 2 is returned for reselection. Row 0, or
   * any lower value, is returned unchanged without firing an event.
   */
  public int moveUp(int row) {
    if (row > 0) {
      Object trigger = triggers.remove(row);
      int newIndex = row - 1;
      triggers.add(newIndex, trigger);
      fireTableDataChanged();
      return newIndex;
    } else {
      return row;
    }
  }

  /**
   * Example: row 1 of 4 moves to 2 and 2 is returned. The last row, or any larger index, is
   * returned unchanged without an event.
   */
  public int moveDown(int row) {
    if (row < getRowCount() - 1) {
      Object trigger = triggers.remove(row);
      int newIndex = row + 1;
      triggers.add(newIndex, trigger);
      fireTableDataChanged();
      return newIndex;
    } else {
      return row;
    }
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  /**
   * Columns 1 and 3 share one class, and every other index, including out-of-range ones, gets the
   * other; each class is loaded once and then reused.
   */
  public Class getColumnClass(int columnIndex) {
    switch (columnIndex) {
      case 1 :
      case 3 :
        if (classColumnType == null) {
          classColumnType = loadClass(encodedStrings[0]);
        }
        return classColumnType;

      default :
        if (defaultColumnType == null) {
          defaultColumnType = loadClass(encodedStrings[1]);
        }
        return defaultColumnType;
    }
  }

  public int getRowCount() {
    return triggers.size();
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  public Object getValueAt(int row, int column) {
    Trigger trigger = getTrigger(row);
    switch (column) {
      case 0 :
        return trigger.getName();

      case 1 :
        return trigger.getEventClass();

      case 2 :
        return trigger.getExpression();

      case 3 :
        return getActionClasses(trigger);

      default :
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Produces one entry per action context, in context order; a trigger with no contexts yields an
   * empty array.
   */
  private Class[] getActionClasses(Trigger trigger) {
    ActionContext[] actionContexts = trigger.getContexts();
    List classList = new ArrayList();
    for (int i = 0; i < actionContexts.length; ++i) {
      classList.add(actionContexts[i].getActionClass());
    }

    return (Class[]) classList.toArray(new Class[classList.size()]);
  }
  /**
   * A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException as its cause,
   * so getColumnClass has no checked exception to declare.
   */
  static Class loadClass(String s){
    try{
    Class clazz = Class.forName(s);
    return clazz;
    }catch (ClassNotFoundException cnfe){
      throw (NoClassDefFoundError) (new NoClassDefFoundError().initCause(cnfe));
    }
  }

  private static final String[] encodedStrings = {
          decodeString(toDecodeBuffer("")),
          decodeString(toDecodeBuffer(""))
  };
  /**
   * Returns the characters of s for decodeString; only a one-character string is first XORed with
   * 104, the key decodeString uses at every fifth position.
   */
  private static char[] toDecodeBuffer(String s){
    char[] cs = s.toCharArray();
    if(cs.length == 1){
      cs[0] = (char)(cs[0] ^ 104);
    }
    return cs;
  }
  // Decodes an obfuscated string constant with a repeating XOR key.
  private static String decodeString(char[] cs){
    int i = 0;
    for(int len = cs.length; len > i; i++){
      switch(i % 5){
      case 0:
        cs[i] = (char)(cs[i] ^ 88);
        break;
      case 1:
        cs[i] = (char)(cs[i] ^ 101);
        break;
      case 2:
        cs[i] = (char)(cs[i] ^ 16);
        break;
      case 3:
        cs[i] = (char)(cs[i] ^ 41);
        break;
      default:
        cs[i] = (char)(cs[i] ^ 104);
        break;
      }
    }
    return new String(cs).intern();
  }
}
