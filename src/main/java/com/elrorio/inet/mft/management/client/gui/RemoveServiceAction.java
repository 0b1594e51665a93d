/*
 * Action that shows a ServiceDialog and requests permission for the ServiceDescriptor it returns.
 * Once permission is granted, it adds that descriptor to the table's ServiceTableModel. On a
 * PermissionException it shows a notice describing the service, then reopens the dialog only while
 * ServiceDescriptorEvent.instanceCount is zero; otherwise the action ends. describeService chooses
 * the notice text by descriptor type. The table's model must be a ServiceTableModel, or the first
 * cast throws.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveServiceAction extends ContextAction {

    // ------------------------------------------------------------ Variables --
    private static final String removeTitle = decode(prepareChars(""));
    private static final String failureFormat = decode(prepareChars(""));
    private static final String defaultMessage = decode(prepareChars(""));
    private static final String httpMessage = decode(prepareChars(""));
    private static final String webDavMessage = decode(prepareChars(""));
    private final JTable table;


    // ----------------------------------------------------------------- Setup --

    public RemoveServiceAction(EventContext context, JTable table) {
        // messages is filled at class load, so its two entries are ready as name and description
        // here.
        super(context, messages[0], messages[1]);

        Assert.notNull(table);
        this.table = table;
    }

    // -------------------------------------------------------------- Methods --
    public void actionPerformed(ActionEvent e) {
        ServiceTableModel model = (ServiceTableModel)table.getModel();
        ServiceDialog dialog = new ServiceDialog(context);

        // runDialog returns true on cancel, so the body runs only for a confirmed dialog, and the
        // same dialog is reused on each retry.
        while (!runDialog(dialog)) {
            ServiceDescriptor serviceDesc = dialog.getDescriptor();
            try {
                // addDescriptor runs only if requestPermission returns without throwing.
                new ServicePermissionRequest(context, serviceDesc,
                                             table).requestPermission();

                model.addDescriptor(serviceDesc);
            } catch (PermissionException ex) {
                new Notification(context, removeTitle, describeService(serviceDesc)).show();
                // With instanceCount zero the loop shows the dialog again; otherwise control falls
                // to the return and nothing is added.
                if (ServiceDescriptorEvent.instanceCount == 0)
                     continue;
            }
            // Reached after a successful add or after a refusal that is not retried.
            return;
        }
    }

    private boolean runDialog(ServiceDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    private String describeService(ServiceDescriptor descriptor) {
        // Checks run in order and return on the first match. FTP and SFTP both fill failureFormat
        // with their host and port joined into one argument.
        if (descriptor instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor sd = (FtpServiceDescriptor)descriptor;
            String hostPort = sd.getHost() + "" + sd.getPort();
            return new StringResource(context, failureFormat,
                                      new Object[]{hostPort}).toString();
        }

        if (descriptor instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor sd = (SftpServiceDescriptor)descriptor;
            String hostPort = sd.getHost() + "" + sd.getPort();

            return new StringResource(context, failureFormat,
                                      new Object[]{hostPort}).toString();
        }

        // HTTP and WebDAV use fixed messages without arguments.
        if (descriptor instanceof HttpServiceDescriptor) {
            return new StringResource(context, httpMessage).toString();
        }

        if (descriptor instanceof WebDavServiceDescriptor) {
            return new StringResource(context, webDavMessage).toString();
        }

        // Used for any descriptor type that none of the four checks match.
        return new StringResource(context, defaultMessage).toString();
    }

    // Decodes the XOR-masked string constants.
    private static char[] prepareChars(String arg) {
        char[] chars = arg.toCharArray();

        // A one-character input gets an extra XOR with 0x3d before decode applies its position
        // key.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (int)0x3d);
        }
        return chars;
    }

    /**
     * XORs each char in place by position mod 5 with 0x57, 0x4f, 0x61, 0x6b and 0x3d. For example,
     * index 3 uses 0x6b. The input array is overwritten and the interned string is returned.
     */
    private static String decode(char[] chars) {
        char[] c = chars;
        int len = c.length;
        for (int i = 0; len > i; i++) {
            int k = 0;
            switch (i % 5) {
                case 0:
                    k = (int)0x57;
                    break;
                case 1:
                    k = (int)0x4f;
                    break;
                case 2:
                    k = (int)0x61;
                    break;
                case 3:
                    k = (int)0x6b;
                    break;
                default:
                    k = (int)0x3d;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(chars).intern();    }
    private static final String[] messages = {
        decode(prepareChars("")),
        decode(prepareChars(""))
    };
}
