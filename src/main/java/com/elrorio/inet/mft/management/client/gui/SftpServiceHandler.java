/*
 * Supplies SFTP-specific parts to the management GUI. On construction it binds itself in the
 * EventContext to three classes whose names are resolved at class load. It answers a ServiceEvent
 * carrying an SftpServiceDescriptor with an SftpServicePanel, and a ServiceDescriptorEvent with an
 * SftpServiceEntry. It adds a new SftpServicePanel handler to a ClassEvent whose target is a
 * fourth class. Both panel paths first load key-pair aliases from ServerAliasSource, and they add
 * nothing when the list is empty or loading fails.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class SftpServiceHandler implements ResultEventHandler, ItemEventHandler2, ServiceEventHandler4 {

    private static final String spareKey;
    private static final String spareLabel;

    private final EventContext context;

    /**
     * The class fields are filled lazily by loadClass the first time each is found null, then
     * reused.
     */
    static Class firstBoundClass;
    static Class secondBoundClass;
    static Class thirdBoundClass;
    static Class panelOwnerClass;
    /**
     * Indexes 2, 1 and 0 are bound in the constructor in that order, and index 3 is compared in
     * onServiceContext.
     */
    static private final String[] classNames;

    static {
        // The array is filled completely before it is published through classNames.
        String[] ss = new String[4];
        spareKey = decodeString(toXorChars(""));
        spareLabel = decodeString(toXorChars(""));
        ss[0] = decodeString(toXorChars(""));
        ss[1] = decodeString(toXorChars(""));
        ss[2] = decodeString(toXorChars(""));
        ss[3] = decodeString(toXorChars(""));
        classNames = ss;
    }

    public SftpServiceHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // No exception is caught here, so a class that cannot be loaded makes the constructor
        // throw NoClassDefFoundError.
        context.bind((firstBoundClass == null) ? (firstBoundClass = loadClass(classNames[2])) : firstBoundClass, this);
        context.bind((secondBoundClass == null) ? (secondBoundClass = loadClass(classNames[1])) : secondBoundClass, this);
        context.bind((thirdBoundClass == null) ? (thirdBoundClass = loadClass(classNames[0])) : thirdBoundClass, this);
    }

    public void onResult(ServiceEvent serviceEvent) {
        ServiceDescriptor descriptor = serviceEvent.getDescriptor();
        try {
            // Other descriptor types are ignored, and the panel is set only when at least one
            // alias exists.
            if (descriptor instanceof SftpServiceDescriptor) {
                String[] aliases = loadAliases();
                if (aliases.length > 0)
                    serviceEvent.setPanel(
                            new SftpServicePanel(context, aliases,
                                    (SftpServiceDescriptor) descriptor));
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    public void handle(ServiceDescriptorEvent serviceDescriptorEvent) {
        ServiceDescriptor serviceDescriptor = serviceDescriptorEvent.getDescriptor();
        // Only SFTP descriptors get a result; for any other type the event is left as it was.
        if (serviceDescriptor instanceof SftpServiceDescriptor)
            serviceDescriptorEvent.setResult(
                    new SftpServiceEntry((SftpServiceDescriptor) serviceDescriptor));
    }

    public void onServiceContext(ClassEvent classEvent) {
        Class cls = classEvent.getTargetClass();
        try {
            // equals on Class objects matches that exact class only, not its subclasses.
            if (((panelOwnerClass == null) ? (panelOwnerClass = loadClass(classNames[3])) : panelOwnerClass).equals(cls)) {
                String[] aliases = loadAliases();
                if (aliases.length > 0)
                    classEvent.addHandler(new SftpServicePanel(context, aliases));
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * On failure it fires an ErrorEvent and returns an empty array. The callers' length check then
     * adds no panel, and their own catch blocks see only other errors.
     */
    private String[] loadAliases() {
        try {
            ServerAliasSource holder = ServerAliasSource.load(context);
            return holder.getKeyPairMap().getAliases();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
            return new String[0];
        }
    }

    /**
     * A ClassNotFoundException is rethrown as a NoClassDefFoundError with the original exception
     * as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Only an input of exactly one character is changed: it is XORed with '/' before decodeString
     * runs.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ '/');
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed with a lock chosen by index mod 5, in the order 21, 90, 98, 66,
        // '/'; for example, index 3 uses 66. The result is interned.
        for (int i = 0, ii = chars.length; i < ii; i++) {
            char lock;
            switch (i % 5) {
                case 0:
                    lock = 21;
                    break;
                case 1:
                    lock = 90;
                    break;
                case 2:
                    lock = 98;
                    break;
                case 3:
                    lock = 66;
                    break;
                default:
                    lock = '/';
                    break;
            }
            chars[i] = (char)(chars[i] ^ lock);
        }
        return new String(chars).intern();
    }

}
