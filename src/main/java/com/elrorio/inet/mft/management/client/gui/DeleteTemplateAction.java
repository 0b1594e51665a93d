/*
 * Deletes the account template selected in a sorted table. After the user confirms, a delete
 * request runs against the given server, the row is removed from the template model, and an
 * AccountTemplatesEvent carrying the remaining templates is dispatched. Any failure in those steps
 * is reported as an ErrorEvent rather than thrown. The key array holds the task title, the label
 * and tooltip, and the two confirmation texts, in that order.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteAccountTemplateRequest;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteTemplateAction extends ContextAction {

  private final JTable table;
  private final AccountTemplateTableModel templates;
  private final String serverId;
  private static final String[] resourceKeys = {
    decode(prepareChars("")),
    decode(prepareChars("")),
    decode(prepareChars("")),
    decode(prepareChars("")),
    decode(prepareChars(""))};

  public DeleteTemplateAction(EventContext context, String serverId, JTable table,
      AccountTemplateTableModel templates) {
    super(context, resourceKeys[1], resourceKeys[2]);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(templates);
    this.templates = templates;
    Assert.notNull(serverId);
    this.serverId = serverId;
  }

  public void actionPerformed(ActionEvent event) {
    int row = table.getSelectedRow();
    // A value of -1 means no row is selected, so the action does nothing.
    if (row == -1) {
      return;
    }
    // Sorting can reorder rows, so the view row is mapped through the TableSorter to its model
    // index. For example, the first visible row may be model row 3. The cast requires the table's
    // model to be a TableSorter.
    row = ((TableSorter)table.getModel()).modelIndex(row);
    AccountTemplate template = templates.getTemplate(row);
    if (!confirmDelete(template)) {
      return;
    }
    try {
      // The delete request runs first. If it throws, the local row is kept and no event is
      // dispatched, so the model never drops a template the server still holds.
      deleteTemplate(template);
      templates.removeTemplate(row);
      new AccountTemplatesEvent(context, serverId, templates.getTemplates()).dispatch();
    } catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
  }

  private void deleteTemplate(AccountTemplate template) throws TaskPerformer.ExecutionException {
    // TaskPerformer runs the single request under a localized title. An ExecutionException from
    // start is caught in actionPerformed.
    new TaskPerformer(new StringResource(context, resourceKeys[0]).toString(), true,
        new AbstractTask[] {new DeleteAccountTemplateRequest(context, serverId, template.getName())}).start();
  }

  private boolean confirmDelete(AccountTemplate template) {
    // Returns true only when the user confirms. The template name is passed as the message
    // argument.
    return new Confirmation(context, resourceKeys[3], resourceKeys[4]).show(template.getName());
  }

  private static char[] prepareChars(String s) {
    char[] arr = s.toCharArray();
    if (arr.length == 1) {
      arr[0] = (char)(arr[0] ^ 68);
    }
    return arr;
  }

  // XOR-decodes an obfuscated resource key with a repeating five-character key
  private static String decode(char[] arr) {
    int len, i;
    char[] buf = arr;
    for (i = 0, len = buf.length; i < len; i++) {
      buf[i] = (char)(buf[i] ^ (char)("Fj\u0014hD".charAt(i % 5)));
    }
    return new String(buf).intern();
  }
}
