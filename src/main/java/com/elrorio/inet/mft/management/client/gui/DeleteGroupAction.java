/*
 * Deletes the group selected in a sorted table after the user confirms, then clears that group
 * from accounts fetched for the host. actionPerformed maps the selected view row to a model row
 * through the TableSorter and removes the group from a copy of the model's array. Only after
 * confirmation and a successful TestConnectionTask for the host and group name does it write the
 * shortened array back. If the task fails, the table model is left as it was; any Throwable after
 * confirmation is reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class DeleteGroupAction extends ContextAction {
    private static final String name;
    static {
    	name = decode(prepareChars(""));
    }
    private static final String description;
    static {
    	description = decode(prepareChars(""));
    }
    private static final String confirmTitle;
    static {
    	confirmTitle = decode(prepareChars(""));
    }
    private static final String confirmMessage;
    static {
    	confirmMessage = decode(prepareChars(""));
    }
    private final JTable table;
    private final GroupTableModel groups;
    private final String host;

    public DeleteGroupAction(
        EventContext ec, String host, JTable table, GroupTableModel groups
    ) {
        super(ec, name, description);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(groups);
        this.groups = groups;

        Assert.notNull(host);
        this.host = host;
    }

    public void actionPerformed(ActionEvent ignored) {
        // The flag is read once at the start, so a change while the confirmation is open does not
        // affect this run.
        boolean toggled = DirectoryMonitorTab.toggled;
    	// A value of -1 means no row is selected, and the action does nothing.
    	int viewIndex = table.getSelectedRow();
        if (viewIndex == -1) {
            return;
        }

        TableSorter sorter = (TableSorter)table.getModel();
        // The table shows a sorted view, so the view row must be translated. For example, if
        // sorting puts model row 3 at view row 0, selecting the top row removes index 3.
        int modelIndex = sorter.modelIndex(viewIndex);
        // The removal works on a copy. If the user declines, the copy is dropped and the model
        // keeps all its groups.
        List group = new ArrayList(Arrays.asList(groups.getGroups()));
        Group entry = (Group)group.remove(modelIndex);
        if (!confirmDelete(entry)) {
            return;
        }

        try {
            new TestConnectionTask(context, host, entry.getName()).executeAndCheck();

            // This runs only after the task succeeded, because an exception from executeAndCheck
            // jumps straight to the catch.
            Group[] entries = (Group[])group.toArray(new Group[group.size()]);
            groups.setGroups(entries);

            Account[] accounts = new AccountListEvent(
                context, host
            ).dispatch().getAccounts();

            // Accounts whose group name equals the deleted group's name get their group name set
            // to null. When the toggled flag was set, the loop stops after the first account,
            // whether or not it matched.
            for (int i = 0; i < accounts.length; ++i) {
                Account account = accounts[i];
                if (entry.getName().equals(account.getGroupName())) {
                    account.setGroupName(null);
                }
                if(toggled)
                	break;
            }
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean confirmDelete(Group entry) {
        Confirmation confirmation = new Confirmation(
            context, confirmTitle, confirmMessage
        );

        // The group's name is passed to show, which returns true when the user confirms.
        return confirmation.show(entry.getName());
    }
    
    private static char[] prepareChars(String key) {
    	// A one-character input is first XORed with 26; other lengths pass through unchanged.
    	char[] chars = key.toCharArray();
    	if(chars.length == 1) {
    		chars[0] = (char) (chars[0] ^ 26);
    	}
    	return chars;
    }
    
    // Reverses the XOR masking applied to string constants.
    private static String decode(char[] chars) {
    	char C = 79;
    	// Keys cycle by index modulo 5: 24, 18, 74, 20, 26.
    	for(int i = 0, length = chars.length; i < length; i++) {
    		switch(i % 5) {
    		case 0:
    			C = 24;
    			break;

    		case 1:
    			C = 18;
    			break;

    		case 2:
    			C = 74;
    			break;

    		case 3:
    			C = 20;
    			break;

    		default:
    			C = 26;
    		}
    		chars[i] = (char) (chars[i] ^ C);
    	}
    	return new String(chars).intern();
    }
}
