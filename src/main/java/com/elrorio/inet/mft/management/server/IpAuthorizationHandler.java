/*
 * Handles IP authorization services by turning an IPAuthorizationServiceDescriptor into a
 * FailedLoginBlocker and back again. The constructor calls initBindings, which registers this
 * handler in the event context. After that, service requests build a blocker from the descriptor's
 * limits, describe requests rebuild a descriptor from an existing blocker, descriptor bind events
 * go to denyIfMatched, and registration adds the blocker class. Each public handler is
 * synchronized on the instance. Class objects are loaded by name on first use and kept in static
 * fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.FailedLoginBlocker;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import lombok.SneakyThrows;

import java.util.logging.Level;

public class IpAuthorizationHandler extends ServerHandlerBase implements DownloadSizeHandler {

  public IpAuthorizationHandler(EventContext eventContext, String transportRoot, DataFileFactory dataFileFactory) {
    super(eventContext, transportRoot, dataFileFactory);
    initBindings();
  }

  public synchronized void onServiceRequest(ServiceRequestEvent serviceRequestEvent) {
    // Requests whose descriptor class is not exactly the one named by strings[3] return with
    // neither a result nor a failure set.
    if (!isSupported(serviceRequestEvent.getServiceDescriptor())) { return; }
    try {
      // The permission check runs before any blocker is built, so a denied request never creates
      // one.
      checkPermission(serviceRequestEvent, blockerClass == null ? (blockerClass = loadClass(strings[0])) : blockerClass);
      IPAuthorizationServiceDescriptor descriptor = (IPAuthorizationServiceDescriptor) serviceRequestEvent.getServiceDescriptor();
      // The descriptor's max attempts, max timeout and restoring timeout go, in that order, to the
      // blocker constructor.
      serviceRequestEvent.setResult(new FailedLoginBlocker(serviceRequestEvent.getRequest(), descriptor.getMaxAttempts(), descriptor.getMaxTimeout(),
        descriptor.getRestoringTimeout()));
    } catch (PermissionException pe) {
      // A denied permission is reported as a ServerOptions failure rather than a ServerException.
      serviceRequestEvent.setFailure(new ServerOptions());
    } catch (Throwable t) {
      // Any other error is logged at WARNING level and wrapped as the request's failure instead of
      // propagating.
      logger2.log(Level.WARNING, strings[1], t);
      serviceRequestEvent.setFailure(new ServerException(t));
    }
  }

  public synchronized void describeService(AuthenticationResultEvent event) {
    if (!isSessionOfType(event.getService())) { return; }
    // The cast follows the exact-class check above, so only a blocker of that class reaches it.
    FailedLoginBlocker blocker = (FailedLoginBlocker) event.getService();
    event.setDescriptor(new IPAuthorizationServiceDescriptor(blocker.getMaxFailures(), blocker.getFailureWindow(), blocker.getBlockDuration()));
  }

  public synchronized void checkPermission(DescriptorBindEvent descriptorBindEvent) {
    // Passes the cached descriptor and blocker classes, loading each on first use.
    denyIfMatched(descriptorBindEvent,
      descriptorClass == null ? (descriptorClass = loadClass(strings[3])) : descriptorClass,
      blockerClass == null ? (blockerClass = loadClass(strings[0])) : blockerClass);
  }

  public synchronized void registerEvents(EventRegistrationRequest event) {
    event.addServiceClass(blockerClass == null ? (blockerClass = loadClass(strings[0])) : blockerClass);
  }

  /**
   * This method could be overridden by <code>ServerHandler</code> implementations.
   * In case it's required any specific initialization of event bindings.
   */
  protected void initBindings() {
    super.initBindings();
    // Runs after the base bindings, binding this handler under the class named by strings[2].
    eventContext.bind(handlerClass == null ? (handlerClass = loadClass(strings[2])) : handlerClass, this);
  }

  protected boolean isSupported(ServiceDescriptor descriptor) {
    return (descriptorClass == null ? (descriptorClass = loadClass(strings[3])) : descriptorClass).equals(descriptor.getClass());
  }

  private boolean isSessionOfType(BindableEventHandler event) {
    return (blockerClass == null ? (blockerClass = loadClass(strings[0])) : blockerClass).equals(event.getClass());
  }


  /**
   * Static caches shared by all instances, filled on first use by loadClass.
   */
  static Class blockerClass;
  static Class descriptorClass;
  static Class handlerClass;

  private static final String[] strings = new String[]{
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
  };

  @SneakyThrows
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    // Only a one-character input is pre-flipped, with 41.
    if (chars.length == 1) { chars[0] ^= 41; }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      // The key cycles by position modulo 5; for example, index 6 gives 6 % 5 = 1 and uses key 49.
      chars[i] = (char) (chars[i] ^ (((i % 5) == 0) ? 20 : ((i % 5) == 1) ? 49 : ((i % 5) == 2) ? 54 : ((i % 5) == 3) ? 22 : 41));
    }
    return new String(chars).intern();
  }
}
