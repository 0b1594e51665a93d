/*
 * Adds a group to a GroupTableModel through a dialog. It fetches resource descriptors for the
 * named service with a ResourceListEvent and shows them in a FileSourcePanel inside a
 * StandardDialog. The dialog repeats until the user cancels or a group is accepted. Each new group
 * goes through a TitledServiceTask first, so the table changes only after that task returns
 * without throwing. The same dialog and panel are shown again on each retry.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class GroupAddAction extends ContextAction {

    private final GroupTableModel groups;
    private final String name;
    /**
     * Text table read by index: entries 4 and 3 become the action's name and description, 2 is the
     * dialog title, and 1 and 0 feed the duplicate-group notification.
     */
    private static final String[] strings = new String[]{
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
    };

    public GroupAddAction(EventContext context, String name, GroupTableModel groups) {
        super(context, strings[4], strings[3]);
        Assert.notNull(groups);
        this.groups = groups;
        Assert.notNull(name);
        this.name = name;
    }

    public void actionPerformed(ActionEvent e) {
        boolean toggled = com.elrorio.util.event.Event.toggled;
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList; otherwise
        // the add() after a successful task would throw UnsupportedOperationException.
        List groupList = new ArrayList(Arrays.asList(groups.getGroups()));
        ResourceDescriptor[] descriptors = new ResourceListEvent(context, name).fire().getResources();
        FileSourcePanel panel = new FileSourcePanel(context, descriptors);
        StandardDialog sd = new StandardDialog(null, new StringResource(context, strings[2]).toString(), panel, context);
        // waitForDialog returns true on cancel, so the loop runs while the user keeps confirming
        // and ends on cancel or on the break after a successful add.
        while (!waitForDialog(sd)) {
            Group group = panel.createGroup();
            // Duplicates are found with Group's equals against the table's groups plus any added
            // in this call. Unless Event.toggled is set, the dialog simply reopens without running
            // the task.
            if (groupList.contains(group)) {
                notifyGroup(group);
                if (!toggled) continue;
            }
            try {
                // If runAndCheck throws, the add and setGroups below are skipped, the error is
                // fired as an ErrorEvent and the dialog is shown again.
                new TitledServiceTask(context, name, group).runAndCheck();
                groupList.add(group);
                // The table is given a whole new array holding the old groups plus the new one.
                groups.setGroups((Group[]) groupList.toArray(new Group[groupList.size()]));
                break;
            } catch (Throwable ex) {
                new ErrorEvent(context, ex, true).fire();
            }
        }
    }

    /**
     * Shows the dialog, disposes it and reports whether it was canceled. Disposing leaves the
     * object usable, so the caller's loop can show it again.
     */
    private boolean waitForDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyGroup(Group group) {
        new Notification(context, strings[1], strings[0]).show(group.getName());
    }

    // Prepares an encoded string for decode()
    private static char[] prepareChars(String s) {
        // Only a one-character input is altered here, XORed with 99, the same value decode applies
        // at index 4. Longer inputs pass through unchanged.
        char[] arr = s.toCharArray();
        if (arr.length == 1) arr[0] ^= 99;
        return arr;
    }

    // XOR-decodes the characters with a five-value key
    private static String decode(char[] s) {
        // Works in place on the array. Each character is XORed with the key picked by i % 5; for
        // example index 7 gives 7 % 5 = 2 and XOR 98. The result is interned, so equal decoded
        // texts share one String instance.
        for (int end = s.length, i = 0; end > i; i++) {
            char c = s[i];
            switch (i % 5) {
                case 0:
                    c ^= 3;
                    break;
                case 1:
                    c ^= 43;
                    break;
                case 2:
                    c ^= 98;
                    break;
                case 3:
                    c ^= 127;
                    break;
                default:
                    c ^= 99;
                    break;
            }
            s[i] = c;
        }
        return new String(s).intern();
    }
}
