/*
 * Translates between password-policy descriptors and PasswordPolicy2 objects inside the server's
 * service framework. onServiceRequest builds a PasswordPolicy2 from a matching
 * PasswordServiceDescriptor once the permission check passes. describeService writes an existing
 * policy back into a new descriptor through applyPolicyTo. checkPermission leaves conflict
 * detection to the base class's denyIfMatched, and bindCommandClass adds the policy class to a
 * lister. Classes are resolved by name once and cached in static fields, and the constructor binds
 * the instance through initBindings.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordPolicy2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class PasswordServiceHandler
  extends ServerHandlerBase
  implements PasswordServiceListener
{
  /**
   * Holds the policy class (name at index 0). descriptorClass uses index 1, eventClass uses index
   * 3, and index 2 is the log message for unexpected failures.
   */
  static Class commandClass = null;
  static Class descriptorClass = null;
  static Class eventClass = null;
  private static final String[] encodedStrings;

  public PasswordServiceHandler(EventContext eventContext, String name, DataFileFactory dataFileFactory) {
    super(eventContext, name, dataFileFactory);
    // The override calls super.initBindings before binding this instance under eventClass.
    initBindings();
  }

  public synchronized void onServiceRequest(ServiceRequestEvent event) {
    // Only descriptors whose class is exactly the cached descriptor class are handled; any other
    // event is left untouched.
    if (!isSupported(event.getServiceDescriptor())) {
      return;
    }

    try {
      // A PermissionException here skips creating the policy and leads to the ServerOptions
      // failure below.
      checkPermission(event, commandClass == null ? 
        commandClass = truncateMessage(encodedStrings[0]) : commandClass);

      PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor)event.getServiceDescriptor();
      event.setResult(new PasswordPolicy2(event.getRequest(), descriptor));
    } catch (PermissionException e) {
      // Permission failures are not logged. Every other throwable is logged at WARNING and
      // reported as a ServerException.
      event.setFailure(new ServerOptions());
    } catch (Throwable t) {
      logger2.log(Level.WARNING, encodedStrings[2], t);
      event.setFailure(new ServerException(t));
    }
  }

  public synchronized void describeService(AuthenticationResultEvent event) {
    // Only a service whose exact class is the cached policy class is described; all others are
    // left to other handlers.
    if (!isCommandMessage(event.getService())) {
      return;
    }

    PasswordPolicy2 policy = (PasswordPolicy2)event.getService();

    // A new descriptor is built on every call and filled by the policy itself, so no state from
    // earlier events is carried over.
    PasswordServiceDescriptor descriptor = new PasswordServiceDescriptor();
    policy.applyPolicyTo(descriptor);
    event.setDescriptor(descriptor);
  }

  public synchronized void checkPermission(DescriptorBindEvent event) {
    // The descriptor class is passed first and the policy class second.
    denyIfMatched(event, descriptorClass == null ? 
      descriptorClass = truncateMessage(encodedStrings[1]) : descriptorClass, 
      commandClass == null ? commandClass = truncateMessage(encodedStrings[0]) :
      commandClass);
  }

  /**
   * Advertises the policy class to the lister, loading it on first use.
   */
  public synchronized void bindCommandClass(PasswordServiceLister lister) {
    lister.addServiceClass(commandClass == null ? 
      commandClass = truncateMessage(encodedStrings[0]) : commandClass);
  }

  protected boolean isSupported(ServiceDescriptor descriptor) {
    return (descriptorClass == null ? descriptorClass = truncateMessage(encodedStrings[1]) 
      : descriptorClass).equals(descriptor.getClass());
  }

  private boolean isCommandMessage(BindableEventHandler event) {
    return (commandClass == null ? commandClass = truncateMessage(encodedStrings[0]) : 
      commandClass).equals(event.getClass());
  }

  protected void initBindings() {
    super.initBindings();
    eventContext.bind(eventClass == null ? eventClass = truncateMessage(encodedStrings[3]) : eventClass, 
      this);
  }

  /**
   * Resolves a class by name. A ClassNotFoundException becomes a NoClassDefFoundError, and any
   * throwable is rethrown without a checked declaration.
   */
  static Class truncateMessage(String className) {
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
   * Only one-character input is altered before xorDecode.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x3a;
    }
    return chars;
  }

  // Decodes an obfuscated string: each char is XORed with a key chosen by its position modulo 5.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 17;
          break;
        case 1:
          key = 49;
          break;
        case 2:
          key = 26;
          break;
        case 3:
          key = 23;
          break;
        default:
          key = 58;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static  {
    // Runs once at class load, so the static class fields can read indices 0 to 3 from the first
    // call on.
    encodedStrings = new String[] { xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")) };
  }
}
