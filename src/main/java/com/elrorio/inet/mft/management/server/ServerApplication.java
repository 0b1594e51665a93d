/*
 * Boots the management server. main registers a JCE provider, creates the data and configuration
 * directories, then builds one ServerApplication, the shared event context that every service,
 * handler and guard is constructed against. The constructor starts a transactional file manager
 * first, because most configuration sources are TransactedFileSource objects bound to it, usually
 * wrapped in a Blowfish EncipheredSource and an XmlFile. Components are then built in a fixed
 * order: database drivers, licensing, keystores, web configuration, logging, domains with their
 * service factories and restrictions, then the security, manager, email, failover, registrar and
 * password-reset services. Once all of them exist, it schedules garbage-collection work, installs
 * a shutdown hook and fires the init request; main then calls start, which fires the start request
 * and begins a once-a-second monitor.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CipherSpec3;
import com.elrorio.inet.DefaultBufferFactory;
import com.elrorio.inet.DefaultPayloadFactory;
import com.elrorio.inet.FixedCipherFactory;
import com.elrorio.inet.KeyExchangeHandler;
import com.elrorio.inet.NullCodecFactory;
import com.elrorio.inet.PacketFactory;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.resources.FtpResourceFactory;
import com.elrorio.inet.mft.resources.SftpResourceFactory;
import com.elrorio.inet.mft.resources.WebDavResourceFactory;
import com.elrorio.inet.mft.transport.web.accounts.password.ResetLostPasswordService;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.EncipheredSource;
import com.elrorio.util.serialization.JdkLoggerFacade;
import com.elrorio.util.serialization.TransactedFileSource;
import com.elrorio.util.serialization.XmlFile;
import com.elrorio.util.serialization.XmlFileFactory;

import java.io.IOException;
import java.security.Security;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.transaction.file.FileResourceManager;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Instances are created only by main through the private constructor, which builds and wires every
 * component, so one instance stands for the running server.
 */
public final class ServerApplication extends CommonEventContext {

    /**
     * Passed as the first argument to both the FileResourceManager and the TaggedPropertiesStore.
     */
    private static final String blankText = "";
    /**
     * Each of these constants is produced during class initialisation by decode(prepare(...));
     * static initializers run in textual order, so a constant read by a later initializer must be
     * declared above it.
     */
    private static final String dataDirectory = decode(prepare(""));
    private static final String reservedName = decode(prepare(""));
    private static final String configDirectory = decode(prepare(""));
    private static final String reservedLabel = decode(prepare(""));
    private static final String webDescription = decode(prepare(""));
    private static final String loggerServiceName = decode(prepare(""));
    private static final String domainsDirectoryName = decode(prepare(""));
    private static final String dbDriversFileName = decode(prepare(""));
    private static final String licenseFileName = decode(prepare(""));
    private static final String periodicStatusName = decode(prepare(""));
    private static final String firstSourceFile = decode(prepare(""));
    private static final String secondSourceFile = decode(prepare(""));
    private static final String thirdSourceFile = decode(prepare(""));
    private static final String encipheredStoreName = decode(prepare(""));
    private static final String fourthSourceFile = decode(prepare(""));
    private static final String webConfigFileName = decode(prepare(""));
    private static final String webServerName = decode(prepare(""));
    private static final String pendingDomainsName = decode(prepare(""));
    private static final String emailConfigFileName = decode(prepare(""));
    private static final String emailPropertiesFileName = decode(prepare(""));
    private static final String managerConfigFileName = decode(prepare(""));
    private static final String managerHostName = decode(prepare(""));
    private static final String serviceRegistrarFileName = decode(prepare(""));
    private static final String sslSettings = decode(prepare(""));
    private static final String securityFileName = decode(prepare(""));
    private static final String failoverFileName = decode(prepare(""));
    private static final String failoverHostname = decode(prepare(""));
    private static final String lostPasswordFileName = decode(prepare(""));

    private static final String productName = decode(prepare(""));

