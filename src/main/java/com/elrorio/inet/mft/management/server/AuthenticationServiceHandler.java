/*
 * Answers authentication service requests whose descriptor has one exact class by building a
 * DirectoryBindAuthentication from an LdapAccessConfig. It also turns such an authentication back
 * into a descriptor on describe events. Every Class object it uses is loaded by name on first use
 * and cached in static fields shared by all instances. The public handlers are synchronized on the
 * instance, so one handler serves its events one at a time. The constructor calls initBindings, so
 * the handler is bound to the event context as soon as it is built.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.DirectoryBindAuthentication;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * This handler provides basic LDAP authentication service.
 */

public class AuthenticationServiceHandler extends ServerHandlerBase implements AuthenticationListener {

    /**
     * Each use fills this cache through a null check followed by loadClass(strings[0]), so the
     * class is loaded only when first needed.
     */
    static Class authClass;
    static Class serviceDescriptorClass;
    static Class listenerClass;
    /**
     * Built once at class initialization: index 0 names the authentication class, 1 the listener
     * class, 2 the descriptor class, and 3 is the warning logged on failure.
     */
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public AuthenticationServiceHandler(EventContext eventContext, String servicesBase, DataFileFactory dataFileFactory) {
        super(eventContext, servicesBase, dataFileFactory);
        // The binding happens inside the constructor, so this instance can receive events as soon
        // as the super constructor and this call return.
        initBindings();

    }

    /**
     * Checks if the event's descriptor is supported ({@link LDAPAccessAuthenticationServiceDescriptor}) and permission
     * is granted. If so, sets a {@link DirectoryBindAuthentication} as result. If permission is denied, sets a
     * {@link ServerOptions} object as result; on other errors sets a failure.
     *
     * @param event
     *  request event
     */
    public synchronized void onServiceRequest(ServiceRequestEvent event) {

        // Only an exact descriptor class match proceeds; any other descriptor leaves the event
        // with no result and no failure.
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }

        try {
            // The permission check comes before any configuration is built, so a denied request
            // never creates an authentication and falls into the PermissionException branch.
            checkPermission(event, (authClass == null ? (authClass = loadClass(strings[0])) : authClass));
            LdapAccessConfig authenticationFactory = LdapAccessConfig.of(
                    (LDAPAccessAuthenticationServiceDescriptor)event.getServiceDescriptor());
            event.setResult(new DirectoryBindAuthentication(event.getRequest(), authenticationFactory));

        } catch (PermissionException ignored) {
            // not permitted
            event.setFailure(new ServerOptions());
        } catch (Throwable e) {
            // Any other throwable is logged and then wrapped as the event's failure, including a
            // NoClassDefFoundError from loadClass.
            logger2.log(Level.WARNING, strings[3], e);
            event.setFailure(new ServerException(e));
        }
    }

    /**
     * Checks event support ({@link DirectoryBindAuthentication} contained) and triggers authentication.
     * @param event
     *  result event
     */
    public synchronized void describeService(AuthenticationResultEvent event) {

        // Compares exact classes, so a subclass of the authentication class is ignored and the
        // event keeps no descriptor.
        if (!isCommand(event.getService())) {
            return;
        }

        DirectoryBindAuthentication authentication = (DirectoryBindAuthentication) event.getService();
        // Starts from a default configuration, lets the authentication write its settings into it,
        // and hands the resulting descriptor back on the event.
        LdapAccessConfig authenticationFactory = LdapAccessConfig.createDefault();
        authentication.writeTo(authenticationFactory);
        event.setDescriptor(authenticationFactory.getDescriptor());

    }

    /**
     * Passes the event together with the supported descriptor class and the authentication class to
     * {@code denyIfMatched}.
     *
     * @param event
     *  dispatched event
     */
    public synchronized void checkPermission(DescriptorBindEvent event) {
        denyIfMatched(event, (serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(strings[2])) :
                serviceDescriptorClass), (authClass == null ? (authClass = loadClass(strings[0])) : authClass));
    }

    /**
     * Adds the authentication class to the lister.
     *
     * @param lister
     *  lister
     */
    public synchronized void onRegisterRequest(AuthServiceLister lister) {
        // Loads the authentication class on the first call, so registration also fills the shared
        // cache.
        lister.addServiceClass(authClass == null ? (authClass = loadClass(strings[0])) : authClass);
    }

    protected void initBindings() {
        // The base bindings are made first, then this handler binds itself under the listener
        // class.
        super.initBindings();
        eventContext.bind((listenerClass == null ? (listenerClass = loadClass(strings[1])) : listenerClass), this);
    }

    /**
     * Class.equals means only the exact runtime type matches, never a subclass; a null descriptor
     * throws NullPointerException from getClass.
     */
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return ((serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(strings[2])) :
                serviceDescriptorClass)).equals(descriptor.getClass());
    }

    private boolean isCommand(BindableEventHandler handler) {
        return ((authClass == null ? (authClass = loadClass(strings[0])) : authClass)).equals(handler.getClass());
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause, so the inline lazy loads need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError msg = new NoClassDefFoundError();
            msg.initCause(e);
            throw msg;
        }
    }

    /**
     * A one-character value gets one extra XOR with 93 here before decode; empty and longer values
     * pass through unchanged.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 93;
        return chars;
    }

    // XOR-decodes the given characters in place with a five-value key
    private static String decode(char[] value) {
        {
            char chars[] = value;
            int length = chars.length;
            int i = 0;
            do {
                if (i >= length) break;
                char c;
                c = chars[i];
                // The key is chosen by the position modulo 5: for example, index 7 gives 7 % 5 = 2
                // and is XORed with 78, while index 9 falls to the default 93.
                switch (i % 5) {
                    case 0:
                        c ^= 84;
                        break;

                    case 1:
                        c ^= 74;
                        break;

                    case 2:
                        c ^= 78;
                        break;

                    case 3:
                        c ^= 73;
                        break;

                    default:
                        c ^= 93;
                        break;
                }
                chars[i] = c;
                i++;
            } while (true);
        }
        // Interning makes equal decoded values share one String instance.
        return (new String(value)).intern();
    }
}
