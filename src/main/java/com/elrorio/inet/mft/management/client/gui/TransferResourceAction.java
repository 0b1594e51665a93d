/*
 * Adds a resource under a remote path through a selection loop. The user picks a resource in a
 * ResourceSelectDialog. A name already in the table is rejected with a notification, and a
 * settings check must pass. A ResourceTask then transfers the resource before it is appended to
 * the table model. The same dialog is reopened after each rejection or failure. The class used by
 * the check is loaded once and kept in a static field shared by all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

final class TransferResourceAction extends ContextAction {

    private final ResourceTableModel tableOfContents;

    private final String remotePath;

    /**
     * Indices are fixed by use: 0 is the class name for the settings check, 1 and 2 the refusal
     * notification, 3 and 4 the duplicate notification, and 5 and 6 the action's name and
     * description.
     */
    private static final String[] labels = {
            decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars(""))
    };

    public TransferResourceAction(EventContext context, String remotePath, ResourceTableModel tableOfContents) {
        super(context, labels[5], labels[6]);
        Assert.notNull(remotePath);
        this.remotePath = remotePath;
        Assert.notNull(tableOfContents);
        this.tableOfContents = tableOfContents;
    }

    public void actionPerformed(ActionEvent event) {
        final ResourceSelectDialog dialog = new ResourceSelectDialog(context);
        // The loop has no exit condition of its own; only cancel, a null selection or a successful
        // transfer returns from it.
        do {
            if (runDialog(dialog)) return;

            ResourceDescriptor descriptor = dialog.getSelectedResource();
            if (null == descriptor) return;

            if (tableOfContents.containsResourceNamed(descriptor)) {
                new Notification(context, labels[3], labels[4],
                        0).show(descriptor);
                // continue reopens the dialog so the user can pick another resource.
                continue;
            }

            // The check runs first, and short-circuit evaluation means a refused check never
            // starts a ResourceTask. Either kind of failure falls through and loops back to the
            // dialog.
            if (isAllowed() && transfer(descriptor)) {
                tableOfContents.addResourceDescriptor(descriptor);
                return;
            }

        } while(true);

    }

    private boolean runDialog(ResourceSelectDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }


    /**
     * Returns true only if startChecked completes without throwing; any Throwable is reported
     * through an ErrorEvent and gives false.
     */
    private boolean transfer(ResourceDescriptor descriptor) {
        try {
            new ResourceTask(context, remotePath, descriptor).startChecked();
            return true;
        } catch(Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
        return false;
    }

    private boolean isAllowed() {

        try {
            ManagerSettings settings = ManagerSettings.load(context);

            // The first call loads the class through loadClass and stores it in cachedClass, and
            // later calls reuse the stored class.
            if (settings.containsClass(cachedClass != null ? cachedClass : (cachedClass = loadClass(labels[0])))) {
                return true;
            }

            // Reached when the settings do not contain the class; the notification is shown with
            // the license type from the settings.
            new Notification(context, labels[1], labels[2],
                    0).show(settings.getLicense().getType());

        } catch(Throwable t) {
            // A missing class arrives here as the NoClassDefFoundError thrown by loadClass, so the
            // check fires an error event and returns false.
            new ErrorEvent(context, t, true).fire();
        }
        return false;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException cnfe) {
            // Wraps the checked ClassNotFoundException as the cause of an unchecked
            // NoClassDefFoundError, so callers need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    static Class cachedClass;

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        // Keys cycle by i % 5 through a space, 'j', 29, 27 and '!'.
        for (int i = 0, l = chars.length; i < l; i++) {
            char aChar = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = ' ';
                    break;

                case 1:
                    key = 'j';
                    break;

                case 2:
                    key = 29;
                    break;

                case 3:
                    key = 27;
                    break;

                default:
                    key = '!';
                    break;
            }
            aChar = (char) (aChar ^ key);
            chars[i] = aChar;
        }

        return new String(chars).intern();
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '!');
        }

        return chars;
    }
}
