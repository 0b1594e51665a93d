/*
 * Builds a Swing tree-item view that lists the directory monitors of one domain in a sortable,
 * single-selection table, with buttons and a popup menu for add, edit, remove and refresh actions.
 * The constructor gets the monitors from the domain's directory-monitor service descriptor and
 * wraps them in a table model. It creates the four actions over that model and table, configures
 * the table, then lays out a table tab and a button row. Edit and remove start disabled, and a
 * row-selection listener built with this panel reaches the table and both actions through the
 * static accessors at the end.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

public final class DirectoryMonitorPanel2 extends NamedTreeItem {
  /**
   * Filled once at class initialization. Index 0 places the button row, index 1 names the service
   * class, index 2 is the display text, and index 3 places the table inside its panel.
   */
  private static final String[] STRINGS = {decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")), decode(toXorChars(""))};

  static Class resourceClass;

  /**
   * The icon is built once per class, from a resource located relative to the lazily cached
   * resourceClass. If loadClass fails, its NoClassDefFoundError aborts class initialization.
   */
  private static final Icon icon = new ImageIcon((resourceClass == null
    ? (resourceClass = loadClass(decode(toXorChars(""))))
    : resourceClass).getResource(
    decode(toXorChars(""))), "");

  private final DirectoryMonitorTableModel model;
  private final JTable table;
  private final Action addAction;
  private final Action editAction;
  private final Action removeAction;
  private final Action refreshAction;

  public DirectoryMonitorPanel2(EventContext eventContext, DomainDescriptor domainDescriptor) {
    super(eventContext, domainDescriptor.getName());

    // The model is built before the actions because three of the four actions take it as an
    // argument.
    model = new DirectoryMonitorTableModel(
      context,
      findMonitors(domainDescriptor)
    );
    table = new JTable();
    addAction = new DirectoryMonitorAction2(context, domainDescriptor.getName(), model);
    editAction = new EditMonitorAction(context, domainDescriptor.getName(), table, model);
    removeAction = new DeleteMonitorAction(context, domainDescriptor.getName(), table, model);
    removeAction.setEnabled(false);
    refreshAction = new LoadIpRulesAction2(context, name, model);

    // configureTable must run before addPanels, because the table panel wraps this table. Its
    // column setup also needs the sorter model to be installed first.
    configureTable();
    addPanels();
    disableActions();
    // count created instances while the shared flag is set
    if (Event.countingEnabled) {
      instanceCount++;
    }
  }

  /**
   * A fresh popup is built on each call. The items share the panel's actions, so their enabled
   * state follows the current selection without extra code.
   */
  public void showMenu(Component parent, int x, int y) {
    JPopupMenu popup = new JPopupMenu();

    JMenuItem addMenuItem = new JMenuItem(addAction);
    addMenuItem.setFont(addMenuItem.getFont().deriveFont(Font.PLAIN));
    popup.add(addMenuItem);

    JMenuItem editMenuItem = new JMenuItem(editAction);
    editMenuItem.setFont(editMenuItem.getFont().deriveFont(Font.PLAIN));
    popup.add(editMenuItem);

    JMenuItem removeMenuItem = new JMenuItem(removeAction);
    removeMenuItem.setFont(removeMenuItem.getFont().deriveFont(Font.PLAIN));
    popup.add(removeMenuItem);

    popup.show(parent, x, y);
  }

  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return icon;
  }

  /**
   * This text is also the tab title set in addPanels and the value returned by getText.
   */
  public String toString() {
    return STRINGS[2];
  }

  private void configureTable() {
    ListSelectionModel selectionModel = table.getSelectionModel();
    // Single selection means edit and remove always act on at most one row.
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    table.setIntercellSpacing(new Dimension(0, 0));
    table.getTableHeader().setReorderingAllowed(false);

    // set up table model
    table.setModel(new TableSorter(model, table.getTableHeader()));

    // set up column sizes
    TableColumnModel columnModel = table.getColumnModel();
    // Minimum and preferred widths are equal for every column, so these values mainly set the
    // starting proportions 15:35:10:10:5:5:5:5. Any column index the model lacks makes getColumn
    // throw.
    columnModel.getColumn(0).setMinWidth(15);
    columnModel.getColumn(0).setPreferredWidth(15);
    columnModel.getColumn(0).setCellRenderer(new TooltipTableCellRenderer());

    columnModel.getColumn(1).setMinWidth(35);
    columnModel.getColumn(1).setPreferredWidth(35);
    columnModel.getColumn(1).setCellRenderer(new TooltipTableCellRenderer());

    columnModel.getColumn(2).setMinWidth(10);
    columnModel.getColumn(2).setPreferredWidth(10);

    columnModel.getColumn(3).setMinWidth(10);
    columnModel.getColumn(3).setPreferredWidth(10);

    columnModel.getColumn(4).setMinWidth(5);
    columnModel.getColumn(4).setPreferredWidth(5);

    columnModel.getColumn(5).setMinWidth(5);
    columnModel.getColumn(5).setPreferredWidth(5);

    columnModel.getColumn(6).setMinWidth(5);
    columnModel.getColumn(6).setPreferredWidth(5);

    columnModel.getColumn(7).setMinWidth(5);
    columnModel.getColumn(7).setPreferredWidth(5);

    // The listener is attached last, once the model and columns are in place.
    selectionModel.addListSelectionListener(new RowSelectionListener2(this));
  }

  private JComponent createTablePanel() {
    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.add(new JScrollPane(table), STRINGS[3]);
    tablePanel.setBorder(UITools.createRecommendedBorder());
    return tablePanel;
  }

  private JPanel createButtonPanel() {
    JButton[] secondaryButtons = new JButton[]{
      new JButton(addAction),
      new JButton(editAction),
      new JButton(removeAction)
    };
    JPanel secondaryButtonPanel = UITools.createButtonsPanel(secondaryButtons, 2);

    JButton[] primaryButtons = new JButton[]{
      new JButton(refreshAction)
    };
    JPanel primaryButtonPanel = UITools.createButtonsPanel(primaryButtons, 0);

    JPanel buttonPanel = UITools.createHorizontalPanel(new JComponent[]{
      primaryButtonPanel, secondaryButtonPanel
    }, 17, false);
    // A 12-pixel top margin separates the button row from the table above it.
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return buttonPanel;
  }

  // XORs each char with a repeating five-value key and interns the result
  private static String decode(char[] buffer) {
    // The buffer is changed in place. The key is picked by index modulo 5, so the character at
    // index 7 uses 7 % 5 = 2, which is 0x10. Interning makes equal results share one instance.
    int i = 0;
    char[] charArray = buffer;
    for (int length = charArray.length; i < length; i++) {
      int i1 = i;
      charArray[i] ^= (i1 % 5) == 0 ? '\u0063' : (i1 % 5) == 1 ? '\u007f' : (i1 % 5) == 2 ? '\u0010' : (i1 % 5) == 3 ? '\u0014' : '\u004D';
    }
    return new String(charArray).intern();
  }

  // single-char inputs get an extra XOR before decoding
  private static char[] toXorChars(String str) {
    char[] buffer = str.toCharArray();
    // With the decode key's first value 0x63, a lone character ends up XORed with 0x63 ^ 0x4D =
    // 0x2E overall.
    if (buffer.length == 1)
      buffer[0] ^= 0x4D;
    return buffer;
  }

  private DirectoryMonitor[] findMonitors(DomainDescriptor domainDescriptor) {
    // serviceClass is static, so the lookup is cached once for all instances. A descriptor of
    // another type would fail the cast with ClassCastException.
    DirectoryMonitorServiceDescriptor serviceDescriptor =
      (DirectoryMonitorServiceDescriptor) domainDescriptor.findServiceDescriptor(serviceClass
        == null ? (serviceClass = loadClass(STRINGS[1])) : serviceClass);

    // When the domain has no such service, an empty array leaves the table with no rows instead of
    // passing null to the model.
    return serviceDescriptor != null ? serviceDescriptor.getMonitors() : new DirectoryMonitor[0];
  }

  private void addPanels() {
    tabbedPane.addTab(toString(), createTablePanel());
    add(createButtonPanel(), STRINGS[0]);
  }

  private void disableActions() {
    editAction.setEnabled(false);
    removeAction.setEnabled(false);
  }

  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      // The checked exception is rethrown as an error with its cause kept, so static initializers
      // and field expressions can call this without a try block.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * These accessors give code that holds only a panel reference, such as the selection listener
   * constructed in configureTable, access to private fields.
   */
  static JTable getTable(DirectoryMonitorPanel2 panel) {
    return panel.table;
  }

  static Action getEditAction(DirectoryMonitorPanel2 panel) {
    return panel.editAction;
  }

  static Action getRemoveAction(DirectoryMonitorPanel2 panel) {
    return panel.removeAction;
  }

  static Class serviceClass;
  /**
   * Only the constructor increments this, and only while the event counting flag is set. Nothing
   * in this class resets it.
   */
  public static int instanceCount;
}
