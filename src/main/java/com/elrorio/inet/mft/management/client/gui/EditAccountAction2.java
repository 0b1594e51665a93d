/*
 * A context action that edits the account template in the selected table row and saves it.
 * actionPerformed gathers the account's administrator logins, groups, certificate and public-key
 * aliases and resource descriptors, then opens a dialog on the template. On confirmation it stores
 * the rebuilt template through a task, updates the template model and dispatches an
 * AccountTemplatesEvent. A failed save is reported and the dialog reopens, while cancelling
 * changes nothing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreAccountTemplateCommand;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditAccountAction2 extends ContextAction {

    /**
     * Shows the templates through a TableSorter, whose view rows are mapped back to templateModel
     * rows.
     */
    private final JTable table;
    private final AccountTemplateTableModel templateModel;
    private final String accountName;

    /**
     * labels[3] and labels[2] become the action name and description, labels[1] is the dialog
     * title key, and labels[0] is the save task title key.
     */
    private static final String[] labels = new String[] {
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars(""))
    };

    public EditAccountAction2(EventContext context, String accountName,
                             JTable table, AccountTemplateTableModel templateModel) {
        super(context, labels[3], labels[2]);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(templateModel);
        this.templateModel = templateModel;

        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // Converts the sorted view index to the underlying model index, so getTemplate and
        // setTemplate address the template the user actually selected; the table's model must be a
        // TableSorter for this cast.
        row = ((TableSorter) table.getModel()).modelIndex(row);
        try {
            AccountTemplate template = templateModel.getTemplate(row);
            // Each lookup from here to the dialog may throw; a failure before the dialog opens is
            // reported once by the outer catch.
            String[] administratorLogins =
                AccountUtils.getAdministratorLogins(accountName, context);

            Group[] groups = AccountUtils.getGroups(accountName, context);
            ServerAliasSource keyStoreHolder = ServerAliasSource.load(context);

            ResourceDescriptor[] resourceDescriptors = new ResourceListEvent(context, accountName).fire()
                .getResources();
            AccountTemplateDialogPanel panel = new AccountTemplateDialogPanel
                (context, administratorLogins, groups, collectAliases(keyStoreHolder),
                resourceDescriptors, template);
            StandardDialog dialog = new StandardDialog(null, new
                StringResource(context, labels[1]).toString(), panel, context);
            // runDialog returns true on cancel, which ends the loop. On confirm the template is
            // rebuilt from the panel and saved, and success returns at once. A failed save reports
            // the error and shows the same dialog again with the panel's current contents.
            while (!runDialog(dialog)) {
                template = panel.buildTemplate();
                try {
                    saveTemplate(template);
                    // The model is updated only after the save completed without throwing, so the
                    // table never shows an unsaved template.
                    templateModel.setTemplate(row, template);
                    // Sends the model's full template list, so listeners receive the whole current
                    // set for accountName rather than just the edited one.
                    new AccountTemplatesEvent(context, accountName,
                        templateModel.getTemplates()).dispatch();
                    return;
                }
                catch (Throwable t1) {
                    new ErrorEvent(context, t1, true).fire();
                }
            }
        }
        catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Runs a single StoreAccountTemplateCommand through TaskPerformer; a failure surfaces as
     * ExecutionException to the retry loop in actionPerformed.
     */
    private void saveTemplate(AccountTemplate template) throws TaskPerformer.ExecutionException {
        new TaskPerformer(new StringResource(context, labels[0]).toString(),
            true, new AbstractTask[] {new StoreAccountTemplateCommand(context,
            accountName, template)}).start();
    }

    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // Returns true when the user cancelled; the flag is read after dispose.
        return dialog.isCanceled();
    }

    private String[] collectAliases(ServerAliasSource keyStoreHolder) {
        // Certificate aliases come first, then public-key aliases, and names found in both maps
        // appear twice. The copy into an ArrayList is needed because Arrays.asList gives a
        // fixed-size list that rejects addAll.
        List aliases = new ArrayList(Arrays.asList(keyStoreHolder.getCertificateMap().getAliases()));
        aliases.addAll(Arrays.asList(keyStoreHolder.getPublicKeyMap().getAliases()));
        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    // Undoes the XOR obfuscation of the string constants
    private static String decode(char[] chars) {
        // Same five-key cycle by index modulo 5, with this class's keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 0x50;
                    break;
                case 2:
                    key = 0x2b;
                    break;
                case 3:
                    key = 0x1b;
                    break;
                default:
                    key = 0x1b;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
            return chars;
        }
        return chars;
    }
}
