/*
 * Builds HTTP file-transfer services on request and supplies their configuration through an event
 * context. A static initializer decodes a table of names, a set of tagged properties and a shell,
 * then packs them into one shared default HttpConfiguration. The constructor binds this manager to
 * event classes resolved by name. A service request passes an exact-class descriptor check and a
 * permission check, merges the resolved configuration with the request's descriptor into
 * HttpServiceSettings, and reaches createService, which wires a new HttpService with a fixed list
 * of message handlers. Class objects are looked up by name on first use and cached in static
 * fields shared by all instances.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.CwdMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DeleteMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DownloadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.EmailFileMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.ListMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.MakeDirMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.PrepareUploadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.RenameMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SwitchUiMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadCancelMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadMessageHandler;
import com.elrorio.inet.mft.transport.ConnectionEventHandler;
import com.elrorio.inet.mft.transport.PermissionCheckHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.UserSessionListener;
import com.elrorio.inet.mft.transport.TransferPermissionHandler;
import com.elrorio.inet.mft.transport.KeyAuthHandler;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.LoginHandler;
import com.elrorio.inet.mft.transport.TransportEventDispatcher;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * The public synchronized methods are its entry points for service requests, descriptor binding,
 * configuration defaults, configuration reads, configuration errors and teardown. The lock is per
 * instance, while the cached Class fields and the default configuration are static and shared by
 * every instance.
 */
public class HttpServiceManager extends ServerHandlerBase implements DefaultConfigurationHandler, ConfigurationReadHandler, ConfigurationErrorHandler, ServiceBindingListener {

    /**
     * Built once in the static initializer from a decoded string and passed as the second argument
     * of the default configuration, so every instance shares the same object.
     */
    private static final ByteArrayShell shell;

    /**
     * Filled with decoded key/value pairs in the static initializer and then used in two places:
     * as the only element of the default configuration's property array, and as the argument to
     * correctLanguages on every accepted service request.
     */
    private static final TaggedProperties properties;

    /**
     * File name joined to the domain's storage directory in createService to locate the e-mail
     * handler's data file. It is the first value decoded in the static block.
     */
    private static final String dataFileName;

    /**
     * Shared default built once per class load. provideDefaultConfiguration hands it out as is,
     * and resolveConfiguration and loadConfiguration receive it as their default argument.
     */
    private static final HttpConfiguration defaultConfiguration;

    /**
     * Second factory, kept apart from the one given to the base class, and used only to create the
     * e-mail handler's data file in createService.
     */
    private final DataFileFactory dataFileFactory;

    // class references resolved lazily by name
    static Class serviceType;
    /**
     * Each of these fields starts null and is set the first time an expression of the form field
     * == null ? (field = loadClass(strings[n])) : field runs; later uses return the cached Class.
     * When loadClass throws, the assignment does not happen, so the field stays null and the next
     * use tries the lookup again.
     */
    static Class configurationType;
    static Class descriptorType;
    static Class requestEventType;
    static Class descriptorBindEventType;
    static Class updatePathHandlerType;
    static Class tokenIOHandlerType;
    /**
     * Key under which every handler in createService is bound. It is resolved from strings[2] on
     * the first bind and reused for the remaining binds of that service and of every later one.
     */
    static Class messageHandlerType;

    /**
     * Nine decoded names. Indices 0, 1, 2, 3, 5, 6, 7 and 8 are passed to loadClass, and index 4
     * is the message logged for unexpected failures in onServiceRequest.
     */
    private static final String[] strings;

    static {
        // Entries are collected in a local array and assigned to strings only after all nine are
        // decoded, so strings is never seen partly filled once the class is initialized.
        String[] decoded = new String[9];
        // Every value in this block goes through toChars and then decode. Each result is interned,
        // so equal decoded values share one String instance.
        dataFileName = decode(toChars(""));
        decoded[0] = decode(toChars(""));
        decoded[1] = decode(toChars(""));
        decoded[2] = decode(toChars(""));
        decoded[3] = decode(toChars(""));
        decoded[4] = decode(toChars(""));
        decoded[5] = decode(toChars(""));
        decoded[6] = decode(toChars(""));
        decoded[7] = decode(toChars(""));
        decoded[8] = decode(toChars(""));
        strings = decoded;
        // The shell argument and every property key and value below use the same two-step decoding
        // as the name table.
        shell = new ByteArrayShell(decode(toChars("")));
        properties = new TaggedProperties();
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        properties.setProperty(decode(toChars("")), decode(toChars("")));
        // The arguments are positional: the single-element property array, the shared shell, a
        // null third argument, flags, an empty string and the long 600000. Their meaning is set by
        // the HttpConfiguration constructor, which this class does not show.
        defaultConfiguration =
            new HttpConfiguration(
                new TaggedProperties[]{properties},
                shell,
                null,
                true,
                "",
                true,
                true,
                600000L,
                true
            );
    }


