/*
 * Handles service requests for a maximum-upload-size rule: onServiceRequest turns a matching
 * descriptor into a MaxTransferSizeRule, and describeService turns such a rule back into a
 * descriptor carrying its max size. The three Class fields are resolved lazily by name from
 * lookupStrings through classForName and cached in static fields shared by all instances; every
 * method resolves the ones it uses before reading them. The constructor registers the handler with
 * the event context through initBindings, after the base constructor has run. The public handlers
 * are synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.MaxTransferSizeRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxFileUploadSizeManager extends ServerHandlerBase implements DownloadSizeHandler {

    /**
     * Static caches shared by all instances, each null until first resolved from its lookupStrings
     * entry: index 0 for sessionMessageClass, 1 for descriptorClass, 2 for bindingClass.
     */
    static Class sessionMessageClass;
    static Class descriptorClass;
    static Class bindingClass;

    private static final String[] lookupStrings =
        {xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars(""))};

    public MaxFileUploadSizeManager(EventContext eventContext, String variablesPath, DataFileFactory dataFileFactory) {
        super(eventContext, variablesPath, dataFileFactory);
        initBindings();
    }

    /**
     * Events whose descriptor class is not exactly the cached descriptor class are ignored;
     * Class.equals is used, so a subclass does not match.
     */
    public synchronized void onServiceRequest(ServiceRequestEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            if (sessionMessageClass == null) {
                sessionMessageClass = classForName(lookupStrings[0]);
            }
            // A PermissionException here skips building the rule and fails the event with
            // ServerOptions instead.
            checkPermission(event, sessionMessageClass);
            MaxFileUploadSizeServiceDescriptor descriptor = (MaxFileUploadSizeServiceDescriptor) event.getServiceDescriptor();
            event.setResult(new MaxTransferSizeRule(event.getRequest(), descriptor.getValue()));
        } catch (PermissionException permissionException) {
            event.setFailure(new ServerOptions());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, lookupStrings[3], e);
            event.setFailure(new ServerException(e));
        }
    }

    /**
     * Acts only when the service's runtime class equals the cached session message class, which
     * the cast below relies on.
     */
    public synchronized void describeService(AuthenticationResultEvent event) {
        if (!isSessionMessage(event.getService())) {
            return;
        }
        MaxTransferSizeRule rule = (MaxTransferSizeRule) event.getService();
        event.setDescriptor(new MaxFileUploadSizeServiceDescriptor(rule.getMaxSize()));
    }

    /**
     * Resolves both classes before passing them to denyIfMatched.
     */
    public synchronized void checkPermission(DescriptorBindEvent event) {
        if (descriptorClass == null) {
            descriptorClass = classForName(lookupStrings[1]);
        }
        if (sessionMessageClass == null) {
            sessionMessageClass = classForName(lookupStrings[0]);
        }
        denyIfMatched(event, descriptorClass, sessionMessageClass);
    }

    /**
     * Adds the session message class to the registration, so events for that class are routed to
     * this handler.
     */
    public synchronized void registerEvents(EventRegistrationRequest event) {
        if (sessionMessageClass == null) {
            sessionMessageClass = classForName(lookupStrings[0]);
        }
        event.addServiceClass(sessionMessageClass);
    }

    /**
     * Runs the base bindings first, then binds this handler in the event context under the class
     * named by lookupStrings[2].
     */
    protected void initBindings() {
        super.initBindings();
        if (bindingClass == null) {
            bindingClass = classForName(lookupStrings[2]);
        }
        eventContext.bind(bindingClass, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        if (descriptorClass == null) {
            descriptorClass = classForName(lookupStrings[1]);
        }
        return descriptorClass.equals(descriptor.getClass());
    }

    private boolean isSessionMessage(BindableEventHandler eventHandler) {
        if (sessionMessageClass == null) {
            sessionMessageClass = classForName(lookupStrings[0]);
        }
        return sessionMessageClass.equals(eventHandler.getClass());
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as cause, so
     * callers need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    /**
     * Only a one-character input is altered, by XOR with a fixed mask; empty or longer input is
     * returned as its char array.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(2 ^ chars[0]);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then returns the
     * interned string.
     */
    private static String xorDecode(char[] chars) {
        char[] buf = chars;
        int len = buf.length;
        for (int i = 0; i < len; i++) {
            char ch = buf[i];
            switch(i % 5) {
                case 0: ch = (char) (ch ^ 9);
                    break;
                case 1: ch = (char) (ch ^ 22);
                    break;
                case 2: ch = (char) (ch ^ 107);
                    break;
                case 3: ch = (char) (ch ^ 3);
                    break;
                default: ch = (char) (ch ^ 2);
                    break;
            }
            buf[i] = ch;
        }
        String str = new String(buf);
        return str.intern();
    }
}
