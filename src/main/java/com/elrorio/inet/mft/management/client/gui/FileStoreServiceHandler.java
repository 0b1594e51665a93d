/*
 * Binds itself in the event context for two classes looked up by name, then reacts to two kinds of
 * events. For a ServiceEvent carrying a FileStoreServiceDescriptor, it sets a
 * FileStoreServicePanel bound to that descriptor. For a ClassEvent whose target equals a third
 * named class, it adds a FileStoreServicePanel with no descriptor as a handler. Class objects are
 * loaded on first use and cached in static fields shared by all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class FileStoreServiceHandler implements ResultEventHandler, ServiceEventHandler4 {

  private final EventContext context;

  public FileStoreServiceHandler(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    // Each binding loads its class only if the static cache is still null, so later instances
    // reuse the same Class objects.
    this.context.bind(serviceClass==null ? (serviceClass = loadClass(strings[1])):serviceClass, this);
    this.context.bind(fileStoreClass==null ? (fileStoreClass = loadClass(strings[0])):fileStoreClass, this);
  }

  /**
   * Descriptors of any other type leave the event's panel unset.
   */
  public void onResult(ServiceEvent event) {
    ServiceDescriptor descriptor = event.getDescriptor();
    if (descriptor instanceof FileStoreServiceDescriptor) {
      event.setPanel(new FileStoreServicePanel(context, (FileStoreServiceDescriptor) descriptor));
    }
  }

  /**
   * The comparison class is loaded here on first use and cached in eventClass for later calls.
   */
  public void onServiceContext(ClassEvent event) {
    Class targetClass = event.getTargetClass();
    if (
      (eventClass==null ? (eventClass = loadClass(
                                      strings[2]
      )):eventClass).equals(targetClass)
      ) {
      event.addHandler(new FileStoreServicePanel(context));
    }
  }

  static Class serviceClass;

  static Class fileStoreClass;

  static Class eventClass;

  public static int instanceCount;

  private static final String[] strings = {
    xorDecode(toXorChars("")), // 0
          xorDecode(toXorChars("")), // 1
          xorDecode(toXorChars(""))
  };

  /**
   * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
   * cause. The failure is therefore unchecked and reaches whoever called the constructor or
   * handler.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 15;
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, charsLength = chars.length; i<charsLength; i++) {
      char c = chars[i];
      int mask;
      switch (i%5) {
        case 0:
          mask = 18;
          break;
        case 1:
          mask = 34;
          break;
        case 2:
          mask = 88;
          break;
        case 3:
          mask = 97;
          break;
        default:
          mask = 15;
          break;
      }
      chars[i] = (char) (c^mask);
    }
    return new String(chars).intern();
  }

}
