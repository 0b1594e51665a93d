/*
 * A panel that lists one domain's accounts in a sortable, single-selection JTable, with five
 * actions split into two button groups. The constructor builds the account model, the table and
 * the actions, lays out the panel, binds the panel to two event classes in the EventContext, and
 * then loads data at once by handling a FileEvent for its own owner name. handleEvent(FileEvent)
 * runs AccountLoadTask on the calling thread and fills the model. handleEvent(AccountListEvent)
 * hands the current accounts back to the event. Static accessors let ThreeButtonSelectionListener
 * switch the edit, delete and move actions as the selection changes; unbindEvents undoes the two
 * bindings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class AccountTemplatesPanel extends ContextPanel implements SessionEventHandler, TaskEventHandler2 {

  /**
   * Domain name used to filter incoming events; only events whose name or message equals it are
   * handled.
   */
  private final String ownerName;       
  /**
   * Holds accounts, not templates. The AccountTemplateTableModel passed to the constructor is only
   * handed to newAction.
   */
  private final AccountTableModel templateModel;
  private final JTable templateTable;
  private final Action newAction;
  private final Action editAction;
  private final Action deleteAction;
  private final Action duplicateAction;
  private final Action moveAction;
  /**
   * Class objects loaded by name on first use and cached statically, so bind and unbind both use
   * the same Class instance.
   */
  static Class eventClassOne;
  static Class eventClassTwo;

  /**
   * Index 0 and index 4 are BorderLayout constraints, index 1 and index 2 are class names for
   * event binding, and index 3 is the panel title.
   */
  private static final String[] keys = new String[] { fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars(""))};

  public AccountTemplatesPanel(EventContext context, String domainName, AccountTemplateTableModel templates) {
    super(context);
    ownerName = domainName;
    templateModel = new AccountTableModel(this.context);
    templateTable = new JTable(templateModel);
    newAction = new ResetPasswordAction(this.context, domainName, templateModel, templates);
    editAction = new EditAccountAction(this.context, domainName, templateTable, templateModel);
    // Edit, delete and move start disabled because nothing is selected yet; new and duplicate stay
    // enabled.
    editAction.setEnabled(false);
    deleteAction = new DeleteAccountAction2(this.context, domainName, templateTable, templateModel);
    deleteAction.setEnabled(false);
    duplicateAction = new RefreshStatisticsAction(this.context, domainName, templateModel);
    moveAction = new DeleteAccountAction(this.context, domainName, templateTable, templateModel);
    moveAction.setEnabled(false);
    configureTable();
    layoutPanel();
    // The same lazy-load expression appears in unbindEvents, so unbind removes exactly the class
    // bound here.
    this.context.bind((eventClassOne == null) ? (eventClassOne = loadClass(keys[2])) : eventClassOne, this);
    this.context.bind((eventClassTwo == null) ? (eventClassTwo = loadClass(keys[1])) : eventClassTwo, this);
    // The first load runs inside the constructor, so the caller waits for AccountLoadTask to
    // finish. A failure is reported as an ErrorEvent, not thrown.
    handleEvent(new FileEvent(this.context, ownerName));
  }

  public void handleEvent(AccountListEvent event) {
    // Events for other domains are ignored. A null event name throws NullPointerException here.
    if (!event.getEventName().equals(ownerName))
      return;
    // Puts the current rows into the event for the code that fired it.
    event.setAccounts(templateModel.getAccounts());
  }

  public void handleEvent(FileEvent event) {
    if (!event.getMessage().equals(ownerName))
      return;
    // Any Throwable from the load is turned into an ErrorEvent. The model then keeps whatever it
    // held before the failing step.
    try {
      // perform() runs synchronously and returns the task, whose results are read next.
      AccountLoadTask task = (new AccountLoadTask(context, ownerName)).perform();
      // Accounts are set before quotas, both taken from the same task.
      templateModel.setAccounts(task.getAccounts());
      templateModel.setQuotas(task.getAccountMap());
    } catch (Throwable e) {
      (new ErrorEvent(context, e, true)).fire();
    }
  }

  public Action getNewAction() {
    return newAction;
  }

  public Action getDuplicateAction() {
    return duplicateAction;
  }

  /**
   * The title and toString are the same string, keys[3].
   */
  public String getTitle() {
    return toString();
  }

  public String toString() {
    return keys[3];
  }

  /**
   * Must use the same Class objects as the constructor's binds; the cached statics ensure that.
   */
  public void unbindEvents() {
    context.unbind((eventClassOne == null) ? (eventClassOne = loadClass(keys[2])) : eventClassOne, this);
    context.unbind((eventClassTwo == null) ? (eventClassTwo = loadClass(keys[1])) : eventClassTwo, this);
  }

  private void configureTable() {
    templateTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    templateTable.setIntercellSpacing(new Dimension(0, 0));
    templateTable.getTableHeader().setReorderingAllowed(false);
    // The table's model is replaced by a TableSorter that wraps the account model, so clicking a
    // header sorts the view. Row indices from the table are therefore view indices.
    templateTable.setModel(new TableSorter(templateModel, templateTable.getTableHeader()));
    // Assumes the model has at least three columns; with fewer, getColumn(2) throws.
    templateTable.getColumnModel().getColumn(2).setMinWidth(10);
    templateTable.getColumnModel().getColumn(2).setPreferredWidth(10);
    // The listener enables the edit, delete and move actions from the current selection.
    templateTable.getSelectionModel().addListSelectionListener(new ThreeButtonSelectionListener(this));
  }

  private void layoutPanel() {
    setLayout(new BorderLayout());
    add(createTablePanel(), keys[0]);
    add(createButtonPanel(), keys[4]);
  }

  private JComponent createTablePanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(templateTable), keys[0]);
    // Adds 12 px above, left and right of the table and none below, where the button panel's
    // border follows.
    panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
    return panel;
  }

  private JPanel createButtonPanel() {
    // Group holding new, edit and delete.
    JPanel editPanel = UITools.createButtonsPanel(new JButton[] { new JButton(newAction), new JButton(editAction), new JButton(deleteAction) }, 2);
    JPanel duplicatePanel = UITools.createButtonsPanel(new JButton[] { new JButton(duplicateAction), new JButton(moveAction) }, 0);
    // The duplicate/move group comes before the edit group in the array.
    JPanel buttonPanel = UITools.createHorizontalPanel(new JComponent[] { duplicatePanel, editPanel }, 17, false);
    buttonPanel.setBorder(UITools.createRecommendedBorder());
    return buttonPanel;
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, with the original exception as its
   * cause. A missing class therefore surfaces as an Error from the constructor or unbindEvents.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  /**
   * Package-level accessors so the selection listener can reach private state without holding
   * fields of its own.
   */
  static JTable getTable(AccountTemplatesPanel p) {
    return p.templateTable;
  }

  static Action getEditAction(AccountTemplatesPanel p) {
    return p.editAction;
  }

  static Action getDeleteAction(AccountTemplatesPanel p) {
    return p.deleteAction;
  }

  static Action getMoveAction(AccountTemplatesPanel p) {
    return p.moveAction;
  }

  /**
   * Only a one-character input is changed, XORed with '@' (64).
   */
  private static char[] toKeyChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= '@';
    return chars;
  }

  /**
   * XORs each character with a constant picked by index mod 5 (122, 98, 60, 59, 64), then interns
   * the result.
   */
  private static String fromKeyChars(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int c = chars[i];
      switch (i % 5) {
      case 0:
        c ^= 122;
        break;
      case 1:
        c ^= 98;
        break;
      case 2:
        c ^= 60;
        break;
      case 3:
        c ^= 59;
        break;
      default:
        c ^= 64;
      }
      chars[i] = (char)c;
    }

    return (new String(chars)).intern();
  }
}
