/*
 * Shows the event classes gathered by dispatching a ClientOptionsEvent in a single-selection table
 * backed by ActionClassTableModel. Column 1 renders with tooltips, and cells whose column class
 * equals a class looked up by name from count[1] use ClassNameCellRenderer. toString returns the
 * fixed string count[0].
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientOptionsEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class ServiceListPanel extends ContextPanel {

  private final ActionClassTableModel model;
  private final JTable table;

  public ServiceListPanel(EventContext context) {
    super(context);
    // The class list is taken once, here in the constructor, from the event returned by dispatch.
    Class[] classes = new ClientOptionsEvent(this.context).dispatch().getEventClasses();
    this.model = new ActionClassTableModel(context, classes);
    table = new JTable(model);
    configureTable();
    layoutPanel();
  }

  public String toString() {
    return count[0];
  }

  private void layoutPanel() {
    setLayout(new BorderLayout());
    add(new JScrollPane(table), count[2]);
    setBorder(UITools.createRecommendedBorder());
  }

  private void configureTable() {
    // A renderer set on a column takes precedence over the table's class-based default renderer,
    // so column 1 keeps the tooltip renderer.
    table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The renderer's key class is resolved by name on first use and cached in the static
    // rendererClass.
    table.setDefaultRenderer(rendererClass==null?(rendererClass=loadClass(count[1])):rendererClass, new ClassNameCellRenderer());
    // Users cannot drag columns, so the view keeps the model's column order.
    table.getTableHeader().setReorderingAllowed(false);
  }

  /**
   * Rethrows a missing class as NoClassDefFoundError with the cause attached, so the lookup needs
   * no throws clause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  static Class rendererClass;

  private static final String[] count = {
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars(""))
  };

  // Single-character constants get an extra XOR before decoding.
  private static char[] toXorChars(String name) {
    char[] chars = name.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 1;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    // Index 4 gives 4 % 5 = 4 and uses key 1.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 71;
          break;
        case 1:
          key = 41;
          break;
        case 2:
          key = 67;
          break;
        case 3:
          key = 85;
          break;
        default:
          key = 1;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
