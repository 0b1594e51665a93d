/*
 * Context action that sets up a service described by a DomainServicePanel2. The steps run in a
 * fixed order: check that the manager settings allow the descriptor's class, check
 * ServiceStarter.isStarted, fetch a valid descriptor, request permission, run the creation task,
 * commit the panel, dispatch a FileEvent and start the service. A failed check ends the action
 * without going further. A PermissionException from any step shows a notification, and any other
 * Throwable becomes an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceSetupAction
extends ContextAction {
    /**
     * This panel supplies the service name and the descriptor, and it is committed once the
     * service has been created.
     */
    private final DomainServicePanel2 serviceModel;
    private static final String[] labels;

    public ServiceSetupAction(EventContext eventContext, DomainServicePanel2 domainServicePanel2) {
        // The superclass is given labels[0] as the name and labels[1] as the description. Labels 2
        // to 5 are used by the two notifications.
        super(eventContext, labels[0], labels[1]);
        Assert.notNull(domainServicePanel2);
        this.serviceModel = domainServicePanel2;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // When checkPermission refuses, it shows its own notification, so this return needs no
            // further message.
            if (!this.checkPermission()) {
                return;
            }
            ServiceStarter serviceStarter = new ServiceStarter(this.context, this.serviceModel.getName());
            // If isStarted reports false, the action stops before anything is created.
            if (!serviceStarter.isStarted()) {
                return;
            }
            // The descriptor is fetched again here, after checkPermission has already fetched it.
            // A null result ends the action without creating anything.
            ServiceDescriptor serviceDescriptor = this.serviceModel.getValidDescriptor();
            if (serviceDescriptor == null) {
                return;
            }
            // Permission is requested before creation, so a PermissionException here skips the
            // creation task and lands in the first catch.
            new ServicePermissionRequest(this.context, serviceDescriptor, this.serviceModel).requestPermission();
            // The service is created before the panel is committed, so a failure here leaves the
            // panel uncommitted.
            new ServiceCreationTask(this.context, this.serviceModel.getName(), serviceDescriptor).execute5();
            this.serviceModel.commit();
            // The FileEvent with the service name is dispatched only after the commit succeeds.
            new FileEvent(this.context, this.serviceModel.getName()).dispatch();
            // Starting comes last and runs only if every earlier step completed without throwing.
            serviceStarter.start();
        } catch (PermissionException permissionException) {
            // This catch shows labels[3] and labels[2] in a notification instead of an error
            // report.
            new Notification(this.context, labels[3], labels[2], 2).show();
        } catch (Throwable throwable) {
            // Catching Throwable covers errors as well as exceptions from any step.
            new ErrorEvent(this.context, throwable, true).fire();
        }
    }

    /**
     * Settings are loaded on every call, and the check uses the descriptor's exact runtime class.
     * Declaring Throwable lets anything thrown here be handled by actionPerformed's catch blocks.
     */
    private boolean checkPermission() throws Throwable {
        ManagerSettings managerSettings = ManagerSettings.load(this.context);
        ServiceDescriptor serviceDescriptor = this.serviceModel.getValidDescriptor();
        if (!managerSettings.containsClass(serviceDescriptor.getClass())) {
            // The notification receives the descriptor's toString and the license type as its two
            // message arguments.
            this.notifyDenied(serviceDescriptor.toString(), managerSettings.getLicense().getType());
            return false;
        }
        return true;
    }

    private void notifyDenied(String service, String licenseType) {
        // labels[5] and labels[4] are the texts passed to this denial notice.
        Notification notification = new Notification(this.context, labels[5], labels[4]);
        notification.show(new Object[]{service, licenseType});
    }

    static {
        labels = new String[]{ServiceSetupAction.decode(ServiceSetupAction.prepareChars("")), ServiceSetupAction.decode(ServiceSetupAction.prepareChars("")), ServiceSetupAction.decode(ServiceSetupAction.prepareChars("")), ServiceSetupAction.decode(ServiceSetupAction.prepareChars("")), ServiceSetupAction.decode(ServiceSetupAction.prepareChars("")), ServiceSetupAction.decode(ServiceSetupAction.prepareChars(""))};
    }

    /**
     * Only a one-character input is changed, by an XOR with 0x38. Other lengths pass through
     * unchanged.
     */
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x38);
        }
        return chars;
    }

    // Decodes an obfuscated string with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        // The key depends on i % 5, so index 2 and index 12 both use 47. The array is rewritten in
        // place.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning makes equal results share one pooled instance.
        return new String(chars).intern();
    }
}
