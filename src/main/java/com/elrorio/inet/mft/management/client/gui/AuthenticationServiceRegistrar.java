/*
 * Hooks the custom authentication panel into the service screens by listening for two event types
 * bound in the context. For a result event whose descriptor is a
 * CustomAuthenticationServiceDescriptor, onResult attaches a CustomAuthenticationPanel built from
 * that descriptor. For a class event whose target class equals a third class looked up by name,
 * onServiceContext adds a fresh panel as a handler. All three classes are loaded by name on first
 * use and cached in static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationServiceRegistrar implements ResultEventHandler, ServiceEventHandler4 {
  private final EventContext context;

  public AuthenticationServiceRegistrar(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    // Both bindings register this same object. names[1] and names[0] are each loaded once and then
    // reused by every later instance.
    this.context.bind(serviceEventClass == null ? (serviceEventClass = loadClass(names[1])) : serviceEventClass, this);
    this.context.bind(authEventClass == null ? (authEventClass = loadClass(names[0])) : authEventClass, this);
  }

  @Override
  public void onResult(ServiceEvent serviceEvent) {
    ServiceDescriptor descriptor = serviceEvent.getDescriptor();
    // Any other descriptor type leaves the event's panel as this handler found it.
    if (descriptor instanceof CustomAuthenticationServiceDescriptor) {
      serviceEvent.setPanel(new CustomAuthenticationPanel(context, serviceEvent.getName(), (CustomAuthenticationServiceDescriptor) descriptor));
    }
  }

  @Override
  public void onServiceContext(ClassEvent event) {
    Class<?> type = event.getTargetClass();
    // Compares Class objects with equals, so a subclass of the looked-up class does not match.
    if ((authTypeClass == null ? (authTypeClass = loadClass(names[2])) : authTypeClass).equals(type)) {
      event.addHandler(new CustomAuthenticationPanel(context, event.getName()));
    }
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  static Class serviceEventClass;
  static Class authEventClass;
  static Class authTypeClass;

  /**
   * Class names in use order: index 0 for the event bound second, index 1 for the event bound
   * first, and index 2 for the type compared in onServiceContext.
   */
  private static final String[] names = {
      decodeStaticString(toEncodedChars("")),
      decodeStaticString(toEncodedChars("")),
      decodeStaticString(toEncodedChars("")),
  };

  /**
   * A single-character input is XORed with a fixed value; longer inputs are copied as is.
   */
  private static char[] toEncodedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x1c;
    }
    return chars;
  }

  // Reverses the per-position XOR applied to the string constants.
  private static String decodeStaticString(char[] chars) {
    // The key cycles through five values by position mod 5, the array is rewritten in place, and
    // the result is interned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 105;
          break;
        case 1:
          key = 28;
          break;
        case 2:
          key = 3;
          break;
        case 3:
          key = 21;
          break;
        default:
          key = 28;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
