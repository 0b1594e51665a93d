/*
 * Answers service requests whose descriptor has exactly a class loaded by name, building a
 * MaxFileSizeRule from the request and the descriptor's value. It also maps such a rule back into
 * a MaxFileDownloadSizeServiceDescriptor, and reports its rule class to registration requests and
 * bind-permission checks. The instance binds itself into the event context while it is being
 * constructed. The Class objects it compares against are resolved on first use and cached in
 * static fields, so every instance shares them.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.MaxFileSizeRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class FileDownloadSizeService extends ServerHandlerBase implements DownloadSizeHandler {


    public FileDownloadSizeService(EventContext context, String serviceName, DataFileFactory factory) {
        super(context, serviceName, factory);
        // Binding runs inside the constructor, after the base class is set up, so the handler is
        // registered before the constructor returns.
        initBindings();
    }

    public synchronized void onServiceRequest(ServiceRequestEvent request) {
        // A request whose descriptor class differs is returned from with neither a result nor a
        // failure set on it.
        if (!isSupported(request.getServiceDescriptor())) {
            return;
        }
        try {
            // Permission is checked before the cast and the result. A PermissionException becomes
            // a ServerOptions failure, while any other Throwable, including a NoClassDefFoundError
            // from classForName, is logged and wrapped in a ServerException.
            checkPermission(request, ruleClass == null ? (ruleClass = classForName(encodedStrings[1])) : ruleClass);

            // The cast depends on isSupported having matched the descriptor's exact runtime class.
            MaxFileDownloadSizeServiceDescriptor descriptor = (MaxFileDownloadSizeServiceDescriptor) request.getServiceDescriptor();
            request.setResult(new MaxFileSizeRule(request.getRequest(), descriptor.getValue()));
        } catch (PermissionException e) {
            request.setFailure(new ServerOptions());
        } catch (Throwable e) {
            logger.log(Level.WARNING, encodedStrings[0], e);
            request.setFailure(new ServerException(e));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent result) {
        if (!isMaxFileDownloadRequest(result.getService())) {
            return;
        }
        // The cast rests on isMaxFileDownloadRequest having matched the service's exact class, and
        // only the rule's maximum size is carried into the new descriptor.
        MaxFileSizeRule rule = (MaxFileSizeRule) result.getService();
        result.setDescriptor(new MaxFileDownloadSizeServiceDescriptor(rule.getMaxSize()));
    }

    public synchronized void checkPermission(DescriptorBindEvent event) {
        // The bind check receives both the descriptor class and the rule class, resolving
        // whichever has not been loaded yet.
        denyIfMatched(
                event,
                limitDescriptorClass == null ? (limitDescriptorClass = classForName(encodedStrings[2])) : limitDescriptorClass,
                ruleClass == null ? (ruleClass = classForName(encodedStrings[1])) : ruleClass);
    }

    public synchronized void registerEvents(EventRegistrationRequest request) {
        request.addServiceClass(ruleClass == null ? (ruleClass = classForName(encodedStrings[1])) : ruleClass);
    }

    protected void initBindings() {
        super.initBindings();
        eventContext.bind(managerBindingClass == null ? (managerBindingClass = classForName(encodedStrings[3])) : managerBindingClass, this);
    }

    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // The comparison uses equals on getClass, so a subclass of the loaded descriptor class is
        // not treated as supported.
        return (limitDescriptorClass == null ? (limitDescriptorClass = classForName(encodedStrings[2])) : limitDescriptorClass).equals(serviceDescriptor.getClass());
    }

    private boolean isMaxFileDownloadRequest(com.elrorio.inet.mft.common.BindableEventHandler event) {
        return (ruleClass == null ? (ruleClass = classForName(encodedStrings[1])) : ruleClass).equals(event.getClass());
    }

    private static final String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * Only a one-character input gets an extra XOR with 0x1e; empty or longer arrays come back
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        int len = result.length;
        if (len == 1) {
            result[0] = (char) (result[0] ^ '\u001e');
        }

        return result;
    }

    // Each character is XORed with a key that cycles every five positions.
    private static String xorDecode(char[] c) {
        // t is the same array as c, so the input is overwritten in place. For example, index 7
        // gives 7 % 5 = 2 and so uses key 26.
        char[] t = c;
        for (int i = 0, n = c.length; i < n; i = i + 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 30;
                    break;
            }
            t[i] = (char) (c[i] ^ key);
        }

        return new String(t)
                .intern();
    }

    /**
     * The class fields start as null and are filled by the ternaries at their first use.
     */
    static Class ruleClass;
    static Class limitDescriptorClass;
    static Class managerBindingClass;
    static Class classForName(String x0) {
        try {
            // ClassNotFoundException is rethrown as a NoClassDefFoundError with the original as
            // its cause, so callers need not declare a checked exception.
            return Class.forName(x0);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
