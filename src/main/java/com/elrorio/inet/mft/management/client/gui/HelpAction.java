/*
 * Opens a JavaHelp viewer when the action fires, bound to F1 with no modifier keys. On first use
 * it loads a class by name and caches it in the static helpClass. It then uses that class's loader
 * to locate a help set, builds a HelpSet and shows its help broker. Any Exception on that path
 * becomes an error Notification instead of propagating to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.help.HelpSet;

final class HelpAction extends ContextAction {

  private static final String title = decode(prepareChars(""));
  private static final String errorMessage = decode(prepareChars(""));
  private static final String description = decode(prepareChars(""));

  private static final String showErrorNotification = decode(prepareChars(""));
  private static final String helpSetLocation = decode(prepareChars(""));
  private static final String helpSetClassName = decode(prepareChars(""));
  
  /**
   * Shared by every instance; filled by the first actionPerformed call and reused by later ones.
   */
  static Class helpClass;

  public HelpAction(EventContext context) {
    super(context, showErrorNotification, description);
    setAccelerator(KeyEvent.VK_F1, 0);
  }

  public void actionPerformed(ActionEvent event) {
    try {
      if (helpClass == null) {
        helpClass = loadClass(helpSetClassName);
      }
      // The class's own loader is used so the help set is searched on the same class path that
      // supplied that class.
      ClassLoader classLoader = helpClass.getClassLoader();
      URL location = HelpSet.findHelpSet(classLoader, helpSetLocation);
      HelpSet helpSet = new HelpSet(classLoader, location);
      helpSet.createHelpBroker().setDisplayed(true);
    }
    catch (Exception e) {
      showError();
    }
  }

  private void showError() {
    new Notification(context, title, errorMessage).show();
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the
   * original as its cause, so callers need no throws clause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Only a one-character input gets the extra fixed XOR; empty or longer input passes to decode
   * unchanged.
   */
  private static char[] prepareChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x42;
    }
    return chars;
  }

  // strings are stored scrambled with a position-dependent XOR key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 61;
          break;
        case 1:
          key = 124;
          break;
        case 2:
          key = 103;
          break;
        case 3:
          key = 18;
          break;
        default:
          key = 66;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal decoded constants share one String instance.
    return new String(chars).intern();
  }
}
