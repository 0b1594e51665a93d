/*
 * Runs a StartableTask named after the DomainTab controller with the controller's current
 * description, then has the controller save that description. A failure in either step is reported
 * as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ExecuteTaskAction extends ContextAction {

  private final DomainTab controller;
  private static final String[] resourceKeys = {decode(prepareChars("")),
      decode(prepareChars(""))};

  public ExecuteTaskAction(EventContext context, DomainTab controller) {
    // The second key goes in the label position and the first in the tooltip position.
    super(context, resourceKeys[1], resourceKeys[0]);
    Assert.notNull(controller);
    this.controller = controller;
  }

  public void actionPerformed(ActionEvent event) {
    String text = controller.getDescription();
    try {
      new StartableTask(context, controller.getName(), text).runTask();
      // Saving comes after runTask, so a task that throws leaves the description unsaved.
      controller.saveDescription();
    } catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
  }

  private static char[] prepareChars(String s) {
    char[] arr = s.toCharArray();
    if (arr.length == 1) {
      arr[0] = (char)(arr[0] ^ 42);
    }
    return arr;
  }

  // XOR-decodes an obfuscated resource key with a repeating five-character key
  private static String decode(char[] arr) {
    int len, i;
    char[] buf = arr;
    for (i = 0, len = buf.length; i < len; i++) {
      buf[i] = (char)(buf[i] ^ (char)("f0o**".charAt(i % 5)));
    }
    return new String(buf).intern();
  }
}
