/*
 * Adds a named group to a domain through the manager, with one local directory mapped to a virtual
 * path, driven from the command line. main loads the arguments into the shared static CMD parser.
 * On a help request it prints usage and exits with status 1. Otherwise createCommand reads the
 * domain, group, virtual path and directory options and builds an instance, whose execute main
 * then runs. process asks groupExists whether getGroup finds the group, and skips the add when it
 * does and replaceExisting is false. Any exception on this path is printed as a prefix message
 * plus the exception's message, and main then returns normally.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddGroupCommand extends AbstractCommand
{
    /**
     * The option definitions are static and shared through CMD, so main must call CMD.setArguments
     * before any isSet or getStringValue lookup reads them.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption GROUP_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption FORCE_OPT = new SingleOption(decrypt(toXorChars("")), false,
        Integer.MAX_VALUE);
    private static final PairOption PATH_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption VIRTUAL_PATH_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[] { DOMAIN_OPT, GROUP_OPT,
        FORCE_OPT, PATH_OPT, HELP_OPT, VIRTUAL_PATH_OPT});

    private final String domain;
    private final String group;
    private final String virtualPath;
    private final String directory;
    private final boolean replaceExisting;
/**
 * Message texts are built once at class load and looked up by position from main, printUsage,
 * createCommand and process, so reordering entries changes which text each caller prints.
 */
private static final String[] encryptedMessages = new String[] {
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars("")),
    decrypt(toXorChars(""))
};

    public static void main(String[] args)
    {
        try
        {
            CMD.setArguments(args);

            if (CMD.isSet(HELP_OPT))
            {
                printUsage();

                // Exits with status 1 even on a help request, so no command is built or executed.
                System.exit(1);
            }

            AbstractCommand command = createCommand();

            command.execute();
        }
        catch (Exception e)
        {
            // Catches failures from parsing, option lookup, construction and execution alike; no
            // nonzero exit status is set on this path.
            System.out.println(encryptedMessages[0]+e.getMessage());
        }
    }

    private static void printUsage()
    {
        System.out.println(encryptedMessages[15]);
        System.out.println();
        System.out.println(encryptedMessages[14]);
        System.out.println();
        System.out.println(encryptedMessages[10]);
        System.out.println(encryptedMessages[13]);
        System.out.println(encryptedMessages[11]);
        System.out.println(encryptedMessages[9]);
        System.out.println(encryptedMessages[16]);
        System.out.println(encryptedMessages[12]);
    }

    private static AbstractCommand createCommand() throws Exception
    {
        String domain = getStringValue(CMD, DOMAIN_OPT, encryptedMessages[6]);
        String group = getStringValue(CMD, GROUP_OPT, encryptedMessages[7]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, encryptedMessages[5]);
        String directory = getStringValue(CMD, PATH_OPT, encryptedMessages[8]);

        // replaceExisting is the inverse of FORCE_OPT. Without the flag it is true, so process
        // adds the group even when it already exists. With the flag it is false, and an existing
        // group is left alone.
        boolean overwrite = !(CMD.isSet(FORCE_OPT));

        return new AddGroupCommand(getConfigFile(), domain, group, virtualPath, directory, overwrite);
    }

    public AddGroupCommand(String configFile, String domain, String group, String virtualPath,
        String directory, boolean replaceExisting) throws ManagerException
    {
        super(configFile);

        this.domain = domain;
        this.group = group;
        this.directory = directory;
        this.virtualPath = virtualPath;
        this.replaceExisting = replaceExisting;
    }

    protected void process() throws Exception
    {
        // groupExists is the first operand, so the lookup always runs, even when replaceExisting
        // makes its result irrelevant.
        if (groupExists() && !replaceExisting)
        {
            System.out.println(encryptedMessages[3]);

            return;
        }
        
        System.out.println(encryptedMessages[1]);

        // The new group holds exactly one resource: directory exposed at virtualPath with a
        // freshly constructed AccessPermissions.
        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(), directory, true);
        Group group = new Group(this.group, new VirtualFileDescriptor[] { descriptor });

        manager.addGroup(domain, group);

        System.out.println(encryptedMessages[4] + this.group + encryptedMessages[2]);
    }

    private boolean groupExists() throws Exception
    {
        try
        {
            // Only NoSuchGroupException counts as absent; any other failure from getGroup
            // propagates out of process.
            getGroup(domain, group);
            return true;
        }
        catch (AbstractCommand.NoSuchGroupException e)
        {
            return false;
        }
    }

    // Decodes the obfuscated string constants with a repeating XOR key.
    private static char[] toXorChars(String str)
    {
        // toCharArray gives a fresh array, so decrypt's in-place XOR never touches the literal. A
        // one-char input is XORed with 75 here and then with 64 in decrypt, a net XOR of 11 (75 ^
        // 64).
        final char[] strChars = str.toCharArray();
        if (strChars.length == 1) strChars[0] ^= (char)75;
        return strChars;
    }

    private static String decrypt(final char[] strChars)
    {
        // Each char is XORed with a key picked by index modulo 5, cycling 64, 35, 44, 78, 75, so
        // index 7 uses 44. Because XOR undoes itself, applying the same cycle twice restores the
        // input.
        for (int i = 0; i < strChars.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 75;
                    break;
            }
            strChars[i] = (char)(strChars[i] ^ key);
        }
        // intern returns the pooled canonical instance, so equal results share one String object.
        return new String(strChars).intern();
    }
}
