package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Mounts real directory on the file system to virtual directory for this user.
 *
 */
public class AddUserDirectoryCommand extends AbstractCommand {

    /**
     * Command line option to be used to provide virtual filesystem domain.
     */
    private final static PairOption DOMAIN_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line option to be used to provide account name inside domain.
     */
    private final static PairOption USER_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line option to be used to provide real path.
     */
    private final static PairOption REALPATH_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line option to be used to provide virtual path.
     */
    private final static PairOption VIRTUAL_PATH_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line option to be used to get help (all available options).
     */
    private final static SingleOption HELP_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line used to process arguments of the main method.
     */
    private final static CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, USER_OPT, HELP_OPT, VIRTUAL_PATH_OPT, REALPATH_OPT});

    /**
     * Domain into which added virtual path.
     */
    private final String domain;

    /**
     * Account into which added virtual path.
     */
    private final String account;

    /**
     * Path on virtual filesystem to map.
     */
    private final String virtualPath;

    /**
     * Path on real filesystem to map.
     */
    private final String realPath;

    /**
     * Encoded messages used by the command.
     */
    private static final String[] messages = {decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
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
            System.out.println(messages[17] + e.getMessage());
        }
        System.exit(1);
    }

    /**
     * Prints usage (all available options) in std output.
     */
    private static void printUsage() {
        System.out.println(messages[12]);
        System.out.println();
        System.out.println(messages[10]);
        System.out.println();
        System.out.println(messages[15]);
        System.out.println(messages[13]);
        System.out.println(messages[16]);
        System.out.println(messages[11]);
        System.out.println(messages[14]);
    }

    /**
     * Creates instance of AddUserDirectoryCommand.
     *
     * @return instance of AddUserDirectoryCommand.
     * @throws Exception if cannot create instance of command.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[9]);
        String account = getStringValue(CMD, USER_OPT, messages[6]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, messages[7]);
        String realPath = getStringValue(CMD, REALPATH_OPT, messages[8]);
        return new AddUserDirectoryCommand(getConfigFile(), domain, account, virtualPath, realPath);
    }

    /**
     * Constructor.
     *
     * @param configFile configuration file for connecting to Management Server
     * @param domain domain into which added virtual path
     * @param account account into which added virtual path
     * @param virtualPath path on virtual filesystem to map
     * @param realPath path on real filesystem to map
     * @throws ManagerException if cannot create instance of command
     */
    public AddUserDirectoryCommand(String configFile, String domain, String account,
                                   String virtualPath, String realPath) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.account = account;
        this.virtualPath = virtualPath;
        this.realPath = realPath;
    }

    /**
     * Executes command.
     *
     * @throws Exception in case of errors or invalid input
     */
    protected void process() throws Exception {
        try {
            Account account = getAccount(domain, this.account);
            System.out.println(messages[1]);
            account.setResources(addPath(account.getResources()));
            manager.setAccount(domain, account);
            System.out.println(messages[0] + realPath + messages[4] + this.account + messages[5]);
        } catch (AbstractCommand.NoSuchAccountException e) {
            System.out.println(messages[3] + this.account + messages[2]);
        }
    }

    /**
     * Adds specified virtual path to existing array of user virtual paths,
     * replacing any entry with the same virtual path.
     *
     * @param descriptors user virtual paths
     * @return updated virtual paths
     */
    private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] descriptors) {
        int breakFlag = AbstractCommand.breakFlag;
        List list = new ArrayList(Arrays.asList(descriptors));
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            VirtualFileDescriptor descriptor = (VirtualFileDescriptor) iterator.next();
            if (virtualPath.equals(descriptor.getPath())) {
                iterator.remove();
            }
            if (breakFlag != 0)
                break;
        }
        list.add(new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(), realPath, true));
        return (VirtualFileDescriptor[]) list.toArray(new VirtualFileDescriptor[list.size()]);
    }

    /**
     * Converts an encoded string to characters; a single character is XORed with a fixed key.
     *
     * @param str encoded string.
     * @return characters of the string.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {chars[0] ^= 'I';}

               return chars;
    }

    /**
     * Decodes characters with a repeating five-character XOR key.
     */
    private static String decrypt(final char[] chars) {
        for (int i= 0, size = chars.length; i < size; i++) {
            chars[i] ^= (char) ((i % 5) == 0 ? '\f' : ((i % 5) == 1 ? '\u000f' : ((i % 5) == 2 ? 'g' : ((i % 5) == 3 ? 'G' : 'I'))));
        }
        return new String(chars).intern();
    }

}
