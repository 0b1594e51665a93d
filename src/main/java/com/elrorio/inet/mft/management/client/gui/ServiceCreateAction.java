/*
 * Creates a service from the editor's descriptor. If the editor reports its input correct, the
 * action asks for credentials in a dialog, then runs a ServiceStartTask2 with the descriptor and
 * those credentials and waits for it. Success shows an info notification, and any throwable from
 * the task or the notification is fired as an ErrorEvent in the context. Cancelling the dialog
 * ends the action without a message.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

public class ServiceCreateAction extends ContextAction {
    public static boolean stopFlag;
  private static final String actionDescription = prepareChars(decode(""));
  private static final String notificationMessage = prepareChars(decode(""));
  private static final String notificationTitle = prepareChars(decode(""));
  private static final String actionName = prepareChars(decode(""));

  private final ServiceEditor selector;

  public ServiceCreateAction(EventContext eventContext, ServiceEditor selector) {
    super(eventContext, actionName, actionDescription);
    Assert.notNull(selector);
    this.selector = selector;
  }

  public void actionPerformed(ActionEvent e) {
    if (selector.isCorrect()) {
      // The descriptor is read before the dialog is shown.
      ServiceDescriptor descriptor = selector.getDescriptor();
      CredentialsDialog credentialsDialog = new CredentialsDialog(context);
      // runDialog returns true on cancel, which ends the action early.
      if (runDialog(credentialsDialog)) {
        return;
      }
      String username = credentialsDialog.getUsername();
      String password = credentialsDialog.getPassword();
      try {
        // Any throwable from await or from showing the notification is caught below and reported
        // instead of propagating out of the action.
        new ServiceStartTask2(context, descriptor, username, password).await();
        new Notification(context, notificationTitle, notificationMessage, Notification.INFO).show();
      } catch (Throwable e1) {
        new ErrorEvent(context, e1, true).fire();
      }
    }
  }

  /**
   * Shows the dialog, disposes it, then reports whether it was cancelled. The username and
   * password are read after dispose.
   */
  private boolean runDialog(CredentialsDialog credentialsDialog) {
    credentialsDialog.setVisible(true);
    credentialsDialog.dispose();
    return credentialsDialog.isCanceled();
  }

  public static boolean enabled = false;

  private static char[] decode(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x4e;
    }
    return chars;
  }

  // Reverses the per-position XOR applied to the string constants.
  private static String prepareChars(char[] chars) {
    // Each character is XORed with one of five keys picked by its index mod 5.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 112;
          break;
        case 1:
          key = 38;
          break;
        case 2:
          key = 79;
          break;
        case 3:
          key = 123;
          break;
        default:
          key = 78;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
