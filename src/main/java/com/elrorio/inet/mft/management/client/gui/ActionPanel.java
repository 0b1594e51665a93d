/*
 * Presents a step that lists action contexts in a single-selection table backed by
 * ActionContextTableModel, with buttons to reorder rows, choose columns, edit and delete.
 * setContexts and getContexts move arrays in and out through the model. setEventClass gathers the
 * event class's readable properties of the listed types and hands the same list to the
 * column-select and edit actions. The edit and delete actions start disabled, a SelectionEnabler
 * receives table selection changes, and getEditButton and getRemoveButton expose those two actions
 * to other classes in the package. The title and description come from string resources and serve
 * as the header, with the title also used as toString text.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class ActionPanel extends WizardStepPanel
{
  // Private ------------------------------------------------------------------

  private static final Class[] propertyTypes = new Class[]
  {
    boolean.class,
    byte.class,
    short.class,
    int.class,
    long.class,
    classForName(decode(mask(""))),
  };

  /**
   * An Integer.MAX_VALUE width lets the scroll pane take whatever width the layout offers, while
   * the height asks for 180 pixels.
   */
  private static final Dimension PREFERRED_VIEWPORT_SIZE = new Dimension(Integer.MAX_VALUE, 180);

  private static final String[] STRINGS =
  {
    decode(mask("")),
    decode(mask("")),
    decode(mask("")),
  };

  /**
   * This reads the inherited context field. Field initializers run only after the superclass
   * constructor has returned, so whatever that constructor stored is already in place.
   */
  private final ActionContextTableModel model = new ActionContextTableModel(context);
  private final MoveUpAction moveUpAction;
  private final MoveDownAction moveDownAction;
  private final ColumnSelectAction columnSelectAction;
  private final EditRowAction editRowAction;
  private final DeleteActionContextAction deleteContextAction;
  private final String name;
  private final String description;


  // Constructor --------------------------------------------------------------

  public ActionPanel(EventContext context)
  {
    // The panel handed to the superclass uses a BorderLayout with a 12-pixel vertical gap between
    // its regions.
    super(context, new JPanel(new BorderLayout(0, 12)));

    JTable table = new JTable(model);
    // Single selection means the row actions act on at most one row at a time.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setDefaultRenderer(classForName(STRINGS[2]), new DefaultTreePanel());
    // Fixed column order keeps view column indexes equal to model indexes.
    table.getTableHeader().setReorderingAllowed(false);
    table.setPreferredScrollableViewportSize(PREFERRED_VIEWPORT_SIZE);

    moveUpAction = new MoveUpAction(this.context, table, true);
    moveDownAction = new MoveDownAction(this.context, table, true);

    columnSelectAction = new ColumnSelectAction(this.context, table);

    editRowAction = new EditRowAction(this.context, table);
    // Edit and delete start disabled because no row is selected yet. The SelectionEnabler attached
    // below is the one that receives later selection changes.
    editRowAction.setEnabled(false);

    deleteContextAction = new DeleteActionContextAction(this.context, table);
    deleteContextAction.setEnabled(false);

    table.getSelectionModel().addListSelectionListener(new SelectionEnabler(this, table));

    innerPanel.add(new JScrollPane(table), STRINGS[0]);
    innerPanel.add(createButtonsPanel(), STRINGS[1]);

    // The same title is used for the header and for toString.
    name = new StringResource(this.context, TITLE_KEY).toString();

    description = new StringResource(this.context, DESCRIPTION_KEY).toString();

    dataPanel.setHeader(name, description);
  }


  // Public -------------------------------------------------------------------

  public static final String TITLE_KEY = decode(mask(""));
  public static final String DESCRIPTION_KEY = decode(mask(""));


  // Public: ActionPanel interface --------------------------------------------

  public ActionContext[] getContexts()
  {
    return model.getActionContexts();
  }

  public void setContexts(ActionContext[] actionContexts)
  {
    Assert.notNull(actionContexts);
    model.setActionContexts(actionContexts);
  }


  // Public: WizardStepPanel interface ----------------------------------------

  public String getDescription()
  {
    return description;
  }

  public void setEventClass(Class type)
  {
    // Properties are computed once and shared, so the column choices and the edit action work from
    // the same list.
    ObjectProperty[] properties = getReadableProperties(type);
    columnSelectAction.configure(type, properties);
    editRowAction.setTarget(type, properties);
  }

  public ObjectProperty[] getReadableProperties(Class targetClass)
  {
    // Results are appended type by type in propertyTypes order: all boolean properties first, then
    // byte, short, int, long and the class loaded by name. A class with none of these yields an
    // empty array.
    List list = new ArrayList();
    for (int i = 0; i < propertyTypes.length; i++)
    {
      list.addAll(Arrays.asList(ObjectProperty.getReadableProperties(targetClass, propertyTypes[i])));
    }
    return (ObjectProperty[]) list.toArray(new ObjectProperty[list.size()]);
  }

  public boolean isCorrect() {
    // Never reports this step as invalid.
    return true;
  }


  // Public: ContextPanel interface -------------------------------------------

  public String toString() {
    return name;
  }


  // Package ------------------------------------------------------------------

  static Class classForName(String className)
  {
    // Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError that carries the cause,
    // so static initializers can call it without a try block.
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }


  // Private ------------------------------------------------------------------

  static EditRowAction getEditButton(ActionPanel panel)
  {
    return panel.editRowAction;
  }

  static DeleteActionContextAction getRemoveButton(ActionPanel panel)
  {
    return panel.deleteContextAction;
  }

  private JPanel createButtonsPanel() {
    // A JButton built from an Action takes its text and enabled state from that action, so
    // enabling an action also enables its button.
    JPanel actionsButtons = UITools.createButtonsPanel(
      new JButton[]
    {
      new JButton(columnSelectAction),
      new JButton(editRowAction),
      new JButton(deleteContextAction),
    },
      2);

    JPanel moveButtons = UITools.createButtonsPanel(
      new JButton[]
    {
      new JButton(moveUpAction),
      new JButton(moveDownAction),
    },
      0);

    // The move buttons are placed first, then the row actions.
    return UITools.createHorizontalPanel(
      new JComponent[]
    {moveButtons, actionsButtons},
      17,
      false);
  }

  // Masked string constants are decoded in two steps: mask, then decode.
  private static char[] mask(String text)
  {
    // Only a one-character array is changed here, XORed with 0x3b. Any other length passes to
    // decode unchanged.
    char[] chars = text.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x3b;
    }
    return chars;
  }

  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // Each character is XORed with one of five keys chosen by its index mod 5. For example,
      // index 7 gives 7 % 5 = 2 and so key 105. XOR undoes itself, so applying the same keys twice
      // returns the input.
      switch (i % 5)
      {
        case 0:
          key = 89;
          break;
        case 1:
          key = 53;
          break;
        case 2:
          key = 105;
          break;
        case 3:
          key = 80;
          break;
        default:
          key = 59;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal results share one String instance.
    return new String(chars).intern();
  }
}
