/*
 * Links WebDAV service descriptors to their GUI pieces through the event context. The constructor
 * binds this handler to three event classes looked up by name, so it is active as soon as it
 * exists. onResult attaches a WebDavServicePanel to service events that carry a WebDAV descriptor.
 * handle sets a WebDavServiceInfo as the result of descriptor events. onServiceContext adds a
 * fresh panel when the event's target class equals a fourth class named by count[0]. Events with
 * other descriptor types are left untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class WebDavEventHandler2
  implements ResultEventHandler, ItemEventHandler2, ServiceEventHandler4 {

  private final EventContext context;

  public WebDavEventHandler2(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    // Each event class is looked up by name from count[1] to count[3] on first use and cached in a
    // static field shared by all instances.
    this.context.bind((descriptorEventClass==null?(descriptorEventClass=loadClass(count[1])):descriptorEventClass), this);
    this.context.bind((uploadEventClass==null?(uploadEventClass=loadClass(count[2])):uploadEventClass), this);
    this.context.bind((requestEventClass==null?(requestEventClass=loadClass(count[3])):requestEventClass), this);
  }

  public void onResult(ServiceEvent event) {
    ServiceDescriptor descriptor = event.getDescriptor();
    // instanceof is false for null, so an event without a descriptor gets no panel.
    if (descriptor instanceof WebDavServiceDescriptor) {
      event.setPanel(new WebDavServicePanel(context, (WebDavServiceDescriptor) descriptor));
    }
  }

  public void handle(ServiceDescriptorEvent event) {
    ServiceDescriptor descriptor = event.getDescriptor();
    if (descriptor instanceof WebDavServiceDescriptor) {
      event.setResult(new WebDavServiceInfo(context, (WebDavServiceDescriptor) descriptor));
    }
  }

  public void onServiceContext(ClassEvent event) {
    Class targetClass = event.getTargetClass();
    // The class compared against is resolved from count[0] and cached in classRequestEventClass.
    Class lambda = (classRequestEventClass==null?(classRequestEventClass=loadClass(count[0])):classRequestEventClass);
    if (lambda.equals(targetClass)) {
      // Each matching event gets a new panel built without a descriptor.
      event.addHandler(new WebDavServicePanel(context));
    }
  }

  /**
   * Rethrows a missing class as NoClassDefFoundError with the cause attached, so the lookup can
   * sit inside expressions.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  public static boolean enabled;
  static Class descriptorEventClass;
  static Class uploadEventClass;
  static Class requestEventClass;
  static Class classRequestEventClass;

  private static final String[] count = {
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars(""))
  };

  // Single-character constants get an extra XOR before decoding.
  private static char[] toXorChars(String name) {
    char[] chars = name.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x4c;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    // Index 3 gives 3 % 5 = 3 and uses key 28.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 51;
          break;
        case 1:
          key = 43;
          break;
        case 2:
          key = 114;
          break;
        case 3:
          key = 28;
          break;
        default:
          key = 76;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
