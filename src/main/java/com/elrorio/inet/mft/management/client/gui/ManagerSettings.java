/*
 * Holds one snapshot of the manager-side settings (the manager, web, email, failover and security
 * configurations, plus license data and lists fetched alongside them) and caches it as an option
 * on the current session. load first tries the cached copy; if there is none, it runs a batch of
 * fetch tasks through a TaskPerformer and copies their results into a new instance. Callers edit
 * the snapshot through the setters and write it back with saveAll, which runs the matching save
 * tasks and caches the instance again. The license-derived fields have no setters and keep the
 * values from the fetch.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetDbDriversTask;
import com.elrorio.inet.mft.management.GetEmailServiceConfigurationTask;
import com.elrorio.inet.mft.management.GetFailoverServiceConfigurationTask;
import com.elrorio.inet.mft.management.LicenseQuery;
import com.elrorio.inet.mft.management.ManagerConfigurationQuery;
import com.elrorio.inet.mft.management.SetHostsRequest;
import com.elrorio.inet.mft.management.SetEmailServiceConfigurationRequest;
import com.elrorio.inet.mft.management.SaveFailoverServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetManagerConfigurationRequest;
import com.elrorio.inet.mft.management.SaveSecurityServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetWebConfigurationTask;
import com.elrorio.inet.mft.management.SecurityServiceConfigurationQuery;
import com.elrorio.inet.mft.management.WebConfigurationFetch;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.util.Properties;

public class ManagerSettings {
    /**
     * Resource keys for the save and load progress titles, and the option name under which the
     * snapshot is cached on the session.
     */
    private static final String saveTitleKey = decodeString(decodeChars(""));
    private static final String optionKey = decodeString(decodeChars(""));
    private static final String taskTitleKey = decodeString(decodeChars(""));

    private final EventContext context;
    private ManagerConfiguration managerConfiguration;
    private WebConfiguration webConfiguration;
    /**
     * Filled from the web fetch's getDefaultCiphers and only read afterwards.
     */
    private String[] serviceHosts;
    private TaggedProperties[] taggedProperties;
    /**
     * Holds the logo bytes from the web fetch; saveAll sends them back with the web configuration.
     */
    private byte[] keyData;
    /**
     * Filled from the database drivers task and saved through SetHostsRequest.
     */
    private String[] serviceNames;
    private EmailServiceConfiguration emailConfiguration;
    private Properties properties;
    private License license;
    private Class[] classes;
    /**
     * Both flags come from the license query (client keys allowed and account quota allowed) and
     * can only be read through isEnabledOne and isEnabledTwo.
     */
    private boolean enabledOne;
    private boolean enabledTwo;
    private NetworkInterfaceInfo[] networkInterfaces;
    private FailoverServiceConfiguration failoverConfiguration;
    private SecurityServiceConfiguration securityConfiguration;
    /**
     * The constructor is private, so new instances are created only by loadFromTasks; other
     * callers receive the cached one.
     */
    private ManagerSettings(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * Any Exception from the session lookup, including the one thrown when nothing is cached,
     * falls back to running the fetch tasks; Errors and other Throwables propagate.
     */
    public static ManagerSettings load(EventContext context) throws Throwable {
        try {
            return loadFromOption(context);
        } catch (Exception e) {
            return loadFromTasks(context);
        }
    }

    /**
     * Returns the snapshot stored under optionKey on the session obtained by dispatching a
     * SessionEvent; a missing entry is reported as a plain Exception so that load can fall back.
     */
    public static ManagerSettings loadFromOption(EventContext context) throws Exception {
        ManagerSettings settings = (ManagerSettings) new SessionEvent(context).dispatch().getSession().getOption(optionKey);
        if (settings == null) {
            throw new Exception();
        }
        return settings;
    }

    /**
     * All seven tasks go to one TaskPerformer, and their getters are read only after start
     * returns; if start throws, the exception propagates and nothing is cached.
     */
    private static ManagerSettings loadFromTasks(EventContext context) throws Throwable {
        ManagerConfigurationQuery managerQuery = new ManagerConfigurationQuery(context);
        WebConfigurationFetch webFetch = new WebConfigurationFetch(context);
        GetDbDriversTask dbDriversTask = new GetDbDriversTask(context);
        GetEmailServiceConfigurationTask emailTask = new GetEmailServiceConfigurationTask(context);
        LicenseQuery licenseQuery = new LicenseQuery(context);
        GetFailoverServiceConfigurationTask failoverTask = new GetFailoverServiceConfigurationTask(context);
        SecurityServiceConfigurationQuery securityQuery = new SecurityServiceConfigurationQuery(context);
        new TaskPerformer(new StringResource(context, taskTitleKey).toString(), true,
                new AbstractTask[] {managerQuery, webFetch, dbDriversTask, emailTask, licenseQuery, failoverTask, securityQuery}).start();
        ManagerSettings settings = new ManagerSettings(context);
        // The asserting setters reject a null task result here, but serviceHosts, the license
        // fields and taggedProperties (whose setter has no check) may end up null.
        settings.setManagerConfiguration(managerQuery.getConfiguration());
        settings.setWebConfiguration(webFetch.getWebConfiguration());
        settings.serviceHosts = webFetch.getDefaultCiphers();
        settings.setTaggedProperties(webFetch.getLoginResources());
        settings.setKeyData(webFetch.getLogo());
        settings.setServiceNames(dbDriversTask.getDrivers());
        settings.setEmailConfiguration(emailTask.getConfiguration());
        settings.setProperties(emailTask.getProperties());
        settings.license = licenseQuery.getLicense();
        settings.classes = licenseQuery.getAllowedDescriptors();
        settings.enabledOne = licenseQuery.isClientKeysAllowed();
        settings.enabledTwo = licenseQuery.isAccountQuotaAllowed();
        settings.networkInterfaces = licenseQuery.getInterfaces();
        settings.setFailoverConfiguration(failoverTask.getConfiguration());
        settings.setSecurityConfiguration(securityQuery.getConfiguration());
        // Caching happens only after every field is filled, so a later load returns this same
        // instance without running the tasks again.
        settings.storeOption();
        return settings;
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration configuration) {
        Assert.notNull(configuration);
        managerConfiguration = configuration;
    }

    public WebConfiguration getWebConfiguration() {
        return webConfiguration;
    }

    public void setWebConfiguration(WebConfiguration webConfiguration) {
        Assert.notNull(webConfiguration);
        this.webConfiguration = webConfiguration;
    }

    public String[] getServiceHosts() {
        return serviceHosts;
    }

    public TaggedProperties[] getTaggedProperties() {
        return taggedProperties;
    }

    public void setTaggedProperties(TaggedProperties[] taggedProperties) {
        this.taggedProperties = taggedProperties;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public void setKeyData(byte[] keyData) {
        Assert.notNull(keyData);
        this.keyData = keyData;
    }

    public String[] getServiceNames() {
        return serviceNames;
    }

    public void setServiceNames(String[] serviceNames) {
        Assert.notNull(serviceNames);
        this.serviceNames = serviceNames;
    }

    public EmailServiceConfiguration getEmailConfiguration() {
        return emailConfiguration;
    }

    public void setEmailConfiguration(EmailServiceConfiguration emailConfiguration) {
        Assert.notNull(emailConfiguration);
        this.emailConfiguration = emailConfiguration;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        Assert.notNull(properties);
        this.properties = properties;
    }

    public License getLicense() {
        return license;
    }

    public Class[] getClasses() {
        return classes;
    }

    /**
     * Searches classes for an element equal to type using ObjectFinder with an EqualityCriterion;
     * a non-null result from find counts as present.
     */
    public boolean containsClass(Class type) {
        return new ObjectFinder(new EqualityCriterion(type)).find(classes) != null;
    }

    public boolean isEnabledOne() {
        return enabledOne;
    }

    public boolean isEnabledTwo() {
        return enabledTwo;
    }

    public NetworkInterfaceInfo[] getNetworkInterfaces() {
        return networkInterfaces;
    }

    public FailoverServiceConfiguration getFailoverConfiguration() {
        return failoverConfiguration;
    }

    public void setFailoverConfiguration(FailoverServiceConfiguration failoverConfiguration) {
        Assert.notNull(failoverConfiguration);
        this.failoverConfiguration = failoverConfiguration;
    }

    public SecurityServiceConfiguration getSecurityConfiguration() {
        return securityConfiguration;
    }

    public void setSecurityConfiguration(SecurityServiceConfiguration securityConfiguration) {
        Assert.notNull(securityConfiguration);
        this.securityConfiguration = securityConfiguration;
    }

    /**
     * Writes back the six editable parts in one TaskPerformer run: serviceNames go to
     * SetHostsRequest, and taggedProperties and keyData go with the web configuration. The
     * license-derived fields are not sent.
     */
    public void saveAll() throws Throwable {
        new TaskPerformer(new StringResource(context, saveTitleKey).toString(), true,
                new AbstractTask[] {new SetManagerConfigurationRequest(context, managerConfiguration),
                        new SetWebConfigurationTask(context, webConfiguration, taggedProperties, keyData),
                        new SetHostsRequest(context, serviceNames),
                        new SetEmailServiceConfigurationRequest(context, emailConfiguration, properties),
                        new SaveFailoverServiceConfigurationTask(context, failoverConfiguration),
                        new SaveSecurityServiceConfigurationTask(context, securityConfiguration)}).start();
        // The option is cached again only after start returns; if the save throws, the session
        // entry is left as it was.
        storeOption();
    }

    /**
     * Stores this object on the session under optionKey; a HandleException from the event dispatch
     * propagates to the caller.
     */
    private void storeOption() throws HandleException {
        new SessionEvent(context).dispatch().getSession().setOption(optionKey, this);
    }
    /**
     * A one-character key has that character XORed with 0x30 before decodeString runs.
     */
    private static char[] decodeChars(String key) {
        char[] c = key.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x30;
        }
        return c;
    }
    
    // Decodes an obfuscated string constant with a repeating five-byte XOR key.
    private static String decodeString(char[] value) {
        // The XOR value depends on the index modulo 5, so indexes 0 and 2 both use 0x5d while
        // index 1 uses 0x7a.
        for (int i = 0, c = value.length; i < c; i++) {
            switch (i % 5) {
                case 3:
                    value[i] ^= 0x7b;
                    continue;
                case 1:
                    value[i] ^= 0x7a;
                    continue;
                case 4:
                    value[i] ^= 0x30;
                    continue;
                case 2:
                    value[i] ^= 0x5d;
                    continue;
                case 0:
                    value[i] ^= 0x5d;
                    continue;
                default:
                    value[i] ^= 0x30;
                    continue;
            }
        }
        return (new String(value)).intern();
    }
    public static boolean flag;
}
