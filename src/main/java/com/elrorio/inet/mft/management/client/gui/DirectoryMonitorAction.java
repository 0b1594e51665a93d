/*
 * Runs a StoreMonitorTask for one service's directory monitor as a titled task, with the title
 * resolved through a StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreMonitorTask;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DirectoryMonitorAction extends TaskBase {

  /**
   * Computed once at class load by passing the literal through xorChars and then xorToString.
   */
  private static final String title = xorToString(xorChars(""));

  public DirectoryMonitorAction(EventContext context, String serviceName, DirectoryMonitor monitor) {
    super(context, new StringResource(context, title).toString(),
          new StoreMonitorTask(context, serviceName, monitor));
  }

  /**
   * Checks the outcome with assertSuccess right after start, so a failed task reaches the caller
   * as a thrown Throwable.
   */
  public void runAndCheck() throws Throwable {
    start();
    assertSuccess();
  }

  /**
   * Changes the array only when it holds exactly one character; otherwise it returns the
   * characters as they are.
   */
  private static char[] xorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 119;
    }
    return chars;
  }

  /**
   * XORs each character in place with a mask picked by its index modulo 5, then returns the
   * interned string of the result.
   */
  private static String xorToString(char[] chars) {
    for (int i = 0, charsLength = chars.length; i<charsLength; i++) {
      char c = chars[i];
      int mask;
      switch (i%5) {
        case 0:
          mask = 3;
          break;
        case 1:
          mask = 27;
          break;
        case 2:
          mask = 61;
          break;
        case 3:
          mask = 96;
          break;
        default:
          mask = 119;
          break;
      }
      chars[i] = (char) (c^mask);
    }
    return new String(chars).intern();
  }

}
