/*
 * Edits the selected row of a string-list table in a dialog. The row is removed from the
 * StringListTableModel before the dialog opens, so the duplicate check does not match the row's
 * own value. The edited value, or on cancel the old one, is then put back at the same index. The
 * dialog reopens while the entered value already exists in the list.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditRowAction extends ContextAction {

  private final JTable table;
  private static final String[] encodedStrings = {
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars(""))
  };

  /**
   * The table is asserted non-null; its model is cast to StringListTableModel when the action
   * runs.
   */
  public EditRowAction(EventContext context, JTable table) {
    super(context, encodedStrings[4], encodedStrings[3]);
    Assert.notNull(table);
    this.table = table;
  }

  public void actionPerformed(ActionEvent e) {
    // The loop repeats only while this flag is zero; when it is nonzero, a duplicate falls through
    // to the insert after one notice.
    int flag = ConfigFlags.cancelled;
    int row = this.table.getSelectedRow();
    // -1 means no selected row, so the action does nothing.
    if (row == -1) {
      return;
    }

    StringListTableModel model = (StringListTableModel) this.table
        .getModel();
    // Taking the row out first lets the user keep the same text: editing "a" to "a" passes
    // containsItem because "a" is no longer in the list.
    String item = model.removeItem(row);
    InputPanel panel = new InputPanel(this.context, item);
    StandardDialog dialog =
        new StandardDialog(null, (new StringResource(this.context, encodedStrings[2])).toString(), panel, this.context);
    // The dialog gets a fixed 500 by 230 size instead of being packed to its content.
    dialog.setPacked(false);
    dialog.setSize(500, 230);

    String value;
    do {
      // Cancel restores the original item at its original index.
      if (this.showEditDialog(dialog)) {
        model.insertItem(row, item);
        return;
      }

      value = panel.getValue();
      if (!model.containsItem(value)) {
        break;
      }

      Notification notification =
          new Notification(this.context, encodedStrings[0], encodedStrings[1], Notification.ERROR);
      // The rejected value is shown in the error notice, then the loop shows the dialog again.
      notification.show(value);
    } while (flag == 0);

    model.insertItem(row, value);
  }

  /**
   * Shows the dialog, disposes it, and returns true when it was cancelled.
   */
  private boolean showEditDialog(StandardDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  /**
   * A one-character input has that character XORed with 101; any other length passes through
   * unchanged.
   */
  private static char[] prepareChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 101;
    }

    return chars;
  }

  // Decodes an obfuscated literal with a rotating five-value XOR key.
  private static String decode(char[] chars) {
    int length = chars.length;
    char[] buffer = chars;

    // Same in-place scheme as the other helpers, with keys 87, 56, 104, 113 and 101 by position
    // mod 5; for example index 3 uses 113.
    for (int i = 0; (length = length) > i; i++) {
      char[] target = buffer;
      int index = i;
      char current = buffer[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 87;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 104;
          break;
        case 3:
          key = 113;
          break;
        default:
          key = 101;
      }

      target[index] = (char) (current ^ key);
    }

    return (new String(buffer)).intern();
  }

}
