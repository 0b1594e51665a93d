/*
 * Creates, describes and guards data-store services in response to events. A service request
 * passes a permission check and then becomes a JdbcDataStore built from the request and its
 * descriptor. A running store reports its settings back as a descriptor, and a bind is denied when
 * its descriptor equals one rebuilt from a store already found. Each handler first compares the
 * exact runtime class of its descriptor or service against a class resolved from the messages
 * table and cached in a static field, and returns quietly on a mismatch. The handlers are
 * synchronized on the manager, so one instance runs them one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.datastore.JdbcDataStore;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

public class DBStoreServiceManager extends ServerHandlerBase implements FileStoreServiceContract
 {
    /**
     * These hold classes resolved on first use and reused afterwards; a null field means the
     * lookup has not happened yet.
     */
    static Class cachedClass0;
    static Class cachedClass1;
    static Class cachedClass2;
    private static final String[] messages;

    static {
        // The table is built once when the class loads, and each entry passes through toXorChars
        // and then xorDecode.
        messages = (new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))});
    }

    public DBStoreServiceManager(EventContext context, String root, DataFileFactory factory) {
        super(context, root, factory);
        // Registering for events is the last step of construction, after the base class is fully
        // set up.
        initBindings();
    }

    public synchronized void onServiceRequest(ServiceRequestEvent event) {
        if (!isSupported(event.getServiceDescriptor()))
            return;
        try {
            // A PermissionException thrown anywhere in this block reaches the first catch, which
            // reports a ServerOptions failure without logging. Any other throwable is logged at
            // WARNING and wrapped in a ServerException.
            checkPermission(event, cachedClass0 == null ? (cachedClass0 = loadClass(messages[0])) : cachedClass0);
            DBStoreServiceDescriptor descriptor = (DBStoreServiceDescriptor) event.getServiceDescriptor();
            event.setResult(new JdbcDataStore(event.getRequest(), descriptor));
        } catch (PermissionException pe) {
            event.setFailure(new ServerOptions());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[1], e);
            event.setFailure(new ServerException(e));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent event) {
        if (!isDBStoreTransport(event.getService()))
            return;
        // The cast holds because of the exact-class check above.
        JdbcDataStore store = (JdbcDataStore) event.getService();
        DBStoreServiceDescriptor descriptor = new DBStoreServiceDescriptor();
        // The store writes its own settings into a fresh descriptor, so the descriptor mirrors the
        // live store; ServiceDeployer.toDescriptors reads descriptors back from this same event
        // type.
        store.fillConfig(descriptor);
        event.setDescriptor(descriptor);
    }

    /**
     * This single-argument overload is separate from the two-argument checkPermission inherited
     * and used in onServiceRequest.
     */
    public synchronized void checkPermission(DescriptorBindEvent event) {
        int flag = ServerHandlerBase.loopBreakFlag;
        if (!isSupported(event.getDescriptor()))
            return;
        DBStoreServiceDescriptor descriptor = (DBStoreServiceDescriptor) event.getDescriptor();
        // A descriptor is rebuilt for each handler found and compared with the candidate by
        // equals. A match denies the bind with a message naming that store and its context; the
        // loop does not stop at a match.
        List existing = event.findAllHandlers(cachedClass0 == null ? (cachedClass0 = loadClass(messages[0])) : cachedClass0);
        int i = 0, count = existing.size();

        do {
            if (i >= count)
                return;
            JdbcDataStore store = (JdbcDataStore) existing.get(i);
            DBStoreServiceDescriptor existingDescriptor = new DBStoreServiceDescriptor();
            store.fillConfig(existingDescriptor);
            if (descriptor.equals(existingDescriptor))
                event.setDenied(new PermissionException(store + messages[4] + store.getContext()));
            i++;
        } while (flag == 0);
    }

    public synchronized void handleStoreTypeQuery(DatastoreServiceLister event) {
        // This advertises the cached class to the lister and does no filtering.
        event.addServiceClass(cachedClass0 == null ? (cachedClass0 = loadClass(messages[0])) : cachedClass0);
    }

    protected void initBindings() {
        super.initBindings();
        // Base bindings are made first, then this manager is bound for one more event class.
        eventContext.bind(cachedClass1 == null ? (cachedClass1 = loadClass(messages[2])) : cachedClass1, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Only exact class equality counts, so a subclass of the expected descriptor class yields
        // false.
        return (cachedClass2 == null ? (cachedClass2 = loadClass(messages[3])) : cachedClass2).equals(descriptor.getClass());
    }

    private boolean isDBStoreTransport(BindableEventHandler handler) {
        return (cachedClass0 == null ? (cachedClass0 = loadClass(messages[0])) : cachedClass0).equals(handler.getClass());
    }

    // Resolves a class by name, rethrowing a lookup failure unchecked.
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                // A ClassNotFoundException is turned into a NoClassDefFoundError that keeps the
                // original as its cause.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            // rethrow never returns normally, and the throw keyword here only satisfies the
            // compiler.
            throw rethrow(thrown);
        }
    }

    /**
     * Only a one-character input gets an extra XOR with 0x4f before xorDecode; longer inputs pass
     * through unchanged.
     */
    private static char[] toXorChars(String in) {
        char out[] = in.toCharArray();
        if (out.length == 1)
            out[0] = (char) (out[0] ^ 0x4f);
        return out;
    }

    // Reverses the position-dependent XOR scrambling of a string literal.
    private static String xorDecode(char enc[]) {
        int c = enc.length;
        char chars[] = enc;
        // The key repeats every five positions, so indexes 0 to 5 use 14, 115, 68, 125, 79 and
        // then 14 again. The input array is changed in place rather than copied.
        for (int i = 0; i < c; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        // intern returns the canonical String instance for equal contents.
        return (new String(chars)).intern();
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked throwable escapes without
     * being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
