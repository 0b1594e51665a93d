/*
 * Answers service events for one file-store service type. onServiceRequest filters the requested
 * directory, checks permission and builds a FileDataStore. describeService turns an existing store
 * back into a descriptor, and checkPermission vetoes binding a descriptor equal to one an existing
 * store already produces. The classes used for type checks are resolved by name from the messages
 * table on first use and kept in static fields shared by every instance. The constructor calls
 * initBindings, so the manager is bound to the event context before it can receive events, and all
 * handler methods synchronize on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.FileRegexpFilter;
import com.elrorio.inet.mft.datastore.FileDataStore;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

public class FileStoreServiceManager extends ServerHandlerBase implements FileStoreServiceContract {

    /**
     * Holds the class named by messages[0], filled by whichever method needs it first; the
     * store-type checks, the handler lookup and the lister all use it.
     */
    static Class cachedDatastoreClass;
    static Class cachedRegistrationClass;
    static Class cachedDescriptorClass;
    /**
     * Filled once in the static initializer. Indices 0, 2 and 3 name classes, 1 is the warning log
     * text and 4 is placed between the store and its context in the denial message.
     */
    private static final String[] messages;

    static {
        String[] decoded = {
                       xorDecode(toXorChars("")),
                       xorDecode(toXorChars("")),
                       xorDecode(toXorChars("")),
                       xorDecode(toXorChars("")),
                       xorDecode(toXorChars(""))
                       };
        messages = decoded;
    }

    public FileStoreServiceManager(EventContext context, String rootPath, DataFileFactory dataFileFactory) {
        super(context, rootPath, dataFileFactory);
        // Binding here means the manager is registered for the registration type as soon as it is
        // constructed.
        initBindings();
    }

    public synchronized void onServiceRequest(ServiceRequestEvent request) {
        // isSupported compares exact classes, so a request whose descriptor is a subclass of the
        // supported descriptor class is left for other handlers.
        if (!isSupported(request.getServiceDescriptor())) {
            return;
        }
        try {
            FileStoreServiceDescriptor descriptor = (FileStoreServiceDescriptor) request.getServiceDescriptor();
            // Rewrites the descriptor's directory in place through a filter built from the
            // request's name, so the store below is created with the filtered path and the
            // caller's descriptor object is changed too.
            descriptor.setDirectory(new FileRegexpFilter(request.getRequest().getName(), "").apply(descriptor.getDirectory()));
            checkPermission(request, (cachedDatastoreClass == null ? (cachedDatastoreClass = truncateMessage(messages[0])) : cachedDatastoreClass));
            request.setResult(new FileDataStore(request.getRequest(), descriptor));
        } catch (PermissionException pe) {
            request.setFailure(new ServerOptions());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[1], e);
            request.setFailure(new ServerException(e));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent event) {
        // The cast below relies on this exact-class match against the cached store class; services
        // of any other class, subclasses included, are ignored.
        if (!isFileStoreEvent(event.getService())) {
            return;
        }
        FileDataStore store = (FileDataStore) event.getService();
        FileStoreServiceDescriptor descriptor = new FileStoreServiceDescriptor();
        store.configureDirectory(descriptor);
        event.setDescriptor(descriptor);
    }

    /**
     * For each store found for the store class, rebuilds its descriptor and calls setDenied when
     * it equals the one being bound, so a second binding of an identical configuration is refused.
     */
    public synchronized void checkPermission(DescriptorBindEvent listEvent) {
        int flag = ServerHandlerBase.flag;
        if (!isSupported(listEvent.getDescriptor())) {
            return;
        }
        FileStoreServiceDescriptor serviceDescriptor = (FileStoreServiceDescriptor) listEvent.getDescriptor();
        List stores = listEvent.findAllHandlers((cachedDatastoreClass == null ? (cachedDatastoreClass = truncateMessage(messages[0])) : cachedDatastoreClass));
        for (int i = 0, size = stores.size(); i < size; i++) {
            FileDataStore store = (FileDataStore) stores.get(i);
            FileStoreServiceDescriptor newDescriptor = new FileStoreServiceDescriptor();
            store.configureDirectory(newDescriptor);
            if (serviceDescriptor.equals(newDescriptor)) {
                listEvent.setDenied(new PermissionException(new StringBuffer().append(store).append(messages[4]).append(store.getContext()).append("").toString()));
            }
            // flag is read once from ServerHandlerBase on entry; any nonzero value ends the loop
            // after the first store, so only that store is compared.
            if (flag != 0) {
                break;
            }
        }
    }

    public synchronized void handleStoreTypeQuery(DatastoreServiceLister lister) {
        lister.addServiceClass(cachedDatastoreClass == null ? (cachedDatastoreClass = truncateMessage(messages[0])) : cachedDatastoreClass);
    }

    protected void initBindings() {
        super.initBindings();
        eventContext.bind(cachedRegistrationClass == null ?
                          (cachedRegistrationClass = truncateMessage(messages[3])) :
                          cachedRegistrationClass, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (cachedDescriptorClass == null ?
                (cachedDescriptorClass = truncateMessage(messages[2])) :
                cachedDescriptorClass).equals(descriptor.getClass());
    }

    private boolean isFileStoreEvent(BindableEventHandler event) {
        return (cachedDatastoreClass == null ?
                (cachedDatastoreClass = truncateMessage(messages[0])) :
                cachedDatastoreClass).equals(event.getClass());
    }

    /**
     * Resolves a class by name. A missing class becomes NoClassDefFoundError with the original
     * exception as its cause; initCause returns Throwable, so sneakyThrow is what lets it leave
     * without a throws clause.
     */
    static Class truncateMessage(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Single-character strings get an extra XOR before the keyed pass.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    // Decodes an embedded string with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        // The array is changed in place; position i uses key i % 5, so index 7 uses the third key,
        // 23.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
