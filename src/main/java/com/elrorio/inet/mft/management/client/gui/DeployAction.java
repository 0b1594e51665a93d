/*
 * Deploys the service descriptors and configurations edited in a DomainPanel3 to the domain named
 * by the panel. Each step must pass before the next runs. The panel must be valid and the
 * descriptors must pass the settings check. A ServiceStarter for the domain must report isStarted.
 * Then ServiceConfigurationTask runs, the panel reloads and the starter's start is called. Any
 * throwable along the way is reported through ErrorEvent and skips the remaining steps.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class DeployAction extends ContextAction {

    private final DomainPanel3 descriptorPanel;
    /**
     * Index 0 is the action name, 1 its description, 2 the mismatch message and 3 the mismatch
     * title.
     */
    private static final String[] labels = {
            decodeString(prepareCharacters("")),
            decodeString(prepareCharacters("")),
            decodeString(prepareCharacters("")),
            decodeString(prepareCharacters(""))
    };

    public DeployAction(EventContext context, DomainPanel3 descriptorPanel) {
        super(context, labels[0], labels[1]);
        Assert.notNull(descriptorPanel);
        this.descriptorPanel = descriptorPanel;
    }

    public void actionPerformed(ActionEvent event) {
        // Nothing is attempted unless the panel reports itself valid.
        if (!descriptorPanel.isValid()) {
            return;
        }
        try {
            if (!checkDescriptors()) {
                return;
            }
            ServiceStarter serviceStarter = new ServiceStarter(context, descriptorPanel.getName());
            // Deployment stops quietly when the starter reports false from isStarted.
            if (!serviceStarter.isStarted()) {
                return;
            }
            ServiceDescriptor[] descriptors = descriptorPanel.getServiceDescriptors();
            Configuration[] configurations = descriptorPanel.getConfigurations();
            new ServiceConfigurationTask(context, descriptorPanel.getName(),
                    descriptors, configurations).execute18();
            // Reload and start run only after the configuration task returned without throwing.
            descriptorPanel.reload();
            serviceStarter.start();
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    // Every descriptor's class must be allowed by the current settings.
    private boolean checkDescriptors() throws Throwable {
        int i = ServiceDescriptorEvent.instanceCount;
        ManagerSettings settings = ManagerSettings.load(context);
        ServiceDescriptor[] descriptors;
        descriptors = descriptorPanel.getServiceDescriptors();
        for (int j = 0; j < descriptors.length; ) {
            ServiceDescriptor descriptor = descriptors[j];
            // Compares the descriptor's runtime class with the classes the loaded settings
            // contain. The first descriptor that fails shows a notification naming the service and
            // the license type, and the check returns false.
            if (!settings.containsClass(descriptor.getClass())) {
                String name = descriptor.toString();
                String licenseType = settings.getLicense().getType();
                notifyMismatch(name, licenseType);
                return false;
            }
            j++;
            if (i != 0) {
                break;
            }
        }
        return true;
    }

    private void notifyMismatch(String serviceName, String licenseTypeName) {
        // Title and message come from labels 3 and 2; the service name and license type are passed
        // as the two arguments in that order.
        Notification notification = new Notification(context, labels[3], labels[2], 0);
        notification.show(new Object[]{serviceName, licenseTypeName});
    }

    /**
     * Only a one-character input is changed, XORed with 21, the value decodeString uses at
     * positions 4, 9 and so on.
     */
    private static char[] prepareCharacters(String s) {
        char[] initial = s.toCharArray();
        if (initial.length == 1) {
            initial[0] = (char) (initial[0] ^ 21);
        }
        return initial;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decodeString(char[] encodedChars) {
        // Index 1 gives 1 % 5 = 1, so 84; index 6 uses 84 as well.
        for (int iter = 0, end = encodedChars.length; iter < end; iter++) {
            int xorValue = 0;
            switch (iter % 5) {
                case 0:
                    xorValue = 60;
                    break;
                case 1:
                    xorValue = 84;
                    break;
                case 2:
                    xorValue = 76;
                    break;
                case 3:
                    xorValue = 9;
                    break;
                default:
                    xorValue = 21;
                    break;
            }
            encodedChars[iter] = (char) (encodedChars[iter] ^ xorValue);
        }
        return new String(encodedChars).intern();
    }
}
