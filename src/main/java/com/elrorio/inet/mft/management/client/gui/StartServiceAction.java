/*
 * Starts a service from the settings held in a DBStoreServicePanel. It validates the panel, builds
 * a ServiceDescriptor from it, runs a ServiceStartTask4 and reports the result. On success it
 * shows an info notification. Any Throwable from the task or the notification goes to an
 * ErrorEvent and does not escape the action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class StartServiceAction extends ContextAction {

    private static final String name = decode(prepareChars(""));
    private static final String description = decode(prepareChars(""));

    private static final String title = decode(prepareChars(""));
    private static final String message = decode(prepareChars(""));

    private final DBStoreServicePanel panel;

    public StartServiceAction(EventContext context, DBStoreServicePanel panel) {
        super(context, name, description);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // Invalid panel input stops the action before any descriptor is built or task is run.
        if (!panel.isCorrect()) return;
            ServiceDescriptor descriptor = panel.getDescriptor();
            try {
                new ServiceStartTask4(context, descriptor).runTask();
                // Reached only when runTask returns normally, so this message never follows a
                // failed start.
                new Notification(context, title, message,
                        Notification.INFO).show();
            } catch(Throwable t) {
                // Catching Throwable routes errors as well as exceptions into the ErrorEvent, so
                // nothing propagates out of actionPerformed.
                new ErrorEvent(context, t, true).fire();
            }
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        // Keys cycle by i % 5 through 85, 123, 94, 17 and '|'; index 9 gives 9 % 5 = 4 and key
        // '|'.
        for (int i = 0, l = chars.length; i < l; i++) {
            char aChar = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;

                case 1:
                    key = 123;
                    break;

                case 2:
                    key = 94;
                    break;

                case 3:
                    key = 17;
                    break;

                default:
                    key = '|';
                    break;
            }
            aChar = (char) (aChar ^ key);
            chars[i] = aChar;
        }

        return new String(chars).intern();
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();

        // A one-character input is XORed with '|' here and then again with 85 at index 0 in
        // decode.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '|');
        }

        return chars;
    }
}
