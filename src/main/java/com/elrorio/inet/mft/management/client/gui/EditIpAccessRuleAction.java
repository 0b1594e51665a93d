/*
 * Edits the IP access rule selected in a table through an IpRuleDialog and writes the result back
 * into the IPAccessRuleTableModel at the same row. A changed rule that already exists in the model
 * is reported with its address mask. The dialog then reopens while IpAccessRulePanel.guard, read
 * once per call, is false. Cancelling returns without touching the model.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditIpAccessRuleAction extends ContextAction {

  private static final String label;
  private static final String tooltip;
  private static final String duplicateTitle = decode(prepareChars(""));
  private static final String duplicateMessage;

  private JTable table;

  static {
    label = decode(prepareChars(""));
    tooltip = decode(prepareChars(""));
    duplicateMessage = decode(prepareChars(""));
  }

  public EditIpAccessRuleAction(EventContext context, JTable table) {
    super(context, label, tooltip);
    Assert.notNull(table);
    this.table = table;
  }

  public void actionPerformed(ActionEvent event) {
    boolean msgFixes = IpAccessRulePanel.guard;
    int row = table.getSelectedRow();
    if (row == -1) {
      return;
    }
    // The selected row is used directly on the table's model, so that model must itself be an
    // IPAccessRuleTableModel.
    IPAccessRuleTableModel model = (IPAccessRuleTableModel)table.getModel();
    IPAccessRule rule = model.getRule(row);
    IpRuleDialog dialog = new IpRuleDialog(context, rule);
    IPAccessRule newRule;
    do {
      if (runEditor(dialog)) {
        return;
      }
      newRule = dialog.getRule();
      // An unchanged rule is accepted even though the model contains it. Only a new value matching
      // another existing rule counts as a duplicate.
      if (rule.equals(newRule) || !model.containsRule(newRule)) {
        break;
      }
      new Notification(context, duplicateTitle, duplicateMessage, Notification.ERROR).show(
          newRule.getAddressMask());
    } while (!msgFixes);
    model.setRule(row, newRule);
  }

  /**
   * Shows the dialog, then disposes it, and returns true when it was cancelled; that makes
   * actionPerformed return without changing the model.
   */
  private boolean runEditor(IpRuleDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private static char[] prepareChars(String s) {
    char[] arr = s.toCharArray();
    // Only a one-character input gets this XOR before decode runs.
    if (arr.length == 1) {
      arr[0] = (char)(arr[0] ^ 117);
    }
    return arr;
  }

  // XOR-decodes an obfuscated resource key with a repeating five-character key
  private static String decode(char[] arr) {
    int len, i;
    char[] buf = arr;
    for (i = 0, len = buf.length; i < len; i++) {
      buf[i] = (char)(buf[i] ^ (char)("\u0015\u001d[\nu".charAt(i % 5)));
    }
    return new String(buf).intern();
  }
}
