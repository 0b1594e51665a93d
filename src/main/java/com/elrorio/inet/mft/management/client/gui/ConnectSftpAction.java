/*
 * Validates an SFTP resource form, optionally collects credentials through a dialog, then runs a
 * blocking resource task and reports the outcome. actionPerformed returns without a message when
 * the form is invalid or the dialog is cancelled. Otherwise it writes the dialog's two values into
 * the form's descriptor before the task runs, so the task sees them. Success shows a notification
 * built from the static strings, and any Throwable from the task or the notification becomes an
 * ErrorEvent on the shared event context. The static strings are built at class load by passing
 * literals through prepareChars and then decode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class ConnectSftpAction extends ContextAction {
    private static final String name = decode(prepareChars(""));
    private static final String description;
    static {
    	description = decode(prepareChars(""));
    }
    private static final String notificationTitle;
    static {
    	notificationTitle = decode(prepareChars(""));
    }
    private static final String helpText = decode(prepareChars(""));
    private static final String notificationMessage;
    static {
    	notificationMessage = decode(prepareChars(""));
    }
    private static final String tooltip;
    static {
    	tooltip = decode(prepareChars(""));
    }
    private final SftpResourcePanel form;

    public ConnectSftpAction(EventContext ec, SftpResourcePanel form) {
        super(ec, name, description);

        Assert.notNull(form);
        this.form = form;
    }

    public void actionPerformed(ActionEvent ignored) {
        if (!form.isCorrect()) {
            return;
        }

        // The cast assumes the panel's resource is an SftpResourceDescriptor. The credentials are
        // set on this same object, so they travel with it into the task.
        SftpResourceDescriptor descriptor = (SftpResourceDescriptor)form.getResource();
        if (descriptor.getUsingCredentials()) {
            ExportPathDialog exportPathDialog = new ExportPathDialog(super.context);
            if (showCredentialsDialog(exportPathDialog)) {
                return;
            }

            // The dialog's path value becomes the username and its destination value becomes the
            // password.
            descriptor.setUsername(exportPathDialog.getPath());
            descriptor.setPassword(exportPathDialog.getDestination());
        }

        try {
            // runAndWait blocks until the task finishes, so the notification appears only after a
            // successful run; a failure skips it and lands in the catch.
            new DescriptorResourceTask(super.context, descriptor).runAndWait();
            new Notification(
                super.context, notificationMessage, notificationTitle, 1
            ).show();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Returns true when the user cancelled. The cancel flag and the entered values are read after
     * dispose, relying on the dialog keeping its state once disposed.
     */
    private boolean showCredentialsDialog(ExportPathDialog authenticationForm) {
        authenticationForm.setVisible(true);
        authenticationForm.dispose();

        return authenticationForm.isCanceled();
    }
    
    /**
     * Only a one-character input gets an extra XOR with 78; inputs of any other length pass
     * through unchanged before decode works on the same array in place.
     */
    private static char[] prepareChars(String key) {
    	char[] chars = key.toCharArray();
    	if(chars.length == 1) {
    		chars[0] = (char) (chars[0] ^ 78);
    	}
    	return chars;
    }
    
    // Reverses the XOR masking applied to string constants.
    private static String decode(char[] chars) {
    	char C = 79;
    	// Each character is XORed with one of five keys chosen by its index modulo 5: 88, 114, 81,
    	// 32, then 78, with index 5 starting over at 88. The starting value 79 is overwritten
    	// before it is ever used.
    	for(int i = 0, length = chars.length; i < length; i++) {
    		switch(i % 5) {
    		case 0:
    			C = 88;
    			break;

    		case 1:
    			C = 114;
    			break;

    		case 2:
    			C = 81;
    			break;

    		case 3:
    			C = 32;
    			break;

    		default:
    			C = 78;
    		}
    		chars[i] = (char) (chars[i] ^ C);
    	}
    	// Interning makes equal results share one canonical String instance.
    	return new String(chars).intern();
    }
}
