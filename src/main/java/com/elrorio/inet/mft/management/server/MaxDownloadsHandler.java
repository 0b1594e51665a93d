/*
 * Runs the max-downloads service. It builds a DownloadQuotaMonitor from a matching service
 * descriptor, turns a monitor back into a descriptor, registers and binds itself, and saves
 * descriptors when a domain stops. Every class it uses is looked up by a name from the messages
 * table on first use and cached in a static field. The public handlers are synchronized on the
 * instance. The constructor binds the instance to two more event classes through initBindings.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ServiceEventHandler;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.DownloadQuotaMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxDownloadsHandler extends ServerHandlerBase implements DownloadSizeHandler, ConnectionRequestHandler2, ServiceEventHandler {

    // Lazily resolved class references
    static Class securityEntryClass;
    static Class descriptorClass;
    static Class bindingClass;
    static Class domainStartedClass;
    static Class domainStoppedClass;

    /**
     * Index use: 0 is the class bound in handle(BindingRequest), 1 is the supported descriptor
     * class, 2 is the monitor class, 3 and 4 are the event classes bound in initBindings, and 5
     * and 6 are warning log messages.
     */
    private static final String[] messages = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public MaxDownloadsHandler(EventContext context, String aspectName, DataFileFactory fileFactory) {
        super(context, aspectName, fileFactory);
        // Runs after the super constructor, so eventContext is already set when the two extra
        // bindings are added.
        initBindings();
    }

    public synchronized void onServiceRequest(ServiceRequestEvent requestEvent) {
        // A request whose descriptor is not exactly the supported class gets neither a result nor
        // a failure from this handler.
        if (!isSupported(requestEvent.getServiceDescriptor())) {
            return;
        }
        try {
            // The permission check comes before any monitor is built, so a denied request never
            // creates one.
            checkPermission(requestEvent, securityEntryClass == null ? (securityEntryClass = classForName(messages[2])) : securityEntryClass);
            MaxDownloadsServiceDescriptor descriptor = (MaxDownloadsServiceDescriptor) requestEvent.getServiceDescriptor();
            // The four descriptor values go into the monitor in this order; describeService maps
            // the same four back.
            DownloadQuotaMonitor monitor = new DownloadQuotaMonitor(requestEvent.getRequest(), descriptor.getValue(), descriptor.getResetPeriod(), descriptor.getTransferredBytes(), descriptor.getNextResetTime());
            requestEvent.setResult(monitor);
        } catch (PermissionException e) {
            requestEvent.setFailure(new ServerOptions());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[6], e);
            requestEvent.setFailure(new ServerException(e));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent resultEvent) {
        // Exact class equality is used, so a subclass of the monitor class is not described and
        // the descriptor is left unset.
        if (isSecurityEntry(resultEvent.getService())) {
            DownloadQuotaMonitor monitor = (DownloadQuotaMonitor) resultEvent.getService();
            ServiceDescriptor descriptor = new MaxDownloadsServiceDescriptor(monitor.getQuotaValue(), monitor.getResetPeriod(), monitor.getTransferredBytes(), monitor.getNextResetTime());
            resultEvent.setDescriptor(descriptor);
        }
    }

    public synchronized void checkPermission(DescriptorBindEvent bindEvent) {
        Class descriptorType = descriptorClass == null ? (descriptorClass = classForName(messages[1])) : descriptorClass;
        Class targetClass = securityEntryClass == null ? (securityEntryClass = classForName(messages[2])) : securityEntryClass;
        // Both classes are resolved and cached before denyIfMatched receives them.
        denyIfMatched(bindEvent, descriptorType, targetClass);
    }

    public synchronized void registerEvents(EventRegistrationRequest registrationRequest) {
        Class targetClass = securityEntryClass == null ? (securityEntryClass = classForName(messages[2])) : securityEntryClass;
        // Only the monitor class is added to the registration.
        registrationRequest.addServiceClass(targetClass);
    }

    public synchronized void handle(BindingRequest bindingRequest) {
        Class targetClass = bindingClass == null ? (bindingClass = classForName(messages[0])) : bindingClass;
        // This handler is bound within the requesting domain, not the shared event context.
        bindingRequest.getDomain().bind(targetClass, this);
    }

    public synchronized void handle(DomainStoppedEvent stoppedEvent) {
        try {
            Class targetClass = securityEntryClass == null ? (securityEntryClass = classForName(messages[2])) : securityEntryClass;
            // A failure here is logged with messages[5] and swallowed, so stopping continues.
            // NoClassDefFoundError is an Error, not an Exception, so it passes this catch.
            saveDescriptor(stoppedEvent.getDomain(), targetClass);
        } catch (Exception e) {
            logger2.log(Level.WARNING, messages[5], e);
        }
    }

    protected void initBindings() {
        // The superclass bindings are set up before this class adds the two event classes.
        super.initBindings();
        Class descStartedClass = domainStartedClass == null ? (domainStartedClass = classForName(messages[3])) : domainStartedClass;
        eventContext.bind(descStartedClass, this);
        Class stoppedClass = domainStoppedClass == null ? (domainStoppedClass = classForName(messages[4])) : domainStoppedClass;
        eventContext.bind(stoppedClass, this);
    }

    protected boolean isSupported(ServiceDescriptor aDescriptor) {
        Class descClass = descriptorClass == null ? (descriptorClass = classForName(messages[1])) : descriptorClass;
        // This is an exact class match, not instanceof; a null descriptor throws
        // NullPointerException here.
        return descClass.equals(aDescriptor.getClass());
    }

    private boolean isSecurityEntry(BindableEventHandler eventHandler) {
        Class entryClass = securityEntryClass == null ? (securityEntryClass = classForName(messages[2])) : securityEntryClass;
        return entryClass.equals(eventHandler.getClass());
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked NoClassDefFoundError with the original
            // exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character array is pre-XORed with '?' (63); together with the index-0 key 66
        // this gives a net XOR of 63 ^ 66 = 125.
        if (chars.length == 1) {
            chars[0] ^= '?';
        }

        return chars;
    }

    // Decodes an XOR-masked string constant
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = buffer.length;

        for(int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            char ch = target[index];

            // The key cycles with period five: 66, 34, 70, octal 167 (119), 63. For example, index
            // 6 gives 6 % 5 = 1, so it is XORed with 34.
            switch(i % 5) {
                case 0:
                    ch = (char)(ch ^ 66);
                    break;

                case 1:
                    ch = (char)(ch ^ 34);
                    break;

                case 2:
                    ch = (char)(ch ^ 70);
                    break;

                case 3:
                    ch = (char)(ch ^ '\167');
                    break;

                default:
                    ch = (char)(ch ^ '?');
                    break;
            }

            target[index] = ch;
        }

        return (new String(buffer)).intern();
    }
}
