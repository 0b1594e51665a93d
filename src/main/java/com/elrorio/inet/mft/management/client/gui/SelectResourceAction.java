/*
 * Lets the user pick a file from the given descriptors through a FileSelectionDialog. The pick is
 * appended to the VirtualFileTableModel behind a JTable. A path the model already holds raises an
 * error notification, and the dialog is shown again. Cancelling leaves the table unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public final class SelectResourceAction extends ContextAction
{

    private static final String actionName = decode(prepareChars(""));
    private static final String actionDescription = decode(prepareChars(""));
    private static final String notificationTitle = decode(prepareChars(""));
    private static final String notificationMessage = decode(prepareChars(""));
    private final JTable table;
    private final ResourceDescriptor descriptors[];

    public SelectResourceAction(EventContext context, JTable table, ResourceDescriptor descriptors[])
    {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public void actionPerformed(ActionEvent event)
    {
        // The do-while below repeats only while createdCount is zero.
        int flag = VirtualFileTablePanel.createdCount;
        VirtualFileTableModel model = (VirtualFileTableModel)table.getModel();
        // One dialog instance is built here and reopened on every retry.
        FileSelectionDialog dialog = new FileSelectionDialog(context, descriptors);
        VirtualFileDescriptor descriptor;
        // Ask again while the chosen file is already in the table
        do
        {
            if(chooseDescriptor(dialog))
                return;
            descriptor = dialog.getSelectedFile();
            // A path not yet in the model ends the loop and is added below.
            if(!model.containsPath(descriptor))
                break;
            // For the notification, a path equal to PathUtils.getEmptyPath() is shown with
            // PathUtils.getSeparator() appended; other paths are shown unchanged.
            String path = descriptor.getPath();
            (new Notification(context, notificationTitle, notificationMessage, Notification.ERROR)).show((path.equals(PathUtils.getEmptyPath()) ? (new StringBuffer()).append(path).append(PathUtils.getSeparator()).toString() : path));
        } while(flag == 0);
        model.addDescriptor(descriptor);
    }

    /**
     * Shows and disposes the dialog, then reports whether it was cancelled; true makes
     * actionPerformed return without adding anything.
     */
    private boolean chooseDescriptor(FileSelectionDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();
        if(dialog.isCanceled())
            return true;
        else
            return false;
    }

    private static char[] prepareChars(String name)
    {
        char temp[] = name.toCharArray();
        if(temp.length == 1)
        {
            // Only a one-character string has its char XORed with 0x68.
            temp[0] ^= 0x68;
        }
        return temp;
    }

    // Reverses the XOR obfuscation of a string constant.
    private static String decode(char temp[])
    {
        // XORs each char in place with one of five keys picked by index modulo 5, then interns the
        // string.
        char _ch[] = temp;
        int _len = temp.length;
        for(int i = 0; i < _len; i++)
        {
            byte key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 55;
                break;

            case 1: // '\001'
                key = 116;
                break;

            case 2: // '\002'
                key = 113;
                break;

            case 3: // '\003'
                key = 103;
                break;

            default:
                key = 104;
                break;
            }
            _ch[i] ^= key;
        }

        return (new String(_ch)).intern();
    }

}
