/*
 * Removes the selected row of a string-list table after asking for confirmation. The row is taken
 * out of the StringListTableModel before the prompt, and put back at its old index if the user
 * declines.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveRowAction extends ContextAction {

  private final JTable table;
  private static final String[] encodedStrings = {
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
      decode(prepareChars("")),
  };

  public RemoveRowAction(EventContext context, JTable table) {
    super(context, encodedStrings[0], encodedStrings[1]);
    // The table must be non-null; its model is cast to StringListTableModel when the action runs.
    Assert.notNull(table);
    this.table = table;
  }

  public void actionPerformed(ActionEvent e) {
    int row = this.table.getSelectedRow();
    // -1 means no selected row, so nothing is removed or asked.
    if (row == -1) {
      return;
    }

    StringListTableModel model = (StringListTableModel) this.table
        .getModel();
    // Removal happens before the prompt, so the table already lacks the row while the confirmation
    // is on screen.
    String item = model.removeItem(row);
    if (!this.confirmRemoval(item)) {
      model.insertItem(row, item);
    }
  }

  /**
   * Passes the removed text to the confirmation so the message can name it; true means go ahead
   * with the removal.
   */
  private boolean confirmRemoval(String item) {
    Confirmation confirmation =
        new Confirmation(this.context, encodedStrings[2], encodedStrings[3]);
    return confirmation.show(item);
  }

  /**
   * A one-character input has that character XORed with 52; any other length passes through
   * unchanged.
   */
  private static char[] prepareChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 52;
    }

    return chars;
  }

  // Decodes an obfuscated literal with a rotating five-value XOR key.
  private static String decode(char[] chars) {
    int length = chars.length;
    char[] buffer = chars;

    // Same in-place scheme with keys 13, 37, 77, 50 and 52 by position mod 5; for example index 4
    // uses 52.
    for (int i = 0; (length = length) > i; i++) {
      char[] target = buffer;
      int index = i;
      char current = buffer[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 13;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 77;
          break;
        case 3:
          key = 50;
          break;
        default:
          key = 52;
      }

      target[index] = (char) (current ^ key);
    }

    return (new String(buffer)).intern();
  }

}
