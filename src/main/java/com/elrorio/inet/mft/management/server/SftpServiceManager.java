/*
 * Runs SFTP transport services and the descriptors stored for them in a domain, all driven by
 * events. Callers register key-exchange, cipher, MAC and compression algorithms by name. Each
 * entry carries an enabled flag: the enabled names form the default SftpConfiguration, while all
 * names make up the SftpAlgorithms catalog. A service request is checked for permission, resolved
 * to a configuration and turned into a PortRangeTransportService whose session configurer gets the
 * four algorithm maps. Other handlers add or remove descriptors in the domain's storage, list them
 * on load, deny duplicate binds or unusable ports, and apply configurations. Each handler filters
 * by exact class and is synchronized on the manager.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CipherFactory;
import com.elrorio.inet.ConnectHandler;
import com.elrorio.inet.PayloadFactory;
import com.elrorio.inet.Transformer;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.transport.PortRangeTransportService;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class SftpServiceManager extends ServerHandlerBase
        implements DefaultConfigurationHandler,
        ConfigurationReadHandler,
        ConfigurationErrorHandler,
        ServiceBindingListener, ServiceValidationListener {

    /**
     * These nine classes are resolved during class initialization and exposed through
     * getBoundClasses.
     */
    private static final Class[] registeredClasses;
    /**
     * LinkedHashMap keeps the order of registration. Registering a name again replaces its entry
     * but keeps its first position, so after adding a, b and then a again, the order is still a,
     * b.
     */
    private final Map keyExchangeAlgorithms = new LinkedHashMap();
    private final Map cipherAlgorithms = new LinkedHashMap();
    private final Map macAlgorithms = new LinkedHashMap();
    private final Map compressionAlgorithms = new LinkedHashMap();
    /**
     * Fields 0 to 8 are filled by the static block; higher-numbered ones are filled lazily on
     * first use.
     */
    static Class cachedClass0;
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;
    static Class cachedClass9;
    static Class cachedClass10;
    static Class cachedClass11;
    static Class cachedClass12;
    static Class cachedClass13;
    static Class cachedClass14;
    static Class cachedClass15;
    static Class cachedClass16;
    static Class cachedClass17;
    static Class cachedClass18;
    static Class cachedClass19;
    static Class handlerClass;
    static Class sessionHandlerClass;
    static Class serviceClass;
    /**
     * This table is decoded when the class loads. Its entries serve as class names for loadClass
     * or as log and denial texts, depending on where each is used.
     */
    private static final String[] messages = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    static {
        // Class loading happens here, during class initialization, so a failed lookup makes the
        // class itself fail to initialize.
        registeredClasses = new Class[]{
                cachedClass0 == null ? (cachedClass0 = loadClass(xorDecode(toXorChars("")))) : cachedClass0,
                cachedClass1 == null ? (cachedClass1 = loadClass(xorDecode(toXorChars("")))) : cachedClass1,
                cachedClass2 == null ? (cachedClass2 = loadClass(xorDecode(toXorChars("")))) : cachedClass2,
                cachedClass3 == null ? (cachedClass3 = loadClass(xorDecode(toXorChars("")))) : cachedClass3,
                cachedClass4 == null ? (cachedClass4 = loadClass(xorDecode(toXorChars("")))) : cachedClass4,
                cachedClass5 == null ? (cachedClass5 = loadClass(xorDecode(toXorChars("")))) : cachedClass5,
                cachedClass6 == null ? (cachedClass6 = loadClass(xorDecode(toXorChars("")))) : cachedClass6,
                cachedClass7 == null ? (cachedClass7 = loadClass(xorDecode(toXorChars("")))) : cachedClass7,
                cachedClass8 == null ? (cachedClass8 = loadClass(xorDecode(toXorChars("")))) : cachedClass8
        };
    }

    public SftpServiceManager(EventContext context, String root, DataFileFactory factory) {
        super(context, root, factory);
        initBindings();
    }

    /**
     * Java picks among the four addAlgorithm overloads by the static type of the second argument,
     * and each fills its own map. A null name or handler is rejected through Assert.notNull.
     */
    public void addAlgorithm(String name, ConnectHandler exchange, boolean useByDef) {
        Assert.notNull(name);
        Assert.notNull(exchange);
        keyExchangeAlgorithms.put(name, new KeyExchangeEntry(exchange, useByDef));
    }

    public void removeKeyExchange(String name) {
        // Removing a name that is not registered leaves the map unchanged.
        keyExchangeAlgorithms.remove(name);
    }

    public void addAlgorithm(String name, CipherFactory cipher, boolean useByDef) {
        Assert.notNull(name);
        Assert.notNull(cipher);
        cipherAlgorithms.put(name, new CipherEntry(cipher, useByDef));
    }

    public void removeCipher(String name) {
        cipherAlgorithms.remove(name);
    }

    public void addAlgorithm(String name, Transformer factory, boolean useByDef) {
        Assert.notNull(name);
        Assert.notNull(factory);
        macAlgorithms.put(name, new ConfigurationHolder(factory, useByDef));
    }

    public void removeMac(String name) {
        macAlgorithms.remove(name);
    }

    public void addAlgorithm(String name, PayloadFactory factory, boolean useByDef) {
        Assert.notNull(name);
        Assert.notNull(factory);
        compressionAlgorithms.put(name, new CompressionEntry(factory, useByDef));
    }

    public void removeCompression(String name) {
        compressionAlgorithms.remove(name);
    }

    public synchronized void onServiceRequest(ServiceRequestEvent event) {
        if (!isSupported(event.getServiceDescriptor()))
            return;
        try {
            // The error handling matches the data-store manager: a permission failure reports
            // ServerOptions, and any other throwable is logged and wrapped in ServerException.
            checkPermission(event, cachedClass9 != null ? cachedClass9 : (cachedClass9 = loadClass(messages[0])));
            SftpServiceDescriptor descriptor = (SftpServiceDescriptor) event.getServiceDescriptor();
            // A default is built from the currently enabled names and handed over. The same cached
            // class is used by onConfigurationError, so both handlers deal with one configuration
            // type.
            SftpConfiguration configuration = (SftpConfiguration) resolveConfiguration(event, cachedClass10 != null ? cachedClass10 : (cachedClass10 = loadClass(messages[11])), createSftpConfiguration());
            // The session configurer receives the four algorithm maps, so algorithms added or
            // removed before this call affect the new service.
            SftpSessionConfigurer configurer = SftpSessionConfigurer.create(event.getRequest(), configuration, descriptor, keyExchangeAlgorithms, cipherAlgorithms, macAlgorithms, compressionAlgorithms);
            event.setResult(new PortRangeTransportService(event.getRequest(), configurer));
        } catch (PermissionException pe) {
            event.setFailure(new ServerOptions());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[12], e);
            event.setFailure(new ServerException(e));
        }
    }

    public synchronized void describeService(AuthenticationResultEvent event) {
        if (!isSftpTransport(event.getService()))
            return;
        PortRangeTransportService transportService = (PortRangeTransportService) event.getService();
        // A default configurer is filled from the live transport and its descriptor read back;
        // checkPermission rebuilds descriptors the same way.
        SftpSessionConfigurer configurer = SftpSessionConfigurer.createDefault();
        transportService.exportConfig(configurer);
        event.setDescriptor(configurer.getDescriptor());
    }

    public synchronized void handle(ServiceRequestEvent2 event) {
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            Domain domain = event.getRequest();
            // The manager's monitor is held first and then the domain's, which serializes this
            // read-modify-write against onDelete on the same domain object.
            synchronized (domain) {
                ServiceStorage storage = getStorage(domain, true);
                ServiceDescriptor descriptors[] = storage.loadServiceDescriptors();
                if (descriptors != null) {
                    List all = new ArrayList(Arrays.asList(descriptors));
                    // List.add does not check for duplicates, so adding an equal descriptor twice
                    // stores it twice.
                    all.add(event.getDescriptor());
                    storage.saveServiceDescriptors((ServiceDescriptor[]) all.toArray(new ServiceDescriptor[all.size()]));
                    if (ServerHandlerBase.loopBreakFlag != 0)
                        storage.saveServiceDescriptors(new ServiceDescriptor[]{
                                event.getDescriptor()
                        });
                } else {
                    // When nothing is stored yet, the new descriptor is saved as a one-element
                    // array.
                    storage.saveServiceDescriptors(new ServiceDescriptor[]{
                            event.getDescriptor()
                    });
                }
            }
            // The event is marked handled only after storage has been saved without an error.
            event.setHandled();
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[1], e);
            // Unlike onDelete, this handler wraps the throwable in a ServiceRequestException
            // before reporting it.
            event.setError(new ServiceRequestException(e));
        }
    }

    public synchronized void onDelete(ServiceDeleteEvent event) {
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            Domain domain = event.getRequest();
            synchronized (domain) {
                ServiceStorage storage = getStorage(domain, false);
                ServiceDescriptor descriptors[] = storage.loadServiceDescriptors();
                if (descriptors != null) {
                    List all = new ArrayList(Arrays.asList(descriptors));
                    // List.remove(Object) drops only the first element equal to the descriptor,
                    // and the rest is saved back even if it is empty.
                    all.remove(event.getDescriptor());
                    storage.saveServiceDescriptors((ServiceDescriptor[]) all.toArray(new ServiceDescriptor[all.size()]));
                    if (ServerHandlerBase.loopBreakFlag != 0)
                        storage.getServiceFile().delete();
                } else {
                    // If no descriptors are stored, the service file is deleted instead.
                    storage.getServiceFile().delete();
                }
            }
            event.setHandled();
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[3], e);
            event.setError(e);
        }
    }

    public synchronized void onLoad(DomainServiceLoader event) {
        int flag = ServerHandlerBase.loopBreakFlag;
        try {
            ServiceStorage storage = getStorage(event.getDomain(), false);
            ServiceDescriptor descriptors[] = storage.loadServiceDescriptors();
            if (descriptors != null) {
                int j = 0;
                do {
                    if (j >= descriptors.length)
                        return;
                    // The event gets one setDescriptor call per stored descriptor, in stored
                    // order; if nothing is stored, it gets none.
                    event.setDescriptor(descriptors[j]);
                    j++;
                } while (flag == 0);
            }
        } catch (Throwable e) {
            // Failures are handed back on the event rather than logged here.
            event.setError(e);
        }
    }

    public synchronized void checkPermission(DescriptorBindEvent event) {
        int flag = ServerHandlerBase.loopBreakFlag;
        if (!isSupported(event.getDescriptor()))
            return;
        SftpServiceDescriptor descriptor = (SftpServiceDescriptor) event.getDescriptor();
        // Every transport found is compared by its rebuilt descriptor, and an equal one denies the
        // bind with a message naming it and its context.
        List existing = event.findAllHandlers(cachedClass9 != null ? cachedClass9 : (cachedClass9 = loadClass(messages[0])));
        int i = 0, count = existing.size();

        do {
            if (i >= count)
                return;
            PortRangeTransportService transport = (PortRangeTransportService) existing.get(i);
            SftpSessionConfigurer configurer = SftpSessionConfigurer.createDefault();
            transport.exportConfig(configurer);
            if (descriptor.equals(configurer.getDescriptor()))
                event.setDenied(new PermissionException(transport + messages[5] + transport.getContext() + ""));
            i++;
        } while (flag == 0);
    }

    public synchronized void provideDefaultConfiguration(DefaultConfigurationsLoader event) {
        // Two defaults are supplied: the configuration that holds only enabled names, and the
        // catalog of every registered name.
        event.setConfiguration(createSftpConfiguration());
        event.setConfiguration(createAlgorithms());
    }

    public synchronized void fillConfiguration(ConfigurationReader event) {
        // The stored configuration is loaded from the domain, with a freshly built default passed
        // along.
        event.setConfiguration(loadConfiguration(event.getDomain(), createSftpConfiguration()));
    }

    public synchronized void onConfigurationError(ConfigurationErrorEvent event) {
        applyConfiguration(event, cachedClass10 != null ? cachedClass10 : (cachedClass10 = loadClass(messages[11])));
    }

    public synchronized void handleTeardown(TransportServiceLister event) {
        // This adds the transport class, the same class used to find existing transports in
        // checkPermission.
        event.addServiceClass(cachedClass9 != null ? cachedClass9 : (cachedClass9 = loadClass(messages[0])));
    }

    public synchronized void checkPort(ServicePermissionChecker event) {
        if (!isSupported(event.getDescriptor()))
            return;
        SftpServiceDescriptor descriptor = (SftpServiceDescriptor) event.getDescriptor();
        // A port is refused when InetTools.verifyPort returns false, and the denial message
        // includes both the host and the port.
        if (!InetTools.verifyPort(descriptor.getHost(), descriptor.getPort(), false))
            event.setDenied(new PermissionException(messages[14] + descriptor.getHost() + "" + descriptor.getPort() + messages[13]));
    }

    protected void initBindings() {
        super.initBindings();
        // Base bindings are made first, then five event classes are bound to this manager.
        eventContext.bind(cachedClass11 != null ? cachedClass11 : (cachedClass11 = loadClass(messages[9])), this);
        eventContext.bind(cachedClass12 != null ? cachedClass12 : (cachedClass12 = loadClass(messages[7])), this);
        eventContext.bind(cachedClass13 != null ? cachedClass13 : (cachedClass13 = loadClass(messages[6])), this);
        eventContext.bind(cachedClass14 != null ? cachedClass14 : (cachedClass14 = loadClass(messages[10])), this);
        eventContext.bind(cachedClass15 != null ? cachedClass15 : (cachedClass15 = loadClass(messages[8])), this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Exact class equality only: a subclass of the expected descriptor class is not supported.
        return (cachedClass16 != null ? cachedClass16 : (cachedClass16 = loadClass(messages[4]))).equals(descriptor.getClass());
    }

    private boolean isSftpTransport(BindableEventHandler handler) {
        return (cachedClass9 != null ? cachedClass9 : (cachedClass9 = loadClass(messages[0]))).equals(handler.getClass());
    }

    private SftpConfiguration createSftpConfiguration() {
        // The algorithm lists reflect the enabled flags at the moment of the call. 0x493e0L is
        // 300000.
        return new SftpConfiguration("", messages[2], "", enabledNames(keyExchangeAlgorithms), enabledNames(cipherAlgorithms), enabledNames(macAlgorithms), enabledNames(compressionAlgorithms), 0x493e0L, null, null);
    }

    // Collects the names of the algorithms that are used by default.
    private String[] enabledNames(Map algorithms) {
        int flag = ServerHandlerBase.loopBreakFlag;
        List enabled = new ArrayList();
        // Entries are read through ConfigurationEntry and keep map order. For example, ciphers a
        // (enabled), b (disabled) and c (enabled) give [a, c].
        for (Map.Entry entry : (Set<Map.Entry>) algorithms.entrySet()) {
            if (((ConfigurationEntry) entry.getValue()).getEnabled())
                enabled.add(entry.getKey());
            if (flag != 0)
                break;
        }

        return (String[]) enabled.toArray(new String[enabled.size()]);
    }

    private SftpAlgorithms createAlgorithms() {
        Collection keyExchange = keyExchangeAlgorithms.keySet();
        Collection ciphers = cipherAlgorithms.keySet();
        Collection macs = macAlgorithms.keySet();
        Collection compressions = compressionAlgorithms.keySet();
        // Unlike enabledNames, this lists every registered name whatever its enabled flag, in
        // registration order.
        return new SftpAlgorithms((String[]) keyExchange.toArray(new String[keyExchange.size()]), (String[]) ciphers.toArray(new String[ciphers.size()]), (String[]) macs.toArray(new String[macs.size()]), (String[]) compressions.toArray(new String[compressions.size()]));
    }

    // Resolves a class by name, rethrowing a lookup failure unchecked.
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                // A ClassNotFoundException becomes a NoClassDefFoundError with the original
                // exception as its cause.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static Class[] getBoundClasses() {
        // The shared array itself is returned, not a copy.
        return registeredClasses;
    }

    private static char[] toXorChars(String in) {
        char out[] = in.toCharArray();
        // Only a one-character input gets an extra XOR with 0x46.
        if (out.length == 1)
            out[0] ^= 0x46;
        return out;
    }

    // Reverses the position-dependent XOR scrambling of a string literal.
    private static String xorDecode(char enc[]) {
        int c = enc.length;
        char chars[] = enc;
        // Keys cycle by i % 5 through 74, 70, 68, 65 and 70, so indexes 1 and 4 share a key. The
        // array is modified in place.
        for (int i = 0; i < c; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    /**
     * The generic cast lets a checked throwable leave loadClass without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
