/*
 * Gathers the domain's administrator logins, groups, certificate and public-key aliases, resources
 * and account templates, and shows them in an AccountTemplateEditor inside a dialog. The dialog is
 * shown again and again until the user cancels or an account is created. An account already in the
 * table brings up a notification showing its login, and unless AccountUtils.abortAfterFirst is
 * set, the dialog reappears. Otherwise a LoginEvent is dispatched, the password is set, an
 * AccountResourceTask is run and waited for, and the account is added to the table. Password-rule
 * failures and other errors are reported, and the dialog opens again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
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

final class ResetPasswordAction extends ContextAction {

    private final AccountTableModel accountStore;
    private final String domainName;
    private final AccountTemplateTableModel options;

    public ResetPasswordAction(EventContext context, String domainName, AccountTableModel accountStore, AccountTemplateTableModel options) {
        super(context, strings[7], strings[6]);
        Assert.notNull(accountStore);
        this.accountStore = (accountStore);
        Assert.notNull(domainName);
        this.domainName = (domainName);
        Assert.notNull(options);
        this.options = (options);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // The flag is read once, so a change during the dialog loop has no effect on this run.
        boolean c = AccountUtils.abortAfterFirst;
        try {
            String[] administrators = AccountUtils.getAdministratorLogins(domainName, context);
            Group[] availableGroups = AccountUtils.getGroups(domainName, context);
            ServerAliasSource aliasSource = ServerAliasSource.load(context);
            ResourceDescriptor[] availableResources = new ResourceListEvent(context, domainName).fire().getResources();
            AccountTemplateEditor accountEditor = new AccountTemplateEditor(context, administrators, availableGroups, collectAliases(aliasSource), availableResources, options.getTemplates());

            StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[5]).toString(), accountEditor, context);

            // runDialog returns true on cancel, so the body runs after each confirmation. The same
            // editor is reused, so its entries survive a retry.
            while (!runDialog(dialog)) {
                Account account = accountEditor.getAccount();
                if (accountStore.containsAccount(account)) {
                    notifyPasswordChanged(account);
                    if (!c) {continue;}
                }

                try {
                    // The LoginEvent is dispatched before the password is stored and the account
                    // is added. If it throws, nothing is stored and the loop opens the dialog
                    // again.
                    LoginEvent ev = new LoginEvent(context, domainName, account, accountEditor.getPassword(), false);
                    ev.dispatch();

                    account.setPassword(accountEditor.getPassword());
                    AccountResourceTask task = new AccountResourceTask(context, domainName, account);
                    task.runAndWait();

                    accountStore.addAccount(account);
                    return;
                } catch (PasswordRequirementsMessage failure) {
                    showFailure(failure);
                } catch (Throwable error) {
                    new ErrorEvent(context, error, true).fire();
                }
            }
            return;
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
            return;
        }
    }

    /**
     * Picks one notification: the reason with the list of missing character types when both exist,
     * the reason alone, or the list alone. Nothing is shown when there is neither. With
     * abortAfterFirst set, more than one notification can appear.
     */
    private void showFailure(PasswordRequirementsMessage failure) {
        boolean c = AccountUtils.abortAfterFirst;
        if ((failure.getReason() != null) && failure.hasComplexityFailures()) {
            new Notification(context, strings[3], strings[0])
                    .show(new Object[]{failure.getReason(), buildFailureMessage(failure)});
            if (!c) {return;}
        }

        if (failure.getReason() != null) {
            new Notification(context, strings[3], strings[1])
                    .show(new Object[]{failure.getReason()});
            if (!c) {return;}
        }

        if (failure.hasComplexityFailures()) {
            new Notification(context, strings[3], strings[2])
                    .show(new Object[]{buildFailureMessage(failure)});
        }
    }

    /**
     * Joins the missing character types in a fixed order: upper case, lower case, digit,
     * non-alphanumeric. The separator strings[9] goes only between items, so lacking lower case
     * and a digit gives lower, separator, digit. No failures give an empty string.
     */
    private String buildFailureMessage(PasswordRequirementsMessage failure) {
        StringBuffer result = new StringBuffer();
        if (failure.lacksUpperCase()) {
            result.append(new StringResource(context, strings[11]));
        }
        if (failure.lacksLowerCase()) {
            String sep = result.length() > 0 ? strings[9] : "";
            result.append(sep).append(new StringResource(context, strings[10]));
        }
        if (failure.lacksDigit()) {
            String sep = result.length() > 0 ? strings[9] : "";
            result.append(sep).append(new StringResource(context, strings[8]));
        }
        if (failure.lacksNonAlphaNumeric()) {
            String sep = result.length() > 0 ? strings[9] : "";
            result.append(sep).append(new StringResource(context, strings[12]));
        }
        return result.toString();
    }

    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        // The dialog is disposed before isCanceled is read.
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyPasswordChanged(Account account) {
        new Notification(context, strings[3], strings[4])
                .show(account.getLogin());
    }

    /**
     * Certificate aliases come first, followed by public-key aliases; duplicates are kept.
     */
    private String[] collectAliases(ServerAliasSource aliaseSources) {
        List result = new ArrayList(Arrays.asList(aliaseSources.getCertificateMap().getAliases()));
        result.addAll(Arrays.asList(aliaseSources.getPublicKeyMap().getAliases()));
        return (String[]) result.toArray(new String[result.size()]);
    }
    private static final String[] strings = {
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
    };

    /**
     * A one-character input is XORed with a tab; longer inputs are returned unchanged.
     */
    private static char[] prepareChars(String encoded) {
        char[] result = encoded.toCharArray();
        if (result.length == 1) {
            result[0] ^= '\t';
        }
        return result;
    }

    /**
     * Each character is XORed in place with a key picked by its position modulo 5; position 4, for
     * example, uses a tab.
     */
    private static String decode(char[] chars) {
        char[] charArray;
        int length = (charArray = chars).length;
        for (int j = 0; (length = length) > j; j++) {
            int decoded = (charArray[j] ^ ((j % 5) == 0 ? 15 : (j % 5) == 1 ? '|' : (j % 5) == 2 ? 'e' : (j % 5) == 3 ? '+' : '\t'));
            charArray[j] = (char) decoded;
        }
        return new String(charArray).intern();
    }
}
