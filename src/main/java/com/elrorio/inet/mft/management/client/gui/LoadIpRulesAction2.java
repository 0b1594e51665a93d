/*
 * A context action that fetches a service's directory monitors and hands them to a
 * DirectoryMonitorTableModel. actionPerformed builds a GetDirectoryMonitorsTask for the service
 * name and runs it through a TaskPerformer under a localized title. It then passes
 * task.getMonitors() to setMonitors. Any throwable is reported as an ErrorEvent. The texts come
 * from static fields built by prepareChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetDirectoryMonitorsTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

public class LoadIpRulesAction2 extends ContextAction {

    /**
     * Both the model and the service name are asserted non-null before they are stored.
     */
    public LoadIpRulesAction2(EventContext eventContext, String serviceName, DirectoryMonitorTableModel rulesHandler) {
        super(eventContext, actionName, actionDescription);
        Assert.notNull(rulesHandler);
        this.rulesHandler = rulesHandler;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent event) {
        GetDirectoryMonitorsTask task = new GetDirectoryMonitorsTask(context, serviceName);
        try {
            // The TaskPerformer gets a one-element task array. setMonitors is reached only if
            // start returns without throwing, so a failed fetch does not update the model.
            new TaskPerformer(new StringResource(context, taskTitle).toString(), true, new AbstractTask[]{task}).start();
            rulesHandler.setMonitors(task.getMonitors());
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    private final DirectoryMonitorTableModel rulesHandler;
    private final String serviceName;

    private static final String taskTitle = decode(prepareChars(""));
    private static final String actionDescription = decode(prepareChars(""));
    private static final String actionName = decode(prepareChars(""));

    /**
     * Only a one-character string is changed, with its char XORed with 50.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 50);
        }
        return chars;
    }

    // reverses the XOR encoding of the string constants
    private static String decode(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, in the order 36, 95, 108,
        // 61, 50. For example, index 3 uses 61.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 36);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 95);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 108);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 61);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 50);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
