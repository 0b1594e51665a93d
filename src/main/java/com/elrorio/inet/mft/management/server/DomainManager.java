/*
 * Keeps the server's domains: at start-up it builds them from a pending-domains file or, failing
 * that, from the subdirectories of a root directory, and it starts and stops all of them along
 * with the application. It then serves management messages arriving over sessions, which list,
 * create, delete, describe, start and stop domains and replace a domain's services. Every domain
 * has a subdirectory named after it that holds one descriptor file, and every path is built
 * through domainDirectory, which refuses names that resolve outside the root. Each message handler
 * is synchronized on this manager, finds the domain, does its work through request and event
 * objects, sends an OK or an error, and marks the message handled. Handler types and texts come
 * from a string table that is unmasked when the class loads.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.HandlerRegistry;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.regex.DirectoryRegexFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public class DomainManager
        extends AbstractManagerHandler
        implements com.elrorio.util.application.InitApplicationRequest.Handler, com.elrorio.util.application.StartApplicationRequest.Handler, com.elrorio.util.application.ApplicationDisposedEvent.Handler,
        ManagerHandler, CommandEventHandler2, GetDomainsMsg.Handler, StoreDomainMsg.Handler,
        DeleteDomainMsg.Handler, SetDomainParametersMsg.Handler, StartDomainMsg.Handler,
        StopDomainMsg.Handler, StartDomainsMsg.Handler, StopDomainsMsg.Handler,
        SetAuthenticationServiceMsg.Handler, SetDatastoreServiceMsg.Handler, SetLogServiceMsg.Handler,
        SetSyslogServiceMsg.Handler, SetTransportServicesMsg.Handler, SetRestrictionServicesMsg.Handler,
        SetEventServiceMsg.Handler, SetPasswordServiceMsg.Handler, GetDefaultConfigurationsMsg.Handler {

    /**
     * Name of the file inside each domain directory that writeDescriptor fills and readDescriptor
     * reads.
     */
    private static final String descriptorFileName = decode(toChars(""));
    /**
     * Charset name handed to IOTools for both reading and writing the descriptor, so a file
     * written by one side reads back the same text on the other.
     */
    private static final String descriptorCharset = decode(toChars(""));
    /**
     * Table of 37 texts, filled once by the static block. Entries serve as log messages, error
     * texts sent to clients and class names passed to classForName; code refers to them only by
     * index.
     */
    private static final String[] strings;

    // Bound types are resolved by name on first use and cached.
    static Class sessionBoundType1;
    static Class sessionBoundType2;
    static Class sessionBoundType3;
    static Class sessionBoundType4;
    static Class sessionBoundType5;
    static Class sessionBoundType6;
    static Class sessionBoundType7;
    static Class sessionBoundType8;
    static Class sessionBoundType9;
    static Class sessionBoundType10;
    static Class sessionBoundType11;
    static Class sessionBoundType12;
    static Class sessionBoundType13;
    static Class sessionBoundType14;
    static Class sessionBoundType15;
    static Class sessionBoundType16;
    static Class sessionBoundType17;
    /**
     * Single service type that SetSyslogServiceMsg may deploy, resolved from strings[8] the first
     * time that message arrives.
     */
    static Class syslogServiceType;
    /**
     * The five contextBoundType fields hold the types that bindEvents registers on the event
     * context, each resolved by name on its first use.
     */
    static Class contextBoundType1;
    static Class contextBoundType2;
    static Class contextBoundType3;
    static Class contextBoundType4;
    static Class contextBoundType5;

    static {
        // Each slot is filled through toChars and then decode, and the finished array is published
        // to strings only after every slot is set.
        String[] values = new String[37];
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        values[3] = decode(toChars(""));
        values[4] = decode(toChars(""));
        values[5] = decode(toChars(""));
        values[6] = decode(toChars(""));
        values[7] = decode(toChars(""));
        values[8] = decode(toChars(""));
        values[9] = decode(toChars(""));
        values[10] = decode(toChars(""));
        values[11] = decode(toChars(""));
        values[12] = decode(toChars(""));
        values[13] = decode(toChars(""));
        values[14] = decode(toChars(""));
        values[15] = decode(toChars(""));
        values[16] = decode(toChars(""));
        values[17] = decode(toChars(""));
        values[18] = decode(toChars(""));
        values[19] = decode(toChars(""));
        values[20] = decode(toChars(""));
        values[21] = decode(toChars(""));
        values[22] = decode(toChars(""));
        values[23] = decode(toChars(""));
        values[24] = decode(toChars(""));
        values[25] = decode(toChars(""));
        values[26] = decode(toChars(""));
        values[27] = decode(toChars(""));
        values[28] = decode(toChars(""));
        values[29] = decode(toChars(""));
        values[30] = decode(toChars(""));
        values[31] = decode(toChars(""));
        values[32] = decode(toChars(""));
        values[33] = decode(toChars(""));
        values[34] = decode(toChars(""));
        values[35] = decode(toChars(""));
        values[36] = decode(toChars(""));
        strings = values;
    }

    /**
     * Service descriptors that withDefaultServices appends when a domain has none of the same
     * class. The same three instances are reused for every domain that lacks them.
     */
    private static final ServiceDescriptor[] defaultServiceDescriptors = new ServiceDescriptor[]{
            new StatisticsServiceDescriptor(),
            new PasswordServiceDescriptor(),
            new AccountTemplateServiceDescriptor(),
    };

    /**
     * Root that holds one subdirectory per domain; ensureRootDirectory creates it in the
     * constructor.
     */
    private final File domainsDirectory;
    /**
     * File read once at init by loadPendingDomains and then renamed, whether the load succeeds or
     * fails.
     */
    private final File pendingDomainsFile;

    /**
     * Both paths are set first, then the root is created or checked, and bindEvents runs last so
     * that no event can reach this object before its fields are ready. An IOException from
     * ensureRootDirectory ends construction before anything is bound.
     */
    public DomainManager(EventContext eventContext, String domainPath,
                         String unfinishedDomainPath) throws IOException {
        super(eventContext);
        domainsDirectory = new File(domainPath);
        pendingDomainsFile = new File(unfinishedDomainPath);
        ensureRootDirectory();
        logger.log(Level.INFO, strings[36]);
        bindEvents();
    }

    /**
     * Pending domains take priority: the subdirectories are scanned only when no pending file
     * exists or when loading it failed.
     */
    public synchronized void handle(InitApplicationRequest request) {
        if (!loadPendingDomains()) {
            loadDomainsFromDisk();
        }
    }

    /**
     * Starts every domain that loading at init left registered.
     */
    public synchronized void handle(StartApplicationRequest request) {
        startDomains();
    }

    /**
     * Stops every registered domain when the application is disposed.
     */
    public synchronized void handle(ApplicationDisposedEvent event) {
        stopDomains();
    }

    /**
     * Fills in the directory of the request's domain, creating it if needed. A failure, such as a
     * name that resolves outside the root, is only logged, and the request gets no directory.
     */
    public synchronized void sendDomainDirectory(DomainRequest request) {
        Domain domain = request.getDomain();

        try {
            File domainDirectory = domainDirectory(domain.getName());
            request.setDomainDirectory(domainDirectory);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[2], e);
        }
    }

    /**
     * Runs once a session appears: it binds this manager on the session as handler for seventeen
     * message types, each resolved by name and cached, then registers the assemblers the session
     * uses to build and read those messages.
     */
    public void handle(SourceEvent sourceEvent) {
        Session session = sourceEvent.getSource();
        session.bind(sessionBoundType1 == null ? (sessionBoundType1 = classForName(strings[20])) : sessionBoundType1, this);
        session.bind(sessionBoundType2 == null ? (sessionBoundType2 = classForName(strings[18])) : sessionBoundType2, this);
        session.bind(sessionBoundType3 == null ? (sessionBoundType3 = classForName(strings[23])) : sessionBoundType3, this);
        session.bind(sessionBoundType4 == null ? (sessionBoundType4 = classForName(strings[19])) : sessionBoundType4, this);
        session.bind(sessionBoundType5 == null ? (sessionBoundType5 = classForName(strings[14])) : sessionBoundType5, this);
        session.bind(sessionBoundType6 == null ? (sessionBoundType6 = classForName(strings[26])) : sessionBoundType6, this);
        session.bind(sessionBoundType7 == null ? (sessionBoundType7 = classForName(strings[13])) : sessionBoundType7, this);
        session.bind(sessionBoundType8 == null ? (sessionBoundType8 = classForName(strings[25])) : sessionBoundType8, this);
        session.bind(sessionBoundType9 == null ? (sessionBoundType9 = classForName(strings[17])) : sessionBoundType9, this);
        session.bind(sessionBoundType10 == null ? (sessionBoundType10 = classForName(strings[16])) : sessionBoundType10, this);
        session.bind(sessionBoundType11 == null ? (sessionBoundType11 = classForName(strings[28])) : sessionBoundType11, this);
        session.bind(sessionBoundType12 == null ? (sessionBoundType12 = classForName(strings[24])) : sessionBoundType12, this);
        session.bind(sessionBoundType13 == null ? (sessionBoundType13 = classForName(strings[15])) : sessionBoundType13, this);
        session.bind(sessionBoundType14 == null ? (sessionBoundType14 = classForName(strings[22])) : sessionBoundType14, this);
        session.bind(sessionBoundType15 == null ? (sessionBoundType15 = classForName(strings[21])) : sessionBoundType15, this);
        session.bind(sessionBoundType16 == null ? (sessionBoundType16 = classForName(strings[27])) : sessionBoundType16, this);
        session.bind(sessionBoundType17 == null ? (sessionBoundType17 = classForName(strings[12])) : sessionBoundType17, this);
        registerAssemblers(session, messageAssemblers);
    }

    /**
     * Builds one descriptor per registered domain, holding its name, its getDomainName text, its
     * stored configurations and a descriptor for each handler in its registry. One failure for any
     * domain drops the whole reply and sends a single error in its place.
     */
    public synchronized void handle(GetDomainsMsg msg) {
        try {
            Domain[] domains = getServices();
            DomainDescriptor[] descriptors = new DomainDescriptor[domains.length];
            for (int i = 0; i < domains.length; i++) {

                Domain domain = domains[i];
                descriptors[i] = new DomainDescriptor(domain.getName(), domain.getDomainName());

                ConfigurationReader reader = new ConfigurationReader(eventContext, domain);
                Configuration[] configurations = reader.execute().getConfigurations();
                descriptors[i].setConfigurations(configurations);

                HandlerRegistry registry = new HandlerRegistry(domain);
                // toServiceDescriptors returns one descriptor per registered handler, in registry
                // order.
                ServiceDescriptor[] serviceDescriptors = toServiceDescriptors(registry.dispatch().getAll());
                descriptors[i].setServiceDescriptors(serviceDescriptors);
            }

            DomainsMsg descriptorMessage = new DomainsMsg(msg.getConnection(), msg.getId(), descriptors);
            descriptorMessage.send();
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[9], t);
            sendError(msg.getConnection(), msg.getId(), "", t);
        } finally {
            // Runs on success and on failure, so the message counts as handled in both cases.
            msg.setHandled();
        }
    }

    /**
     * Creates a domain only when DomainFinder finds none with that name. A duplicate gets the
     * error strings[34], and any failure during creation gets strings[4]. No default services are
     * added, because createDomain is called with false.
     */
    public synchronized void handle(StoreDomainMsg msg) {
        try {
            DomainDescriptor domainDescriptor = msg.getDescriptor();
            DomainFinder finder = new DomainFinder(eventContext, domainDescriptor.getName());
            Domain existingDomain = finder.execute().getDomain();
            if (existingDomain == null) {
                createDomain(domainDescriptor, false);
                sendOk(msg.getConnection(), msg.getId());
            } else {
                sendError(msg.getConnection(), msg.getId(), strings[34], "");
            }
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), strings[4], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * The domain is destroyed first, and then its directory is deleted while holding the domain's
     * monitor. domainDirectory creates the directory if it is missing, so the delete always gets a
     * path checked against the root. An unknown name or a failed step is only logged, and the
     * finally block still sends OK.
     */
    public synchronized void handle(DeleteDomainMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            domain.destroy();
            synchronized (domain) {
                File domainDirectory = domainDirectory(domain.getName());
                FileTools.delete(domainDirectory, true);
            }
            DomainDeleter domainDeleter = new DomainDeleter(eventContext, domain);
            domainDeleter.execute();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[9], e);
        } finally {
            sendOk(msg.getConnection(), msg.getId());
            msg.setHandled();
        }
    }

    /**
     * Replaces the domain's getDomainName text and rewrites the descriptor file with it, so the
     * new value is read back by loadDomain on the next start. An unknown domain gets an empty
     * error, and any other failure gets strings[4].
     */
    public synchronized void handle(SetDomainParametersMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            domain.setDomainName(msg.getNewDescription());
            File domainDirectory = domainDirectory(domain.getName());
            writeDescriptor(domain.getDomainName(), domainDirectory);
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getConnection(), msg.getId(), strings[4], e);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Only DomainNotFoundException is turned into a reply. Any other exception thrown by start
     * leaves the method after setHandled has run, and no reply is sent.
     */
    public synchronized void handle(StartDomainMsg msg) {
        try {
            getService(msg.getDomainName()).start();
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Same pattern as StartDomainMsg, calling stop in place of start.
     */
    public synchronized void handle(StopDomainMsg msg) {
        try {
            getService(msg.getDomainName()).stop();
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Starts all domains and replies OK. Nothing here catches an exception, so setHandled runs
     * only if every domain started.
     */
    public synchronized void handle(StartDomainsMsg msg) {
        startDomains();
        sendOk(msg.getConnection(), msg.getId());
        msg.setHandled();
    }

    public synchronized void handle(StopDomainsMsg msg) {
        stopDomains();
        sendOk(msg.getConnection(), msg.getId());
        msg.setHandled();
    }

    /**
     * The domain is looked up before anything is deployed, so an unknown name changes nothing.
     * ServiceDeployer gets only the types the lister reports, and the change event fires only
     * after deploy has returned.
     */
    public synchronized void handle(SetAuthenticationServiceMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            AuthServiceLister lister = new AuthServiceLister(eventContext);
            Class[] authenticationServiceTypes = lister.execute().getServiceTypes();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{msg.getDescriptor()};
            ServiceDeployer deployer = new ServiceDeployer(eventContext, domain, authenticationServiceTypes);
            deployer.deploy(descriptors);
            AuthServiceChangedEvent event = new AuthServiceChangedEvent(domain, msg.getDescriptor());
            event.fire();
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), strings[1], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Same flow as the authentication handler, using the datastore lister and the datastore change
     * event.
     */
    public synchronized void handle(SetDatastoreServiceMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            DatastoreServiceLister lister = new DatastoreServiceLister(eventContext);
            Class[] clouds = lister.execute().getServiceTypes();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{msg.getDescriptor()};
            ServiceDeployer deployer = new ServiceDeployer(eventContext, domain, clouds);
            deployer.deploy(descriptors);
            DatastoreServiceChangedEvent event = new DatastoreServiceChangedEvent(domain, msg.getDescriptor());
            event.fire();
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), strings[1], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Unlike the single-descriptor handlers, this one also passes the message's one configuration,
     * wrapped in an array, to deploy and to the change event.
     */
    public synchronized void handle(SetLogServiceMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            LogServiceLister lister = new LogServiceLister(eventContext);
            Class[] clouds = lister.execute().getServiceTypes();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{msg.getDescriptor()};
            Configuration[] configurations = new Configuration[]{msg.getConfiguration()};
            ServiceDeployer deployer = new ServiceDeployer(eventContext, domain, clouds);
            deployer.deploy(descriptors, configurations);
            LogServiceChangedEvent event = new LogServiceChangedEvent(domain, msg.getDescriptor(), msg.getConfiguration());
            event.fire();
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), strings[1], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * The only allowed type is the one named by strings[8], resolved once and cached. No change
     * event is fired after deploying.
     */
    public synchronized void handle(SetSyslogServiceMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            Class[] types = new Class[]{syslogServiceType == null ? (syslogServiceType = classForName(strings[8])) : syslogServiceType};
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{msg.getDescriptor()};
            ServiceDeployer deployer = new ServiceDeployer(eventContext, domain, types);
            deployer.deploy(descriptors);
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), strings[1], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * validateServices checks every descriptor before the deployer is created, so a
     * PermissionException stops the whole set before any of it is deployed. That exception is
     * answered through the Throwable branch with strings[1].
     */
    public synchronized void handle(SetTransportServicesMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            ServiceDescriptor[] descriptors = msg.getDescriptors();
            validateServices(descriptors);
            TransportServiceLister lister = new TransportServiceLister(eventContext);
            Class[] underlyingTypes = lister.execute().getServiceTypes();
            ServiceDeployer deployer = new ServiceDeployer(eventContext, domain, underlyingTypes);
            deployer.deploy(descriptors, msg.getConfigurations());
            TransportServicesChangedEvent event =
                    new TransportServicesChangedEvent(domain, msg.getDescriptors(), msg.getConfigurations());
            event.fire();
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), strings[1], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Here the allowed types come from an EventRegistrationRequest rather than a lister. The
     * message's whole descriptor array is deployed at once.
     */
    public synchronized void handle(SetRestrictionServicesMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            EventRegistrationRequest request = new EventRegistrationRequest(eventContext);
            Class[] clouds = request.execute().getServiceTypes();
            ServiceDeployer deployer = new ServiceDeployer(eventContext, domain, clouds);
            deployer.deploy(msg.getDescriptors());
            RestrictionServicesChangedEvent event =
                    new RestrictionServicesChangedEvent(domain, msg.getDescriptors());
            event.fire();
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), strings[1], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Single-descriptor flow with the event-service lister and its change event.
     */
    public synchronized void handle(SetEventServiceMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            EventServiceLister lister = new EventServiceLister(eventContext);
            Class[] types = lister.execute().getServiceTypes();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{msg.getDescriptor()};
            ServiceDeployer deployer = new ServiceDeployer(eventContext, domain, types);
            deployer.deploy(descriptors);
            EventServiceChangedEvent event = new EventServiceChangedEvent(domain, msg.getDescriptor());
            event.fire();
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), strings[1], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Single-descriptor flow with the password-service lister and its change event.
     */
    public synchronized void handle(SetPasswordServiceMsg msg) {
        try {
            Domain domain = getService(msg.getDomainName());
            PasswordServiceLister lister = new PasswordServiceLister(eventContext);
            Class[] types = lister.execute().getServiceTypes();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{msg.getDescriptor()};
            ServiceDeployer deployer = new ServiceDeployer(eventContext, domain, types);
            deployer.deploy(descriptors);
            PasswordServiceChangedEvent event = new PasswordServiceChangedEvent(domain, msg.getDescriptor());
            event.fire();
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), strings[1], t);
        } finally {
            msg.setHandled();
        }
    }
    
    /**
     * Loads the default configurations and sends them back. There is no catch block, so a failure
     * in the loader or in send leaves the method without reaching setHandled.
     */
    public synchronized void handle(GetDefaultConfigurationsMsg msg) {
        DefaultConfigurationsLoader loader = new DefaultConfigurationsLoader(eventContext);
        DefaultConfigurationsLoader send = loader.execute();
        DefaultConfigurationsMsg descriptorMessage = new DefaultConfigurationsMsg(msg.getConnection(), msg.getId(), send.getConfigurations());
        descriptorMessage.send();
        msg.setHandled();
    }

    public String toString() {
        // Returns a fixed label from the string table.
        return strings[0];
    }

    private void ensureRootDirectory() throws IOException {
        // An existing directory is accepted as it is. mkdirs also creates any missing parents.
        if (domainsDirectory.isDirectory()) {
            return;
        }
        // mkdirs returns false when the path exists as a regular file or cannot be created. The
        // resulting IOException names the absolute path.
        if (!domainsDirectory.mkdirs()) {
            throw new IOException(strings[35] + domainsDirectory.getAbsolutePath());
        }
    }

    private void bindEvents() {
        // Registers this object on the event context for five types named by strings[29] to
        // strings[33], each resolved once and cached.
        eventContext.bind(contextBoundType1 == null ? (contextBoundType1 = classForName(strings[30])) : contextBoundType1, this);
        eventContext.bind(contextBoundType2 == null ? (contextBoundType2 = classForName(strings[32])) : contextBoundType2, this);
        eventContext.bind(contextBoundType3 == null ? (contextBoundType3 = classForName(strings[31])) : contextBoundType3, this);
        eventContext.bind(contextBoundType4 == null ? (contextBoundType4 = classForName(strings[33])) : contextBoundType4, this);
        eventContext.bind(contextBoundType5 == null ? (contextBoundType5 = classForName(strings[29])) : contextBoundType5, this);
    }

    private File domainDirectory(String domainName) throws IOException {
        // domainName is joined to the root without any filtering, so the containment check below
        // decides whether values like ".." or a separator are allowed.
        File domainDirectory = new File(domainsDirectory, domainName);
        if (!isWithinDomainsDirectory(domainDirectory)) {
            throw new IOException(strings[5]);
        }
        // An existing directory is reused. Otherwise a single mkdir is enough, because the
        // constructor has already made sure the root exists.
        if (domainDirectory.isDirectory()) {
            return domainDirectory;
        }
        if (domainDirectory.mkdir()) {
            return domainDirectory;
        }
        // Reached when mkdir fails, for example because a regular file already has that name. It
        // throws the same error text used for the containment failure.
        throw new IOException(strings[5]);
    }

    private boolean isWithinDomainsDirectory(File directory) throws IOException {
        // Compares canonical paths, so "..", "." and symbolic links are resolved before the check.
        String basePath = domainsDirectory.getCanonicalPath();
        String path = directory.getCanonicalPath();
        // Appending the separator stops a sibling that shares the root's name as a prefix from
        // passing. For root /srv/domains, /srv/domainsX fails the check but /srv/domains/a passes.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The length test rejects the root itself. For an empty name the canonical path is
        // /srv/domains, which does not start with the prefix /srv/domains/ in any case.
        return path.startsWith(prefix) && path.length() > prefix.length();
    }

    private boolean loadPendingDomains() {
        // Returning false sends the caller on to loadDomainsFromDisk.
        if (!pendingDomainsFile.exists()) {
            return false;
        }
        DescriptorStore domainDescriptorStore = new DescriptorStore(pendingDomainsFile);
        try {
            DomainDescriptor[] pendingDomains = domainDescriptorStore.load();
            for (int i = 0; i < pendingDomains.length; i++) {
                // Domains are created in file order with default services added. When one fails,
                // the ones already created stay registered, and the method returns false.
                createDomain(pendingDomains[i], true);
            }
            return true;
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[11], t);
            return false;
        } finally {
            // Runs whether or not the load succeeded: the file is renamed by adding the
            // strings[10] suffix, so it is not read again on the next start. The result of
            // renameTo is not checked.
            String renameString = pendingDomainsFile.getAbsolutePath() + strings[10];
            pendingDomainsFile.renameTo(new File(renameString));
        }
    }

    private void loadDomainsFromDisk() {
        // Each directory is loaded on its own. loadDomain catches its own failures, so one bad
        // directory does not stop the others from loading.
        File[] files = listDomainDirs();
        for (int i = 0; i < files.length; i++) {
            File domainDirectory = files[i];
            loadDomain(domainDirectory);
        }
    }

    private File[] listDomainDirs() {
        try {
            // Only entries accepted by DirectoryRegexFilter are returned. If an exception is
            // thrown here, it is logged and an empty array is returned.
            return domainsDirectory.listFiles(new DirectoryRegexFilter());
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[3], e);
            return new File[0];
        }
    }

    /**
     * The domain takes its name from the directory name and its descriptor text from the file
     * inside that directory.
     */
    private void loadDomain(File domainDirectory) {
        Domain domain = null;
        try {
            String descriptor = readDescriptor(domainDirectory);
            domain = new Domain(eventContext, domainDirectory.getName(), descriptor);

            new BindingRequest(eventContext, domain).execute();
            new ConnectionLimitRequest(eventContext).execute();

            DomainServiceLoader loader = new DomainServiceLoader(eventContext, domain);
            ServiceDescriptor[] serviceDescriptors = loader.execute().getDescriptors();
            // Services saved for the domain come first, and any missing defaults are added after
            // them.
            serviceDescriptors = withDefaultServices(serviceDescriptors);
            ConfigurationReader configurationReader = new ConfigurationReader(eventContext, domain);
            Configuration[] configurations = configurationReader.execute().getConfigurations();
            for (int i = 0; i < serviceDescriptors.length; i++) {
                ServiceDescriptor serviceDescriptor = serviceDescriptors[i];
                try {
                    // Each service starts with the domain's full set of configurations. A
                    // ServerOptions failure is logged at INFO and skips only that service, so the
                    // remaining services still start.
                    new ServiceRequestEvent(eventContext, domain, serviceDescriptor, configurations, true).execute();
                } catch (ServerOptions e) {
                    logger.log(Level.INFO, strings[7] + serviceDescriptor);
                }
            }
            // Activation runs after all services have been tried.
            new DomainActivator(eventContext, domain).execute();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[6], e);
            // domain is still null if reading the descriptor or constructing the Domain failed,
            // and then there is nothing to destroy.
            if (domain != null) {
                domain.destroy();
            }
        }
    }

    /**
     * Adds each default descriptor whose exact class is not already in the list, keeping the
     * original order. For example, input [password descriptor P] gives [P, statistics default,
     * account-template default], because only the password class was already present.
     */
    private ServiceDescriptor[] withDefaultServices(ServiceDescriptor[] serviceDescriptors) {
        List services = new ArrayList(Arrays.asList(serviceDescriptors));
        for (int i = 0; i < defaultServiceDescriptors.length; i++) {
            boolean findDefault = new ObjectFinder(new ClassEqualityCriterion
                    (defaultServiceDescriptors[i].getClass())).find(services) == null;
            if (findDefault) {
                services.add(defaultServiceDescriptors[i]);
            }
        }
        serviceDescriptors = new ServiceDescriptor[services.size()];
        services.toArray(serviceDescriptors);
        return serviceDescriptors;
    }

    private void createDomain(DomainDescriptor domainDescriptor, boolean loadArtifacts) throws Exception {
        // The Domain and its BindingRequest are set up outside the try block, so a failure in
        // BindingRequest is thrown without destroying the domain.
        Domain domain = new Domain(eventContext, domainDescriptor.getName(), domainDescriptor.getDescription());
        new BindingRequest(eventContext, domain).execute();
        try {
            new ConnectionLimitRequest(eventContext).execute();

            File domainDirectory = domainDirectory(domain.getName());
            // The descriptor file is written before any service is installed, so a domain that
            // then fails to install still leaves its directory and descriptor on disk.
            writeDescriptor(domain.getDomainName(), domainDirectory);

            ServiceDescriptor[] descriptors = domainDescriptor.getServiceDescriptors();
            // Only the pending-file path passes true. Domains created by StoreDomainMsg get
            // exactly the services they were sent.
            if (loadArtifacts) {
                descriptors = withDefaultServices(descriptors);
            }

            ServiceInstaller installer = new ServiceInstaller(eventContext, domain);
            installer.startServices(descriptors, domainDescriptor.getConfigurations());
            // Runs after the services have started, with the same configurations they were
            // installed with.
            new ConfigurationErrorEvent(eventContext, domain, domainDescriptor.getConfigurations()).execute();
            new DomainActivator(eventContext, domain).execute();
        } catch (Exception e) {
            // Any failure after binding destroys the half-built domain and rethrows the exception
            // to the caller.
            domain.destroy();
            throw e;
        }
    }

    private void writeDescriptor(String contents, File domainDirectory) throws IOException {
        // The file is named descriptorFileName inside the domain directory, the same place
        // readDescriptor reads it from.
        File descriptor = new File(domainDirectory, descriptorFileName);
        IOTools.writeFile(descriptor, contents, descriptorCharset);
    }

    private String readDescriptor(File domainDirectory) throws IOException {
        File descriptor = new File(domainDirectory, descriptorFileName);
        return IOTools.readFile(descriptor, descriptorCharset);
    }

    private void startDomains() {
        // Starts the domains one after another in the order getServices returns them. The loop
        // catches nothing, so an exception from one domain stops the rest of the loop.
        Domain[] domains = getServices();
        for (int i = 0; i < domains.length; i++) {
            Domain domain = domains[i];
            domain.start();
        }
    }

    private void stopDomains() {
        // Stops the domains in the same order, with the same behavior when an exception is thrown.
        Domain[] domains = getServices();
        for (int i = 0; i < domains.length; i++) {
            Domain domain = domains[i];
            domain.stop();
        }
    }

    private void validateServices(ServiceDescriptor[] clouds) throws PermissionException {
        // The first descriptor that fails makes check throw, and later descriptors are not
        // checked. An empty array passes without any check.
        for (int i = 0; i < clouds.length; i++) {
            ServicePermissionChecker permissionChecker = new ServicePermissionChecker(eventContext, clouds[i]);
            permissionChecker.check();
        }
    }

    private ServiceDescriptor[] toServiceDescriptors(BindableEventHandler[] services) throws HandleException {
        // The result always has the same length and order as the handlers passed in.
        ServiceDescriptor[] descriptors = new ServiceDescriptor[services.length];
        for (int i = 0; i < services.length; i++) {
            BindableEventHandler service = services[i];
            AuthenticationResultEvent event = new AuthenticationResultEvent(eventContext, service);
            descriptors[i] = event.execute().getDescriptor();
        }
        return descriptors;
    }

    static Class classForName(String className) {
        try {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
            // keeps the original as its cause, so the caching expressions can call this method
            // inline.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Strings are kept XOR-masked and unmasked when the class is loaded.
    private static char[] toChars(String value) {
        // A one-character value gets an extra XOR with 0x5c on top of the index-0 key applied in
        // decode. Longer values pass through unchanged, and the array returned is the one decode
        // then changes in place.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys, picked in turn by its position modulo 5.
        // For example, index 7 gives 7 % 5 = 2, so it uses 103, and index 10 wraps back to 29.
        // Because XOR undoes itself, the same loop both masks and unmasks.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the shared canonical instance, so equal texts in the table are the same
        // object.
        return new String(chars).intern();
    }

    /**
     * Nineteen assemblers, one for each request type handled here plus the two reply types,
     * DomainsMsg and DefaultConfigurationsMsg. handle(SourceEvent) registers all of them on every
     * session. Only that runtime method reads this field, so its position after the other statics
     * does not matter during class initialization.
     */
    private static final ManagerMsgAssembler[] messageAssemblers = new ManagerMsgAssembler[]{
            new GetDomainsMsg.Assembler(),
            new DomainsMsg.Assembler(),
            new StoreDomainMsg.Assembler(),
            new DeleteDomainMsg.Assembler(),
            new SetDomainParametersMsg.Assembler(),
            new SetAuthenticationServiceMsg.Assembler(),
            new SetDatastoreServiceMsg.Assembler(),
            new SetLogServiceMsg.Assembler(),
            new SetSyslogServiceMsg.Assembler(),
            new SetTransportServicesMsg.Assembler(),
            new SetRestrictionServicesMsg.Assembler(),
            new SetEventServiceMsg.Assembler(),
            new SetPasswordServiceMsg.Assembler(),
            new StartDomainMsg.Assembler(),
            new StopDomainMsg.Assembler(),
            new StartDomainsMsg.Assembler(),
            new StopDomainsMsg.Assembler(),
            new GetDefaultConfigurationsMsg.Assembler(),
            new DefaultConfigurationsMsg.Assembler(),
    };

}
