/*
 * Edits the group selected in a group table. It maps the selected view row to its model index,
 * opens a GroupEditPanel in a dialog, and sends the edited group to the service through a
 * TitledServiceTask. Only if that succeeds does it write the group back into the GroupTableModel
 * at the same position. The table's model must be a TableSorter, and the edit works on a new list
 * built from getGroups.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditGroupAction extends ContextAction {

  private static final String actionName = decode(prepareChars(""));
  private static final String actionDescription = decode(prepareChars(""));
  private static final String dialogTitle = decode(prepareChars(""));

  private final JTable table;
  private final GroupTableModel groupModel;
  private final String serviceName;

  public EditGroupAction(EventContext context, String serviceName, JTable table, GroupTableModel groupModel) {
    super(context, actionName, actionDescription);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(groupModel);
    this.groupModel = groupModel;

    Assert.notNull(serviceName);
    this.serviceName = serviceName;
  }

  public void actionPerformed(ActionEvent event) {
    // With no selected row there is nothing to edit.
    int selectedRow = table.getSelectedRow();
    if (selectedRow == -1) {
      return;
    }
    // Sorting can reorder the view rows, so the row is translated to the model index before it is
    // used against the group array.
    int realIndex = ((TableSorter) table.getModel()).modelIndex(selectedRow);

    // Removing the group leaves a list into which the edited version is reinserted at the same
    // index, so the other groups keep their order.
    List groups = new ArrayList(Arrays.asList(groupModel.getGroups()));
    Group group = (Group) groups.remove(realIndex);

    // Fetches the service's resource descriptors so the panel can offer them for the group.
    ResourceDescriptor[] resources = new ResourceListEvent(context, serviceName).fire().getResources();

    GroupEditPanel panel = new GroupEditPanel(context, group, resources);
    StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(),
                                               panel, context);

    // A cancelled dialog leaves both the service and the table model unchanged.
    if (showDialog(dialog)) {
      return;
    }

    Group editedGroup = panel.getGroup();
    try {
      new TitledServiceTask(context, serviceName, editedGroup).runAndCheck();
      // Runs only after runAndCheck returns without throwing. On failure the model keeps its
      // previous groups and the error is reported through an ErrorEvent.
      groups.add(realIndex, editedGroup);
      groupModel.setGroups((Group[]) groups.toArray(new Group[groups.size()]));
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
    }
  }

  /**
   * Returns true when the user cancelled. The cancel flag is read after the dialog has been
   * disposed.
   */
  private boolean showDialog(StandardDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private static char[] prepareChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 98;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, charsLength = chars.length; i<charsLength; i++) {
      char c = chars[i];
      int mask;
      switch (i%5) {
        case 0:
          mask = 105;
          break;
        case 1:
          mask = 18;
          break;
        case 2:
          mask = 34;
          break;
        case 3:
          mask = 30;
          break;
        default:
          mask = 98;
          break;
      }
      chars[i] = (char) (c^mask);
    }
    return new String(chars).intern();
  }

}
