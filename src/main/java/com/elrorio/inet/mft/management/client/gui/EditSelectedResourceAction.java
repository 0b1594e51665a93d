/*
 * Edits the resource in the selected table row. It first runs a license check, then maps the
 * selected view row to a model index through the TableSorter and opens a ResourceDescriptorDialog
 * on that descriptor. If the dialog is confirmed, it starts a ResourceTask with the edited
 * descriptor and then replaces the row in the ResourceTableModel. Any Throwable along the way,
 * including one from the check, is reported as an ErrorEvent instead of being propagated. The
 * class used by the check is cached in a static field that all instances share.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditSelectedResourceAction extends ContextAction {

    private final JTable table;
    private final ResourceTableModel resourceList;
    private final String resourceType;

    /**
     * Entries 0 and 1 are the texts passed to ContextAction, entries 2 and 3 are the notification
     * texts, and entry 4 is the class name handed to loadClass.
     */
    private static final String[] strings = {
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars(""))
        };

    // decodes the obfuscated string constants
    private static char[] prepareChars(String string) {
        // A one-character literal has its char XORed with 78 first; any other length is returned
        // as it is.
        char[] charOriginal = string.toCharArray();
        if (charOriginal.length == 1) charOriginal[0] = (char)(78 ^ charOriginal[0]);
        return charOriginal;
    }

    private static String decode(char[] charEncoded) {
        // XORs each char in place with a key chosen by its position modulo 5, then interns the
        // result.
        int x = 0;
        int length = charEncoded.length;
        for (int index = 0; index < length; index++) {
            int i = index % 5;
            switch (i) {
            case 0: x = 106; break;
            case 1: x = 125; break;
            case 2: x = 23; break;
            case 3: x = 46; break;
            default: x = 78; break;
            }
            charEncoded[index] = (char)(charEncoded[index] ^ x);
        }
        return (new String(charEncoded)).intern();
    }


    public EditSelectedResourceAction(EventContext context, String resourceType, JTable table,
                                      ResourceTableModel resourceList) {
        // strings[1] is passed before strings[0].
        super(context, strings[1], strings[0]);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(resourceType);
        this.resourceType = resourceType;

        Assert.notNull(resourceList);
        this.resourceList = resourceList;
    }


    public void actionPerformed(ActionEvent e) {
        try {
            // When access is denied, verifyAccess has already shown a notification, so the action
            // just stops.
            if (!verifyAccess()) return;

            int viewRow = table.getSelectedRow();
            // getSelectedRow returns -1 when no row is selected; in that case nothing happens.
            if (viewRow == -1) return;

            TableSorter model = (TableSorter)table.getModel();
            // The selection is a view index, and modelIndex converts it to the model index. For
            // example, if sorting shows model row 3 at the top, view row 0 becomes index 3, so the
            // right descriptor is edited.
            int index = model.modelIndex(viewRow);

            ResourceDescriptor descriptor = resourceList.getResourceDescriptor(index);

            ResourceDescriptorDialog dialog = new ResourceDescriptorDialog(context, descriptor);
            // runDialog returns true when the dialog was canceled, and then the table is left
            // untouched.
            if (runDialog(dialog)) return;

            descriptor = dialog.getSelectedDescriptor();

            ResourceTask task = new ResourceTask(context, resourceType, descriptor);
            // The task runs before the row is replaced, so if startChecked throws, the catch
            // reports the error and the row keeps its old descriptor.
            task.startChecked();

            resourceList.replaceResourceDescriptor(index, descriptor);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }


    private boolean runDialog(ResourceDescriptorDialog dialog) {
        dialog.setVisible(true);
        // The dialog is disposed once setVisible returns, and its cancel state is read only after
        // that.
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * This stays null until the first verifyAccess call and then holds the loaded class for every
     * later call.
     */
    static Class loadedClass;

    private boolean verifyAccess() throws Throwable {
        ManagerSettings settings = ManagerSettings.load(context);

        Class editor = loadedClass;
        if (editor == null) {
            editor = loadClass(strings[4]);
            loadedClass = editor;
        }

        // When the settings do not contain the loaded class, the user is shown a notice naming the
        // license type and the edit is refused.
        if (!settings.containsClass(editor)) {
            notifyError(settings.getLicense().getType());
            return false;
        }

        return true;
    }

    private void notifyError(String editionName) {
        // The license type string is passed as the argument of show.
        new Notification(context, strings[2], strings[3], 0).show(editionName);
    }
    static Class loadClass(String s) {
        try {
            // A ClassNotFoundException is rethrown as NoClassDefFoundError with the original
            // exception as its cause; being a Throwable, it is still caught and reported by
            // actionPerformed.
            return Class.forName(s);
        } catch (ClassNotFoundException ex1) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(ex1);
            throw error;
        }
    }

}
