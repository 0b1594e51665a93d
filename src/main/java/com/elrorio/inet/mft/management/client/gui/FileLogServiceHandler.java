/*
 * An event handler that connects file-log services to their editor panel. On construction it binds
 * itself in the EventContext to two event classes loaded by name. onResult gives a
 * descriptor-backed FileLogServicePanel for FileLogServiceDescriptor events. onServiceContext adds
 * a blank FileLogServicePanel when the requested class matches a third class loaded by name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class FileLogServiceHandler implements ResultEventHandler, ServiceEventHandler4 {

  private final EventContext context;
  /**
   * The three Class fields are loaded on first use and shared by all instances.
   */
  static Class fileLogEventClass;
  static Class configEventClass;
  static Class requestEventClass;
  private static final String[] keys = new String[] { fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars(""))};

  public FileLogServiceHandler(EventContext context) {
    // A null context fails here, before any binding takes place.
    Assert.notNull(context);
    this.context = context;
    this.context.bind((fileLogEventClass == null) ? (fileLogEventClass = loadClass(keys[2])) : fileLogEventClass, this);
    this.context.bind((configEventClass == null) ? (configEventClass = loadClass(keys[1])) : configEventClass, this);
  }

  public void onResult(ServiceEvent event) {
    ServiceDescriptor descriptor = event.getDescriptor();
    // instanceof is false for null and for other descriptor types, so the event's panel is left
    // untouched in those cases.
    if (descriptor instanceof FileLogServiceDescriptor)
      event.setPanel(new FileLogServicePanel(context, (FileLogServiceDescriptor)descriptor));
  }

  public void onServiceContext(ClassEvent event) {
    Class targetClass = event.getTargetClass();
    // Loads the comparison class on first use. A null target class gives false, so no handler is
    // added.
    if ((requestEventClass == null ? (requestEventClass = loadClass(keys[0])) : requestEventClass).equals(targetClass))
      event.addHandler(new FileLogServicePanel(context));
  }

  /**
   * A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException as its
   * cause.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  /**
   * Only a one-character input is changed, XORed with '$' (36).
   */
  private static char[] toKeyChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= '$';
    return chars;
  }

  /**
   * XORs each character with 99, 94, 76, 75 or 36, chosen by index mod 5, and interns the result.
   */
  private static String fromKeyChars(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int c = chars[i];
      switch (i % 5) {
      case 0:
        c ^= 99;
        break;
      case 1:
        c ^= 94;
        break;
      case 2:
        c ^= 76;
        break;
      case 3:
        c ^= 75;
        break;
      default:
        c ^= 36;
      }
      chars[i] = (char)c;
    }

    return (new String(chars)).intern();
  }
}
