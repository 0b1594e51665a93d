/*
 * Gives client code one blocking entry point for managing a server through a single
 * CommonEventContext. The constructors build the service on that context, either from a
 * configuration file or from a ManagerConfiguration, and connect and disconnect open and close its
 * session. Most other public methods build one ManagerTask bound to the context and hand it to
 * executeRequest, which runs the task and turns any recorded error into a ManagerException; query
 * methods then read their result back from the same task object. The context is the only instance
 * state, and executeRequest, the session methods and the local configuration methods all lock the
 * instance, so tasks run one at a time. The message strings and the SSL defaults file name are
 * built at class load by the two XOR helpers at the end.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.inet.BroadcastEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.ConnectRequest;
import com.elrorio.inet.mft.management.DeleteAccountTemplateRequest;
import com.elrorio.inet.mft.management.DeleteDomainRequest;
import com.elrorio.inet.mft.management.DeleteGroupRequest;
import com.elrorio.inet.mft.management.DeleteResourceRequest2;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.ConnectionParams;
import com.elrorio.inet.mft.management.ConnectionJob;
import com.elrorio.inet.mft.management.AccountOperation;
import com.elrorio.inet.mft.management.SetAccessRulesRequest;
import com.elrorio.inet.mft.management.StoreReportTask;
import com.elrorio.inet.mft.management.SetAuthenticationServiceRequest;
import com.elrorio.inet.mft.management.StoreResourceTask;
import com.elrorio.inet.mft.management.SetDatastoreServiceRequest;
import com.elrorio.inet.mft.management.TestAuthenticationServiceTask;
import com.elrorio.inet.mft.management.TestDatastoreServiceTask;
import com.elrorio.inet.mft.management.TestLogServiceTask;
import com.elrorio.inet.mft.management.TestResourceTask;
import com.elrorio.inet.mft.management.SetDomainDescriptionRequest;
import com.elrorio.inet.mft.management.SetEmailServiceConfigurationRequest;
import com.elrorio.inet.mft.management.SetEventServiceRequest;
import com.elrorio.inet.mft.management.SetKeystoreTask;
import com.elrorio.inet.mft.management.GetAccessRulesTask;
import com.elrorio.inet.mft.management.GetAccountsTask;
import com.elrorio.inet.mft.management.ServiceLogTask;
import com.elrorio.inet.mft.management.SetManagerConfigurationRequest;
import com.elrorio.inet.mft.management.RemoveAccountTask;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.GetDirectoryMonitorsTask;
import com.elrorio.inet.mft.management.SetRestrictionServicesRequest;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.GetDomainsTask;
import com.elrorio.inet.mft.management.GetEmailServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetTransportServicesTask;
import com.elrorio.inet.mft.management.GetGroupsTask;
import com.elrorio.inet.mft.management.SetWebConfigurationTask;
import com.elrorio.inet.mft.management.GetKeystoreTask;
import com.elrorio.inet.mft.management.StartDomainTask;
import com.elrorio.inet.mft.management.LicenseQuery;
import com.elrorio.inet.mft.management.StartDomainsCommand;
import com.elrorio.inet.mft.management.LogQuery;
import com.elrorio.inet.mft.management.StopDomainCommand;
import com.elrorio.inet.mft.management.ManagerConfigurationQuery;
import com.elrorio.inet.mft.management.StopDomainsCommand;
import com.elrorio.inet.mft.management.ReportsQuery;
import com.elrorio.inet.mft.management.StoreAccountCommand;
import com.elrorio.inet.mft.management.StoreAccountTemplateCommand;
import com.elrorio.inet.mft.management.StatisticsQuery;
import com.elrorio.inet.mft.management.StoreDomainCommand;
import com.elrorio.inet.mft.management.WebConfigurationFetch;
import com.elrorio.inet.mft.management.StoreGroupTask;
import com.elrorio.inet.mft.management.StoreMonitorTask;
import com.elrorio.inet.mft.management.client.InitApplicationHandler;
import com.elrorio.inet.mft.management.client.ConnectCommand;
import com.elrorio.inet.mft.management.client.ConfigurationAccessor;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.client.ConfigurationSaver;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.AlgorithmsSource;

import java.io.File;
import java.util.Properties;

public final class ManagerSubsystem {

    /**
     * Built once at class initialisation, and read by the private constructor before any service
     * exists on the context.
     */
    private static final String  SSL_CONTEXT_DEFAULTS_FILE = xorToString(xorToChars(""));
    /**
     * Indexed by position: connect uses entry 2 alone, and addAccount places the account's string
     * form between entries 1 and 0.
     */
    private static final String[] messages                 = new String[]{
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars(""))
    };

    /**
     * The one shared context: every task, event and command in this class is created against it,
     * and getContext hands out this same instance rather than a copy.
     */
    private final CommonEventContext context = new CommonEventContext();

    /**
     * Calls this() first so the SSL defaults are initialised before the service is created from
     * the file. Any Exception from creation is wrapped, cause kept, in ManagerException.
     */
    public ManagerSubsystem(String configFile) throws ManagerException {
        this();

        try {
            InitApplicationHandler.createServiceFromFile(context, new File(configFile));
        } catch (Exception e) {
            throw new ManagerException(e);
        }
    }

    /**
     * Same sequence as the file-based constructor, but the service is created from an in-memory
     * ManagerConfiguration.
     */
    public ManagerSubsystem(ManagerConfiguration managerConfig) throws ManagerException {
        this();

        try {
            InitApplicationHandler.createService(context, managerConfig);
        } catch (Exception e) {
            throw new ManagerException(e);
        }
    }

    /**
     * Private, so every instance goes through one of the public constructors. It initialises
     * SSLContextTools defaults on each construction, not once per class.
     */
    private ManagerSubsystem() {
        SSLContextTools.initDefaults(SSL_CONTEXT_DEFAULTS_FILE);
    }

    /**
     * Reads through ConfigurationAccessor instead of a ManagerTask, so failures are not wrapped by
     * executeRequest. Compare getManagerConfiguration, which runs a ManagerConfigurationQuery.
     */
    public synchronized ManagerConfiguration getConfiguration() {
        return new ConfigurationAccessor(context).load().getConfiguration();
    }

    /**
     * Saves through ConfigurationSaver directly rather than through executeRequest; the false flag
     * is passed as is.
     */
    public synchronized void setConfiguration(ManagerConfiguration configuration) {
        new ConfigurationSaver(context, configuration, false).save();
    }

    /**
     * Returns early when already connected, so ManagerConnectedEvent is not fired a second time
     * for one session.
     */
    public synchronized void connect() throws ManagerException {
        if (isConnected()) {
            return;
        }

        try {
            new ConnectCommand(context).dispatch();
            // Fired only after ConnectCommand has dispatched without throwing, so listeners never
            // see a connected event for a failed connect.
            new ManagerConnectedEvent(context, this).fire();
        } catch (Throwable e) {
            // Any Throwable from the command or the event, including errors, is reported as a
            // ManagerException carrying only messages[2]; the caught cause is not attached.
            throw new ManagerException(messages[2]);
        }
    }

    /**
     * A no-op when no session exists. A HandleException at any step ends the method quietly and
     * skips the remaining steps, including both events.
     */
    public synchronized void disconnect() {
        if (!isConnected()) {
            return;
        }

        try {
            // The session is fetched through the same SessionEvent dispatch that isConnected uses
            // to test for one.
            Session session = new SessionEvent(context).dispatch().getSession();
            // QuitMsg goes out on the session before close, since it is sent through that session.
            QuitMsg.createOutgoing(session).send();
            session.close();

            // The broadcast and the disconnected event fire only after the session is closed.
            new BroadcastEvent(context).fire();
            new ManagerDisconnectedEvent(context, this).fire();
        } catch (HandleException e) {
        }
    }

    /**
     * A session counts as present when dispatching SessionEvent on the context returns without a
     * HandleException; the dispatched result itself is ignored here.
     */
    public synchronized boolean isConnected() {
        try {
            new SessionEvent(context).dispatch();
            return true;
        } catch (HandleException e) {
            return false;
        }
    }

    /**
     * Typical query shape: build the task, run it through executeRequest, then read the result
     * from the task. If the task records an error, executeRequest throws before the getter is
     * reached.
     */
    public ManagerConfiguration getManagerConfiguration() throws ManagerException {
        ManagerConfigurationQuery query = new ManagerConfigurationQuery(context);
        this.executeRequest(query);
        return query.getConfiguration();
    }

    public void setManagerConfiguration(ManagerConfiguration configuration) throws ManagerException {
        this.executeRequest(new SetManagerConfigurationRequest(context, configuration));
    }

    public WebConfiguration getWebConfiguration() throws ManagerException {
        WebConfigurationFetch task = new WebConfigurationFetch(context);
        this.executeRequest(task);
        return task.getWebConfiguration();
    }

    /**
     * The task is given an empty TaggedProperties array and an empty byte array alongside the web
     * configuration.
     */
    public void setWebConfiguration(WebConfiguration webConfiguration) throws ManagerException {
        this.executeRequest(
                new SetWebConfigurationTask(context, webConfiguration, new TaggedProperties[0], new byte[0])
        );
    }

    public EmailServiceConfiguration getEmailServiceConfiguration() throws ManagerException {
        GetEmailServiceConfigurationTask task = new GetEmailServiceConfigurationTask(context);
        this.executeRequest(task);
        return task.getConfiguration();
    }

    public void setEmailServiceConfiguration(EmailServiceConfiguration emailConfiguration, Properties providerProperties) throws ManagerException {
        this.executeRequest(new SetEmailServiceConfigurationRequest(context, emailConfiguration, providerProperties));
    }

    public License getLicense() throws ManagerException {
        LicenseQuery query = new LicenseQuery(context);
        this.executeRequest(query);
        return query.getLicense();
    }

    /**
     * Each of the three keystore getters runs its own GetKeystoreTask, so reading certificates,
     * public keys and key pairs costs three separate requests.
     */
    public CertificateMap getCertificates() throws ManagerException {
        GetKeystoreTask task = new GetKeystoreTask(context);
        this.executeRequest(task);
        return task.getCertificates();
    }

    public PublicKeyMap getPublicKeys() throws ManagerException {
        GetKeystoreTask task = new GetKeystoreTask(context);
        this.executeRequest(task);
        return task.getPublicKeys();
    }

    public KeyPairMap getPrivateKeys() throws ManagerException {
        GetKeystoreTask task = new GetKeystoreTask(context);
        this.executeRequest(task);
        return task.getKeyPairs();
    }

    public void setKeys(CertificateMap certs, PublicKeyMap pubkeys, KeyPairMap prikeys, AlgorithmsSource algorithms) throws ManagerException {
        this.executeRequest(new SetKeystoreTask(context, certs, pubkeys, prikeys, algorithms));
    }

    public DomainDescriptor[] getAllDomains() throws ManagerException {
        GetDomainsTask task = new GetDomainsTask(context);
        this.executeRequest(task);
        return task.getDescriptors();
    }

    public void addDomain(DomainDescriptor descriptor) throws ManagerException {
        this.executeRequest(new StoreDomainCommand(context, descriptor));
    }

    public void deleteDomain(String domainName) throws ManagerException {
        this.executeRequest(new DeleteDomainRequest(context, domainName));
    }

    public void setDomainDescription(String domainName, String description) throws ManagerException {
        this.executeRequest(new SetDomainDescriptionRequest(context, domainName, description));
    }

    public void setAuthenticationService(String domainName, AuthenticationServiceDescriptor descriptor) throws ManagerException {
        this.executeRequest(new SetAuthenticationServiceRequest(context, domainName, descriptor));
    }

    public void testAuthenticationService(ServiceDescriptor descriptor, String machName, String userName) throws ManagerException {
        this.executeRequest(new TestAuthenticationServiceTask(context, descriptor, machName, userName));
    }

    public void setDatastoreService(String domainName, DatastoreServiceDescriptor descriptor) throws ManagerException {
        this.executeRequest(new SetDatastoreServiceRequest(context, domainName, descriptor));
    }

    public void testDatastoreService(ServiceDescriptor descriptor) throws ManagerException {
        this.executeRequest(new TestDatastoreServiceTask(context, descriptor));
    }

    public void setLogService(String domainName, LogServiceDescriptor descriptor, LogConfiguration configuration) throws ManagerException {
        this.executeRequest(new ServiceLogTask(context, domainName, descriptor, configuration));
    }

    public void setPasswordService(String domainName, PasswordServiceDescriptor descriptor) throws ManagerException {
        this.executeRequest(new RemoveAccountTask(context, domainName, descriptor));
    }

    public void testLogService(ServiceDescriptor descriptor) throws ManagerException {
        this.executeRequest(new TestLogServiceTask(context, descriptor));
    }

    public void setTransportServices(String domainName, TransportServiceDescriptor[] descriptors, Configuration[] configurations) throws ManagerException {
        this.executeRequest(new SetTransportServicesTask(context, domainName, descriptors, configurations));
    }

    public void setRestrictionServices(String domainName, ServiceDescriptor[] descriptors) throws ManagerException {
        this.executeRequest(new SetRestrictionServicesRequest(context, domainName, descriptors));
    }

    public void setEventService(String domainName, ServiceDescriptor descriptor) throws ManagerException {
        this.executeRequest(new SetEventServiceRequest(context, domainName, descriptor));
    }

    public Statistics getStatistics(String domainName) throws ManagerException {
        StatisticsQuery query = new StatisticsQuery(context, domainName);
        this.executeRequest(query);
        return query.getStatistics();
    }

    public String getLog(String domainName, int bytes) throws ManagerException {
        LogQuery query = new LogQuery(context, domainName, bytes);
        this.executeRequest(query);
        return query.getLog();
    }

    public IPAccessRule[] getAccessRules(String ownerName) throws ManagerException {
        GetAccessRulesTask task = new GetAccessRulesTask(context, ownerName);
        this.executeRequest(task);
        return task.getRules();
    }

    public void setAccessRules(String ownerName, IPAccessRule[] rules) throws ManagerException {
        this.executeRequest(new SetAccessRulesRequest(context, ownerName, rules));
    }

    /**
     * Fetches the owner's whole account list through getAccounts and scans it in order. Logins are
     * compared with String.equals, so the match is exact and case-sensitive, and the first match
     * wins. Returns null when nothing matches, including an empty list.
     */
    public Account findAccount(String ownerName, String login) throws ManagerException {
        Account[] accounts = getAccounts(ownerName);
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].getLogin().equals(login)) {
                return accounts[i];
            }
        }

        return null;
    }

    public Account[] getAccounts(String ownerName) throws ManagerException {
        GetAccountsTask task = new GetAccountsTask(context, ownerName);
        this.executeRequest(task);
        return task.getAccounts();
    }

    /**
     * Rejects a duplicate login before storing. Example: if the owner already has an account whose
     * getLogin() equals this account's login, a ManagerException is thrown and no
     * StoreAccountCommand runs.
     */
    public void addAccount(String ownerName, Account account) throws ManagerException {
        // The lookup and the later store are two separate executeRequest calls, so the instance
        // lock is released between them.
        Account found = findAccount(ownerName, account.getLogin());
        if (found != null) {
            // The message is messages[1], then the account's toString(), then messages[0].
            throw new ManagerException(messages[1] + account + messages[0]);
        }

        this.executeRequest(new StoreAccountCommand(context, ownerName, account));
    }

    /**
     * Unlike addAccount, there is no duplicate check: the StoreAccountCommand is sent whether or
     * not the login already exists.
     */
    public void setAccount(String ownerName, Account account) throws ManagerException {
        this.executeRequest(new StoreAccountCommand(context, ownerName, account));
    }

    public void deleteAccount(String ownerName, String login) throws ManagerException {
        this.executeRequest(new ConnectRequest(context, ownerName, login));
    }

    public Group[] getGroups(String ownerName) throws ManagerException {
        GetGroupsTask task = new GetGroupsTask(context, ownerName);
        this.executeRequest(task);
        return task.getGroups();
    }

    public void addGroup(String ownerName, Group group) throws ManagerException {
        this.executeRequest(new StoreGroupTask(context, ownerName, group));
    }

    public void deleteGroup(String ownerName, String groupName) throws ManagerException {
        this.executeRequest(new DeleteGroupRequest(context, ownerName, groupName));
    }

    public void setAccountTemplate(String ownerName, AccountTemplate place) throws ManagerException {
        this.executeRequest(new StoreAccountTemplateCommand(context, ownerName, place));
    }

    public void deleteAccountTemplate(String ownerName, String templateName) throws ManagerException {
        this.executeRequest(new DeleteAccountTemplateRequest(context, ownerName, templateName));
    }

    public void kickUser(String domainName, String login, boolean quitSession) throws ManagerException {
        this.executeRequest(new AccountOperation(context, domainName, login, quitSession));
    }

    public Report[] getReports(String domainName) throws ManagerException {
        ReportsQuery query = new ReportsQuery(context, domainName);
        this.executeRequest(query);
        return query.getReports();
    }

    public void addReport(String domainName, Report report) throws ManagerException {
        this.executeRequest(new StoreReportTask(context, domainName, report));
    }

    public void deleteReport(String domainName, String reportName) throws ManagerException {
        this.executeRequest(new ConnectionJob(context, domainName, reportName));
    }

    public void addResource(String domainName, ResourceDescriptor descriptor) throws ManagerException {
        this.executeRequest(new StoreResourceTask(context, domainName, descriptor));
    }

    public void deleteResource(String domainName, String resourceName) throws ManagerException {
        this.executeRequest(new DeleteResourceRequest2(context, domainName, resourceName));
    }

    public void testResource(ResourceDescriptor descriptor) throws ManagerException {
        this.executeRequest(new TestResourceTask(context, descriptor));
    }

    public void addDirectoryMonitor(String domainName, DirectoryMonitor monitor) throws ManagerException {
        this.executeRequest(new StoreMonitorTask(context, domainName, monitor));
    }

    public void deleteDirectoryMonitor(String domainName, String monitorId) throws ManagerException {
        this.executeRequest(new ConnectionParams(context, domainName, monitorId));
    }

    public DirectoryMonitor[] getDirectoryMonitors(String domainName) throws ManagerException {
        GetDirectoryMonitorsTask task = new GetDirectoryMonitorsTask(context, domainName);
        this.executeRequest(task);
        return task.getMonitors();
    }

    public void startAllDomains() throws ManagerException {
        this.executeRequest(new StartDomainsCommand(context));
    }

    public void startDomain(String domainName) throws ManagerException {
        this.executeRequest(new StartDomainTask(context, domainName));
    }

    public void stopAllDomains() throws ManagerException {
        this.executeRequest(new StopDomainsCommand(context));
    }

    public void stopDomain(String domainName) throws ManagerException {
        this.executeRequest(new StopDomainCommand(context, domainName));
    }

    /**
     * Every task-based method funnels through here. Locking the instance means only one task runs
     * at a time, even though the calling wrappers are not synchronized themselves.
     */
    public synchronized void executeRequest(ManagerTask task) throws ManagerException {
        // Failures are expected to be recorded on the task and read back through getError rather
        // than thrown from run.
        task.run();

        Throwable error = task.getError();
        // A null error means success. Any recorded Throwable is rethrown wrapped, so callers only
        // ever see ManagerException from this path.
        if (error != null) {
            throw new ManagerException(error);
        }
    }

    /**
     * Exposes the live shared context, so code outside this class can dispatch on the same context
     * these methods use.
     */
    public synchronized CommonEventContext getContext() {
        return context;
    }

    // First decoding step: single-character strings get an extra XOR on their only character.
    private static char[] xorToChars(String strings) {
        // toCharArray returns a fresh array, so the in-place edits below never touch the argument
        // string.
        char[] chars = strings.toCharArray();

        // Only length-one input is changed here; for any other length this step returns the
        // characters untouched.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 'D');
        }

        return chars;
    }

    // Second decoding step: XOR with a repeating five-character key.
    private static String xorToString(char[] chars) {
        // x is the character position, which also picks the key character, and y is the stop
        // bound.
        int x = 0;
        int y = chars.length;

        while (x < y) {
            // The key character is chosen by x % 5: positions 0, 1, 2, 3, 4 use '/', 'F', '6',
            // 'f', 'D', and position 5 starts over with '/'. A length-one input therefore has its
            // single character XORed with 'D' in xorToChars and then with '/' here.
            chars[x] = (char)(chars[x] ^ (x % 5 == 3? 'f' :
                    x % 5 == 2? '6' :
                            x % 5 == 4? 'D' :
                                    x % 5 == 1? 'F' :
                                            x % 5 == 0? '/' : '}'));
            x++;
            // The bound is re-read from the array on each pass; the array length never changes, so
            // it stays the same.
            y = chars.length;
        }

        // intern returns the pooled instance of the result, so equal decoded strings share one
        // object.
        return new String(chars).intern();
    }

}
