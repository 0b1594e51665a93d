package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command naming the endpoint of the data connection in the extended form (EPRT).
 */
public class ProtocolAddressRequest extends Command {

    private final ConnectionSpec connectionSpec;

    public ProtocolAddressRequest(Session session, ConnectionSpec connectionSpec) {
        super(session);
        // Refused here so that getParametersString never has to format a null spec.
        Assert.notNull(connectionSpec);
        this.connectionSpec = connectionSpec;
    }

    public ConnectionSpec getConnectionSpec() {
        return connectionSpec;
    }

    public String getName() {
        return "EPRT";
    }

    public String getParametersString() {
        // Formats the spec as the EPRT argument. The two true flags are passed to
        // ConnectionStringCodec as they stand.
        return ConnectionStringCodec.format(connectionSpec, true, true);
    }

    static Class cachedClass;

    /**
     * Loads a class by name, reporting a missing class as <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error so callers need no throws clause. The ClassNotFoundException is
            // kept as the cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * The handler must be a DataEventHandler; any other type throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DataEventHandler)handler).handle(this);
    }
}
