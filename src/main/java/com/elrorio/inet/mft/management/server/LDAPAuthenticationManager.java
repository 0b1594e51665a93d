/*
 * Answers directory-search authentication events on the event context. A service request whose
 * descriptor has exactly the class named by string entry 1 is permission-checked against the
 * service class (entry 0). It is then turned into a LdapAuthenticationConfig and answered with a
 * DirectorySearchAuthentication. describeService goes the other way, writing such a service back
 * into a descriptor. Classes named in the string table are loaded on first use and cached in
 * static fields shared by every instance. The constructor binds the instance through initBindings,
 * so events reach it only after construction.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.DirectorySearchAuthentication;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class LDAPAuthenticationManager extends ServerHandlerBase implements AuthenticationListener {
    /**
     * Null until the first method that needs the class loads it through loadClass; afterwards the
     * cached Class is reused.
     */
    static Class serviceClass;
    static Class descriptorClass;
    static Class handlerClass;
    /**
     * Built once at class initialisation. Entry 0 names the service class, 1 the descriptor class,
     * 2 the handler class bound in initBindings, and 3 is the warning logged on failure.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public LDAPAuthenticationManager(EventContext eventContext, String logCategory, DataFileFactory dataFileFactory) {
        super(eventContext, logCategory, dataFileFactory);
        initBindings();
    }

    public synchronized void onServiceRequest(ServiceRequestEvent authenticationEvent) {
        // Matching is by exact class, so a subclass of the descriptor class is ignored here and
        // left for other listeners.
        if (!isSupported(authenticationEvent.getServiceDescriptor())) {
            return;
        }

        try {
            // The permission check runs before any config is built, so a denied request never
            // creates a DirectorySearchAuthentication.
            checkPermission(authenticationEvent, serviceClass == null ? (serviceClass = loadClass(strings[0])) : serviceClass);
            LdapAuthenticationConfig config = LdapAuthenticationConfig.of((LDAPAuthenticationServiceDescriptor) authenticationEvent.getServiceDescriptor());
            authenticationEvent.setResult(new DirectorySearchAuthentication(authenticationEvent.getRequest(), config));
        } catch (PermissionException ignore) {
            // A PermissionException leaves the event failed with a ServerOptions value and is not
            // logged.
            authenticationEvent.setFailure(new ServerOptions());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, strings[3], e);
            authenticationEvent.setFailure(new ServerException(e));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent endSessionEvent) {
        // Only services whose exact class is the cached service class are described; others are
        // left to other listeners.
        if (!isLdapRequest(endSessionEvent.getService())) {
            return;
        }
        DirectorySearchAuthentication user = (DirectorySearchAuthentication)endSessionEvent.getService();
        // A fresh config is filled from the service's state, and only then is its descriptor
        // copied onto the event.
        LdapAuthenticationConfig config = LdapAuthenticationConfig.create();
        user.writeTo(config);
        endSessionEvent.setDescriptor(config.getDescriptor());
    }

    public synchronized void checkPermission(DescriptorBindEvent serviceEvent) {
        denyIfMatched(serviceEvent, descriptorClass == null ? (descriptorClass = loadClass(strings[1])) : descriptorClass,
                serviceClass == null ? (serviceClass = loadClass(strings[0])) : serviceClass);
    }

    public synchronized void onRegisterRequest(AuthServiceLister serviceConfigRequest) {
        serviceConfigRequest.addServiceClass(serviceClass == null ? (serviceClass = loadClass(strings[0])) : serviceClass);
    }

    protected void initBindings() {
        // The superclass bindings run first; this instance is then bound for the handler class
        // named by entry 2.
        super.initBindings();
        eventContext.bind(handlerClass == null ? (handlerClass = loadClass(strings[2])) : handlerClass, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (descriptorClass == null ? (descriptorClass = loadClass(strings[1])) : descriptorClass).equals(descriptor.getClass());
    }

    private boolean isLdapRequest(BindableEventHandler serviceRequest) {
        return (serviceClass == null ? (serviceClass = loadClass(strings[0])) : serviceClass).equals(serviceRequest.getClass());
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked, so it is wrapped as an Error with the original as
            // cause; this lets the lazy-loading ternaries call loadClass without a throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Prepares an encoded entry of the string table for decoding.
    private static char[] prepare(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only single-character entries get this extra XOR with 0x53, applied before the
        // positional key in decode.
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // Decodes an entry of the string table with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Each character is XORed with a key picked by its position modulo 5. For example, index 7
        // gives 7 % 5 = 2 and key 54. The result is interned, so equal decoded strings share one
        // instance.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
