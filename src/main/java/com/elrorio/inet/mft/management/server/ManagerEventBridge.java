/*
 * Mirrors the server's configuration and domain state onto a management client by turning server
 * events into management tasks. The constructor sets up a local event context, a startup queue and
 * a descriptor cache, then constructs the client and dispatches a connect command. start pushes
 * web, email, host and keystore settings, plus each domain with its groups and accounts, through
 * the startup queue. bindListeners then creates the dispatcher and subscribes this object on the
 * server context, and per-domain subscriptions come from domain binding events or from start. From
 * then on each handler builds one task from its event and submits it to the dispatcher, and
 * destroy undoes the subscriptions and closes the client session.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainHandler;
import com.elrorio.inet.mft.common.DomainProvider;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountStore;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedListener;
import com.elrorio.inet.mft.datastore.AccountDeletedListener;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedListener;
import com.elrorio.inet.mft.datastore.GroupStore;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedListener;
import com.elrorio.inet.mft.management.ConnectRequest;
import com.elrorio.inet.mft.management.ConnectionParams;
import com.elrorio.inet.mft.management.DeleteDomainRequest;
import com.elrorio.inet.mft.management.DeleteGroupRequest;
import com.elrorio.inet.mft.management.DeleteResourceRequest2;
import com.elrorio.inet.mft.management.GetDomainsTask;
import com.elrorio.inet.mft.management.RemoveAccountTask;
import com.elrorio.inet.mft.management.ServiceLogTask;
import com.elrorio.inet.mft.management.SetAccessRulesRequest;
import com.elrorio.inet.mft.management.SetAuthenticationServiceRequest;
import com.elrorio.inet.mft.management.SetDatastoreServiceRequest;
import com.elrorio.inet.mft.management.SetEmailServiceConfigurationRequest;
import com.elrorio.inet.mft.management.SetEventServiceRequest;
import com.elrorio.inet.mft.management.SetHostsRequest;
import com.elrorio.inet.mft.management.SetKeystoreTask;
import com.elrorio.inet.mft.management.SetRestrictionServicesRequest;
import com.elrorio.inet.mft.management.SetTransportServicesTask;
import com.elrorio.inet.mft.management.SetWebConfigurationTask;
import com.elrorio.inet.mft.management.StartDomainTask;
import com.elrorio.inet.mft.management.StoreAccountCommand;
import com.elrorio.inet.mft.management.StoreDomainCommand;
import com.elrorio.inet.mft.management.StoreGroupTask;
import com.elrorio.inet.mft.management.StoreMonitorTask;
import com.elrorio.inet.mft.management.StoreResourceTask;
import com.elrorio.inet.mft.management.client.ConnectCommand;
import com.elrorio.inet.mft.management.client.ManagerClient;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedListener;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedListener;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedListener;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements many listener and handler interfaces so that one instance can be bound for every
 * event type it reacts to. Server-wide types are bound in bindListeners and domain-scoped types in
 * bindDomainListeners. start, bindListeners and destroy are synchronized, so setup and teardown
 * are serialized; the individual event handlers are not synchronized.
 */
class ManagerEventBridge implements Destroyable, ManagerEventHandler, ConfigurationListener, KeyStoreEventHandler, ManagerStatusListener, ConnectionRequestHandler2, DomainListener, DomainHandler, AccountUpdatedListener, AccountDeletedListener, GroupUpdatedListener, GroupDeletedListener, IPAccessRulesUpdatedListener, ReverseProxyUpdatedEvent.Handler, ReverseProxyDeletedEvent.Handler, DirectoryMonitorUpdatedListener, DirectoryMonitorDeletedListener, MonitorListener, ClientListener, ConnectionListener, ResultListener, StateListener, SessionListener, ShutdownListener {

    /**
     * Server event context, asserted non-null in the constructor. It is used for server-wide
     * bindings and for the readers that load settings and the domain list.
     */
    private final EventContext eventContext;
    /**
     * Receives the tasks built during start, including the domain sync tasks, because the
     * dispatcher does not exist yet at that point.
     */
    private final EventQueue eventQueue;
    /**
     * Separate context on which every management task is created and on which the client is
     * constructed and connected.
     */
    private final EventContext localEventContext;
    /**
     * Holds the web configuration and service descriptors as they are loaded at startup or changed
     * by events.
     */
    private final DescriptorCache descriptorCache;
    private final Logger logger;
    /**
     * Stays null until bindListeners runs. Every event handler submits to it, so handlers must not
     * be reached before bindListeners has created it.
     */
    private FailoverSynchronizer dispatcher;

    // cached event classes bound on the server event context
    static Class classGroupUpdate;
    /**
     * Each static class field starts null and is filled by the first bind or unbind that needs it.
     * Later calls then reuse the loaded class instead of calling loadClass again.
     */
    static Class classHandlerA;
    static Class classHandlerB;
    static Class classHandlerC;
    static Class classHandlerD;
    static Class classHandlerE;
    static Class classHandlerF;

