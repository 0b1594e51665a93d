/*
 * Defines a context action that applies the service configured in a DomainServicePanel. It first
 * checks that the loaded ManagerSettings contain the class of the panel's service descriptor. If
 * they do not, it shows an unsupported notice with the descriptor text and the license type. When
 * the ServiceStarter for the panel's name reports it is started, the action runs ServiceStartTask3
 * with the panel's service, rereads the panel and calls start on the starter. Any Throwable along
 * the way is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceAction
        extends ContextAction {

    private final DomainServicePanel servicePanel;
	/**
	 * Index 1 is the action name and index 0 is its description. Indexes 2 and 3 are the title and
	 * message keys of the unsupported notice.
	 */
	private static final String[] labels = {
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars(""))
	};

    public ServiceAction(EventContext context, DomainServicePanel servicePanel) {
        super(context, labels[1], labels[0]);

        Assert.notNull(servicePanel);
        this.servicePanel = servicePanel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // An unsupported service ends the action after the notice, and no starter is created.
            if (!checkServiceSupported()) {
                return;
            }
            ServiceStarter starter = new ServiceStarter(context, servicePanel.getName());
            if (starter.isStarted()) {
                ServiceDescriptor description = servicePanel.getService();

                // getService is called again here. A null result ends the action without running
                // the task.
                if (description == null) {
                    return;
                }
                ServiceStartTask3 task = new ServiceStartTask3(context, servicePanel.getName(), description);
                // The panel is reread, and the starter's start is called, only after startAndWait
                // returns.
                task.startAndWait();
                servicePanel.readServiceFromPanel();
                starter.start();
            }
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    private boolean checkServiceSupported()
            throws Throwable {
        ManagerSettings settings = ManagerSettings.load(context);
        ServiceDescriptor descriptor = servicePanel.getService();
        // If getService returns null, getClass throws NullPointerException. actionPerformed
        // catches it and reports it as an ErrorEvent.
        if (!settings.containsClass(descriptor.getClass())) {
            showUnsupportedNotice(descriptor.toString(), settings.getLicense().getType());
            return false;
        }
        return true;
    }

    private void showUnsupportedNotice(final String message, final String type) {
        // The two values are handed to show in order: descriptor text first, license type second.
        new Notification(context, labels[2], labels[3]).show(new Object[] { message, type });
    }
    
    private static char[] prepareChars(String text) {
        char[] buf = text.toCharArray();
        if (buf.length == 1) {
            // A single character is XORed with 57 here and with 89 at index 0 in decode, a net XOR
            // of 96.
            buf[0] ^= (57 & 0xFF);
        }
        return buf;
    }

    private static String decode(char[] text) {
        char[] buf = text;
        int length = buf.length;
        for (int i = 0; length > i; i++) {
            char[] target = buf;
            int index = i;
            char c = buf[i];
            int key;
            switch (i % 5) {
            case 0:
                key = 89;
                break;
            case 1:
                key = 17;
                break;
            case 2:
                key = 41;
                break;
            case 3:
                key = 107;
                break;
            default:
                key = 57;
                break;
            }
            target[index] = (char)(c ^ key);
        }
        return new String(buf).intern();
    }
}
