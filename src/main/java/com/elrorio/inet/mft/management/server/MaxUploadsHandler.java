/*
 * Manages per-domain upload quotas. A supported service request becomes an UploadQuotaHandler
 * built from the MaxUploadsServiceDescriptor's value, reset period, transferred bytes and next
 * reset time. describeService turns such a handler back into a descriptor carrying the same four
 * values. When a domain stops, its handler state is saved through saveDescriptor, with failures
 * only logged. Bindings come from the constructor, from handle(BindingRequest) for each domain,
 * and from registerEvents, using classes looked up lazily by name from strings.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ServiceEventHandler;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.UploadQuotaHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxUploadsHandler extends ServerHandlerBase implements DownloadSizeHandler, ConnectionRequestHandler2, ServiceEventHandler {

    public MaxUploadsHandler(EventContext eventContext, String resetTimeFilePath, DataFileFactory dataFileFactory) {
        super(eventContext, resetTimeFilePath, dataFileFactory);
        // Runs after super, so eventContext is set before binding.
        initBindings();
    }

    public synchronized void onServiceRequest(ServiceRequestEvent event) {
        // Other descriptor classes are ignored, leaving the event to other handlers.
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            // Unlike the account-template handler, this check passes the request class, not the
            // descriptor class.
            checkPermission(event, requestClass());
            MaxUploadsServiceDescriptor delegate = (MaxUploadsServiceDescriptor) event.getServiceDescriptor();
            // The four descriptor values must match the order the constructor expects.
            // describeService reads the same four back, so both places change together if a field
            // is added.
            event.setResult(
                    new UploadQuotaHandler(event.getRequest(), delegate.getValue(), delegate.getResetPeriod(), delegate.getTransferredBytes(), delegate.getNextResetTime()));
        } catch (PermissionException e) {
            // A denial is reported as a failure carrying a new ServerOptions, not as an exception.
            event.setFailure(new ServerOptions());
        } catch (Throwable t) {
            // Covers any other failure, including a class lookup error, which is logged and
            // wrapped.
            logger2.log(Level.WARNING, strings[2], t);
            event.setFailure(new ServerException(t));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent event) {
        if (!isSupportedRequest(event.getService())) {
            return;
        }
        // The cast follows the exact-class check above.
        UploadQuotaHandler delegate = (UploadQuotaHandler) event.getService();
        event.setDescriptor(
                new MaxUploadsServiceDescriptor(delegate.getQuotaValue(), delegate.getResetPeriod(), delegate.getTransferredBytes(), delegate.getNextResetTime()));
    }

    public synchronized void checkPermission(DescriptorBindEvent event) {
        denyIfMatched(event, descriptorClass(), requestClass());
    }

    public synchronized void registerEvents(EventRegistrationRequest event) {
        event.addServiceClass(requestClass());
    }

    public synchronized void handle(BindingRequest event) {
        Domain domain = event.getDomain();
        // Binding per domain lets each domain's events of that class reach this handler.
        domain.bind(loginEventClass(), this);
    }

    public synchronized void handle(final DomainStoppedEvent event) {
        try {
            // Saves under the request class. Exceptions are logged so that a failed save does not
            // break domain shutdown handling.
            saveDescriptor(event.getDomain(), requestClass());
        } catch (Exception e) {
            logger2.log(Level.WARNING, strings[3], e);
        }
    }

    protected void initBindings() {
        super.initBindings();
        // Added on top of the base bindings: one event-context binding for each of two looked-up
        // classes.
        eventContext.bind(sessionEventClass(), this);
        eventContext.bind(configEventClass(), this);
    }

    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // Uses exact class equality, so subclasses of the descriptor are not supported.
        return descriptorClass().equals(serviceDescriptor.getClass());
    }

    private boolean isSupportedRequest(BindableEventHandler event) {
        return requestClass().equals(event.getClass());
    }

    private Class descriptorClass() {
        Class _class = descriptorClass;
        if (_class == null) {
            _class = descriptorClass = loadClass(strings[0]);
        }
        return _class;
    }

    /**
     * Loads the class named by strings[4] once and caches it. Like the other accessors, it is
     * unsynchronized.
     */
    private Class<?> sessionEventClass() {
        Class<?> _class = sessionEventClass;
        if (_class == null) {
            _class = sessionEventClass = loadClass(strings[4]);
        }
        return _class;
    }

    private Class<?> configEventClass() {
        Class<?> _class = configEventClass;
        if (_class == null) {
            _class = configEventClass = loadClass(strings[5]);
        }
        return _class;
    }

    private Class<?> loginEventClass() {
        Class<?> _class = loginEventClass;
        if (_class == null) {
            _class = loginEventClass = loadClass(strings[6]);
        }
        return _class;
    }

    static {
        // Runs at class initialization. No lookup happens before then, so its placement among the
        // methods has no effect.
        strings = (new String[] {
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        });
    }

    private Class requestClass() {
        Class _class = requestClass;
        if (_class == null) {
            _class = requestClass = loadClass(strings[1]);
        }
        return _class;
    }

    /**
     * Turns a missing class into a NoClassDefFoundError that keeps the original failure as its
     * cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    /**
     * Gives a one-character input one extra XOR before decoding.
     */
    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x20;
        return ac;
    }

    /**
     * Decodes in place with a five-character repeating XOR key and interns the result.
     */
    private static String xorDecode(char[] string) {
        for (int i0 = 0, l0 = string.length; l0 > i0; i0++)
            string[i0] = (char) (string[i0] ^ (switch (i0 % 5) {
                case 0:
                    yield 12;
                case 1:
                    yield 31;
                case 2:
                    yield 118;
                case 3:
                    yield 39;
                default:
                    yield 32;
            }));
        return new String(string).intern();
    }

    /**
     * Lookup caches, each null until its accessor is first called.
     */
    static Class descriptorClass;
    static Class sessionEventClass;
    static Class configEventClass;
    static Class loginEventClass;
    static Class requestClass;
    private static final String strings[];
}
