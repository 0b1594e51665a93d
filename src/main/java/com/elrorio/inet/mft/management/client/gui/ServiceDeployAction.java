/*
 * Deploys a ServiceLimitsPanel's service descriptors. It first checks each descriptor's class
 * against the loaded ManagerSettings, then gets a ServiceStarter for the service. It then runs a
 * ServiceCreateTask with the descriptors, refreshes the panel and starts the service. Any
 * Throwable along the way, including one from the check, is reported through an ErrorEvent rather
 * than passed to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceDeployAction extends ContextAction {

    private final ServiceLimitsPanel service;
    /**
     * Entries 0 and 1 become the action's name and description; 3 and 2 feed the
     * unsupported-descriptor notification.
     */
    private static final String[] strings = new String[]{
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
    };

    public ServiceDeployAction(EventContext context, ServiceLimitsPanel service) {
        super(context, strings[0], strings[1]);
        Assert.notNull(service);
        this.service = service;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Stops before any deployment work; the notification has already been shown.
            if (!checkServiceSupport()) return;
            ServiceStarter starter = new ServiceStarter(context, service.getName());
            // If the starter reports not started, nothing is created.
            if (!starter.isStarted()) return;
            ServiceDescriptor[] descriptors = service.getServiceDescriptors();
            // The descriptors are read again here. A null result skips creation, the panel refresh
            // and the start.
            if (descriptors != null) {
                new ServiceCreateTask(context, service.getName(), descriptors).execute16();
                service.updateDescriptors();
                // The service is started only after the create task has run and the panel has
                // refreshed its descriptors.
                starter.start();
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Walks the descriptors in array order and fails on the first one whose class the settings
     * don't contain. It reports that descriptor's name together with the license type.
     */
    private boolean checkServiceSupport() throws Throwable {
        boolean loopOnce = ServiceLimitsPanel.eventToggleState;
        ManagerSettings settings = ManagerSettings.load(context);
        ServiceDescriptor[] descriptors = service.getServiceDescriptors();
        for (int end = descriptors.length, i = 0; end > i; i++) {
            ServiceDescriptor descriptor = descriptors[i];
            if (!settings.containsClass(descriptor.getClass())) {
                showUnsupported(descriptor.toString(), settings.getLicense().getType());
                return false;
            }
            if (loopOnce) break;
        }
        return true;
    }

    private void showUnsupported(String name, String type) {
        // The name and license type are passed as two arguments for the message text.
        new Notification(context, strings[3], strings[2], 0).show(new Object[]{name, type});
    }

    // Prepares an encoded string for decode()
    private static char[] prepareChars(String s) {
        // Only a one-character input is altered, XORed with 62, decode's key at index 4.
        char[] arr = s.toCharArray();
        if (arr.length == 1) arr[0] ^= 62;
        return arr;
    }

    // XOR-decodes the characters with a five-value key
    private static String decode(char[] s) {
        // Key chosen by i % 5; for example index 9 gives 9 % 5 = 4 and XOR 62. Changes are in
        // place and the result is interned.
        for (int end = s.length, i = 0; end > i; i++) {
            char c = s[i];
            switch (i % 5) {
                case 0:
                    c ^= 126;
                    break;
                case 1:
                    c ^= 17;
                    break;
                case 2:
                    c ^= 51;
                    break;
                case 3:
                    c ^= 19;
                    break;
                default:
                    c ^= 62;
                    break;
            }
            s[i] = c;
        }
        return new String(s).intern();
    }
}
