/*
 * Context action that tests the resource selected in a sorted table. It maps the view row to the
 * model row and takes that row's ResourceDescriptor. For FTP or SFTP descriptors that use
 * credentials, it asks for them first and stops if the user cancels. It then runs a
 * DescriptorResourceTask and shows an information notification on success, or fires an ErrorEvent
 * on any failure.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class TestResourceAction extends ContextAction {

    private final JTable table;
    private final ResourceTableModel resourceSource;
    /**
     * labels[3] and labels[2] become the action's name and tooltip, and labels[0] and labels[1]
     * become the notification's text.
     */
    private static final String[] labels = {decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))};

    public TestResourceAction(EventContext context, JTable table, ResourceTableModel resourceSource) {
        super(context, labels[3], labels[2]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(resourceSource);
        this.resourceSource = resourceSource;
    }

    public void actionPerformed(ActionEvent e) {
        int selected = table.getSelectedRow();
        if (selected == -1) {
            return;
        }
        TableSorter sort = (TableSorter)table.getModel();
        // The view index is mapped through the TableSorter because sorting can reorder rows.
        int model = sort.modelIndex(selected);
        ResourceDescriptor descriptor = resourceSource.getResourceDescriptor(model);
        // The labeled block lets the FTP branch skip the SFTP check; control goes on to it only
        // when AccountUtils.fallThrough is set.
        credentials: {
            if (descriptor instanceof FtpResourceDescriptor) {
                FtpResourceDescriptor ftpDescr = (FtpResourceDescriptor)descriptor;
                // Credentials are prompted only when the descriptor uses them; a canceled prompt
                // ends the action before any test runs.
                if (ftpDescr.getUsingCredentials() && !promptCredentials(ftpDescr)) {
                    return;
                }
                if (!AccountUtils.fallThrough) {
                    break credentials;
                }
            }
            if (descriptor instanceof SftpResourceDescriptor) {
                SftpResourceDescriptor sftpDescriptor = (SftpResourceDescriptor)descriptor;
                if (sftpDescriptor.getUsingCredentials() && !promptCredentials(sftpDescriptor)) {
                    return;
                }
            }
        }
        try {
            new DescriptorResourceTask(context, descriptor).runAndWait();
            // The notification appears only after runAndWait returns without throwing.
            new Notification(context, labels[0], labels[1], Notification.INFO).show();
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }

    private boolean promptCredentials(FtpResourceDescriptor ftpDescr) {
        // The dialog's path value becomes the username and its destination value becomes the
        // password. The descriptor is changed in place, so the entered values stay on the selected
        // descriptor.
        ExportPathDialog exportPathDialog = new ExportPathDialog(context);
        if (showCredentialsDialog(exportPathDialog)) {
            return false;
        }
        ftpDescr.setUsername(exportPathDialog.getPath());
        ftpDescr.setPassword(exportPathDialog.getDestination());
        return true;
    }

    private boolean promptCredentials(SftpResourceDescriptor sftpDescriptor) {
        ExportPathDialog exportPathDialog = new ExportPathDialog(context);
        if (showCredentialsDialog(exportPathDialog)) {
            return false;
        }
        sftpDescriptor.setUsername(exportPathDialog.getPath());
        sftpDescriptor.setPassword(exportPathDialog.getDestination());
        return true;
    }

    /**
     * Returns true when the user canceled; the flag is read after the dialog is disposed.
     */
    private boolean showCredentialsDialog(ExportPathDialog exportPathDialog) {
        exportPathDialog.setVisible(true);
        exportPathDialog.dispose();
        return exportPathDialog.isCanceled();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String orig) {
        char[] res = orig.toCharArray();
        if (res.length == 1) {
            res[0] ^= 113;
        }
        return res;
    }

    // Second step: XORs each char with a key repeating every five positions.
    private static String decode(char[] orig) {
        for (int i = 0, origLength = orig.length; i < origLength; i++) {
            orig[i] = (char) (orig[i] ^ (i % 5 == 0 ? 39 : (i % 5 == 1 ? 108 : (i % 5 == 2 ? 52 : (i % 5 == 3 ? 18 : 113)))));
        }
        return new String(orig).intern();
    }
}