    // cached event classes bound on each domain
    static Class boundClass1;
    /**
     * The twenty domain-scoped class fields use the same lazy fill. Bind and unbind read them with
     * identical STRINGS indices, so unbinding removes exactly the subscriptions that binding
     * added.
     */
    static Class boundClass2;
    static Class boundClass3;
    static Class boundClass4;
    static Class boundClass5;
    static Class boundClass6;
    static Class boundClass7;
    static Class boundClass8;
    static Class boundClass9;
    static Class boundClass10;
    static Class boundClass11;
    static Class boundClass12;
    static Class boundClass13;
    static Class boundClass14;
    static Class boundClass15;
    static Class boundClass16;
    static Class boundClass17;
    static Class boundClass18;
    static Class boundClass19;
    static Class boundClass20;

    /**
     * Entries are read by index: 0 is the warning message for a failed domain sync and 28 is the
     * logger name. Indices 1 to 7 are the server-wide event class names and 8 to 27 the
     * domain-scoped ones. Each entry passes through toXorChars and then xorDecode when the class
     * is initialized.
     */
    private static final String[] STRINGS = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * All fields are assigned before startClients runs, so the client is built on a fully
     * initialized localEventContext. Any failure while starting the client propagates out of the
     * constructor.
     */
    public ManagerEventBridge(EventContext eventContext, String managerName, String password, ManagerConfiguration managerConfiguration, String descriptorCacheRoot) throws Exception {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        eventQueue = new EventQueue();
        localEventContext = new CommonEventContext();
        descriptorCache = new DescriptorCache(descriptorCacheRoot);
        logger = Logger.getLogger(STRINGS[28]);
        startClients(managerName, password, managerConfiguration);
    }

    @Override
    public synchronized void destroy() {
        // Server and domain bindings are removed first, so the handlers stop receiving events
        // before the queue and dispatcher they submit to are destroyed.
        unbindListeners();
        eventQueue.destroy();
        // The dispatcher is still null here if bindListeners never ran.
        if (dispatcher != null) {
            dispatcher.destroy();
        }
        // Closing the session comes last. shutdownClient swallows any error from it, so this step
        // cannot make destroy throw.
        shutdownClient();
    }

    /**
     * Settings are queued in a fixed order (web, email, hosts, keystore) before the domains are
     * synced. startDomains decides whether each already started domain also gets a
     * StartDomainTask, and start decides whether per-domain listeners are bound. Any exception is
     * wrapped in a StartException, and the steps after the failing one do not run.
     */
    public synchronized void start(boolean startDomains, boolean start) throws StartException {
        try {
            loadWebConfiguration();
            loadServerInfo();
            loadHosts();
            loadNetworkSettings();
            // The startup queue is passed as the listener, so all domain tasks built here go to it
            // and not to the dispatcher.
            syncDomains(eventQueue, startDomains, start);
        } catch (Exception e) {
            throw new StartException(e);
        }
    }

    /**
     * Handles a web configuration change the same way as loadWebConfiguration, but submits the
     * task to the dispatcher. The configuration is cached before HTTP and HTTPS are both switched
     * off on that same object. The tagged properties and data travel with the task unchanged.
     */
    public void handle(WebConfigurationEvent event) {
        WebConfiguration wc = new WebConfiguration(event.getWebConfiguration());
        descriptorCache.cache(wc);
        wc.setHttpEnabled(false);
        wc.setHttpsEnabled(false);
        dispatcher.submitTask(new SetWebConfigurationTask(localEventContext, wc, event.getTaggedProperties(), event.getData()));
    }

    @Override
    public void onBhEvent(EmailServiceConfigurationChangedEvent event) {
        // Forwards the new email settings and their properties as one request.
        dispatcher.submitTask(new SetEmailServiceConfigurationRequest(localEventContext, event.getSettings(), event.getProperties()));
    }

    @Override
    public void handle(KeyStoreEvent event) {
        // Sends the certificate, public key and key pair maps together with the keystore settings.
        // loadNetworkSettings sends the same kind of task at startup.
        dispatcher.submitTask(new SetKeystoreTask(localEventContext, event.getCertificateMap(), event.getPublicKeyMap(), event.getKeyPairMap(), event.getKeyStoreSettings()));
    }

    @Override
    public void onWgEvent(DriverConfigWriter event) {
        dispatcher.submitTask(new SetHostsRequest(localEventContext, event.getDrivers()));
    }

    @Override
    public void handle(BindingRequest event) {
        // Adds the twenty domain-scoped subscriptions for the domain carried by the event.
        bindDomainListeners(event.getDomain());
    }