    /**
     * Filled by the static block below, which assigns every index from 0 through 34; license reads
     * strings[3] and works only because that block comes before its declaration.
     */
    private static final String[] strings = new String[35];
    /**
     * The field initializer runs before the constructor body, so the constructor can start the
     * manager at once; it reads the static dataDirectory and loggerName, which class
     * initialisation has already set by the time any instance exists.
     */
    private final FileResourceManager fileResourceManager = createFileManager();
    /**
     * Assigned in the constructor only after the file manager has started; stopFileManager logs
     * through it.
     */
    private final Logger logger;
    /**
     * Daemon timer for the garbage-collection task, so it does not keep the JVM alive; created in
     * the constructor just before scheduleGcTimer uses it.
     */
    private Timer gcTimer;

    static {
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        strings[3] = decode(prepare(""));
        strings[4] = decode(prepare(""));
        strings[5] = decode(prepare(""));
        strings[6] = decode(prepare(""));
        strings[7] = decode(prepare(""));
        strings[8] = decode(prepare(""));
        strings[9] = decode(prepare(""));
        strings[10] = decode(prepare(""));
        strings[11] = decode(prepare(""));
        strings[12] = decode(prepare(""));
        strings[13] = decode(prepare(""));
        strings[14] = decode(prepare(""));
        strings[15] = decode(prepare(""));
        strings[16] = decode(prepare(""));
        strings[17] = decode(prepare(""));
        strings[18] = decode(prepare(""));
        strings[19] = decode(prepare(""));
        strings[20] = decode(prepare(""));
        strings[21] = decode(prepare(""));
        strings[22] = decode(prepare(""));
        strings[23] = decode(prepare(""));
        strings[24] = decode(prepare(""));
        strings[25] = decode(prepare(""));
        strings[26] = decode(prepare(""));
        strings[27] = decode(prepare(""));
        strings[28] = decode(prepare(""));
        strings[29] = decode(prepare(""));
        strings[30] = decode(prepare(""));
        strings[31] = decode(prepare(""));
        strings[32] = decode(prepare(""));
        strings[33] = decode(prepare(""));
        strings[34] = decode(prepare(""));
    }

    /**
     * Built during class initialisation from productName and strings[3], both set above;
     * LicenseEnforcer receives this single shared instance.
     */
    private static final License license = new License(productName, strings[3], strings[3], null, null);
    /**
     * Shared provider handed to LicenseEnforcer; it is a separate ClassRegistry instance from the
     * one registered under strings[3] in initLicenseService.
     */
    private static final ClassPolicy licenseKeyProvider = new ClassRegistry();

    public static void main(String[] args) throws Exception {
        // Registers the Bouncy Castle JCE provider before any component is built, so provider
        // lookups made during construction can find its algorithms.
        Security.addProvider(new BouncyCastleProvider());

        try {
            createDirectories();

            // Construction wires and initialises every component; start runs only after the
            // constructor has returned without throwing.
            new ServerApplication().start();
        } catch (Exception e) {
            // Any exception from directory creation, construction or start is logged as SEVERE and
            // main returns normally; nothing is rethrown.
            Logger.getLogger(loggerName).log(Level.SEVERE, strings[6], e);
        }
    }

    /**
     * Creates the file manager's work directory and the configuration directory; an IOException
     * here aborts startup through main's catch.
     */
    private static void createDirectories() throws IOException {
        FileTools.createDirectory(dataDirectory);
        FileTools.createDirectory(configDirectory);
    }

