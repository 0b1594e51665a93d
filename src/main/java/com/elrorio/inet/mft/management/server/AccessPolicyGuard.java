/*
 * Stops a service from being bound to a domain when the domain already holds a conflicting
 * handler. The constructor registers the guard with the event context, and after that
 * checkPermission runs for each DescriptorBindEvent. Three service classes are resolved by name on
 * first use and cached in static fields, and they form two rules. A request for the first or
 * second class is denied when the third is already bound to the domain. A request for the third
 * class is denied when the first or second is bound. Each denial is recorded on the event as a
 * PermissionException that names the domain.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class AccessPolicyGuard
  implements PermissionListener
{
  private final EventContext eventContext;
  /**
   * Resolved the first time a constructor runs and then shared by every instance. The three class
   * fields below use the same check-for-null-then-load pattern.
   */
  static Class eventListenerClass = null;

  static Class firstDeniedClass = null;
  static Class secondDeniedClass = null;
  static Class thirdDeniedClass = null;
  /**
   * Public and static, so it is shared across the process; ServiceAccessGuard also reads it. When
   * it is set, a denial under the first rule also flips Event.eventToggle.
   */
  public static boolean debugFlag = false;
  private static final String[] encodedStrings;

  public AccessPolicyGuard(EventContext context) {
    // The context must be non-null. Binding happens inside the constructor, so the guard takes
    // part in permission checks as soon as it is built.
    Assert.notNull(context);
    eventContext = context;
    eventContext.bind(eventListenerClass == null ? 
      eventListenerClass = loadClass(encodedStrings[0]) : eventListenerClass, this);
  }

  public void checkPermission(DescriptorBindEvent event) {
    // The flag is read once, so the whole check works from one value even if another thread
    // changes the static field during the call.
    boolean debug = debugFlag;
    Class command = event.getServiceClass();
    if ((firstDeniedClass == null ? 
      firstDeniedClass = loadClass(encodedStrings[1]) : 
      firstDeniedClass).equals(command) || (
      secondDeniedClass == null ? secondDeniedClass = loadClass(encodedStrings[4]) : 
      secondDeniedClass).equals(command)) {
      Object boundService = 
        event.findDomainHandler(thirdDeniedClass == null ? 
        thirdDeniedClass = loadClass(encodedStrings[2]) : 
        thirdDeniedClass);
      // No conflicting handler is bound, so the method returns without setting a denial.
      if (boundService == null) {
        return;
      }
      event.setDenied(
        new PermissionException(encodedStrings[3] + event.getDomain() + ""));

      if (!debug) {
        return;
      }
      // Only reached after a denial while the debug flag is set. Each such denial inverts the
      // shared toggle, so two denials leave it where it started.
      Event.eventToggle = !Event.eventToggle;

    }

    // This rule is also evaluated after the debug path above, because that path does not return.
    if ((thirdDeniedClass == null ? thirdDeniedClass = loadClass(encodedStrings[2]) : thirdDeniedClass).equals(
      command))
    {
      Object boundService = 
        event.findDomainHandler(secondDeniedClass == null ? 
        secondDeniedClass = loadClass(encodedStrings[4]) : 
        secondDeniedClass);
      // The two lookups are independent, and a handler of either class is enough to deny the
      // request.
      if (boundService != null) {
        event.setDenied(
          new PermissionException(encodedStrings[3] + event.getDomain() + ""));
      }

      boundService = 
        event.findDomainHandler(firstDeniedClass == null ? 
        firstDeniedClass = loadClass(encodedStrings[1]) : 
        firstDeniedClass);
      if (boundService != null) {
        event.setDenied(
          new PermissionException(encodedStrings[3] + event.getDomain() + ""));
      }
    }
  }

  /**
   * Resolves a class by its fully qualified name. A ClassNotFoundException is wrapped in a
   * NoClassDefFoundError, and rethrowUnchecked lets any throwable escape without a
   * checked-exception declaration.
   */
  static Class loadClass(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError().initCause(e);
      }
    } catch (Throwable error) {
      throw rethrowUnchecked(error);
    }
  }

  /**
   * Only one-character input is altered before it reaches xorDecode. Longer strings pass through
   * as their plain char arrays.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x3d;
    }
    return chars;
  }

  // Decodes an obfuscated string: each char is XORed with a key chosen by its position modulo 5.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 121;
          break;
        case 1:
          key = 67;
          break;
        case 2:
          key = 45;
          break;
        case 3:
          key = 124;
          break;
        default:
          key = 61;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * T is inferred as an unchecked type at the call site, so a checked throwable is rethrown
   * without being declared. The RuntimeException return type only lets callers write throw in
   * front of the call.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static
  {
    // Runs once when the class loads, before any constructor, so the constructor's read of index 0
    // always finds the array filled.
    encodedStrings = new String[] { xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")) };
  }
}
