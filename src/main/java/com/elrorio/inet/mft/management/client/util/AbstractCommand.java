/*
 * Provides the shared base for management commands run from the command line. The constructor sets
 * SSL defaults and builds a ManagerSubsystem from a client config path. execute connects, runs the
 * subclass's process, then disconnects in a finally block. Static helpers take an option's value
 * from the parsed command line, or prompt on the shared console when it is absent. Lookup helpers
 * scan the manager's lists for a domain, account or group by exact name and throw a nested
 * exception when none matches. Class tables and message texts are resolved once during static
 * initialization.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.client.api.ManagerSubsystem;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CinReader;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractCommand {

    /**
     * Path of the default client config file, relative to the working directory, which
     * getConfigFile checks before prompting.
     */
    protected static final String DEFAULT_CLIENT_CONFIG_FILE = decrypt(toXorChars(""));

    /**
     * Message texts used by position: 0 is the config-path prompt, 5 goes to
     * SSLContextTools.initDefaults, and 4, 3 and 1 are the domain, account and group error
     * prefixes, each followed by the name and then suffix 2.
     */
    private static final String[] encryptedStrings = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    /**
     * One static reader serves every prompt helper, so all commands in the same JVM read the
     * console through it.
     */
    protected static final CinReader CONSOLE = new CinReader();

    /**
     * Each cache field stays null until the array initializers below resolve it, so the ternaries
     * there load each class only once.
     */
    static Class ftpServiceDescriptor;
    static Class sftpServiceDescriptor;
    static Class httpServiceDescriptor;
    static Class webDavServiceDescriptor;
    static Class accountAuthorizationService;
    static Class ipAuthorizationService;
    static Class maxConcurrentConnectionsService;
    static Class maxDownloadsService;
    static Class maxFileDownloadSizeService;
    static Class maxFileUploadSizeService;
    static Class maxIPConnectionsService;
    static Class maxSessionDownloadsService;
    static Class maxSessionUploadsService;
    static Class maxTransfersService;
    static Class maxUploadsService;

    /**
     * Transport descriptor classes, resolved by name during class initialization; if any class is
     * missing, loadClass throws NoClassDefFoundError and AbstractCommand fails to initialize.
     */
    protected static final Class[] TRANSPORT_SERVICES = { ftpServiceDescriptor == null ? ftpServiceDescriptor = loadClass(decrypt(toXorChars(""))) : ftpServiceDescriptor,sftpServiceDescriptor == null ? sftpServiceDescriptor = loadClass(decrypt(toXorChars(""))) : sftpServiceDescriptor,httpServiceDescriptor == null ? httpServiceDescriptor = loadClass(decrypt(toXorChars(""))) : httpServiceDescriptor,webDavServiceDescriptor == null ? webDavServiceDescriptor = loadClass(decrypt(toXorChars(""))) : webDavServiceDescriptor };
    /**
     * Restriction service classes are resolved the same way and in this fixed order, so any code
     * that indexes into this array depends on the order.
     */
    protected static final Class[] RESTRICTIONS_SERVICES = { accountAuthorizationService == null ? accountAuthorizationService = loadClass(decrypt(toXorChars(""))) : accountAuthorizationService,ipAuthorizationService == null ? ipAuthorizationService = loadClass(decrypt(toXorChars(""))) : ipAuthorizationService,maxConcurrentConnectionsService == null ? maxConcurrentConnectionsService = loadClass(decrypt(toXorChars(""))) : maxConcurrentConnectionsService,maxDownloadsService == null ? maxDownloadsService = loadClass(decrypt(toXorChars(""))) : maxDownloadsService,maxFileDownloadSizeService == null ? maxFileDownloadSizeService = loadClass(decrypt(toXorChars(""))) : maxFileDownloadSizeService,maxFileUploadSizeService == null ? maxFileUploadSizeService = loadClass(decrypt(toXorChars(""))) : maxFileUploadSizeService,maxIPConnectionsService == null ? maxIPConnectionsService = loadClass(decrypt(toXorChars(""))) : maxIPConnectionsService,maxSessionDownloadsService == null ? maxSessionDownloadsService = loadClass(decrypt(toXorChars(""))) : maxSessionDownloadsService,maxSessionUploadsService == null ? maxSessionUploadsService = loadClass(decrypt(toXorChars(""))) : maxSessionUploadsService,maxTransfersService == null ? maxTransfersService = loadClass(decrypt(toXorChars(""))) : maxTransfersService,maxUploadsService == null ? maxUploadsService = loadClass(decrypt(toXorChars(""))) : maxUploadsService };

    // When non-zero, the lookups below stop after the first entry.
    public static int breakFlag;

    /**
     * Created by the constructor; execute connects it before process and disconnects it
     * afterwards.
     */
    protected ManagerSubsystem manager;

    protected static String getStringValue(CommandLine line, Option option, String msg) throws IOException {
        // A value given on the command line wins, and the user is asked for one only when the
        // option is absent.
        return line.isSet(option) ? line.getOptionValue(option) : CONSOLE.prompt(msg);
    }

    protected static boolean getBooleanValue(CommandLine line, Option option, String msg, String value) throws IOException {
        // A set option counts as true whatever its value; otherwise the answer is compared to
        // value ignoring case, so with value "y" the answers "Y" give true and "no" gives false.
        return line.isSet(option) || CONSOLE.prompt(msg).equalsIgnoreCase(value);
    }

    protected static boolean getBooleanRequiredValue(CommandLine line, Option option, String msg, String value) throws IOException {
        // When the option is set, its value is parsed, so "false" or any text other than "true"
        // (in any case) gives false; when it is unset, getBooleanValue's own isSet check also
        // fails, so it always prompts.
        return line.isSet(option) ? Boolean.valueOf(line.getOptionValue(option)).booleanValue() : getBooleanValue(line, option, msg, value);
    }


    /**
     * Input that is not a number, including an empty answer, yields defaultValue instead of
     * throwing: "42" gives 42, "abc" gives defaultValue, which may itself be null.
     */
    protected static Long getLongValue(CommandLine line, Option option, String msg, Long defaultValue) throws IOException {
        String input = line.isSet(option) ? line.getOptionValue(option) : CONSOLE.prompt(msg);
        Long result;
        try {
            result = new Long(input);
        } catch (NumberFormatException e) {
            result = defaultValue;
        }
        return result;
    }

    protected static String getConfigFile() throws IOException {
        File configFile = new File(DEFAULT_CLIENT_CONFIG_FILE);
        // When the default file is absent, the typed path is not checked for existence; a relative
        // answer is resolved against the working directory.
        return configFile.exists() ? configFile.getAbsolutePath() : new File(CONSOLE.prompt(encryptedStrings[0])).getAbsolutePath();
    }

    /**
     * Initiate new subsystem
     * @param configFile client configuration file path
     * @throws ManagerException if the subsystem cannot be created
     */
    protected AbstractCommand(String configFile) throws ManagerException {
        SSLContextTools.initDefaults(encryptedStrings[5]);
        manager = new ManagerSubsystem(configFile);
    }

    /**
     * Executing the command containing in sub-class
     */
    public void execute() throws Exception {
        try {
            // If connect throws, process is skipped, but the finally block still calls disconnect.
            manager.connect();
            process();
        } finally {
            manager.disconnect();
        }
    }

    /**
     * The subclass's command body; execute runs it only after a successful connect.
     */
    protected abstract void process() throws Exception;

    /**
     * Return the private key `alias` if provided, the first key otherwise
     *
     * @param alias String as private key alias
     * @return alias if provided, first alias in alias list otherwise
     * @throws ManagerException if the private keys cannot be read
     */
    protected String getKey(String alias) throws ManagerException {
        if (StringTools.isValidString(alias)) {
            return alias;
        }
        // With no alias given and an empty key store, null is returned rather than an exception.
        String[] aliases = manager.getPrivateKeys().getAliases();
        return aliases.length > 0 ? aliases[0] : null;
    }

    /**
     * Determine whether the domain named `server` is running
     *
     * @param server           the domain name
     * @return true if running
     * @throws Exception if the statistics cannot be read
     */
    protected boolean isDomainRunning(String server) throws Exception {
        Statistics statistics = manager.getStatistics(server);
        // A domain counts as running only when it has a start date and no stop date, so one never
        // started returns false.
        return statistics.getStartDate() != null && statistics.getStopDate() == null;
    }

    protected DomainDescriptor getDomainDescriptor(String domainName) throws Exception {
        for (DomainDescriptor descriptor : manager.getAllDomains()) {
            // The match is exact and case-sensitive, and with duplicate names the first one listed
            // wins.
            if (descriptor.getName().equals(domainName)) {
                return descriptor;
            }
            // With breakFlag set, a miss on the first domain ends the loop and falls through to
            // the exception.
            if (breakFlag != 0) break;
        }
        throw new AbstractCommand.NoSuchDomainException(encryptedStrings[4] + domainName + encryptedStrings[2]);
    }

    protected TransportServiceDescriptor[] addService(ServiceDescriptor[] services, TransportServiceDescriptor descriptor) throws ManagerException {
        // Every element of services must be a TransportServiceDescriptor, or toArray throws
        // ArrayStoreException; the input array is not modified, and the result has length n+1.
        List list = new ArrayList(Arrays.asList(services));
        list.add(descriptor);
        return (TransportServiceDescriptor[]) list.toArray(new TransportServiceDescriptor[list.size()]);
    }

    protected Account getAccount(String server, String login) throws Exception {
        for (Account account : manager.getAccounts(server)) {
            // Accounts are matched by login, exact and case-sensitive, first match first.
            if (account.getLogin().equals(login)) {
                return account;
            }
            if (breakFlag != 0) break;
        }
        throw new AbstractCommand.NoSuchAccountException(encryptedStrings[3] + login + encryptedStrings[2]);
    }

    protected Group getGroup(String server, String groupName) throws Exception {
        // Groups follow the same scan, breakFlag rule and exception pattern as accounts and
        // domains.
        for (Group group : manager.getGroups(server)) {
            if (group.getName().equals(groupName)) {
                return group;
            }
            if (breakFlag != 0) break;
        }
        throw new AbstractCommand.NoSuchGroupException(encryptedStrings[1] + groupName + encryptedStrings[2]);
    }

    protected boolean isServiceExists(DomainDescriptor domainDescriptor, Class serviceSettings) {
        // Checks by settings class, so it answers whether any descriptor of that class is
        // registered on the domain.
        return domainDescriptor.findServiceDescriptor(serviceSettings) != null;
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // Rethrows as an unchecked error with the cause kept, so static initializers can call
            // this without a try block.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String masked) {
        // Single-char inputs first get an extra mask from xorChars, then the array goes to
        // decrypt.
        return xorChars(masked.toCharArray());
    }

    // Removes the position-dependent XOR mask from a stored string.
    private static String decrypt(char[] encryptedChars) {
        char[] chars = encryptedChars;
        int length = encryptedChars.length;

        for(int i = 0; i < length; ++i) {
            // The key repeats every five positions, and the array is changed in place; intern lets
            // equal results share one instance.
            chars[i] ^= decode(i);
        }

        return (new String(chars)).intern();
    }

    private static char[] xorChars(char[] chars) {

        // Only a one-char array gets the extra XOR with 126; after decrypt applies 41 at index 0,
        // the net mask on that char is 126^41 = 87.
        if (chars.length == 1) {
            char first = chars[0];

            chars[0] = (char)(first ^ 126);
        }

        return chars;
    }

    private static char decode(int index) {
        // Key cycle 41, 32, 65, 110, 126; for example, index 7 gives 7 % 5 = 2, which maps to 65.
        switch(index % 5) {
            case 0:
                return 41;
            case 1:
                return 32;
            case 2:
                return 65;
            case 3:
                return 110;
            default:
                return 126;
        }
    }

    /**
     * Checked exception thrown by getAccount when no login matches.
     */
    public static class NoSuchAccountException extends Exception
    {
        public NoSuchAccountException(String message)
        {
            super(message);
        }
    }

    /**
     * Checked exception thrown by getDomainDescriptor when no domain name matches.
     */
    public static class NoSuchDomainException extends Exception
    {
        public NoSuchDomainException(String message)
        {
            super(message);
        }
    }

    /**
     * Checked exception thrown by getGroup when no group name matches.
     */
    public static class NoSuchGroupException extends Exception
    {
        public NoSuchGroupException(String message)
        {
            super(message);
        }
    }
}
