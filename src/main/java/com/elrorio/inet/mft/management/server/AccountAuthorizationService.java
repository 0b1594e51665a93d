/*
 * Creates login throttles for accounts from a descriptor's limits and turns a running throttle
 * back into a descriptor. A service request is handled only for the exact descriptor class and
 * only after a permission check. A UserLoginThrottle is then built from the descriptor's attempt
 * and timeout values. describeService reverses this, reading the throttle's current settings into
 * a new descriptor. Class objects are resolved by name on first use and cached statically for all
 * instances.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.UserLoginThrottle;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AccountAuthorizationService extends ServerHandlerBase implements DownloadSizeHandler {

    /**
     * Looked up by index: 0 is the descriptor class name, 1 the bound event class name, 2 the
     * service class name, 3 the warning text for a failed creation.
     */
    private static final String[] strings;

    public AccountAuthorizationService(EventContext eventContext, String repositoryId, DataFileFactory factory) {
        super(eventContext, repositoryId, factory);
        initBindings();
    }

    /**
     * Creates the service for a request whose descriptor this handler supports.
     */
    public synchronized void onServiceRequest(ServiceRequestEvent event) {
        // A null descriptor throws NullPointerException here, outside the try block, instead of
        // setting a failure.
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            // Permission is checked before the descriptor is read, so a denied request never
            // builds a throttle and fails with ServerOptions.
            checkPermission(event,
                    serviceClass == null ? serviceClass = truncateMessage(strings[2])
                            : serviceClass);
            // The cast relies on isSupported having matched the exact descriptor class; if it does
            // not hold, the ClassCastException falls into the Throwable branch and becomes a
            // ServerException.
            AccountAuthorizationServiceDescriptor descriptor = (AccountAuthorizationServiceDescriptor) event.getServiceDescriptor();
            event.setResult(new UserLoginThrottle(event.getRequest(), descriptor.getMaxAttempts(),
                    descriptor.getMaxTimeout(), descriptor.getRestoringTimeout()));
        } catch (PermissionException ex) {
            event.setFailure(new ServerOptions());
        } catch (Throwable ex) {
            logger2.log(Level.WARNING, strings[3], ex);
            event.setFailure(new ServerException(ex));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent authenticationResultEvent) {
        if (!isOwnEvent(authenticationResultEvent.getService())) {
            return;
        }
        // No try surrounds this cast, so if the cached service class were not UserLoginThrottle, a
        // ClassCastException would reach the caller.
        UserLoginThrottle monitor = (UserLoginThrottle) authenticationResultEvent
                .getService();
        // Builds the descriptor from the throttle's current attempt limit, lockout window and
        // disable duration.
        authenticationResultEvent.setDescriptor(new AccountAuthorizationServiceDescriptor(
                monitor.getMaxAttempts(), monitor.getLockoutWindow(), monitor.getDisableDuration()));
    }

    public synchronized void checkPermission(DescriptorBindEvent event) {
        Class descClass = descriptorClass == null ? descriptorClass = truncateMessage(strings[0])
                : descriptorClass;
        Class serviceType = serviceClass == null ? serviceClass = truncateMessage(strings[2])
                : serviceClass;

        // Both classes are resolved, loading them on first call, before denyIfMatched receives
        // them.
        denyIfMatched(event, descClass, serviceType);
    }

    public synchronized void registerEvents(EventRegistrationRequest event) {
        // Registers the service class with the request so that other handlers can learn this
        // service type.
        event.addServiceClass(serviceClass == null ? serviceClass = truncateMessage(strings[2])
                : serviceClass);
    }

    protected void initBindings() {
        super.initBindings();
        // Binds this instance for the event class named at index 1 once the base bindings are in
        // place.
        eventContext.bind(eventClass == null ? eventClass = truncateMessage(strings[1])
                : eventClass, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        Class descClass = descriptorClass == null ? descriptorClass = truncateMessage(strings[0])
                : descriptorClass;

        // Uses exact class equality, so a subclass of the descriptor class is not supported.
        return descClass.equals(descriptor.getClass());
    }

    private boolean isOwnEvent(BindableEventHandler event) {
        Class serviceType = serviceClass == null ? serviceClass = truncateMessage(strings[2])
                : serviceClass;

        return serviceType.equals(event.getClass());
    }

/**
 * Resolves a class by name. A missing class surfaces as NoClassDefFoundError with the
 * ClassNotFoundException as cause, and other throwables pass through unchanged.
 */
static Class truncateMessage(String message) {
try {
try {
return Class.forName(message);
} catch (ClassNotFoundException cause) {
throw new NoClassDefFoundError().initCause(cause);
}
} catch (Throwable thrown) {
throw rethrow(thrown);
}
}
/**
 * These caches start null, are filled by the conditional expressions on first use and are shared
 * across instances.
 */
static Class serviceClass;
static Class descriptorClass;
static Class eventClass;
static {
String[] decoded = new String[4];
decoded[0] = xorDecode(toXorChars(""));
decoded[1] = xorDecode(toXorChars(""));
decoded[2] = xorDecode(toXorChars(""));
decoded[3] = xorDecode(toXorChars(""));
strings = decoded;
}

/**
 * A one-character input is first XORed with 0x78; inputs of any other length are returned as their
 * char arrays.
 */
private static char[] toXorChars(String s) {
char[] c = s.toCharArray();
if (c.length == 1)
c[0] ^= 0x78;
return c;
}
/**
 * Each char is XORed in place with a value picked by index mod 5, for example index 4 uses the
 * default value 120, and the resulting string is interned.
 */
private static String xorDecode(char[] c) {
for (int i = 0, n = c.length; i < n; ++i) {
switch (i % 5) {
case 0:
c[i] ^= 31;
break;
case 1:
c[i] ^= 46;
break;
case 2:
c[i] ^= 111;
break;
case 3:
c[i] ^= 62;
break;
default:
c[i] ^= 120;
break;
}
}
return (new String(c)).intern();
}

// Throws the given throwable without declaring it.
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
throw (T) thrown;
}
}
