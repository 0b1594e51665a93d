/*
 * Reads an FTP resource descriptor from an FtpResourcePanel and runs a DescriptorResourceTask with
 * it. When the descriptor uses credentials, an ExportPathDialog first asks for the values to store
 * on it. An info notification is shown after the task finishes. Any Throwable from the task or the
 * notification is reported through an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class FtpResourceAction extends ContextAction
{

    private static final String actionName = decode(prepareChars(""));
    private static final String actionDescription = decode(prepareChars(""));
    private static final String notificationTitle = decode(prepareChars(""));
    private static final String successMessage = decode(prepareChars(""));
    private static final String notificationMessage = decode(prepareChars(""));
    private static final String failureTitle = decode(prepareChars(""));
    private final FtpResourcePanel resource;

    public FtpResourceAction(EventContext context, FtpResourcePanel resource)
    {
        super(context, actionName, actionDescription);
        Assert.notNull(resource);
        this.resource = resource;
    }

    public void actionPerformed(ActionEvent event)
    {
        // Nothing runs unless the panel reports its input as correct, so getResource is read only
        // from a validated form.
        if(!resource.isCorrect())
            return;
        // The cast sits outside the try, so a resource of another type throws ClassCastException
        // to the caller rather than firing an ErrorEvent.
        FtpResourceDescriptor descriptor = (FtpResourceDescriptor)resource.getResource();
        if(descriptor.getUsingCredentials())
        {
            ExportPathDialog dialog = new ExportPathDialog(context);
            // Cancelling ends the action with the descriptor unchanged and no task started.
            if(promptCredentials(dialog))
                return;
            // The dialog's path value becomes the username and its destination value the password.
            descriptor.setUsername(dialog.getPath());
            descriptor.setPassword(dialog.getDestination());
        }
        try
        {
            (new DescriptorResourceTask(context, descriptor)).runAndWait();
            (new Notification(context, notificationMessage, notificationTitle, Notification.INFO)).show();
        }
        catch(Throwable e)
        {
            (new ErrorEvent(context, e, true)).fire();
        }
    }

    /**
     * Shows and disposes the dialog, then returns true when the user cancelled.
     */
    private boolean promptCredentials(ExportPathDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private static char[] prepareChars(String name)
    {
        char temp[] = name.toCharArray();
        if(temp.length == 1)
        {
            // Only a single-character string has its char XORed with 0x78.
            temp[0] ^= 0x78;
        }
        return temp;
    }

    // Reverses the XOR obfuscation of a string constant.
    private static String decode(char temp[])
    {
        // XORs each char in place with a key chosen by index modulo 5, then interns the string.
        char _ch[] = temp;
        int _len = temp.length;
        for(int i = 0; i < _len; i++)
        {
            byte key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 98;
                break;

            case 1: // '\001'
                key = 86;
                break;

            case 2: // '\002'
                key = 57;
                break;

            case 3: // '\003'
                key = 16;
                break;

            default:
                key = 120;
                break;
            }
            _ch[i] ^= key;
        }

        return (new String(_ch)).intern();
    }

}
