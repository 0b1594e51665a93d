/*
 * Handles a request to add an account template. It first loads administrator logins, groups,
 * server aliases and script resources, then shows a template dialog built from them. The loop
 * reopens the same dialog until the user cancels or a template is stored. A template is stored by
 * running a StoreAccountTemplateCommand in a TaskPerformer. Only after that does the template go
 * into the table model, and an AccountTemplatesEvent then carries the full list. Errors are
 * reported as ErrorEvents.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreAccountTemplateCommand;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.tools.TaskPerformer.ExecutionException;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds an account template action.
 */
final class AddAccountAction extends ContextAction {

    /**
     * Six strings, each built once at class load by prepareChars and then decode. They are used by
     * index: 1 and 0 in the constructor, 4 for the dialog title, 5 for the task label, and 3 and 2
     * for the notification.
     */
    private static final String[] keys = {decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))};

    private final AccountTemplateTableModel accountStore;
    private final String accountName;

    /**
     * Create new <code>AddAccountAction</code>.
     */
    public AddAccountAction(EventContext context, String accountName, AccountTemplateTableModel accountStore) {
        super(context, keys[1], keys[0]);
        Assert.notNull(accountStore);
        this.accountStore = accountStore;
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    /**
     * Handles an event.
     */
    public void actionPerformed(ActionEvent e) {
        // AccountUtils.flag is read once per run. While it is false, a template already in the
        // store only triggers the notification, and the dialog is shown again. While it is true,
        // the duplicate goes on to be stored.
        boolean disabled = AccountUtils.flag;
        try {

            // All dialog inputs are loaded before the dialog opens. A failure in any of them
            // reaches the outer catch, which reports it and ends the action without showing the
            // dialog.
            String[] accounts = AccountUtils.getAdministratorLogins(accountName, context);
            Group[] groups = AccountUtils.getGroups(accountName, context);
            ServerAliasSource aliases = ServerAliasSource.load(context);
            ResourceDescriptor[] scripts = new ResourceListEvent(context, accountName).fire().getResources();
            AccountTemplateDialogPanel accountPanel = new AccountTemplateDialogPanel(context, accounts, groups, collectAliases(aliases), scripts);
            StandardDialog dialog = new StandardDialog(null, new StringResource(context, keys[4]).toString(), accountPanel, context);
            // the dialog is shown again until a new template is stored or the dialog is canceled
            while (!runDialog(dialog)) {
                // A failure while building, storing or adding the template is reported here, and
                // the loop then shows the same dialog and panel again.
                try {
                    AccountTemplate template = accountPanel.buildTemplate();
                    if (accountStore.containsTemplate(template)) {
                        notifyAccountCreated(template);
                        if (!disabled) {
                            continue;
                        }
                    }

                    // The store task runs first. If createAccount throws, addTemplate and the
                    // event are skipped, so the table model gains only templates whose store task
                    // completed.
                    createAccount(template);
                    accountStore.addTemplate(template);
                    // The event carries the store's full template list, including the one just
                    // added.
                    new AccountTemplatesEvent(context, accountName, accountStore.getTemplates()).dispatch();

                    return;
                } catch (Throwable ex) {
                    new ErrorEvent(context, ex, true).fire();
                }
            }

        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }

    }

    private void createAccount(AccountTemplate template) throws TaskPerformer.ExecutionException {
        new TaskPerformer(new StringResource(context, keys[5]).toString(), true, new AbstractTask[] {new StoreAccountTemplateCommand(context, accountName, template)}).start();
    }

    /**
     * The dialog is disposed before isCanceled is read. A true result means the user canceled,
     * which ends the loop in actionPerformed.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyAccountCreated(AccountTemplate template) {
        new Notification(context, keys[3], keys[2]).show(template.getName());
    }

    /**
     * Certificate aliases come first, then public-key aliases. Any alias present in both maps
     * appears twice.
     */
    private String[] collectAliases(ServerAliasSource source) {
        List aliases = new ArrayList(Arrays.asList(source.getCertificateMap().getAliases()));
        aliases.addAll(Arrays.asList(source.getPublicKeyMap().getAliases()));
        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    /**
     * A one-character input is XORed with a fixed value; input of any other length is returned
     * unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x30);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a constant chosen by its index modulo 5, for example index
     * 3 with 127, and the result is interned.
     */
    private static String decode(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; i++) {
            char by = chars[i];
            int n;

            switch (i % 5) {
                case 0:
                    n = 33;
                    break;
                case 1:
                    n = 92;
                    break;
                case 2:
                    n = 98;
                    break;
                case 3:
                    n = 127;
                    break;
                default:
                    n = 48;
            }

            chars[i] = (char) (by ^ n);
        }

        return (new String(chars)).intern();
    }

}
