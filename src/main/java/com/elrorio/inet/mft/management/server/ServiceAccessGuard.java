/*
 * Refuses to bind a service to a domain when the domain already has a handler of a related type.
 * On each DescriptorBindEvent it fetches the current service class list from a LogServiceLister
 * over the same event context. If the requested class is in that list, each listed class is looked
 * up on the domain, and any bound handler denies the bind with a PermissionException that names
 * the domain. The constructor registers the guard under a listener class resolved by name.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class ServiceAccessGuard
  implements PermissionListener
{
  private final EventContext eventContext;
  static Class eventListenerClass = null;
  private static final String[] encodedStrings;

  /**
   * The context must be non-null. The guard is bound to the listener class at index 1 as soon as
   * it is built.
   */
  public ServiceAccessGuard(EventContext context) {
    Assert.notNull(context);
    eventContext = context;
    eventContext.bind(eventListenerClass == null ? 
      eventListenerClass = loadClass(encodedStrings[1]) : eventListenerClass, this);
  }

  public void checkPermission(DescriptorBindEvent event) {
    // Shares AccessPolicyGuard's static flag. When it is set, the loop below stops after the first
    // listed class, whether or not that class denied.
    boolean debug = AccessPolicyGuard.debugFlag;
    // The list is rebuilt on every call, so services added or removed since the last check are
    // taken into account.
    Class[] serviceClasses = 
      new LogServiceLister(eventContext).execute().getServiceTypes();
    Class command = event.getServiceClass();
    // A null result means the requested class is not in the list, and the event is left alone.
    Object match = 
      new ObjectFinder(new EqualityCriterion(command)).find(serviceClasses);
    if (match != null) {
      // The requested class is in the list too, so an existing handler of that same class also
      // denies. For example, with list {A, B} and a request for A, a domain holding B is denied,
      // while a domain holding neither is allowed.
      for (int j = 0; j < serviceClasses.length; j++) {
        Object boundService = event.findDomainHandler(serviceClasses[j]);
        if (boundService != null) {
          // Repeated matches set a denial again each time; one bound handler is enough to deny.
          event.setDenied(
            new PermissionException(encodedStrings[0] + event.getDomain() + ""));
        }if (debug)
          break; 
      }
    }
  }

  /**
   * Resolves a class by name. A missing class becomes a NoClassDefFoundError, and every failure is
   * rethrown unchecked.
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
   * Only one-character input is changed before xorDecode.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7b;
    }
    return chars;
  }

  // Decodes an obfuscated string: each char is XORed with a key chosen by its position modulo 5.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 47;
          break;
        case 1:
          key = 84;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 28;
          break;
        default:
          key = 123;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static
  {
    // Two entries, filled at class load: index 0 prefixes the denial message and index 1 names the
    // listener class.
    encodedStrings = new String[] { xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")) };
  }
}
