/*
 * A context action that runs a RemoveAccountTask for the name and service descriptor taken from a
 * PasswordServicePanel, then has the panel refresh its descriptor. The task runs through
 * TaskPerformer under a title looked up from a resource key. Any failure, in the task or in the
 * refresh, is reported through an ErrorEvent instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.RemoveAccountTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

class ExecuteTaskAction2 extends ContextAction {

    private final PasswordServicePanel panel;

    /**
     * labels[1] and labels[2] name and describe the action, and labels[0] is the resource key for
     * the task title.
     */
    private static final String[] labels = new String[] {
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars(""))
    };

    public ExecuteTaskAction2(EventContext context, PasswordServicePanel panel) {
        super(context, labels[1], labels[2]);

        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The panel's name and descriptor are read at click time, so the task always uses the
            // panel's current values.
            new TaskPerformer(new StringResource(context, labels[0]).toString(),
                true, new AbstractTask[] {new RemoveAccountTask(context, panel.getName(),
                panel.getServiceDescriptor())}).start();
            // Runs only after start returns without throwing, so the panel is not refreshed after
            // a failed removal.
            panel.refreshDescriptor();
        }
        catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    // Undoes the XOR obfuscation of the string constants
    private static String decode(char[] chars) {
        // Same five-key cycle by index modulo 5, with this class's keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x49;
                    break;
                case 1:
                    key = 0x4c;
                    break;
                case 2:
                    key = 0x4f;
                    break;
                case 3:
                    key = 0x47;
                    break;
                default:
                    key = 0x1c;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        // A one-char input also gets the fifth key applied, in place.
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
            return chars;
        }
        return chars;
    }
}
