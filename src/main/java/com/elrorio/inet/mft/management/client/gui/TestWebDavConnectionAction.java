/*
 * Tests the WebDAV resource described by a WebDavResourcePanel when the action fires. It first
 * asks the panel to validate its input and then takes the resource descriptor from it. If that
 * descriptor uses credentials, it prompts for them in an ExportPathDialog and writes them into the
 * descriptor. It then runs a DescriptorResourceTask and waits for it, reporting success with an
 * info Notification or firing any Throwable as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class TestWebDavConnectionAction
  extends ContextAction
{

  private static final String name = decode(prepareChars(""));

  private static final String description = decode(prepareChars(""));

  private static final String errorTitle = decode(prepareChars(""));

  private static final String successMessage = decode(prepareChars(""));

  private static final String successTitle = decode(prepareChars(""));

  private static final String hint = decode(prepareChars(""));

  private final WebDavResourcePanel selection;


  public TestWebDavConnectionAction(EventContext context, WebDavResourcePanel selection)
  {
    super(context, name, description);

    // A null panel is rejected here, when the action is built, rather than at the first click.
    Assert.notNull(selection);

    this.selection = selection;
  }

  public void actionPerformed(ActionEvent event) {

    // check for selection correctness
    if (!selection.isCorrect()) {
      // No test runs while the panel's input fails its own checks.
      return;
    }

    // The cast assumes the panel always returns a WebDavResourceDescriptor.
    WebDavResourceDescriptor resource = (WebDavResourceDescriptor)selection.getResource();

    if (resource.getUsingCredentials()) {
      ExportPathDialog dialog = new ExportPathDialog(context);

      // make dialog visible
      if (confirmCredentials(dialog)) { return; };
      
      // The dialog's path field supplies the username and its destination field the password; both
      // are written into the descriptor the panel returned, before the test runs.
      resource.setUsername(dialog.getPath());
      resource.setPassword(dialog.getDestination());
    }

    try {
      // runAndWait blocks until the task ends, so the success notice appears only after the task
      // finishes without throwing.
      new DescriptorResourceTask(context, resource).runAndWait();
      new Notification(context, successTitle, successMessage, Notification.INFO).show();
    }
    catch (Throwable ex) {
      // Throwable, not just Exception, is caught, so errors raised by the task also reach the user
      // as an ErrorEvent.
      new ErrorEvent(context, ex, true).fire();
    }
  }

  /**
   * Shows the dialog, disposes it once setVisible returns, and returns true when the user
   * cancelled, which makes the caller stop.
   */
  private boolean confirmCredentials(ExportPathDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private static char[] prepareChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 3;
    }
    return chars;
  }

  // strings are stored scrambled with a position-dependent XOR key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 15;
          break;
        case 1:
          key = 27;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 123;
          break;
        default:
          key = 3;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
