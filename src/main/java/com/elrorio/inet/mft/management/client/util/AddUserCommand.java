package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * Creates new user account in selected domain
 *
 */
public class AddUserCommand extends AbstractCommand {

    /**
     * Command line option to be used to provide the domain of the added user.
     */
    private final static PairOption DOMAIN_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line option to be used to provide the full name of the added user.
     */
    private final static PairOption FULL_NAME_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line option to be used to provide the account name of the added user.
     */
    private final static PairOption USER_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line option to be used to provide the password of the added user.
     */
    private final static PairOption PASSWORD_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line option to be used to provide the root directory of the added user.
     */
    private final static PairOption PATH_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line option to be used to provide the email address of the added user.
     */
    private final static PairOption EMAIL_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line option to be used to provide the group of the added user.
     */
    private final static PairOption GROUP_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line option to be used to force replacing existing user.
     */
    private final static SingleOption FORCE_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line option to be used to get help (all available options).
     */
    private final static SingleOption HELP_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line used to process arguments of the main method.
     */
    private final static CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, USER_OPT, PASSWORD_OPT, EMAIL_OPT, GROUP_OPT, FORCE_OPT, HELP_OPT, PATH_OPT, FULL_NAME_OPT});

    /**
     * Domain to which add user.
     */
    private final String domain;

    /**
     * Full name of the added user.
     */
    private final String fullName;

    /**
     * Account name of the added user.
     */
    private final String login;

    /**
     * Password of the added user.
     */
    private final char[] password;

    /**
     * Root directory of the added user.
     */
    private final String rootDirectory;

    /**
     * Email address of the added user.
     */
    private final String email;

    /**
     * Group name to which added user belongs.
     */
    private final String group;

    /**
     * Determines if existing user needs to be replaced.
     */
    private final boolean replaceExisting;

    /**
     * Used by reflection to load PasswordServiceDescriptor class.
     */
    static Class passwordServiceDescriptorClass;

    /**
     * Encoded messages used by the command.
     */
    private static final String[] messages = {decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))};

    /**
     * Creates and executes command.
     *
     * @param args command line arguments.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                if (breakFlag != 0) {
                    createCommand().execute();
                    System.exit(0);
                }
            } else {
                createCommand().execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            System.out.println(messages[21] + e.getMessage());
        }
        System.exit(1);
    }

    /**
     * Prints usage (all available options) in std output.
     */
    private static void printUsage() {
        System.out.println(messages[10]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println();
        System.out.println(messages[7]);
        System.out.println(messages[8]);
        System.out.println(messages[5]);
        System.out.println(messages[9]);
        System.out.println(messages[3]);
        System.out.println(messages[1]);
        System.out.println(messages[2]);
        System.out.println(messages[6]);
        System.out.println(messages[0]);
    }

    /**
     * Creates instance of AddUserCommand.
     *
     * @return instance of AddUserCommand.
     * @throws Exception if cannot create instance of command.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, AddUserCommand.messages[18]);
        String fullName = CMD.isSet(FULL_NAME_OPT) ? CMD.getOptionValue(FULL_NAME_OPT) : "";
        String login = getStringValue(CMD, USER_OPT, AddUserCommand.messages[16]);
        String passwordValue = CMD.isSet(PASSWORD_OPT) ? CMD.getOptionValue(PASSWORD_OPT) : "";
        String rootDirectory = getStringValue(CMD, PATH_OPT, AddUserCommand.messages[17]);
        String email = CMD.isSet(EMAIL_OPT) ? CMD.getOptionValue(EMAIL_OPT) : "";
        String group = CMD.isSet(GROUP_OPT) ? CMD.getOptionValue(GROUP_OPT) : null;
        boolean replaceExisting = CMD.isSet(FORCE_OPT);
        return new AddUserCommand(getConfigFile(), domain, fullName, login, passwordValue.toCharArray(),
                rootDirectory, email, group, replaceExisting);
    }

    /**
     * Constructor.
     *
     * @param configFile configuration file for connecting to Management Server
     * @param domain domain to which add user
     * @param fullName full name of the added user
     * @param login account name of the added user
     * @param password password  of the added user
     * @param rootDirectory root directory of the added user
     * @param email email address of the added user
     * @param group group name to which added user belongs
     * @param replaceExisting true if existing user need to be replaced
     * @throws ManagerException if cannot create instance of command
     */
    public AddUserCommand(String configFile, String domain, String fullName, String login, char[] password,
                          String rootDirectory, String email, String group, boolean replaceExisting)
            throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.fullName = fullName;
        this.login = login;
        this.password = password;
        this.rootDirectory = rootDirectory;
        this.email = email;
        this.group = group;
        this.replaceExisting = replaceExisting;
    }

    /**
     * Executes command.
     *
     * @throws Exception in case of errors or invalid input
     */
    protected void process() throws Exception {
        if (accountExist() && !replaceExisting) {
            System.out.println(messages[15]);
            return;
        }

        verifyPassword();
        System.out.println(messages[14]);

        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor("", new AccessPermissions(),
                rootDirectory, true);
        Account account = new Account(fullName, login, password, new VirtualFileDescriptor[] {descriptor}, null);
        account.setGroupName(group);
        account.setEmailAddress(email);
        account.setEmailFileTransferAllowed(true);
        account.setPasswordChangingAllowed(true);
        manager.addAccount(domain, account);
        System.out.println(messages[12] + login + messages[13]);
    }

    /**
     * Determines if account already exist.
     *
     * @return true if account already exist
     * @throws ManagerException in case of errors
     */
    private boolean accountExist() throws ManagerException {
        int breakFlag = AbstractCommand.breakFlag;
        Account[] accounts = manager.getAccounts(domain);
        int i = 0;
        while (i < accounts.length) {
            if (accounts[i].getLogin().equals(login)) {
                return true;
            }
            ++i;
            if (breakFlag != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * Verifies that password is conformable to password rule.
     *
     * @throws Exception in case of errors or password isn't verified by password policy
     */
    private void verifyPassword() throws Exception {
        PasswordServiceDescriptor passwordServiceDescriptor = getPasswordServiceDescriptor();

        passwordServiceDescriptor.assertLengthValid(password);
        passwordServiceDescriptor.assertUppercaseIncluded(password);
        passwordServiceDescriptor.assertLowercaseIncluded(password);
        passwordServiceDescriptor.assertNumericIncluded(password);
        passwordServiceDescriptor.assertNonAlphaNumericIncluded(password);
    }

    /**
     * Retrieves and returns PasswordServiceDescriptor.
     *
     * @return PasswordServiceDescriptor
     * @throws Exception in case of errors
     */
    private PasswordServiceDescriptor getPasswordServiceDescriptor() throws Exception {
        DomainDescriptor domainDescriptor = findDomainDescriptor();
        PasswordServiceDescriptor passwordServiceDescriptor = (PasswordServiceDescriptor)
                domainDescriptor.findServiceDescriptor(passwordServiceDescriptorClass == null ?
                        (passwordServiceDescriptorClass = loadClass(messages[11])) :
                        passwordServiceDescriptorClass);
        return passwordServiceDescriptor != null ? passwordServiceDescriptor : new PasswordServiceDescriptor();
    }

    /**
     * Finds and returns instance of DomainDescriptor by domain name.
     *
     * @return instance of DomainDescriptor
     * @throws ManagerException in case of errors
     */
    private DomainDescriptor findDomainDescriptor() throws ManagerException {
        int breakFlag = AbstractCommand.breakFlag;
        DomainDescriptor[] descriptors = manager.getAllDomains();
        int i = 0;
        while (i < descriptors.length) {
            if (domain.equals(descriptors[i].getName())) {
                return descriptors[i];
            }
            ++i;
            if (breakFlag != 0) {
                break;
            }
        }
        throw new ManagerException(messages[19] + domain + messages[20]);
    }

    /**
     * Load class by name.
     *
     * @param name class name
     * @return Class object
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Converts an encoded string to characters; a single character is XORed with a fixed key.
     *
     * @param str encoded string.
     * @return characters of the string.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {chars[0] ^= 'T';}

               return chars;
    }

    /**
     * Decodes characters with a repeating five-character XOR key.
     */
    private static String decrypt(final char[] chars) {
        for (int i= 0, size = chars.length; i < size; i++) {
            chars[i] ^= (char) ((i % 5) == 0 ? '|' : ((i % 5) == 1 ? 'V' : ((i % 5) == 2 ? 'r' : ((i % 5) == 3 ? 'o' : 'T'))));
        }
        return new String(chars).intern();
    }
}
