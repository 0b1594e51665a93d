/*
 * Handles the per-IP connection limit service. A service request whose descriptor has exactly the
 * expected class is checked for permission and turned into a PerIpConnectionLimit built from the
 * request and the descriptor's value, while describeService does the reverse, turning such a limit
 * object back into a descriptor. Class objects are cached lazily in static fields by name from the
 * string table.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PerIpConnectionLimit;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxIPConnectionsHandler extends ServerHandlerBase implements DownloadSizeHandler {

    static Class messageClass;
    static Class descriptorClass;
    static Class securityHandlerClass;
    private static final String[] encryptedStrings = {

            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),

            xorDecode(toXorChars("")),
    };


	public MaxIPConnectionsHandler(EventContext eventContext, String rootPath, DataFileFactory factory) {
        super(eventContext, rootPath, factory);
        initBindings();
    }

    /**
     * Returns without setting anything for other descriptor classes. A refused permission fails
     * the event with a new ServerOptions; any other Throwable is logged with entry 2 and wrapped
     * in a ServerException.
     */
    public synchronized void onServiceRequest(ServiceRequestEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }

        try {
            checkPermission(event, messageClass == null ? (messageClass = loadClass(encryptedStrings[0])) : messageClass);
            MaxIPConnectionsServiceDescriptor descriptor = (MaxIPConnectionsServiceDescriptor)event.getServiceDescriptor();
            event.setResult(new PerIpConnectionLimit(event.getRequest(), descriptor.getValue()));
        }
        catch (PermissionException e) {
            event.setFailure(new ServerOptions());
        }
        catch (Throwable e) {
            logger2.log(Level.WARNING, encryptedStrings[2], e);
            event.setFailure(new ServerException(e));
        }
    }

    /**
     * Works only for services whose class is exactly the message class, copying getMaxPerIp into
     * the descriptor's value.
     */
    public synchronized void describeService(AuthenticationResultEvent event) {
        if (!isSupportedMessage(event.getService())) {
            return;
        }
        PerIpConnectionLimit limit = (PerIpConnectionLimit)event.getService();
        event.setDescriptor(new MaxIPConnectionsServiceDescriptor(limit.getMaxPerIp()));
    }

    /**
     * Passes the descriptor class and the service class to the base class's denyIfMatched.
     */
    public synchronized void checkPermission(DescriptorBindEvent event) {
        denyIfMatched(event, descriptorClass == null ? (descriptorClass = loadClass(encryptedStrings[1])) : descriptorClass,
                messageClass == null ? (messageClass = loadClass(encryptedStrings[0])) : messageClass);
    }

    public synchronized void registerEvents(EventRegistrationRequest request) {
        request.addServiceClass(messageClass == null ? (messageClass = loadClass(encryptedStrings[0])) : messageClass);
    }

    /**
     * Keeps the base-class bindings and adds a binding for the class named by entry 3.
     */
    protected void initBindings() {
        super.initBindings();
        eventContext.bind(
                securityHandlerClass == null ? (securityHandlerClass = loadClass(encryptedStrings[3])) : securityHandlerClass,
                this);
    }

    /**
     * Compares with equals on Class, so subclasses of the descriptor class do not match.
     */
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (descriptorClass == null ? (descriptorClass = loadClass(encryptedStrings[1])) : descriptorClass).
                equals(descriptor.getClass());
    }

    private boolean isSupportedMessage(BindableEventHandler handler) {
        return (messageClass == null ? (messageClass = loadClass(encryptedStrings[0])) : messageClass).
                equals(handler.getClass());
    }

    /**
     * Same scheme as in the manager handler, with 79 as the extra key for one-character input.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 79);
        }
        return chars;
    }

    /**
     * Keys cycle by index mod 5 as 56, 71, 22, 41, 79; index 3 gives key 41.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? 56 :
                    i % 5 == 1 ? 71 :
                            i % 5 == 2 ? 22 :
                                    i % 5 == 3 ? 41 :
                                            79;
        }
        return new String(chars).intern();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
