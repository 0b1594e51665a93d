/*
 * A Ctrl+A action that, when fired, runs a ServiceStartTask through execute4 and then runs an
 * AcceleratorAction for the same context and client. Any Throwable from either step is reported as
 * an ErrorEvent on the context and does not propagate out of the Swing handler. Its name and
 * description are computed once at class load by the two private helpers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

final class ApplyConfigAction extends ContextAction {

  private static final String actionDescription = decode(prepareChars(""));
  private static final String actionName;
  private final ClientServices client;


  static {
    actionName = decode(prepareChars(""));
  }

  public ApplyConfigAction(EventContext context, ClientServices client) {
    super(context, actionName, actionDescription);
    setAccelerator(KeyEvent.VK_A, KeyEvent.CTRL_MASK);
    // A null client fails here at construction rather than later, when the action fires.
    Assert.notNull(client);
    this.client = client;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      // The task runs first, so if it throws, the AcceleratorAction is skipped. The
      // AcceleratorAction is given null in place of an event.
      new ServiceStartTask(context).execute4();
      new AcceleratorAction(context, client).actionPerformed(null);
    } catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
  }

  private static char[] prepareChars(String s) {
    char[] ac = s.toCharArray();
    // Only a one-character input gets this extra XOR; longer inputs pass through unchanged.
    if (ac.length == 1)
      ac[0] ^= 6;
    return ac;
  }

  private static String decode(char[] ac) {
    int i = ac.length;
    char[] ac1 = ac;
    // Each char is XORed with a value picked by its index modulo 5, so the pattern repeats every
    // five positions. The array is changed in place.
    for (int j = 0; i > j; j++) {
      char c = ac1[j];
      char c1;
      switch (j % 5) {
        case 0:
        default:
          c1 = '8';
          break;

        case 1:
          c1 = '`';
          break;

        case 2:
          c1 = 'Y';
          break;

        case 3:
          c1 = '\037';
          break;

        case 4:
          c1 = '\006';
          break;
      }
      ac1[j] = (char) (c ^ c1);
    }

    return (new String(ac1)).intern();
  }
}
