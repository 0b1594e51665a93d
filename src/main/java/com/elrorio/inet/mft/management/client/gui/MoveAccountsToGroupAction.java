/*
 * Context action that edits which accounts of a domain belong to the group selected in a sorted
 * table. It maps the selected view row to a model row, fetches the domain's accounts with an
 * AccountListEvent, and opens GroupAccountsDialog with the ungrouped accounts and the group's
 * current members. Unless the dialog is canceled, each account in its selected set gets a null
 * group name and each in its unselected set gets the group's name, through one AccountResourceTask
 * per account. Any failure is reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

final class MoveAccountsToGroupAction extends ContextAction {

    private static final String actionName = xorDecode(prepareChars(""));
    private static final String actionTooltip = xorDecode(prepareChars(""));

    /**
     * The table's model must be a TableSorter, because actionPerformed casts it to map view rows
     * to model rows.
     */
    private final JTable table;
    private final GroupTableModel accountSource;
    private final String domainName;

    public MoveAccountsToGroupAction(EventContext context, JTable table, String domainName, GroupTableModel accountSource) {
        super(context, actionName, actionTooltip);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountSource);
        this.accountSource = accountSource;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent e) {
        int selected = table.getSelectedRow();
        if (selected == -1) {
            return;
        }
        TableSorter sort = (TableSorter)table.getModel();
        // Sorting can reorder view rows, so the view index is mapped to the model index before the
        // groups are looked up.
        int model = sort.modelIndex(selected);
        // The model index is used as a position in the array from getGroups, which assumes the
        // table model and that array share one order.
        Group group = (Group)new ArrayList(Arrays.asList(accountSource.getGroups())).get(model);
        Account[] accounts = new AccountListEvent(context, domainName).dispatch().getAccounts();
        GroupAccountsDialog accountsDialog = new GroupAccountsDialog(context, group, filterUngroupedAccounts(accounts), filterAccountsByGroup(group, accounts));
        // A canceled dialog leaves every account unchanged.
        if (showAccountsDialog(accountsDialog)) {
            return;
        }
        try {
            // Both calls sit in one try block, so a failure while clearing groups skips the
            // assignments that follow.
            assignGroup(null, accountsDialog.getSelectedAccounts());
            assignGroup(group.getName(), accountsDialog.getUnselectedAccounts());
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }

    /**
     * Returns true when the user canceled; the flag is read after the dialog is disposed.
     */
    private boolean showAccountsDialog(GroupAccountsDialog accountsDialog) {
        accountsDialog.setVisible(true);
        accountsDialog.dispose();
        return accountsDialog.isCanceled();
    }

    /**
     * For each account, a copy gets the new group name and is passed to an AccountResourceTask.
     * The local account changes only after runAndWait returns without throwing, so a failed update
     * leaves that account and the remaining ones untouched. When DirectoryMonitorTab.toggled is
     * set, the loop returns after the first account.
     */
    private void assignGroup(String groupName, Set accounts) throws Throwable {
        boolean disabledEmit = DirectoryMonitorTab.toggled;
        Iterator accountIterator = accounts.iterator();
        Account account, updatedAccount;
        while(accountIterator.hasNext()) {
            account = (Account)accountIterator.next();
            updatedAccount = new Account(account);
            updatedAccount.setGroupName(groupName);
            new AccountResourceTask(context, domainName, updatedAccount).runAndWait();
            account.setGroupName(groupName);
            if (disabledEmit) {
                return;
            }
        }
    }

    private Account[] filterAccountsByGroup(Group group, Account[] accounts) {
        boolean disabledEmit = DirectoryMonitorTab.toggled;
        List res = new ArrayList();
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            // Equality is tested on the group's name, so accounts with a null group name never
            // match.
            if (group.getName().equals(account.getGroupName())) {
                res.add(account);
            }
            if (disabledEmit) {
                break;
            }
        }
        return (Account[])res.toArray(new Account[res.size()]);
    }

    private Account[] filterUngroupedAccounts(Account[] accounts) {
        boolean disabledEmit = DirectoryMonitorTab.toggled;
        List res = new ArrayList();
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            // An account counts as ungrouped only when its group name is null.
            if (account.getGroupName() == null) {
                res.add(account);
            }
            if (disabledEmit) {
                break;
            }
        }
        return (Account[])res.toArray(new Account[res.size()]);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String orig) {
        char[] res = orig.toCharArray();
        if (res.length == 1) {
            res[0] ^= 17;
        }
        return res;
    }

    // Second step: XORs each char with a key repeating every five positions.
    private static String xorDecode(char[] orig) {
        for (int i = 0, origLength = orig.length; i < origLength; i++) {
            orig[i] = (char) (orig[i] ^ (i % 5 == 0 ? 54 : (i % 5 == 1 ? 97 : (i % 5 == 2 ? 70 : (i % 5 == 3 ? 122 : 17)))));
        }
        return new String(orig).intern();
    }
}