    private ServerApplication() throws Exception {
        // Must come first: every TransactedFileSource and configuration file built below is bound
        // to this manager.
        fileResourceManager.start();
        logger = Logger.getLogger(loggerName);

        // SSL defaults are set before any of the services below is constructed.
        SSLContextTools.initDefaults(sslSettings);

        // Each component receives this context in its constructor; none of the created objects is
        // kept in a field.
        new DBDriversService(this, new TransactedFileSource(dbDriversFileName, fileResourceManager));
        initLicenseService();
        // Each of the four keystore sources is a Blowfish-enciphered transacted file with its own
        // single key; encipheredStoreName is passed alongside them.
        new KeystoreService(this, EncipheredSource.createBlowfishSource(new TransactedFileSource(firstSourceFile, fileResourceManager), firstSourceKey),
                EncipheredSource.createBlowfishSource(new TransactedFileSource(secondSourceFile, fileResourceManager), secondSourceKey),
                EncipheredSource.createBlowfishSource(new TransactedFileSource(thirdSourceFile, fileResourceManager), thirdSourceKey),
                EncipheredSource.createBlowfishSource(new TransactedFileSource(fourthSourceFile, fileResourceManager), fourthSourceKey),
                encipheredStoreName);
        initWebService();
        new LogFileHandler(this, loggerServiceName, true);
        initDomainManager();
        // From here on, each configuration XmlFile wraps a Blowfish source opened with a pair of
        // keys instead of one.
        new SecurityServiceManager(this, new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(securityFileName, fileResourceManager), securityKeyOne, securityKeyTwo)));
        new ManagerServer(this, managerHostName, serviceName, new ManagerConfigurationFile(managerConfigFileName, fileResourceManager));
        new EmailServiceManager(this, new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(emailConfigFileName, fileResourceManager), emailKeyOne, emailKeyTwo)),
                new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(emailPropertiesFileName, fileResourceManager), emailKeyOne, emailKeyTwo)));
        new FailoverService(this, new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(failoverFileName, fileResourceManager), failoverKeyOne, failoverKeyTwo)), failoverHostname, serviceName);
        new ServiceRegistrar(this, new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(serviceRegistrarFileName, fileResourceManager), registrarKeyOne, registrarKeyTwo)));
        new ResetLostPasswordService(this, new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(lostPasswordFileName, fileResourceManager),
                lostPasswordKeyOne, lostPasswordKeyTwo)));
        // The timer must exist before scheduleGcTimer runs on the next line.
        gcTimer = new Timer(true);
        scheduleGcTimer();
        setShutdownHook();
        // Fired last, after every component has been registered with this context, so all of them
        // exist when the init request is dispatched.
        new InitApplicationRequest(this).fire();
    }

    private FileResourceManager createFileManager() {
        // Arguments are the store directory, the work directory dataDirectory, false for
        // URL-encoding of paths, and a JDK logging facade under loggerName.
        return new FileResourceManager(blankText, dataDirectory, false, new JdkLoggerFacade(loggerName));
    }

    private void initLicenseService() throws IOException {
        // The license file loader is created before the product, local-host and host checks that
        // follow it.
        new LicenseLoader(this, licenseFileName);
        new ProductCheckService(this, productName);
        new LocalHostAccessGuard(this);
        new HostLicenseChecker(this);

        // Maps the six keys strings[0] through strings[5] to handler objects, each key registered
        // once.
        EventPermissionHandler registry = new EventPermissionHandler(this);
        registry.registerHandler(strings[3], new ClassRegistry());
        registry.registerHandler(strings[1], new DefaultRetryPolicy());
        registry.registerHandler(strings[4], new ManagedClassRegistry());
        registry.registerHandler(strings[5], new ServiceClassRegistry());
        registry.registerHandler(strings[0], new ServerClassRegistry());
        registry.registerHandler(strings[2], new MessageTypeRegistry());

        // Created after all handlers are registered, using the shared static license and key
        // provider.
        new LicenseEnforcer(this, license, licenseKeyProvider);

        new PeriodicStatusTask(this, periodicStatusName);
    }

    private void initWebService() throws Exception {
        // The store is built from httpServiceName and the three web name parts, then handed to the
        // web configuration server together with its transacted configuration file.
        TaggedPropertiesStore webPropertiesStore = new TaggedPropertiesStore(blankText, httpServiceName, webDescription,
                webDirectory, webFilePrefix, webConfigSuffix);
        new WebConfigurationServer(this, webPropertiesStore, webServerName,
                new WebConfigurationFile(webConfigFileName, fileResourceManager));
    }

    private void initDomainManager() throws IOException {
        // DomainManager is created last here, after both handlers, every service factory and the
        // restriction guards exist in this context.
        new ManagerServerHandler(this);
        new ServiceTestHandler(this);
        initServiceFactories();
        initRestrictions();
        new DomainManager(this, domainsDirectoryName, pendingDomainsName);
    }

    private void initServiceFactories() {
        // One XmlFileFactory, bound to the file manager and keyed by factoryKeyOne and
        // factoryKeyTwo, is shared by every service created here; HttpServiceManager also gets a
        // second factory with its own key pair.
        XmlFileFactory factory = new XmlFileFactory(fileResourceManager, factoryKeyOne, factoryKeyTwo);
        new AccountAuthenticationService(this, accountAuthServiceName, factory);
        new DBAccessAuthenticationService(this, dbAccessAuthName, factory);
        new DBAuthenticationService(this, dbAuthName, factory);
        new AuthenticationServiceHandler(this, authServiceName, factory);
        new LDAPAuthenticationManager(this, ldapServiceName, factory);
        new CustomAuthenticationService(this, customAuthName, factory);
        new com.elrorio.inet.mft.subsystems.PamServiceServer(this, pamServiceName, factory);
        new com.elrorio.inet.mft.subsystems.NtlmServiceManager(this, ntlmServiceName, factory);
        new DbLogServiceHandler(this, settingsServiceName, factory, true);
        new FileLogServiceManager(this, fileLogServiceName, factory);
        new com.elrorio.inet.mft.subsystems.ServiceServer(this, serviceServerName, factory, true);
        new DBStoreServiceManager(this, dbStoreServiceName, factory);
        new FileStoreServiceManager(this, fileStoreServiceName, factory);
        new FtpServiceHandler(this, ftpServiceName, factory);
        // The SFTP, event-processing and resource helpers receive this same shared factory.
        initSftpServiceFactory(factory);
        new HttpServiceManager(this, httpServiceName, factory, new XmlFileFactory(fileResourceManager, httpKeyOne, httpKeyTwo));
        new WebDavServiceController(this, webDavServiceName, factory);
        initEventProcessingService(factory);
        new ReportService(this, reportServiceName, factory);
        initResourceServiceFactory(factory);
        new IpAccessRulesService(this, ipAccessServiceName, factory);
        new AccountAuthorizationService(this, accountAuthorizationName, factory);
        new AccountTemplateHandler(this, accountTemplateName, factory);
        new IpAuthorizationHandler(this, ipBlockedServiceName, factory);
        new MaxConcurrentConnectionsHandler(this, maxConcurrentName, factory);
        new MaxIPConnectionsHandler(this, maxIpConnectionsName, factory);
        new FileDownloadSizeService(this, fileDownloadSizeName, factory);
        new MaxFileUploadSizeManager(this, maxFileUploadName, factory);
        new MaxSessionDownloadsHandler(this, downloadsLimitName, factory);
        new MaxSessionUploadsHandler(this, maxSessionUploadsName, factory);
        new MaxTransfersService(this, maxTransfersName, factory);
        new MaxDownloadsHandler(this, maxDownloadsName, factory);
        new MaxUploadsHandler(this, maxUploadsName, factory);
        new PasswordServiceHandler(this, passwordServiceName, factory);
        new DirectoryMonitorManager(this, directoryMonitorName, factory);
        new StatisticsServerHandler(this, statisticsName, factory);
    }

    private void initEventProcessingService(DataFileFactory factory) {
        // Each workflow component joins this context by construction alone; none of them is given
        // the factory.
        new com.elrorio.inet.mft.workflow.WorkflowService(this);
        new com.elrorio.inet.mft.workflow.WorkflowTriggerService(this);
        new com.elrorio.inet.mft.workflow.WorkflowActionService(this);
        new com.elrorio.inet.mft.workflow.WorkflowConditionService(this);
        new com.elrorio.inet.mft.workflow.WorkflowVariableService(this);
        new com.elrorio.inet.mft.workflow.NameBinding(this);
        new com.elrorio.inet.mft.workflow.ActionDispatcher(this);
        new com.elrorio.inet.mft.workflow.LogTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.FileTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.FileEventHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.DirectoryEventHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.MonitorEventHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.ServiceStartEventContext(this);
        new com.elrorio.inet.mft.workflow.ServiceStopEventContext(this);
        new com.elrorio.inet.mft.workflow.ScheduleWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.EmailEventContext(this);
        new com.elrorio.inet.mft.workflow.QueueTaskFactory(this);
        new com.elrorio.inet.mft.workflow.RetryTaskFactory(this);
        new com.elrorio.inet.mft.workflow.ServerEventBinder(this);
        new com.elrorio.inet.mft.workflow.FileTransferWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.DomainStartedListenerFactory(this);
        new com.elrorio.inet.mft.workflow.ReverseProxyUpdatedListenerFactory(this);
        new com.elrorio.inet.mft.workflow.EmailFileRetrievedListenerFactory(this);
        new com.elrorio.inet.mft.workflow.TransferWorkflow(this);
        new com.elrorio.inet.mft.workflow.UploadWorkflow(this);
        new com.elrorio.inet.mft.workflow.SyncWorkflow(this);
        new com.elrorio.inet.mft.workflow.AccountUpdatedWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.CommandReceivedWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.CurrentTimeWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.FilteredEventBinding(this);
        new com.elrorio.inet.mft.workflow.FilteredEventBindingThird(this);
        new com.elrorio.inet.mft.workflow.FilteredEventBindingFourth(this);
        new com.elrorio.inet.mft.workflow.DirectoryTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.ScheduleTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.EventTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.ReportEventHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.LogEventHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.ReplyEventHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.TransferTaskFactory(this);
        new com.elrorio.inet.mft.workflow.DirectoryTaskFactory(this);
        new com.elrorio.inet.mft.workflow.ClientEventBinder(this);
        new com.elrorio.inet.mft.workflow.UserWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.CommandWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.ServiceStartListenerFactory(this);
        new com.elrorio.inet.mft.workflow.DeleteWorkflow(this);
        new com.elrorio.inet.mft.workflow.ScanWorkflow(this);
        new com.elrorio.inet.mft.workflow.IpTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.ArchiveWorkflow(this);
        new com.elrorio.inet.mft.workflow.FileUploadAbortedWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.FileUploadWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.QuotaExceededWorkflowFactory(this);
        new com.elrorio.inet.mft.workflow.FilteredEventBindingAlt(this);
        new com.elrorio.inet.mft.workflow.ProxyUpdatedEventContext(this);
        new com.elrorio.inet.mft.workflow.ProxyEventContext(this);
        new com.elrorio.inet.mft.workflow.DomainStoppedListenerFactory(this);
        new com.elrorio.inet.mft.workflow.ReverseProxyDeletedListenerFactory(this);
        new com.elrorio.inet.mft.workflow.EventResultHandler(this);
        // Only the event service gets the shared factory, and it is created after every workflow
        // component above.
        new EventServiceHandler(this, eventServiceName, factory);
    }

    private void initResourceServiceFactory(DataFileFactory factory) {
        // The three protocol resource factories are created before the resource management service
        // that uses the shared factory.
        new FtpResourceFactory(this);
        new SftpResourceFactory(this);
        new WebDavResourceFactory(this);
        new ResourceManagementService(this, resourceServiceName, factory);
    }

    private void initSftpServiceFactory(DataFileFactory factory) {
        // Every algorithm below is added by name to this one service together with a boolean flag:
        // the key exchange, the first two ciphers, both MACs and both codec entries pass true, the
        // rest pass false.
        SftpServiceManager sftpService = new SftpServiceManager(this, sftpServiceName, factory);

        // key exchanges
        int modulusLength = KeyExchangeHandler.DEFAULT_MODULUS_LENGTH;
        // Key exchange uses the handler's default modulus length and channel type plus
        // strings[11]; strings[11] is also the second argument of every CipherSpec3 and
        // PacketFactory below.
        String defaultChannelType = KeyExchangeHandler.DEFAULT_CHANNEL_TYPE;
        sftpService.addAlgorithm(strings[27], new KeyExchangeHandler(modulusLength, defaultChannelType, strings[11]),
                true);
        // ciphers
        String cipherName = strings[31];
        String blockCipherTransformation = strings[11];
        // keySize and the last CipherSpec3 argument change per entry: 16 and 8 here, 24 and 8
        // next, then 32, 24 or 16 paired with 16 for the following entries.
        int keySize = 16;

        sftpService.addAlgorithm(strings[8],
                new CipherSpec3(cipherName, blockCipherTransformation, keySize, 8),
                true);

        cipherName = strings[21];
        blockCipherTransformation = strings[11];
        keySize = 24;

        sftpService.addAlgorithm(strings[33],
                new CipherSpec3(cipherName, blockCipherTransformation, keySize, 8),
                true);

        // The same cipherName and keySize 32 back two names, strings[14] and strings[23], each
        // with its own CipherSpec3 instance.
        cipherName = strings[12];
        blockCipherTransformation = strings[11];
        keySize = 32;

        sftpService.addAlgorithm(strings[14],
                new CipherSpec3(cipherName, blockCipherTransformation, keySize, 16),
                false);
        sftpService.addAlgorithm(strings[23],
                new CipherSpec3(cipherName, blockCipherTransformation, keySize, 16),
                false);

        // strings[34] and, further down, strings[26] each appear three times, with keySize 32,
        // then 24, then 16, and a last argument of 16 every time.
        cipherName = strings[34];
        blockCipherTransformation = strings[11];
        keySize = 32;

        sftpService.addAlgorithm(strings[16],
                new CipherSpec3(cipherName, blockCipherTransformation, keySize, 16),
                false);

        cipherName = strings[34];
        blockCipherTransformation = strings[11];
        keySize = 24;

        sftpService.addAlgorithm(strings[29],
                new CipherSpec3(cipherName, blockCipherTransformation, keySize, 16),
                false);

        cipherName = strings[34];
        blockCipherTransformation = strings[11];
        keySize = 16;

        sftpService.addAlgorithm(strings[15],
                new CipherSpec3(cipherName, blockCipherTransformation, keySize, 16),
                false);

        cipherName = strings[26];
        blockCipherTransformation = strings[11];
        keySize = 32;

        sftpService.addAlgorithm(strings[25],
                new CipherSpec3(cipherName, blockCipherTransformation, keySize, 16),
                false);


        cipherName = strings[26];
        blockCipherTransformation = strings[11];
        keySize = 24;

        sftpService.addAlgorithm(strings[24],
                new CipherSpec3(cipherName, blockCipherTransformation, keySize, 16),
                false);


        cipherName = strings[26];
        blockCipherTransformation = strings[11];
        keySize = 16;

        sftpService.addAlgorithm(strings[13],
                new CipherSpec3(cipherName, blockCipherTransformation, keySize, 16),
                false);
        // The last two cipher entries go back to a last argument of 8, both with keySize 16.
        cipherName = strings[22];
        blockCipherTransformation = strings[11];
        keySize = 16;

        sftpService.addAlgorithm(strings[10],
                new CipherSpec3(cipherName, blockCipherTransformation, keySize, 8),
                false);

        cipherName = strings[17];
        blockCipherTransformation = strings[11];
        keySize = 16;

        sftpService.addAlgorithm(strings[18],
                new CipherSpec3(cipherName, blockCipherTransformation, keySize, 8),
                false);

        // strings[28] is also passed in the MAC and codec groups below, each time with a different
        // factory.
        sftpService.addAlgorithm(strings[28], new FixedCipherFactory(), false);

        // macs
        modulusLength = 20;
        // modulusLength is reused as the third PacketFactory argument, 20 here and 16 in the next
        // entry, and cipherName supplies the first argument.
        cipherName = strings[9];
        blockCipherTransformation = strings[11];

        sftpService.addAlgorithm(strings[19], new PacketFactory(cipherName, blockCipherTransformation, modulusLength),
                true);

        modulusLength = 16;
        cipherName = strings[20];
        blockCipherTransformation = strings[11];

        sftpService.addAlgorithm(strings[30], new PacketFactory(cipherName, blockCipherTransformation, modulusLength),
                true);

        // The MAC group ends with strings[28] mapped to a NullCodecFactory, flagged false.
        sftpService.addAlgorithm(strings[28], new NullCodecFactory(), false);

        // codecs
        sftpService.addAlgorithm(strings[32], new DefaultBufferFactory(), true);
        // Both codec entries are flagged true; strings[28] appears here for the third time, now
        // with DefaultPayloadFactory.
        sftpService.addAlgorithm(strings[28], new DefaultPayloadFactory(), true);
    }

    private void initRestrictions() {
        // Four guards bound to this context; initDomainManager creates them before DomainManager.
        new EventPermissionGuard(this);
        new ServiceAccessControl(this);
        new ServiceAccessGuard(this);
        new AccessPolicyGuard(this);
    }

    private void scheduleGcTimer() {
        // First run after 60000 ms, then every stopTimeoutMillis, which is 5000 ms; the same
        // constant is also the file manager's stop timeout.
        gcTimer.schedule(new GarbageCollectionTask(this), 60000L, stopTimeoutMillis);
    }

    private void start() throws Exception {
        // Fires the start request, then a separate daemon timer runs ApplicationMonitorTask every
        // 1000 ms after a first delay of 1000 ms; that timer is not stored in a field.
        new StartApplicationRequest(this).fire();
        new Timer(true).schedule(new ApplicationMonitorTask(this), 1000L, 1000L);
    }

    private void setShutdownHook() {
        // ShutdownTask receives this instance; classes in this package can stop the file manager
        // through stopFileManagerOf.
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownTask(this)));
    }

    private void stopFileManager() {
        try {
            // Passes 0 and stopTimeoutMillis; any failure is logged as WARNING and swallowed, so
            // the caller's shutdown sequence carries on.
            fileResourceManager.stop(0, ServerApplication.stopTimeoutMillis);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[7], e);
        }
    }

    // Package access to stopFileManager() for other classes of this package.
    static void stopFileManagerOf(ServerApplication application) {
        // Delegates to the private instance method; a null application throws NullPointerException
        // here.
        application.stopFileManager();
    }

    // Restores the obfuscated string constants.
    private static char[] prepare(String value) {
        // toCharArray returns a new array, so the XOR steps here and in decode change only that
        // copy.
        char[] chars = value.toCharArray();
        // Only a one-character value gets this extra XOR at index 0; combined with decode's mask
        // of 70 there, that char ends up XORed with 34 in total (0x64 ^ 70 = 34). Empty or longer
        // values are passed through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed in place with a mask chosen by its index modulo 5, so the masks
        // repeat every five chars: index 7 gives 7 % 5 = 2 and mask 17, and index 13 gives 3 and
        // mask 102.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 17;
                    break;
                case 3:
                    mask = 102;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // intern returns the pooled canonical String, so equal results share one instance.
        return new String(chars).intern();
    }

    /**
     * A compile-time constant, so its earlier uses are inlined and do not depend on this late
     * declaration; it serves as both the GC task period and the file manager's stop timeout.
     */
    private static final long stopTimeoutMillis = 5000l;

    /**
     * Key pairs, each pair passed together to a two-key Blowfish source in the constructor or to
     * an XmlFileFactory in initServiceFactories.
     */
    private static final byte[] failoverKeyOne = new byte[]{};
    private static final byte[] failoverKeyTwo = new byte[]{};
    private static final byte[] httpKeyOne = new byte[]{};
    private static final byte[] httpKeyTwo = new byte[]{};
    private static final byte[] registrarKeyOne = new byte[]{};
    private static final byte[] registrarKeyTwo = new byte[]{};
    private static final byte[] emailKeyOne = new byte[]{};
    private static final byte[] emailKeyTwo = new byte[]{};
    private static final byte[] factoryKeyOne = new byte[]{};
    private static final byte[] factoryKeyTwo = new byte[]{};
    private static final byte[] securityKeyOne = new byte[]{};
    private static final byte[] securityKeyTwo = new byte[]{};
    private static final byte[] lostPasswordKeyOne = new byte[]{};
    private static final byte[] lostPasswordKeyTwo = new byte[]{};
    /**
     * Single keys for the four keystore sources; these fields and the names below are initialised
     * after license but are read only during construction, once class initialisation is complete.
     */
    private static final String firstSourceKey = decode(prepare(""));
    private static final String secondSourceKey = decode(prepare(""));
    private static final String thirdSourceKey = decode(prepare(""));
    private static final String fourthSourceKey = decode(prepare(""));

    private static final String blankTextAlt = "";
    /**
     * Name parts passed to the TaggedPropertiesStore in initWebService.
     */
    private static final String webDirectory = decode(prepare(""));
    private static final String webFilePrefix = decode(prepare(""));
    private static final String webConfigSuffix = decode(prepare(""));
    /**
     * Service names passed to the components built in initServiceFactories and its helpers;
     * httpServiceName also names the web properties store.
     */
    private static final String accountAuthServiceName = decode(prepare(""));
    private static final String dbAccessAuthName = decode(prepare(""));
    private static final String dbAuthName = decode(prepare(""));
    private static final String authServiceName = decode(prepare(""));
    private static final String ldapServiceName = decode(prepare(""));
    private static final String customAuthName = decode(prepare(""));
    private static final String pamServiceName = decode(prepare(""));
    private static final String ntlmServiceName = decode(prepare(""));
    private static final String settingsServiceName = decode(prepare(""));
    private static final String fileLogServiceName = decode(prepare(""));
    private static final String serviceServerName = decode(prepare(""));
    private static final String dbStoreServiceName = decode(prepare(""));
    private static final String fileStoreServiceName = decode(prepare(""));
    private static final String ftpServiceName = decode(prepare(""));
    private static final String sftpServiceName = decode(prepare(""));
    private static final String httpServiceName = decode(prepare(""));
    private static final String webDavServiceName = decode(prepare(""));
    private static final String eventServiceName = decode(prepare(""));
    private static final String reportServiceName = decode(prepare(""));
    private static final String resourceServiceName = decode(prepare(""));
    private static final String ipAccessServiceName = decode(prepare(""));
    private static final String accountAuthorizationName = decode(prepare(""));
    private static final String accountTemplateName = decode(prepare(""));
    private static final String ipBlockedServiceName = decode(prepare(""));
    private static final String maxConcurrentName = decode(prepare(""));
    private static final String maxIpConnectionsName = decode(prepare(""));
    private static final String fileDownloadSizeName = decode(prepare(""));
    private static final String maxFileUploadName = decode(prepare(""));
    private static final String downloadsLimitName = decode(prepare(""));
    private static final String maxSessionUploadsName = decode(prepare(""));
    private static final String maxDownloadsName = decode(prepare(""));
    private static final String maxUploadsName = decode(prepare(""));
    private static final String maxTransfersName = decode(prepare(""));
    private static final String directoryMonitorName = decode(prepare(""));
    private static final String statisticsName = decode(prepare(""));
    private static final String passwordServiceName = decode(prepare(""));
    private static final String reservedSetting = decode(prepare(""));
    /**
     * Shared by ManagerServer and FailoverService in the constructor.
     */
    private static final String serviceName = decode(prepare(""));
    /**
     * Declared last but read only from main and instance code, both of which run after class
     * initialisation has assigned it.
     */
    private static final String loggerName = decode(prepare(""));
}
