/*
 * Creates transfer quota handlers from descriptors and saves their state when a domain stops, so
 * that quota progress carries from one run to the next. A service request is handled only for the
 * exact descriptor class and after a permission check. A TransferQuotaHandler is then built from
 * the descriptor's quota value, reset period, transferred byte count and next reset time.
 * describeService copies those four values back from a running handler. Beyond the service request
 * flow, the instance binds itself to two event classes at construction and to a further event
 * class in each domain that sends a BindingRequest. Class objects are loaded by name on first use
 * and cached statically.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ServiceEventHandler;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.TransferQuotaHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxTransfersService extends ServerHandlerBase implements DownloadSizeHandler,
        ConnectionRequestHandler2, ServiceEventHandler {

    /**
     * Looked up by index: 0 and 1 are the event classes bound at construction, 2 the warning text
     * for a failed save, 3 the service class, 4 the descriptor class, 5 the warning text for a
     * failed creation, 6 the event class bound per domain.
     */
    private static final String[] strings;

    public MaxTransfersService(EventContext eventContext, String repositoryId, DataFileFactory factory) {
        super(eventContext, repositoryId, factory);
        initBindings();
    }

    /**
     * Creates the service for a request whose descriptor this handler supports.
     */
    public synchronized void onServiceRequest(ServiceRequestEvent event) {
        // A null descriptor throws NullPointerException here, outside the try block, instead of
        // becoming a failure.
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            // Denied requests fail with ServerOptions before the descriptor is cast or read.
            checkPermission(event,
                    serviceClass == null ? serviceClass = truncateMessage(strings[3])
                            : serviceClass);
            // The cast holds only when isSupported matched the exact descriptor class; otherwise
            // the ClassCastException is logged and reported as a ServerException.
            MaxTransfersServiceDescriptor descriptor = (MaxTransfersServiceDescriptor) event.getServiceDescriptor();
            // Passing the saved transferred bytes and next reset time lets a restored handler
            // resume its current quota period instead of starting over.
            event.setResult(new TransferQuotaHandler(event.getRequest(), descriptor.getValue(),
                    descriptor.getResetPeriod(), descriptor.getTransferredBytes(), descriptor.getNextResetTime()));
        } catch (PermissionException ex) {
            event.setFailure(new ServerOptions());
        } catch (Throwable ex) {
            logger2.log(Level.WARNING, strings[5], ex);
            event.setFailure(new ServerException(ex));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent authenticationResultEvent) {
        if (!isOwnEvent(authenticationResultEvent.getService())) {
            return;
        }
        // This cast is unguarded by any try, so it relies on the cached service class being
        // TransferQuotaHandler.
        TransferQuotaHandler monitor = (TransferQuotaHandler) authenticationResultEvent.getService();
        // Takes a snapshot of the handler's quota, period, usage and next reset time, which
        // onServiceRequest can later read back.
        authenticationResultEvent.setDescriptor(new MaxTransfersServiceDescriptor(monitor.getQuotaValue(),
                monitor.getResetPeriod(), monitor.getTransferredBytes(), monitor.getNextResetTime()));
    }

    public synchronized void checkPermission(DescriptorBindEvent event) {
        Class descClass = descriptorClass == null ? descriptorClass = truncateMessage(strings[4])
                : descriptorClass;
        Class serviceType = serviceClass == null ? serviceClass = truncateMessage(strings[3])
                : serviceClass;
        // Both cached classes are resolved before denyIfMatched receives them with the event.
        denyIfMatched(event, descClass, serviceType);
    }

    public synchronized void registerEvents(EventRegistrationRequest event) {
        // Contributes the service class to the registration request.
        event.addServiceClass(serviceClass == null ? serviceClass = truncateMessage(strings[3])
                : serviceClass);
    }

    public synchronized void handle(BindingRequest request) {
        EventContext domain = request.getDomain();
        // Binds this instance in the requesting domain's own context rather than in eventContext,
        // so this handler receives that domain's events, among them the stop events handled below.
        domain.bind(startEventClass == null ? startEventClass = truncateMessage(strings[6])
                : startEventClass, this);
    }

    public synchronized void handle(DomainStoppedEvent stoppedEvent) {
        try {
            Class serviceType = serviceClass == null ? serviceClass = truncateMessage(strings[3])
                    : serviceClass;
            // Saves this service type's descriptor for the stopped domain; a failure is logged
            // only, so it never interrupts the stop.
            saveDescriptor(stoppedEvent.getDomain(), serviceType);
        }
        catch (Exception ex) {
            logger2.log(Level.WARNING, strings[2], ex);
        }
    }

    protected void initBindings() {
        super.initBindings();
        // Both bindings are added after the base bindings, for the event classes named at indexes
        // 0 and 1.
        eventContext.bind(startedEventClass == null ? startedEventClass = truncateMessage(strings[0])
                : startedEventClass, this);
        eventContext.bind(stoppedEventClass == null ? stoppedEventClass = truncateMessage(strings[1])
                : stoppedEventClass, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        Class descClass = descriptorClass == null ? descriptorClass = truncateMessage(strings[4])
                : descriptorClass;

        // Exact class equality: a subclass of the descriptor class is not supported.
        return descClass.equals(descriptor.getClass());
    }

    private boolean isOwnEvent(BindableEventHandler event) {
        Class serviceType = serviceClass == null ? serviceClass = truncateMessage(strings[3])
                : serviceClass;

        return serviceType.equals(event.getClass());
    }

/**
 * Resolves a class by name; a missing class becomes NoClassDefFoundError with the
 * ClassNotFoundException as cause, and every throwable is rethrown without being declared.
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
 * Each cache is null until first use and is shared by all instances.
 */
static Class serviceClass;
static Class descriptorClass;
static Class startEventClass;
static Class startedEventClass;
static Class stoppedEventClass;
static {
String[] decoded = new String[7];
decoded[0] = xorDecode(toXorChars(""));
decoded[1] = xorDecode(toXorChars(""));
decoded[2] = xorDecode(toXorChars(""));
decoded[3] = xorDecode(toXorChars(""));
decoded[4] = xorDecode(toXorChars(""));
decoded[5] = xorDecode(toXorChars(""));
decoded[6] = xorDecode(toXorChars(""));
strings = decoded;
}

/**
 * Only a one-character input gets the extra XOR with 0x47 before xorDecode.
 */
private static char[] toXorChars(String s) {
char[] c = s.toCharArray();
if (c.length == 1)
c[0] ^= 0x47;
return c;
}
/**
 * XORs each char in place with a value picked by index mod 5, for example index 6 uses the case 1
 * value 49, then interns the result.
 */
private static String xorDecode(char[] c) {
for (int i = 0, n = c.length; i < n; ++i) {
switch (i % 5) {
case 0:
c[i] ^= 98;
break;
case 1:
c[i] ^= 49;
break;
case 2:
c[i] ^= 10;
break;
case 3:
c[i] ^= 34;
break;
default:
c[i] ^= 71;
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