    /**
     * Takes two DataFileFactory arguments. The first goes to the base class, and the second is
     * kept for createService.
     */
    public HttpServiceManager(EventContext eventContext, String sURI, DataFileFactory factory,
                              DataFileFactory dataFileFactory) {
        // The base class receives the event context, the URI and the first factory. eventContext,
        // which initBindings uses below, is not declared in this class.
        super(eventContext, sURI, factory);
        // Checks that the factory is not null before storing it, so the check happens at
        // construction and not when the first service is created.
        Assert.notNull(dataFileFactory);
        this.dataFileFactory = dataFileFactory;
        // Called last, after the field is assigned, so the factory is set before this instance is
        // registered with the event context.
        initBindings();
    }

    /**
     * Returns at once, leaving the event untouched, when the descriptor's class is not exactly the
     * class from strings[0]. Otherwise the event always ends with either setResult carrying a new
     * service or setFailure. isSupported runs outside the try, so a null descriptor throws a
     * NullPointerException out of this method.
     */
    public synchronized void onServiceRequest(ServiceRequestEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            // A PermissionException here jumps to the first catch, so no configuration is resolved
            // and no service is built.
            checkPermission(event, serviceType == null ? (serviceType = loadClass(strings[1])) : serviceType);

            // A descriptor of any other class fails this cast with ClassCastException, which the
            // Throwable catch reports as a ServerException.
            HttpServiceDescriptor descriptor = (HttpServiceDescriptor) event.getServiceDescriptor();
            // The configuration is resolved for this event against the class from strings[3], with
            // the shared default passed in. The result is cast to HttpConfiguration, so any other
            // type also ends in the Throwable catch.
            HttpConfiguration defaultSettings = (HttpConfiguration) resolveConfiguration(event,
                    configurationType == null ? (configurationType = loadClass(strings[3])) : configurationType,
                    defaultConfiguration);

            // Languages are corrected against the static properties before the settings are
            // derived, so the settings see the corrected configuration.
            defaultSettings.correctLanguages(properties);
            // The settings merge the resolved configuration with the request's descriptor, and
            // createService builds the service for the request's domain from them.
            HttpServiceSettings settings = HttpServiceSettings.create(defaultSettings, descriptor);
            event.setResult(createService(event.getRequest(), settings));
        } catch (PermissionException ignore) {
            // A denied permission is reported as a failure with a new ServerOptions and is not
            // logged.
            event.setFailure(new ServerOptions());
        } catch (Throwable t) {
            // Every other error is logged at WARNING and wrapped in a ServerException. This
            // includes an IOException rethrown by createService and a NoClassDefFoundError from
            // loadClass.
            logger2.log(Level.WARNING, strings[4], t);
            event.setFailure(new ServerException(t));
        }
    }

    /**
     * Acts only when the event's service has exactly the class from strings[1]. For such a service
     * it exports the service into freshly created default settings and puts the settings'
     * descriptor on the event.
     */
    public synchronized void describeService(AuthenticationResultEvent event) {
        if (!isBindableEvent(event.getService())) {
            return;
        }
        HttpService httpService = (HttpService) event.getService();
        HttpServiceSettings httpServiceSettings = HttpServiceSettings.createDefault();
        // export is given the settings before getDescriptor is read, so the descriptor is taken
        // after the service has been exported into them.
        httpService.export(httpServiceSettings);
        event.setDescriptor(httpServiceSettings.getDescriptor());
    }

    /**
     * Passes the event and the classes from strings[0] and strings[1] to denyIfMatched, which
     * makes the decision on the event.
     */
    public synchronized void checkPermission(DescriptorBindEvent event) {
        denyIfMatched(event, descriptorType == null ? (descriptorType = loadClass(strings[0])) : descriptorType,
                serviceType == null ? (serviceType = loadClass(strings[1])) : serviceType);
    }

    /**
     * Passes the shared static instance itself, and every loader receives the same object.
     */
    public synchronized void provideDefaultConfiguration(DefaultConfigurationsLoader loader) {
        loader.setConfiguration(defaultConfiguration);
    }

    public synchronized void fillConfiguration(ConfigurationReader reader) {
        // Loads the configuration for the reader's domain, with the shared default as the second
        // argument, and stores the result on the reader.
        reader.setConfiguration(this.loadConfiguration(reader.getDomain(), defaultConfiguration));
    }

    public synchronized void onConfigurationError(ConfigurationErrorEvent event) {
        // Hands the error event and the configuration class from strings[3] to applyConfiguration.
        applyConfiguration(event, configurationType == null ? (configurationType = loadClass(strings[3])) : configurationType);
    }

    public synchronized void handleTeardown(TransportServiceLister event) {
        // Registers the service class from strings[1] with the lister event. It is the same class
        // that describeService tests against.
        event.addServiceClass(serviceType == null ? (serviceType = loadClass(strings[1])) : serviceType);
    }

    protected void initBindings() {
        // Base class bindings are made first, then this instance is bound under four more event
        // classes from strings[7], strings[5], strings[8] and strings[6], in that order. A class
        // that cannot be found throws NoClassDefFoundError out of the constructor.
        super.initBindings();
        eventContext.bind(requestEventType == null ? (requestEventType = loadClass(strings[7])) : requestEventType, this);
        eventContext.bind(descriptorBindEventType == null ? (descriptorBindEventType = loadClass(strings[5])) : descriptorBindEventType, this);
        eventContext.bind(updatePathHandlerType == null ? (updatePathHandlerType = loadClass(strings[8])) : updatePathHandlerType, this);
        eventContext.bind(tokenIOHandlerType == null ? (tokenIOHandlerType = loadClass(strings[6])) : tokenIOHandlerType, this);
    }

    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // Uses exact class equality, so a subclass of the descriptor class is not supported.
        // Calling getClass on a null descriptor throws NullPointerException.
        return (descriptorType == null ? (descriptorType = loadClass(strings[0])) : descriptorType).equals(serviceDescriptor.getClass());
    }

    private boolean isBindableEvent(BindableEventHandler handler) {
        // The same exact-class test as isSupported, applied to the service and the class from
        // strings[1].
        return (serviceType == null ? (serviceType = loadClass(strings[1])) : serviceType).equals(handler.getClass());
    }

    /**
     * Creates the service, then binds handlers in a fixed order: account management, then storage
     * and UI, then the per-domain transport handlers, all under the single class from strings[2].
     * Only an IOException triggers destroy and rethrow; any other throwable propagates without
     * destroy.
     */
    private HttpService createService(Domain domain, HttpService.Importer settings) throws IOException {
        // The service exists before any handler is bound, which is why the catch below has a
        // service to destroy when a later step fails.
        HttpService httpService = new HttpService(domain, settings);
        try {
            //account management
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new ManageAccountHandler());
            // The account-management handlers take no arguments. The first bind above resolves
            // messageHandlerType, and these reuse it.
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new ManageUsersHandler());
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new ManageVirtualPathsHandler());
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new ChangePasswordHandler());
            //storage
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new CwdMessageHandler());
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new DeleteMessageHandler());
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new DownloadMessageHandler());
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new ListMessageHandler());
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new LogoutHandler());
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new MakeDirMessageHandler());
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new PrepareUploadMessageHandler());
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new RenameMessageHandler());
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new UploadMessageHandler());
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new UploadCancelMessageHandler());
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new SwitchUiMessageHandler());
            // The only storage handler built with extra state: the domain and a data file named
            // dataFileName inside the domain's storage directory. getStorage is called with true,
            // and the factory's create runs while the service already exists, so an IOException
            // from either still reaches the destroy below.
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new EmailFileMessageHandler(domain,
                    dataFileFactory.create(new File(getStorage(domain, true).getDirectory(), dataFileName).getPath())));
            //handlers
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new ConnectionEventHandler(domain));
            // Each of the remaining handlers is constructed with the domain and bound after the
            // storage and UI handlers, in the order written.
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new PermissionCheckHandler(domain));
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new CommandEventHandler(domain));
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new UserSessionListener(domain));
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new TransferPermissionHandler(domain));
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new KeyAuthHandler(domain));
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new PasswordChangeHandler(domain));
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new LoginHandler(domain));
            // The last bind. The service is returned only after every bind has completed without
            // throwing.
            httpService.bind(messageHandlerType == null ? (messageHandlerType = loadClass(strings[2])) : messageHandlerType, new TransportEventDispatcher(domain));
            return httpService;
        } catch (IOException e) {
            // Destroys the partly wired service so the caller never receives it. The exception is
            // then rethrown for onServiceRequest to log and report.
            httpService.destroy();
            throw e;
        }
    }

    /**
     * Resolves a class by name through Class.forName, which also initializes the class on first
     * load.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e1) {
            // A missing class is rethrown as an unchecked NoClassDefFoundError with the original
            // exception attached through initCause, because the no-argument constructor sets no
            // cause. This lets the lazy lookups appear inside expressions without
            // checked-exception handling.
            NoClassDefFoundError e = new NoClassDefFoundError();
            e.initCause(e1);
            throw e;
        }
    }

    // strings are stored XOR-masked and unmasked on class load
    private static char[] toChars(String s) {
        // Changes only single-character inputs, XORing their one char with 'W'. Empty and longer
        // strings pass through unchanged. A one-char input is therefore masked twice: here, and
        // then in decode with the index-0 key 12.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'W';
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5. The five keys repeat in the
     * order 12, 18, 85, 106, 87. For example, a seven-char input uses 12, 18, 85, 106, 87, 12, 18.
     * XOR is its own inverse, so applying the same key sequence again restores the input.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index modulo 5 picks the key, so the cycle restarts at indices 5, 10 and so on.
            // Index 7 gives 7 % 5 = 2 and the key 85.
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 87;
                    break;
            }
            // The array is modified in place. The array from toChars is used only here, so no
            // other holder sees the change.
            chars[i] ^= key;
        }
        // Interns the result, so equal decoded values share one instance across all the fields
        // filled in the static initializer. An empty input returns the empty string.
        return new String(chars).intern();
    }
}