    @Override
    public void handle(DomainActivator event) {
        try {
            // Re-sends one domain with its groups and accounts through the dispatcher. Passing
            // false means no StartDomainTask is submitted here, even for a started domain.
            syncDomain(event.getDomain(), dispatcher, false);
        } catch (Exception e) {
            // A failed sync is logged as a warning and not rethrown, so a failure in one domain
            // does not stop this handler from returning normally.
            logger.log(Level.WARNING, STRINGS[0], e);
        }
    }

    @Override
    public void handle(DomainDestroyedEvent event) {
        // This object stops listening on the domain before the delete task for that domain name is
        // submitted.
        unbindDomainListeners(event.getDomain());
        dispatcher.submitTask(new DeleteDomainRequest(localEventContext, event.getDomain().getName()));
    }

    @Override
    public void onAccountUpdated(AccountUpdatedEvent event) {
        // Domain-scoped handlers get the domain name by casting the event context to Domain. An
        // event whose context is not a Domain fails with ClassCastException before anything is
        // submitted.
        dispatcher.submitTask(new StoreAccountCommand(localEventContext, ((Domain) event.getContext()).getName(), event.getAccount()));
    }

    @Override
    public void onAccountDeleted(AccountDeletedEvent event) {
        // Submits a ConnectRequest carrying the domain name and the login of the deleted account.
        dispatcher.submitTask(new ConnectRequest(localEventContext, ((Domain) event.getContext()).getName(), event.getAccount().getLogin()));
    }

    @Override
    public void onGroupUpdated(GroupUpdatedEvent event) {
        dispatcher.submitTask(new StoreGroupTask(localEventContext, ((Domain) event.getContext()).getName(), event.getGroup()));
    }

    @Override
    public void onGroupDeleted(GroupDeletedEvent event) {
        // For a deletion only the group name is sent, not the group object.
        dispatcher.submitTask(new DeleteGroupRequest(localEventContext, ((Domain) event.getContext()).getName(), event.getGroup().getName()));
    }

