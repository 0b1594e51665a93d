/*
 * A context action that applies a domain's service settings from an editor panel and then starts
 * the service. On trigger it validates the panel and checks that the license settings cover the
 * classes of the service descriptor and the subsystem. It then requests permissions, runs the
 * start and edit dialogs, commits the panel, and starts the service, in that order. A
 * PermissionException anywhere in that sequence produces a notification, and any other throwable
 * becomes an error event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.ServiceEditDialog;
import com.elrorio.inet.mft.subsystems.ServiceSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class SaveServiceAction extends ContextAction {

    /**
     * Supplies the validity state, descriptors and log configuration, and is committed only after
     * both dialogs complete.
     */
    private final DomainEditorPanel panel;

    /**
     * Label strings built once at class load: 2 and 3 feed the constructor, 0 and 1 the license
     * mismatch notice, and 4 and 5 the permission notice.
     */
    private static final String[] strings = {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    public SaveServiceAction(EventContext context, DomainEditorPanel panel) {
        super(context, strings[3], strings[2]);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // Invalid input stops here silently, before settings are loaded or any dialog opens.
        if (!panel.isValid()) return;
        try {
            if (!checkPermissions()) return;
            ServiceStarter starter = new ServiceStarter(context, panel.getName());
            // Continues only when the starter reports the service as started; otherwise it returns
            // without any message.
            if (!starter.isStarted()) return;
            ServiceDescriptor service = panel.getServiceDescriptor();
            ServiceSettings subsystem = panel.getSubsystem();
            LogConfiguration config = panel.getLogConfiguration();
            // A null descriptor or log configuration ends the action quietly; a null subsystem
            // does not, since checkDescriptor also passes null.
            if (service == null || config == null) return;
            // request permissions
            ServicePermissionRequest request = new ServicePermissionRequest(context, service, panel);
            request.requestPermission();
            // Each step runs only if the previous one returned without throwing, so the commit and
            // the start happen only after both dialogs succeed.
            new ServiceStartDialog(context, panel.getName(), service, config).startAndCheck();
            new ServiceEditDialog(context, panel.getName(), subsystem).runAndVerify();
            panel.commit();
            starter.start();
        } catch (PermissionException pe) {
            // A permission refusal gets its own notification instead of the generic error event
            // below.
            new Notification(context, strings[5], strings[4], 2).show();
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    private boolean checkPermissions() throws Throwable {
        ManagerSettings settings = ManagerSettings.load(context);
        // Short-circuits, so once the service descriptor fails, the subsystem is not checked and
        // only one notification appears.
        return checkDescriptor(settings, panel.getServiceDescriptor()) && checkDescriptor(settings, panel.getSubsystem());
    }

    private boolean checkDescriptor(ManagerSettings settings, ServiceDescriptor d) {
        // A null descriptor passes, so only a non-null one whose class is missing from the
        // settings blocks the action.
        if (d != null && !settings.containsClass(d.getClass())) {
            showMismatch(d.toString(), settings.getLicense().getType());
            return false;
        } else {
            return true;
        }
    }

    private void showMismatch(String type, String supported) {
        // Supplies the descriptor text and the license type as the two message arguments.
        new Notification(context, strings[0], strings[1]).show(new Object[]{type, supported});
    }

    private static char[] xorChars(String key) {
        char[] k = key.toCharArray();
        if (k.length == 1) {
            k[0] ^= 'K';
        }
        return k;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (index 9 uses the index-4 key),
     * then interns the result.
     */
    private static String xorToString(char[] a) {
        for (int i = 0, len = a.length; i < len; i++) {
            final char payload = a[i];
            final char hash;
            switch (i % 5) {
                case 0:
                    hash = '\u007f';
                    break;
                case 1:
                    hash = '\u0016';
                    break;
                case 2:
                    hash = '6';
                    break;
                case 3:
                    hash = '3';
                    break;

                default:
                    hash = 'K';
            }
            a[i] = (char) (payload ^ hash);
        }
        return new String(a).intern();
    }


}
