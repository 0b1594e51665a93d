/*
 * A tree item for one domain that lists the domain's resources in a sortable, single-selection
 * table. Actions to transfer, edit, delete and test resources are offered both as buttons and in a
 * popup menu. At construction the item binds itself in the event context under a class looked up
 * by name, so it can answer ResourceListEvents for its own domain with the table's current rows;
 * destroy removes that binding. The resources come from the domain's service descriptor of another
 * class looked up by name, or from an empty array when the domain has none. Class names, the tab
 * title, layout constraints and the icon path are held in coded form and decoded when the class is
 * loaded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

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

public final class ReportsPanel2 extends NamedTreeItem implements TaskEventHandler
{
  // Private ------------------------------------------------------------------

  private static final String[] STRINGS =
  {
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
  };

  /**
   * The icon is loaded as a resource relative to a class found by name. If that class is missing,
   * classForName throws NoClassDefFoundError and class initialization fails.
   */
  private static final Icon ICON =
    new ImageIcon(classForName(decode(mask(""))).getResource(decode(mask(""))), "");

  /**
   * Field initializers run after the superclass constructor returns, so the inherited context is
   * already set when the model is built.
   */
  private final ResourceTableModel resourceModel = new ResourceTableModel(context);
  private final JTable table = new JTable();
  /**
   * This initializer needs table and resourceModel, which is why it comes after them.
   */
  private final Action testAction = new TestResourceAction(context, table, resourceModel);

  private final Action transferAction;

  private final Action editSelectedAction;

  private final Action deleteAction;


  // Constructor --------------------------------------------------------------

  public ReportsPanel2(EventContext context, DomainDescriptor descriptor)
  {
    // The base item receives the domain's name.
    super(context, descriptor.getName());

    // Each action is tied to the domain name and shares resourceModel. The edit and delete actions
    // also read the table's selection.
    transferAction = new TransferResourceAction(this.context, descriptor.getName(), resourceModel);
    editSelectedAction = new EditSelectedResourceAction(this.context, descriptor.getName(), table, resourceModel);
    deleteAction = new ResourceDeleteAction(this.context, descriptor.getName(), table, resourceModel);

    // The table gets its sorter and column widths before it is placed in the layout.
    configureTable();
    buildLayout();

    this.context.bind(classForName(STRINGS[2]), this);

    // The rows are loaded last, once the model has been wrapped by the sorter.
    resourceModel.setResourceDescriptors(findResources(descriptor));
  }


  // Public: TaskEventHandler interface ---------------------------------------

  public void handleEvent(ResourceListEvent event)
  {
    // Events that name another domain are ignored, so only the item for the named domain fills in
    // the resources.
    if (!event.getName().equals(getName()))
    {
      return;
    }

    // Answers with the descriptors the model holds now, including any changes made through the
    // actions.
    event.setResources(resourceModel.getResourceDescriptors());
  }


  // Public: NamedTreeItem interface --------------------------------------------

  public void showMenu(Component component, int x, int y)
  {
    JPopupMenu menu = new JPopupMenu();
    JMenuItem item;

    item = new JMenuItem(transferAction);
    // Each menu item is switched to the plain style of its current font.
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    menu.add(item);

    item = new JMenuItem(editSelectedAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    menu.add(item);

    item = new JMenuItem(deleteAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    menu.add(item);

    menu.addSeparator();

    item = new JMenuItem(testAction);
    item.setFont(item.getFont().deriveFont(Font.PLAIN));
    menu.add(item);

    menu.show(component, x, y);
  }


  // Public: TreePanel interface ----------------------------------------------

  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return ICON;
  }

  public void destroy() {
    // Unbinds with the same class and instance used in the constructor; without this call the item
    // would stay registered after it is removed.
    context.unbind(classForName(STRINGS[2]), this);
  }


  // Public: ContextPanel interface -------------------------------------------

  public String toString() {
    return STRINGS[0];
  }


  // Package ------------------------------------------------------------------

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // Turns the checked ClassNotFoundException into an Error that keeps the cause, so static
      // initializers and the constructor can call this without declaring it.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }


  /**
   * Static accessors that give other classes in the package the table and actions of a given
   * panel.
   */
  static JTable getTable(ReportsPanel2 panel)
  {
    return panel.table;
  }

  static Action getEditAction(ReportsPanel2 panel)
  {
    return panel.editSelectedAction;
  }

  static Action getCopyAction(ReportsPanel2 panel)
  {
    return panel.testAction;
  }

  static Action getDeleteAction(ReportsPanel2 panel)
  {
    return panel.deleteAction;
  }


  // Private ------------------------------------------------------------------

  private void configureTable()
  {
    // Single selection means the edit, delete and test actions each act on at most one row.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setIntercellSpacing(new Dimension(0, 0));
    table.getTableHeader().setReorderingAllowed(false);
    // The table shows resourceModel through a TableSorter bound to the header, so view rows may
    // differ from model rows.
    table.setModel(new TableSorter(resourceModel, table.getTableHeader()));

    // Columns 0 and 2 are given a minimum and preferred width of 10.
    table.getColumnModel().getColumn(0).setMinWidth(10);
    table.getColumnModel().getColumn(0).setPreferredWidth(10);
    table.getColumnModel().getColumn(2).setMinWidth(10);
    table.getColumnModel().getColumn(2).setPreferredWidth(10);

    table.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
  }

  private void buildLayout()
  {
    // The test, edit and delete actions start disabled because no row is selected yet;
    // transferAction is not disabled here.
    testAction.setEnabled(false);

    editSelectedAction.setEnabled(false);

    deleteAction.setEnabled(false);

    // The tab is titled with the same text that toString returns.
    tabbedPane.addTab(toString(), createTablePanel());

    add(createButtonsPanel(), STRINGS[3]);
  }

  private JComponent createTablePanel()
  {
    JPanel panel = new JPanel(new BorderLayout(0, 12));
    panel.add(new JScrollPane(table), STRINGS[1]);
    panel.setBorder(UITools.createRecommendedBorder());
    return panel;
  }

  private JPanel createButtonsPanel()
  {
    JButton[] editButtons = new JButton[]
    {
      new JButton(transferAction),
      new JButton(editSelectedAction),
      new JButton(deleteAction),
    };
    JPanel editButonsPanel = UITools.createButtonsPanel(editButtons, 2);

    JButton[] actionButtons = new JButton[]
    {
      new JButton(testAction),
    };
    JPanel actionButonsPanel = UITools.createButtonsPanel(actionButtons, 0);

    JPanel panel = UITools.createHorizontalPanel(
      new JComponent[]
    {actionButonsPanel, editButonsPanel},
      17,
      false);

    // A 12-pixel top border separates the buttons from the table above.
    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return panel;
  }

  private ResourceDescriptor[] findResources(DomainDescriptor domainDescriptor)
  {
    ResourceServiceDescriptor resourceDescriptor =
      (ResourceServiceDescriptor) domainDescriptor.findServiceDescriptor(classForName(STRINGS[4]));
    // Falls back to an empty array when the domain has no such service, so the model is never
    // given null.
    return (resourceDescriptor != null) ? resourceDescriptor.getDescriptors() : new ResourceDescriptor[0];
  }

  // Masked string constants are decoded in two steps: mask, then decode.
  private static char[] mask(String text)
  {
    // Only a one-character input has its character XORed with 0x63; any other input is returned as
    // its characters unchanged.
    char[] chars = text.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x63;
    }
    return chars;
  }

  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // Each character is XORed with a key chosen by its position modulo 5, cycling through five
      // fixed values. Applying the same XOR again gives back the input.
      switch (i % 5)
      {
        case 0:
          key = 91;
          break;
        case 1:
          key = 80;
          break;
        case 2:
          key = 85;
          break;
        case 3:
          key = 52;
          break;
        default:
          key = 99;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // The result is interned, so equal decoded strings share one instance.
    return new String(chars).intern();
  }
}
