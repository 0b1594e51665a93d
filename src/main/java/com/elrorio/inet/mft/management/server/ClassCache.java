package com.elrorio.inet.mft.management.server;

/**
 * Event and handler classes the FTP service binds, resolved by name on first use.
 */
final class ClassCache {

    static Class handlerClass;
    static Class sessionHandlerClass;
    static Class tlsCommandHandlerClass;
    static Class tlsUpgradeHandlerClass;
    static Class dataProtectionHandlerClass;

    private ClassCache() {
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an Error that keeps the original cause, so callers need
            // no checked handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
