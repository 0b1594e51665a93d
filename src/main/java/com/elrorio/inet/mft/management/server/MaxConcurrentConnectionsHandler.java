/*
 * Serves a per-domain concurrent-connection limit as a service. A matching descriptor in a service
 * request becomes a ConcurrentConnectionLimit for the requesting domain, and a live limit is
 * turned back into a descriptor holding its maximum. Bind checks go to the inherited
 * denyIfMatched. The Class objects it matches are looked up by decoded name on first use and
 * cached in static fields shared by all instances. The constructor runs initBindings, which also
 * binds this handler under one extra class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.ConcurrentConnectionLimit;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxConcurrentConnectionsHandler extends ServerHandlerBase implements DownloadSizeHandler {

    static Class eventClass;
    static Class descriptorClass;
    static Class bindClass;


    public MaxConcurrentConnectionsHandler(EventContext context, String objectName, DataFileFactory dataFileFactory) {

        super(context, objectName, dataFileFactory);
        initBindings();
    }


    public synchronized void onServiceRequest(ServiceRequestEvent event) {

        // Requests for other descriptor types are left untouched.
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }

        try {
            // Permission is checked before the descriptor is read, so a denied request creates no
            // limit.
            checkPermission(event, eventClass == null ? (eventClass = loadClass(encodedNames[0])) : eventClass);
            MaxConcurrentConnectionsServiceDescriptor descriptor = (MaxConcurrentConnectionsServiceDescriptor) event.getServiceDescriptor();
            Domain request = event.getRequest();
            // The descriptor's value becomes the maximum number of connections for the requesting
            // domain.
            ConcurrentConnectionLimit limit = new ConcurrentConnectionLimit(request, descriptor.getValue());
            event.setResult(limit);
        }
        catch (PermissionException exc) {
            // A denial becomes a ServerOptions failure and is not logged.
            event.setFailure(new ServerOptions());
        }
        catch (Throwable throwable) {
            // Any other error, including a NoClassDefFoundError from loadClass, is logged as a
            // warning and wrapped in a ServerException.
            logger.log(Level.WARNING, encodedNames[2], throwable);
            event.setFailure(new ServerException(throwable));
        }
    }


    public synchronized void registerEvents(EventRegistrationRequest query) {

        // Registers the service class named by encodedNames[0].
        query.addServiceClass(eventClass == null ? (eventClass = loadClass(encodedNames[0])) : eventClass);
    }


    public synchronized void describeService(AuthenticationResultEvent event) {

        // Only services whose class exactly equals the one named by encodedNames[0] are described.
        if (!acceptsEntity(event.getService())) {
            return;
        }

        ConcurrentConnectionLimit limit = (ConcurrentConnectionLimit) event.getService();
        event.setDescriptor(new MaxConcurrentConnectionsServiceDescriptor(limit.getMaxConnections()));
    }


    public synchronized void checkPermission(DescriptorBindEvent event) {

        // Passes the descriptor class and the service class to the inherited denyIfMatched, which
        // decides whether the bind is denied.
        denyIfMatched(event, descriptorClass == null ? (descriptorClass = loadClass(encodedNames[1])) : descriptorClass, eventClass == null ? (eventClass = loadClass(encodedNames[0])) : eventClass);
    }


    protected void initBindings() {

        // The base bindings are made first; then this handler is also bound to the class named by
        // encodedNames[3].
        super.initBindings();
        eventContext.bind(bindClass == null ? (bindClass = loadClass(encodedNames[3])) : bindClass, this);
    }


    protected boolean isSupported(ServiceDescriptor descriptor) {

        Class aClass = descriptorClass == null ? (descriptorClass = loadClass(encodedNames[1])) : descriptorClass;
        // Compares exact classes, so subclasses of the descriptor class are not supported.
        return (aClass).equals(descriptor.getClass());
    }


    private boolean acceptsEntity(BindableEventHandler entity) {

        Class aClass = eventClass == null ? (eventClass = loadClass(encodedNames[0])) : eventClass;
        return (aClass).equals(entity.getClass());
    }

    // Decoding of the masked string constants

    static Class loadClass(String name) {

        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // A missing class surfaces as an unchecked NoClassDefFoundError that carries the
            // original exception as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * As used above: 0 is the service class, 1 the descriptor class, 2 the warning message and 3
     * the extra binding class.
     */
    private static final String[] encodedNames = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    private static char[] toXorChars(String s) {

        char[] charArray = s.toCharArray();
        // Only a one-character input is XORed with 'Q' before the cyclic decode.
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 'Q');
        }
        return charArray;
    }

    private static String xorDecode(char[] chars) {

        int i = 0;
        for (int length = chars.length; i < length; i++) {
            // The key cycles 102, 26, 86, 48, 81 by position mod 5, so index 8 uses 48.
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0:
                    yield 102;
                case 1:
                    yield 26;
                case 2:
                    yield 86;
                case 3:
                    yield 48;
                default:
                    yield 81;
            });
        }
        return new String(chars).intern();
    }
}
