/*
 * Connects custom authentication to the server's service framework for one descriptor type and one
 * handler type, both resolved by name and cached in static fields. onServiceRequest turns a
 * matching descriptor into a CustomAuthHandler after a permission check. describeService goes the
 * other way, filling a default adapter from an existing handler and returning the adapter's
 * descriptor. checkPermission passes conflict detection to the base class's denyIfMatched, and
 * onRegisterRequest adds the handler class to a lister. The constructor binds the instance before
 * returning, and the public handlers synchronize on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.CustomAuthHandler;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class CustomAuthenticationService
  extends ServerHandlerBase
  implements AuthenticationListener
{
  /**
   * Holds the handler class (name at index 1). descriptorClass holds the descriptor class (index
   * 2), and eventClass holds the listener type bound in initBindings (index 0). Each is loaded on
   * first use.
   */
  static Class commandClass = null;
  static Class descriptorClass = null;
  static Class eventClass = null;
  private static final String[] encodedStrings;

  public CustomAuthenticationService(EventContext eventContext, String name, DataFileFactory dataFileFactory) {
    super(eventContext, name, dataFileFactory);
    // Binds this instance to the event context. The override calls super.initBindings first, so
    // the base bindings are in place before this class adds its own.
    initBindings();
  }

  public synchronized void onServiceRequest(ServiceRequestEvent event) {
    // Descriptors of any other class are ignored and the event is left unchanged.
    if (!isSupported(event.getServiceDescriptor())) {
      return;
    }

    try {
      // Throws PermissionException when the caller may not create this handler, which skips the
      // adapter and handler construction below.
      checkPermission(event, commandClass == null ? 
        commandClass = truncateMessage(encodedStrings[1]) : commandClass);
      CustomAuthenticationServiceDescriptor descriptor = 
        (CustomAuthenticationServiceDescriptor)event.getServiceDescriptor();

      CustomAuthenticationAdapter adapter = 
        CustomAuthenticationAdapter.fromDescriptor(descriptor);

      event.setResult(new CustomAuthHandler(event.getRequest(), adapter));
    } catch (PermissionException e) {
      // A refused permission is reported as a ServerOptions failure and is not logged. Any other
      // throwable, including a failing cast or adapter, is logged at WARNING and wrapped in a
      // ServerException.
      event.setFailure(new ServerOptions());
    } catch (Throwable t) {
      logger2.log(Level.WARNING, encodedStrings[3], 
        t);
      event.setFailure(new ServerException(t));
    }
  }

  public synchronized void describeService(AuthenticationResultEvent event) {
    // Class.equals is exact, so a subclass of the handler type is not recognized here.
    if (!isCommandMessage(event.getService())) {
      return;
    }

    CustomAuthHandler authHandler = 
      (CustomAuthHandler)event.getService();

    // A fresh default adapter is filled by the handler, so the returned descriptor reflects the
    // handler's current configuration and not a stored copy.
    CustomAuthenticationAdapter adapter = 
      CustomAuthenticationAdapter.createDefault();
    authHandler.configure(adapter);
    event.setDescriptor(adapter.getDescriptor());
  }

  public synchronized void checkPermission(DescriptorBindEvent event) {
    // Passes the descriptor class first and the handler class second.
    denyIfMatched(event, descriptorClass == null ? 
      descriptorClass = truncateMessage(encodedStrings[2]) : descriptorClass, 
      commandClass == null ? commandClass = truncateMessage(encodedStrings[1]) :
      commandClass);
  }

  public synchronized void onRegisterRequest(AuthServiceLister lister) {
    lister.addServiceClass(commandClass == null ? 
      commandClass = truncateMessage(encodedStrings[1]) : commandClass);
  }

  /**
   * Uses an exact class match, so subclasses of the descriptor type are rejected. A null
   * descriptor would throw a NullPointerException when getClass is called.
   */
  protected boolean isSupported(ServiceDescriptor descriptor) {
    return (descriptorClass == null ? descriptorClass = truncateMessage(encodedStrings[2]) 
      : descriptorClass).equals(descriptor.getClass());
  }

  private boolean isCommandMessage(BindableEventHandler event) {
    return (commandClass == null ? commandClass = truncateMessage(encodedStrings[1]) : 
      commandClass).equals(event.getClass());
  }

  protected void initBindings() {
    super.initBindings();
    eventContext.bind(eventClass == null ? eventClass = truncateMessage(encodedStrings[0]) : eventClass, 
      this);
  }

  /**
   * Same loader as in the other guards: a missing class becomes a NoClassDefFoundError, rethrown
   * unchecked.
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
   * Only a one-character string is changed here. Longer input reaches xorDecode unchanged.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 4;
    }
    return chars;
  }

  // Decodes an obfuscated string: each char is XORed with a key chosen by its position modulo 5.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 23;
          break;
        case 1:
          key = 82;
          break;
        case 2:
          key = 7;
          break;
        case 3:
          key = 22;
          break;
        default:
          key = 4;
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
    // Filled once at class load, before any constructor or handler runs. Indices 0 to 3 are the
    // only ones read.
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
