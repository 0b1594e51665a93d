/*
 * Binds one handler instance to three event classes, loaded by name, in the given context, and
 * answers those events only when they concern an FTP service descriptor. It supplies an editor
 * panel for a service event, a list item for a descriptor event, and, when a class event targets
 * one specific class, an editor listener. Each panel and listener gets a fresh alias list read
 * from ServerAliasSource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class FtpServiceEventHandler
        implements ResultEventHandler, ItemEventHandler2, ServiceEventHandler4 {
    /**
     * Entry 0 names the class compared in onServiceContext; entries 1 to 3 name the event classes
     * bound in the constructor.
     */
    private static final String classNames[] = new String[4];

    static {
        classNames[0] = decodeString(decodeChars(""));
        classNames[1] = decodeString(decodeChars(""));
        classNames[2] = decodeString(decodeChars(""));
        classNames[3] = decodeString(decodeChars(""));
    }

    private static final String ftpKeyA = decodeString(decodeChars(""));
    private static final String ftpKeyB = decodeString(decodeChars(""));

    public FtpServiceEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Each class is loaded on first use and cached in a static field. A missing class throws
        // NoClassDefFoundError and aborts construction.
        this.context.bind(firstBoundClass != null ? firstBoundClass : (firstBoundClass = loadClass(classNames[1])), this);
        this.context.bind(secondBoundClass != null ? secondBoundClass : (secondBoundClass = loadClass(classNames[2])), this);
        this.context.bind(thirdBoundClass != null ? thirdBoundClass : (thirdBoundClass = loadClass(classNames[3])), this);
    }

    public void onResult(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Events about other descriptor types are left untouched so that other handlers can answer
        // them.
        if (descriptor instanceof FtpServiceDescriptor)
            event.setPanel(new ServiceEditorListener(context, loadAliases(), (FtpServiceDescriptor) descriptor));
    }

    public void handle(ServiceDescriptorEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof FtpServiceDescriptor)
            event.setResult(new FtpServiceItem((FtpServiceDescriptor) descriptor));
    }

    public void onServiceContext(ClassEvent event) {
        Class eventClass = event.getTargetClass();
        // Adds a listener only when the event's target class is the one named by classNames[0];
        // all other classes are ignored.
        if ((aliasEventClass != null ? aliasEventClass : (aliasEventClass = loadClass(classNames[0]))).equals(eventClass))
            event.addHandler(new ServiceEditorListener(context, loadAliases()));
    }

    /**
     * Reloads the key store on every call. On any failure it fires an error event and returns an
     * empty array, so the caller still builds its panel, just with no aliases.
     */
    private String[] loadAliases() {
        try {
            ServerAliasSource keyStoreHolder = ServerAliasSource.load(context);
            return keyStoreHolder.getKeyPairMap().getAliases();
        } catch (Throwable cause) {
            (new ErrorEvent(context, cause, true)).fire();
        }
        return new String[0];
    }

    private final EventContext context;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrows the checked exception as an unchecked error and keeps it as the cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String str) {
        char ac[] = str.toCharArray();
        if (ac.length == 1)
            ac[0] ^= '<';
        return ac;
    }

    // Second step: XOR each char with a five-char rotating key
    private static String decodeString(char ac[]) {
        for (int i = 0; i < ac.length; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 == 0 ? 'C' : (char) (i % 5 == 1 ? '\'' : (char) (i % 5 == 2 ? '\016' : (char) (i % 5 == 3 ? 'm' : '<')))));
        }

        return (new String(ac)).intern();
    }

    /**
     * Lazily filled class caches shared by all instances.
     */
    static Class firstBoundClass;
    static Class secondBoundClass;
    static Class thirdBoundClass;
    static Class aliasEventClass;
}