    @Override
    public void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent event) {
        // Sends the full updated rule set for the domain named by the event context.
        dispatcher.submitTask(new SetAccessRulesRequest(localEventContext, ((Domain) event.getContext()).getName(), event.getRules()));
    }

    @Override
    public void handle(ReverseProxyUpdatedEvent event) {
        // Reverse proxy events carry the domain name themselves, so no cast of the event context
        // is needed here.
        dispatcher.submitTask(new StoreResourceTask(localEventContext, event.getDomainName(), event.getReverseProxy()));
    }

    @Override
    public void handle(ReverseProxyDeletedEvent event) {
        dispatcher.submitTask(new DeleteResourceRequest2(localEventContext, event.getDomainName(), event.getReverseProxyName()));
    }

    @Override
    public void onDirectoryMonitorUpdated(DirectoryMonitorUpdatedEvent event) {
        // Sends the whole updated monitor object under its domain name.
        dispatcher.submitTask(new StoreMonitorTask(localEventContext, ((Domain) event.getContext()).getName(), event.getMonitor()));
    }

    @Override
    public void onDirectoryMonitorDeleted(DirectoryMonitorDeletedEvent event) {
        // For a deletion the monitor name, not the monitor object, is sent inside a
        // ConnectionParams task.
        dispatcher.submitTask(new ConnectionParams(localEventContext, ((Domain) event.getContext()).getName(), event.getMonitorName()));
    }

    @Override
    public void onNgEvent(AuthServiceChangedEvent event) {
        // This handler and the service change handlers below take the domain name directly from
        // the event and pass the changed service or settings through unchanged.
        dispatcher.submitTask(new SetAuthenticationServiceRequest(localEventContext, event.getDomainName(), event.getService()));
    }

    @Override
    public void onOgEvent(DatastoreServiceChangedEvent event) {
        dispatcher.submitTask(new SetDatastoreServiceRequest(localEventContext, event.getDomainName(), event.getService()));
    }

    @Override
    public void onPgEvent(EventServiceChangedEvent event) {
        dispatcher.submitTask(new SetEventServiceRequest(localEventContext, event.getDomainName(), event.getService()));
    }

    @Override
    public void onQgEvent(LogServiceChangedEvent event) {
        // Sends the log file together with the log settings, both taken from the event.
        dispatcher.submitTask(new ServiceLogTask(localEventContext, event.getDomainName(), event.getSettings(), event.getLogFile()));
    }

    @Override
    public void onRgEvent(PasswordServiceChangedEvent event) {
        // Submits a RemoveAccountTask carrying the domain name and the changed service.
        dispatcher.submitTask(new RemoveAccountTask(localEventContext, event.getDomainName(), event.getService()));
    }

    @Override
    public void onSgEvent(RestrictionServicesChangedEvent event) {
        dispatcher.submitTask(new SetRestrictionServicesRequest(localEventContext, event.getDomainName(), event.getRestrictions()));
    }

    @Override
    public void onTgEvent(TransportServicesChangedEvent event) {
        ServiceDescriptor[] descriptors = event.getServices();
        // The descriptors are cached before submission, and the same array is then handed to the
        // task along with the configurations.
        descriptorCache.cache(descriptors);
        dispatcher.submitTask(new SetTransportServicesTask(localEventContext, event.getDomainName(), descriptors, event.getConfigurations()));
    }

    /**
     * Returns at once if the dispatcher already exists. Repeated calls therefore neither create a
     * second dispatcher nor bind this object twice on the server context.
     */
    public synchronized void bindListeners() {
        if (dispatcher != null) {
            return;
        }
        // The dispatcher is created before any binding, so an event delivered right after a bind
        // finds it set.
        dispatcher = new FailoverSynchronizer(eventContext);
        EventContext eventContext2 = eventContext;
        // Each block below takes a server-wide event class from its static cache, loading it by
        // name on first use, and binds this object for it. The STRINGS indices used are 5, 7, 3,
        // 6, 4, 2 and 1, in that order.
        Class clsLoadClass = classGroupUpdate;
        if (clsLoadClass == null) {
            clsLoadClass = loadClass(STRINGS[5]);
            classGroupUpdate = clsLoadClass;
        }
        // A failure in loadClass throws NoClassDefFoundError partway through the bindings. The
        // dispatcher has already been created by then, so a later call returns early without
        // binding the rest.
        eventContext2.bind(clsLoadClass, this);
        EventContext eventContext3 = eventContext;
        Class clsLoadClass2 = classHandlerA;
        if (clsLoadClass2 == null) {
            clsLoadClass2 = loadClass(STRINGS[7]);
            classHandlerA = clsLoadClass2;
        }
        eventContext3.bind(clsLoadClass2, this);
        EventContext eventContext4 = eventContext;
        Class clsLoadClass3 = classHandlerB;
        if (clsLoadClass3 == null) {
            clsLoadClass3 = loadClass(STRINGS[3]);
            classHandlerB = clsLoadClass3;
        }
        eventContext4.bind(clsLoadClass3, this);
        EventContext eventContext5 = eventContext;
        Class clsLoadClass4 = classHandlerC;
        if (clsLoadClass4 == null) {
            clsLoadClass4 = loadClass(STRINGS[6]);
            classHandlerC = clsLoadClass4;
        }
        eventContext5.bind(clsLoadClass4, this);
        EventContext eventContext6 = eventContext;
        Class clsLoadClass5 = classHandlerD;
        if (clsLoadClass5 == null) {
            clsLoadClass5 = loadClass(STRINGS[4]);
            classHandlerD = clsLoadClass5;
        }
        eventContext6.bind(clsLoadClass5, this);
        EventContext eventContext7 = eventContext;
        Class clsLoadClass6 = classHandlerE;
        if (clsLoadClass6 == null) {
            clsLoadClass6 = loadClass(STRINGS[2]);
            classHandlerE = clsLoadClass6;
        }
        eventContext7.bind(clsLoadClass6, this);
        EventContext eventContext8 = eventContext;
        Class clsLoadClass7 = classHandlerF;
        if (clsLoadClass7 == null) {
            clsLoadClass7 = loadClass(STRINGS[1]);
            classHandlerF = clsLoadClass7;
        }
        eventContext8.bind(clsLoadClass7, this);
    }

    /**
     * Mirrors bindListeners for the seven server-wide classes. It then removes the per-domain
     * subscriptions from every domain the provider returns at this moment.
     */
    private void unbindListeners() {
        EventContext eventContext = this.eventContext;
        Class clsLoadClass = classGroupUpdate;
        if (clsLoadClass == null) {
            clsLoadClass = loadClass(STRINGS[5]);
            classGroupUpdate = clsLoadClass;
        }
        eventContext.unbind(clsLoadClass, this);
        EventContext eventContext2 = this.eventContext;
        Class clsLoadClass2 = classHandlerA;
        if (clsLoadClass2 == null) {
            clsLoadClass2 = loadClass(STRINGS[7]);
            classHandlerA = clsLoadClass2;
        }
        eventContext2.unbind(clsLoadClass2, this);
        EventContext eventContext3 = this.eventContext;
        Class clsLoadClass3 = classHandlerB;
        if (clsLoadClass3 == null) {
            clsLoadClass3 = loadClass(STRINGS[3]);
            classHandlerB = clsLoadClass3;
        }
        eventContext3.unbind(clsLoadClass3, this);
        EventContext eventContext4 = this.eventContext;
        Class clsLoadClass4 = classHandlerC;
        if (clsLoadClass4 == null) {
            clsLoadClass4 = loadClass(STRINGS[6]);
            classHandlerC = clsLoadClass4;
        }
        eventContext4.unbind(clsLoadClass4, this);
        EventContext eventContext5 = this.eventContext;
        Class clsLoadClass5 = classHandlerD;
        if (clsLoadClass5 == null) {
            clsLoadClass5 = loadClass(STRINGS[4]);
            classHandlerD = clsLoadClass5;
        }
        eventContext5.unbind(clsLoadClass5, this);
        EventContext eventContext6 = this.eventContext;
        Class clsLoadClass6 = classHandlerE;
        if (clsLoadClass6 == null) {
            clsLoadClass6 = loadClass(STRINGS[2]);
            classHandlerE = clsLoadClass6;
        }
        eventContext6.unbind(clsLoadClass6, this);
        EventContext eventContext7 = this.eventContext;
        Class clsLoadClass7 = classHandlerF;
        if (clsLoadClass7 == null) {
            clsLoadClass7 = loadClass(STRINGS[1]);
            classHandlerF = clsLoadClass7;
        }
        eventContext7.unbind(clsLoadClass7, this);
        // Domains are queried at unbind time, so the list reflects the current domains rather than
        // those seen during start. A domain that was already destroyed was unbound by the
        // DomainDestroyedEvent handler.
        Domain[] domains = new DomainProvider(eventContext).execute().getDomains();
        for (int i = 0; i < domains.length; i++) {
            unbindDomainListeners(domains[i]);
        }
    }

    /**
     * Binds this object on the domain for twenty event classes, loaded lazily as in bindListeners.
     * The STRINGS indices cover 8 to 27 in a fixed order that unbindDomainListeners repeats.
     */
    private void bindDomainListeners(Domain domain) {
        Class clsLoadClass = boundClass1;
        if (clsLoadClass == null) {
            clsLoadClass = loadClass(STRINGS[27]);
            boundClass1 = clsLoadClass;
        }
        // The binding is made on the domain itself rather than on the server context, so only
        // events raised for this domain reach these handlers.
        domain.bind(clsLoadClass, this);
        Class clsLoadClass2 = boundClass2;
        if (clsLoadClass2 == null) {
            clsLoadClass2 = loadClass(STRINGS[15]);
            boundClass2 = clsLoadClass2;
        }
        domain.bind(clsLoadClass2, this);
        Class clsLoadClass3 = boundClass3;
        if (clsLoadClass3 == null) {
            clsLoadClass3 = loadClass(STRINGS[14]);
            boundClass3 = clsLoadClass3;
        }
        domain.bind(clsLoadClass3, this);
        Class clsLoadClass4 = boundClass4;
        if (clsLoadClass4 == null) {
            clsLoadClass4 = loadClass(STRINGS[25]);
            boundClass4 = clsLoadClass4;
        }
        domain.bind(clsLoadClass4, this);
        Class clsLoadClass5 = boundClass5;
        if (clsLoadClass5 == null) {
            clsLoadClass5 = loadClass(STRINGS[18]);
            boundClass5 = clsLoadClass5;
        }
        domain.bind(clsLoadClass5, this);
        Class clsLoadClass6 = boundClass6;
        if (clsLoadClass6 == null) {
            clsLoadClass6 = loadClass(STRINGS[10]);
            boundClass6 = clsLoadClass6;
        }
        domain.bind(clsLoadClass6, this);
        Class clsLoadClass7 = boundClass7;
        if (clsLoadClass7 == null) {
            clsLoadClass7 = loadClass(STRINGS[22]);
            boundClass7 = clsLoadClass7;
        }
        domain.bind(clsLoadClass7, this);
        Class clsLoadClass8 = boundClass8;
        if (clsLoadClass8 == null) {
            clsLoadClass8 = loadClass(STRINGS[17]);
            boundClass8 = clsLoadClass8;
        }
        domain.bind(clsLoadClass8, this);
        Class clsLoadClass9 = boundClass9;
        if (clsLoadClass9 == null) {
            clsLoadClass9 = loadClass(STRINGS[9]);
            boundClass9 = clsLoadClass9;
        }
        domain.bind(clsLoadClass9, this);
        Class clsLoadClass10 = boundClass10;
        if (clsLoadClass10 == null) {
            clsLoadClass10 = loadClass(STRINGS[26]);
            boundClass10 = clsLoadClass10;
        }
        domain.bind(clsLoadClass10, this);
        Class clsLoadClass11 = boundClass11;
        if (clsLoadClass11 == null) {
            clsLoadClass11 = loadClass(STRINGS[12]);
            boundClass11 = clsLoadClass11;
        }
        domain.bind(clsLoadClass11, this);
        Class clsLoadClass12 = boundClass12;
        if (clsLoadClass12 == null) {
            clsLoadClass12 = loadClass(STRINGS[11]);
            boundClass12 = clsLoadClass12;
        }
        domain.bind(clsLoadClass12, this);
        Class clsLoadClass13 = boundClass13;
        if (clsLoadClass13 == null) {
            clsLoadClass13 = loadClass(STRINGS[19]);
            boundClass13 = clsLoadClass13;
        }
        domain.bind(clsLoadClass13, this);
        Class clsLoadClass14 = boundClass14;
        if (clsLoadClass14 == null) {
            clsLoadClass14 = loadClass(STRINGS[23]);
            boundClass14 = clsLoadClass14;
        }
        domain.bind(clsLoadClass14, this);
        Class clsLoadClass15 = boundClass15;
        if (clsLoadClass15 == null) {
            clsLoadClass15 = loadClass(STRINGS[8]);
            boundClass15 = clsLoadClass15;
        }
        domain.bind(clsLoadClass15, this);
        Class clsLoadClass16 = boundClass16;
        if (clsLoadClass16 == null) {
            clsLoadClass16 = loadClass(STRINGS[13]);
            boundClass16 = clsLoadClass16;
        }
        domain.bind(clsLoadClass16, this);
        Class clsLoadClass17 = boundClass17;
        if (clsLoadClass17 == null) {
            clsLoadClass17 = loadClass(STRINGS[16]);
            boundClass17 = clsLoadClass17;
        }
        domain.bind(clsLoadClass17, this);
        Class clsLoadClass18 = boundClass18;
        if (clsLoadClass18 == null) {
            clsLoadClass18 = loadClass(STRINGS[21]);
            boundClass18 = clsLoadClass18;
        }
        domain.bind(clsLoadClass18, this);
        Class clsLoadClass19 = boundClass19;
        if (clsLoadClass19 == null) {
            clsLoadClass19 = loadClass(STRINGS[20]);
            boundClass19 = clsLoadClass19;
        }
        domain.bind(clsLoadClass19, this);
        Class clsLoadClass20 = boundClass20;
        if (clsLoadClass20 == null) {
            clsLoadClass20 = loadClass(STRINGS[24]);
            boundClass20 = clsLoadClass20;
        }
        domain.bind(clsLoadClass20, this);
    }

    /**
     * Uses the same classes in the same order as bindDomainListeners. It is called when a domain
     * is destroyed and from unbindListeners for all current domains.
     */
    private void unbindDomainListeners(Domain domain) {
        Class clsLoadClass = boundClass1;
        if (clsLoadClass == null) {
            clsLoadClass = loadClass(STRINGS[27]);
            boundClass1 = clsLoadClass;
        }
        domain.unbind(clsLoadClass, this);
        Class clsLoadClass2 = boundClass2;
        if (clsLoadClass2 == null) {
            clsLoadClass2 = loadClass(STRINGS[15]);
            boundClass2 = clsLoadClass2;
        }
        domain.unbind(clsLoadClass2, this);
        Class clsLoadClass3 = boundClass3;
        if (clsLoadClass3 == null) {
            clsLoadClass3 = loadClass(STRINGS[14]);
            boundClass3 = clsLoadClass3;
        }
        domain.unbind(clsLoadClass3, this);
        Class clsLoadClass4 = boundClass4;
        if (clsLoadClass4 == null) {
            clsLoadClass4 = loadClass(STRINGS[25]);
            boundClass4 = clsLoadClass4;
        }
        domain.unbind(clsLoadClass4, this);
        Class clsLoadClass5 = boundClass5;
        if (clsLoadClass5 == null) {
            clsLoadClass5 = loadClass(STRINGS[18]);
            boundClass5 = clsLoadClass5;
        }
        domain.unbind(clsLoadClass5, this);
        Class clsLoadClass6 = boundClass6;
        if (clsLoadClass6 == null) {
            clsLoadClass6 = loadClass(STRINGS[10]);
            boundClass6 = clsLoadClass6;
        }
        domain.unbind(clsLoadClass6, this);
        Class clsLoadClass7 = boundClass7;
        if (clsLoadClass7 == null) {
            clsLoadClass7 = loadClass(STRINGS[22]);
            boundClass7 = clsLoadClass7;
        }
        domain.unbind(clsLoadClass7, this);
        Class clsLoadClass8 = boundClass8;
        if (clsLoadClass8 == null) {
            clsLoadClass8 = loadClass(STRINGS[17]);
            boundClass8 = clsLoadClass8;
        }
        domain.unbind(clsLoadClass8, this);
        Class clsLoadClass9 = boundClass9;
        if (clsLoadClass9 == null) {
            clsLoadClass9 = loadClass(STRINGS[9]);
            boundClass9 = clsLoadClass9;
        }
        domain.unbind(clsLoadClass9, this);
        Class clsLoadClass10 = boundClass10;
        if (clsLoadClass10 == null) {
            clsLoadClass10 = loadClass(STRINGS[26]);
            boundClass10 = clsLoadClass10;
        }
        domain.unbind(clsLoadClass10, this);
        Class clsLoadClass11 = boundClass11;
        if (clsLoadClass11 == null) {
            clsLoadClass11 = loadClass(STRINGS[12]);
            boundClass11 = clsLoadClass11;
        }
        domain.unbind(clsLoadClass11, this);
        Class clsLoadClass12 = boundClass12;
        if (clsLoadClass12 == null) {
            clsLoadClass12 = loadClass(STRINGS[11]);
            boundClass12 = clsLoadClass12;
        }
        domain.unbind(clsLoadClass12, this);
        Class clsLoadClass13 = boundClass13;
        if (clsLoadClass13 == null) {
            clsLoadClass13 = loadClass(STRINGS[19]);
            boundClass13 = clsLoadClass13;
        }
        domain.unbind(clsLoadClass13, this);
        Class clsLoadClass14 = boundClass14;
        if (clsLoadClass14 == null) {
            clsLoadClass14 = loadClass(STRINGS[23]);
            boundClass14 = clsLoadClass14;
        }
        domain.unbind(clsLoadClass14, this);
        Class clsLoadClass15 = boundClass15;
        if (clsLoadClass15 == null) {
            clsLoadClass15 = loadClass(STRINGS[8]);
            boundClass15 = clsLoadClass15;
        }
        domain.unbind(clsLoadClass15, this);
        Class clsLoadClass16 = boundClass16;
        if (clsLoadClass16 == null) {
            clsLoadClass16 = loadClass(STRINGS[13]);
            boundClass16 = clsLoadClass16;
        }
        domain.unbind(clsLoadClass16, this);
        Class clsLoadClass17 = boundClass17;
        if (clsLoadClass17 == null) {
            clsLoadClass17 = loadClass(STRINGS[16]);
            boundClass17 = clsLoadClass17;
        }
        domain.unbind(clsLoadClass17, this);
        Class clsLoadClass18 = boundClass18;
        if (clsLoadClass18 == null) {
            clsLoadClass18 = loadClass(STRINGS[21]);
            boundClass18 = clsLoadClass18;
        }
        domain.unbind(clsLoadClass18, this);
        Class clsLoadClass19 = boundClass19;
        if (clsLoadClass19 == null) {
            clsLoadClass19 = loadClass(STRINGS[20]);
            boundClass19 = clsLoadClass19;
        }
        domain.unbind(clsLoadClass19, this);
        Class clsLoadClass20 = boundClass20;
        if (clsLoadClass20 == null) {
            clsLoadClass20 = loadClass(STRINGS[24]);
            boundClass20 = clsLoadClass20;
        }
        domain.unbind(clsLoadClass20, this);
    }

    /**
     * Loads the server's web configuration and caches it. It then switches HTTP and HTTPS off on
     * that object and queues it with the loader's properties and content.
     */
    private void loadWebConfiguration() throws ServerException {
        ConfigurationLoader loader = new ConfigurationLoader(eventContext).load();
        WebConfiguration wc = new WebConfiguration(loader.getWebConfiguration());
        descriptorCache.cache(wc);
        wc.setHttpEnabled(false);
        wc.setHttpsEnabled(false);
        eventQueue.enqueue(new SetWebConfigurationTask(localEventContext, wc, loader.getProperties(), loader.getContent()));
    }

    private void loadServerInfo() throws ServerException {
        // Reads the email configuration with its options and queues them as one request.
        EmailConfigurationReader reader = new EmailConfigurationReader(eventContext).read();
        eventQueue.enqueue(new SetEmailServiceConfigurationRequest(localEventContext, reader.getConfiguration(), reader.getOptions()));
    }

    private void loadHosts() throws ServerException {
        // Fetches the driver list and queues it as a hosts request. An empty list still produces a
        // request.
        String[] drivers = new DriverListSink(eventContext).fetch().getDrivers();
        eventQueue.enqueue(new SetHostsRequest(localEventContext, drivers));
    }

    private void loadNetworkSettings() throws ServerException {
        ServiceEvent event = new ServiceEvent(eventContext).handle();
        // The algorithms source is passed in the argument position where the keystore event
        // handler passes its keystore settings.
        eventQueue.enqueue(new SetKeystoreTask(localEventContext, event.getCertificateMap(), event.getPublicKeyMap(), event.getKeyPairMap(), event.getAlgorithmsSource()));
    }

    /**
     * Clears the remote domain list, then sends each current domain in provider order. For domains
     * A and B with both flags set, A is stored, A's groups and accounts are sent, and A's start
     * task is queued if A is started. A is then bound, and only after that does B begin.
     */
    private void syncDomains(FailoverListener listener, boolean includeDomains, boolean bindDomains) throws Exception {
        syncDomainList();
        Domain[] domains = new DomainProvider(eventContext).execute().getDomains();
        for (int i = 0; i < domains.length; i++) {
            syncDomain(domains[i], listener, includeDomains);
            if (bindDomains) {
                bindDomainListeners(domains[i]);
            }
        }
    }

    /**
     * Asks the management side for its domain descriptors and queues a DeleteDomainRequest for
     * each one. syncDomains therefore stores the current domains after the earlier ones have been
     * requested for deletion. With no descriptors, nothing is deleted.
     */
    private void syncDomainList() throws Exception {
        GetDomainsTask task = new GetDomainsTask(localEventContext);
        eventQueue.enqueue(task);
        DomainDescriptor[] dds = task.getDescriptors();
        for (int i = 0; i < dds.length; i++) {
            eventQueue.enqueue(new DeleteDomainRequest(localEventContext, dds[i].getName()));
        }
    }

    /**
     * The domain is submitted before its groups and accounts, so those tasks follow it in the
     * listener's order. A StartDomainTask is added last, and only when parseConfiuration is true
     * and the domain reports itself started.
     */
    private void syncDomain(Domain domain, FailoverListener listener, boolean parseConfiuration) throws Exception {
        DomainDescriptor descriptor = new DomainDescriptor(domain.getName(), domain.getDomainName());
        // Configurations are read through the domain's enclosed context with the domain itself as
        // the target.
        descriptor.setConfigurations(new ConfigurationReader(domain.getEnclosedContext(), domain).execute().getConfigurations());
        // Yields one service descriptor per handler the domain returns, in the same order.
        descriptor.setServiceDescriptors(buildServiceDescriptors(domain.getHandlers2()));
        listener.submitTask(new StoreDomainCommand(localEventContext, descriptor));
        syncGroups(domain, listener);
        syncAccounts(domain, listener);
        if (parseConfiuration && domain.isStarted()) {
            listener.submitTask(new StartDomainTask(localEventContext, domain.getName()));
        }
    }

    /**
     * Returns an array the same length as eventHandlers; index i holds the descriptor read for
     * handler i through that handler's enclosed context. Each descriptor is cached as soon as it
     * is built. If a read fails partway, the earlier descriptors stay cached and HandleException
     * propagates.
     */
    private ServiceDescriptor[] buildServiceDescriptors(BindableEventHandler[] eventHandlers) throws HandleException {
        ServiceDescriptor[] handlers = new ServiceDescriptor[eventHandlers.length];
        for (int i = 0; i < eventHandlers.length; i++) {
            BindableEventHandler bindableEventHandler = eventHandlers[i];
            handlers[i] = new AuthenticationResultEvent(bindableEventHandler.getContext().getEnclosedContext(), bindableEventHandler).execute().getDescriptor();
            descriptorCache.cache(handlers[i]);
        }
        return handlers;
    }

    private void syncAccounts(Domain domain, FailoverListener listener) throws Exception {
        // Submits one StoreAccountCommand per account, in the order the store returns them.
        // syncDomain calls this after syncGroups.
        Account[] accounts = new AccountStore(domain).execute().getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            listener.submitTask(new StoreAccountCommand(localEventContext, domain.getName(), accounts[i]));
        }
    }

    private void syncGroups(Domain domain, FailoverListener listener) throws Exception {
        // Submits one StoreGroupTask per group, all tagged with the domain's name.
        Group[] groups = new GroupStore(domain).execute().getGroups();
        for (int i = 0; i < groups.length; i++) {
            listener.submitTask(new StoreGroupTask(localEventContext, domain.getName(), groups[i]));
        }
    }

    /**
     * Constructs the client on localEventContext, then dispatches a connect command on that same
     * context. Any exception propagates to the constructor.
     */
    private void startClients(String managerName, String password, ManagerConfiguration managerConfiguration) throws Exception {
        new ManagerClient(localEventContext, managerName, password, managerConfiguration);
        new ConnectCommand(localEventContext).dispatch();
    }

    private void shutdownClient() {
        try {
            // Obtains the current session through a dispatched SessionEvent and closes it. Every
            // exception raised along the way is ignored, so teardown continues.
            new SessionEvent(localEventContext).dispatch().getSession().close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Converts a missing class into a NoClassDefFoundError with the original exception as its
     * cause. The error is unchecked, so the bind and unbind methods need no throws clause for it.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Returns the characters of s and XORs the character with 0x6b only when s has exactly one
     * character. Longer or empty strings pass through unchanged before xorDecode runs.
     */
    private static char[] toXorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 0x6b;
        }
        return arr;
    }

    /**
     * XORs each character in place with one of five keys, chosen by its index modulo 5. For
     * example, index 7 takes the key for 7 % 5 = 2, and index 5 wraps back to the first key.
     */
    private static String xorDecode(char[] arr) {
        for (int i = 0; i < arr.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 107;
                    break;
            }
            arr[i] = (char) (arr[i] ^ key);
        }
        // The result is interned, so equal entries share one String instance.
        return new String(arr).intern();
    }
}
