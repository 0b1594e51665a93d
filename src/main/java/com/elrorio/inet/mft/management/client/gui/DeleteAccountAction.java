/*
 * A Swing action that runs an account operation on the account selected in a sorted table, then
 * refreshes the account statistics. The selected view row is mapped to a model index through the
 * TableSorter before the account is looked up. The confirmation answer is passed to the task as
 * its boolean argument. Any failure in the task or the refresh is reported as an ErrorEvent
 * instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteAccountAction
  extends ContextAction
{
  private static final String actionName;
  private static final String description = decode(toChars(""));
  private static final String confirmTitle = decode(toChars(""));
  private static final String confirmMessage = decode(toChars(""));
  private final JTable table;
  private final AccountTableModel accountModel;
  private final String target;
  
  static
  {
    // The action name is assigned in the static initializer; the other constants are set by their
    // field initializers.
    actionName = decode(toChars(""));
  }
  
  public DeleteAccountAction(EventContext context, String target, JTable table, AccountTableModel accountModel)
  {
    // The name and description go to ContextAction before the argument checks below run.
    super(context, actionName, description);
    
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(accountModel);
    this.accountModel = accountModel;
    
    Assert.notNull(target);
    this.target = target;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    int row = table.getSelectedRow();
    // With no selected row, -1, the action does nothing.
    if (row == -1) {
      return;
    }
    
    // The table's model must be a TableSorter. The view row is converted because sorting makes
    // view and model indexes differ.
    int index = ((TableSorter)table.getModel()).modelIndex(row);
    Account account = accountModel.getAccount(index);
    
    // The login is passed to the confirmation dialog, and its boolean result is kept for the task.
    boolean confirm = confirm(account.getLogin());
    
    try
    {
      AccountCreationTask task = new AccountCreationTask(context, target, account.getLogin(), confirm);
      
      task.runAndCheck();
      
      // The statistics refresh runs only if runAndCheck returned without throwing; it is given a
      // null ActionEvent.
      new RefreshStatisticsAction(context, target, accountModel).actionPerformed(null);
    } catch (Throwable throwable) {
      new ErrorEvent(context, throwable, true).fire();
    }
  }
  
  private boolean confirm(String login) {
    // Title and message are the constants above; show receives the login.
    Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
    
    return confirmation.show(login);
  }
  
  /**
   * Only a one-character input is XORed; other lengths are unchanged.
   */
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0xc;
    }
    return chars;
  }
  
  // Decodes an obfuscated string constant
  private static String decode(char[] chars)
  {
    // XORs each character with one of five keys chosen by index modulo 5 and interns the result.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 9;
        break;
      case 1:
        key = 78;
        break;
      case 2:
        key = 12;
        break;
      case 3:
        key = 11;
        break;
      default:
        key = 12;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
