/*
 * Context action that edits the account in the selected row of a sorted account table. It first
 * loads what the editor needs: the account, its transfer quota, administrator logins, groups,
 * certificate and public key aliases, and resource descriptors. It then wraps an
 * AccountEditorDialog in a StandardDialog and loops. Each confirmed edit builds a new Account and
 * sends it through an AccountResourceTask, and only on success is the model row replaced. A failed
 * update is reported through an ErrorEvent and reopens the dialog, while a failure during loading
 * is reported the same way and ends the action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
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

final class EditAccountAction extends ContextAction {
    private final JTable table;
    private final AccountTableModel accountModel;
    private final String serverName;

    public EditAccountAction(EventContext context, String serverName, JTable table, AccountTableModel accountModel) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountModel);
        this.accountModel = accountModel;
        Assert.notNull(serverName);
        this.serverName = serverName;
    }

    public void actionPerformed(ActionEvent e) {
        int rawIndex = table.getSelectedRow();
        if (rawIndex == -1) {
            return;
        }
        // The table's model is a TableSorter, so the view row is converted to the underlying
        // AccountTableModel index; without this a sorted table would edit the wrong account.
        int index = ((TableSorter)table.getModel()).modelIndex(rawIndex);
        try {
            Account account = accountModel.getAccount(index);
            AccountTransferQuota quota = accountModel.getQuota(index);
            // All the editor's data is fetched before the dialog opens; if any of these calls
            // throws, the dialog is skipped and control goes to the outer catch.
            String[] administrators = AccountUtils.getAdministratorLogins(serverName, context);
            Group[] groups = AccountUtils.getGroups(serverName, context);
            ServerAliasSource aliasSource = ServerAliasSource.load(context);
            ResourceDescriptor[] descriptors = new ResourceListEvent(context, serverName).fire().getResources();
            AccountEditorDialog accountEditor = new AccountEditorDialog(context, serverName, account, administrators, groups,
                    buildAliases(aliasSource), descriptors, quota);
            StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitleKey).toString(),
                    accountEditor, context
            );
            // the dialog is shown again until the update succeeds or the user cancels
            while (!showDialog(dialog)) {
                Account newAccount = accountEditor.buildAccount();
                try {
                    new AccountResourceTask(context, serverName, newAccount).runAndWait();
                    // The local model changes only after the task finished without throwing, so
                    // the table does not show an update that failed.
                    accountModel.setAccount(index, newAccount);
                    return;
                } catch (Throwable ex) {
                    // The error is reported and the loop reopens the same dialog for another
                    // attempt.
                    new ErrorEvent(context, ex, true).fire();
                }
            }
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Joins certificate aliases followed by public key aliases into one array; a name present in
     * both maps appears twice.
     */
    private String[] buildAliases(ServerAliasSource aliasSource) {
        List aliases = new ArrayList(Arrays.asList(aliasSource.getCertificateMap().getAliases()));
        aliases.addAll(Arrays.asList(aliasSource.getPublicKeyMap().getAliases()));
        return (String[])aliases.toArray(new String[aliases.size()]);
    }

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 71;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars[i] ^= i % 5 == 4? (char)71 : i % 5 == 3? (char)17 : i % 5 == 0? (char)5 : i % 5 == 2? (char)11 : (char)77;
        }
        return new String(chars).intern();
    }



    private static final String nameKey;
    private static final String descriptionKey;
    private static final String dialogTitleKey;

    static {
        nameKey = decode(prepareChars(""));
        descriptionKey = decode(prepareChars(""));
        dialogTitleKey = decode(prepareChars(""));
    }
}
