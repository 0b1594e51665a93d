/*
 * A context action that saves the triggers edited in a DomainTriggersPanel. actionPerformed first
 * checks that the loaded ManagerSettings contain the class named in strings[4]. If they do not, it
 * shows a notification with the license type and stops. Otherwise it reads the panel's triggers,
 * wraps them in an EventServiceDescriptor, runs a ServiceTaskPanel for the panel's name and then
 * reloads the panel. Any throwable, including one from loading the settings, is fired as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class SaveTriggersAction extends ContextAction {

    public SaveTriggersAction(EventContext eventContext, DomainTriggersPanel triggerSource) {
        // strings[1] and strings[0] are passed to ContextAction in this order, alongside the
        // context.
        super(eventContext, strings[1], strings[0]);
        Assert.notNull(triggerSource);
        this.triggerSource = triggerSource;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            if (!hasPermission()) {
                return;
            }
            Trigger[] triggers = this.triggerSource.getTriggers();
            // The panel's getName supplies the name for the task. loadTriggers runs only after
            // runAndCheck returns without throwing.
            new ServiceTaskPanel(context, triggerSource.getName(), new EventServiceDescriptor(triggers)).runAndCheck();
            triggerSource.loadTriggers();
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    private boolean hasPermission() throws Throwable {
        ManagerSettings settings = ManagerSettings.load(context);
        // The checked class is loaded from strings[4] on first use and cached in permissionClass.
        // If the check fails, the license type is shown and false stops the save.
        if (!settings.containsClass(permissionClass == null ? permissionClass = loadClass(strings[4]) : permissionClass)) {
            showWarning(settings.getLicense().getType());
            return false;
        }
        return true;
    }

    private void showWarning(String type) {
        // The notification uses strings[2], strings[3] and the value 0, and the license type is
        // passed to show.
        new Notification(context, strings[2], strings[3], 0).show(type);
    }

    static Class permissionClass;
    private final DomainTriggersPanel triggerSource;

    /**
     * Index use: 0 and 1 go to the ContextAction constructor, 2 and 3 to the notification, and 4
     * names the class checked in hasPermission.
     */
    private static final String strings[] = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError carrying the original as its cause,
     * and rethrow throws it unchecked.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Only a one-character string is changed, with its char XORed with 4.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 4);
        }
        return chars;
    }

    // reverses the XOR encoding of the string constants
    private static String decode(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, in the order 12, 74, 85,
        // 60, 4. For example, index 6 uses 74.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 12);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 74);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 85);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 60);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 4);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
