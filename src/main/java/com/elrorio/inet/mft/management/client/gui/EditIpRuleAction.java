/*
 * Edits the IP access rule in the selected table row through a dialog and writes the result back
 * to the IPAccessRuleTableModel. If the edited rule equals another rule already in the model, an
 * error notification shows its address mask and the dialog is shown again. Cancelling ends the
 * action without any change. A rule that still equals the original is accepted even though the
 * model contains it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditIpRuleAction extends ContextAction
{
   public EditIpRuleAction(EventContext pEventContext, JTable table)
   {
      super(pEventContext, name, description);
      Assert.notNull(table);
      this.table = table;
   }

   public void actionPerformed(ActionEvent actionEvent)
   {
      boolean debug = DomainRulesPanel.debug;
      int row = table.getSelectedRow();
      // With no selection (-1) the action returns before any dialog is built.
      if(row == -1)
         return;
      final IPAccessRuleTableModel model = (IPAccessRuleTableModel)table.getModel();
      IPAccessRule rule = model.getRule(row);
      // The dialog starts from the selected rule, and the same dialog instance is shown on every
      // retry.
      IPAccessRuleDialog dialog = new IPAccessRuleDialog(context, rule);
      IPAccessRule editedRule;
      // ask again while the edited rule duplicates another entry
      do
      {
         // Cancelling at any round returns at once, so setRule is never reached and the model
         // keeps the old rule.
         if(showRuleDialog(dialog))
            return;
         editedRule = dialog.getRule();
         // An edit passes if it equals the original rule (unchanged, or edited back to it) or if
         // the model does not already contain it; otherwise it would create a duplicate entry.
         if(rule.equals(editedRule) || !model.containsRule(editedRule))
            break;
         new Notification(context, confirmTitle, confirmMessage, Notification.ERROR).show(editedRule.getAddressMask());
      }
      while(!debug);
      model.setRule(row, editedRule);
   }

   /**
    * Shows the dialog, disposes it, then reads its cancel flag; a return of true means the user
    * cancelled, and the caller stops.
    */
   private boolean showRuleDialog(IPAccessRuleDialog dialog)
   {
      dialog.setVisible(true);
      dialog.dispose();
      return dialog.isCanceled();
   }

   private JTable table;

   private static final String name;

   private static final String description = decode
         (toChars
               (""));
   private static final String confirmTitle;

   private static final String confirmMessage;

   // string constants are stored XOR-encoded
   private static char[] toChars(String pString)
   {
      char[] chars = pString.toCharArray();
      if(chars.length == 1)
         chars[0] ^= 0x7f;
      return chars;
   }

   private static String decode(char[] pChars)
   {
      char[] chars = pChars;
      for(int i = 0, j = chars.length; i < j; i++)
         chars[i] ^= i % 5 == 3 ? 0x25 : i % 5 == 2 ? 0x77 : i % 5 == 1 ? 0x1d : i % 5 == 0 ? 0x17 : 0x7f;
      return new String(chars).intern();
   }

   /**
    * Assigns the blank final constants exactly once, when the class is initialized.
    */
   static
   {
      name = decode
            (toChars
                  (""));
      confirmMessage = decode
            (toChars
                  (""));

      confirmTitle = decode
            (toChars
                  (""));
   }
}
