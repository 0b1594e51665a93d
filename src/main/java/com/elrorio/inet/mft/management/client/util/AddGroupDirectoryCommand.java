/*
 * Adds or replaces one local-directory resource at a virtual path inside a domain's existing
 * group. main parses the arguments into the static CMD. On a help request it prints usage and
 * exits with status 1. Otherwise createCommand reads the four required values, and execute is run
 * on the new instance. process fetches the group with getGroup, has addPath rebuild its resource
 * array so the virtual path maps to realPath, and writes the group back through manager.addGroup.
 * A missing group is reported through a message, while other failures reach main's catch and are
 * printed there.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddGroupDirectoryCommand extends AbstractCommand
{
    /**
     * These options are read only after CMD.setArguments in main. REALPATH_OPT supplies the
     * directory that addPath maps at the virtual path.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption GROUP_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption REALPATH_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false,
        Integer.MAX_VALUE);
    private static final PairOption VIRTUAL_PATH_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[] { DOMAIN_OPT, GROUP_OPT,
        HELP_OPT, VIRTUAL_PATH_OPT, REALPATH_OPT});

    private final String domain;
    private final String group;
    private final String virtualPath;
    private final String realPath;
/**
 * Entries are used by fixed index from main, printUsage, createCommand and process. Index 17, the
 * last, is used only as the message for the real path option in createCommand.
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

                System.exit(1);
            }

            AbstractCommand command = createCommand();

            command.execute();
        }
        catch (Exception e)
        {
            // Any exception from parsing through execute is printed after the prefix in entry 0,
            // and main then returns normally without an error status.
            System.out.println(encryptedMessages[0]+e.getMessage());
        }   
    }

    private static void printUsage()
    {
        System.out.println(encryptedMessages[12]);
        System.out.println();
        System.out.println(encryptedMessages[13]);
        System.out.println();
        System.out.println(encryptedMessages[9]);
        System.out.println(encryptedMessages[8]);
        System.out.println(encryptedMessages[7]);
        System.out.println(encryptedMessages[11]);
        System.out.println(encryptedMessages[10]);
    }

    private static AbstractCommand createCommand() throws Exception
    {
        String domain = getStringValue(CMD, DOMAIN_OPT, encryptedMessages[15]);
        String group = getStringValue(CMD, GROUP_OPT, encryptedMessages[16]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, encryptedMessages[14]);
        String realPath = getStringValue(CMD, REALPATH_OPT, encryptedMessages[17]);

        return new AddGroupDirectoryCommand(getConfigFile(), domain, group, virtualPath, realPath);
    }

    public AddGroupDirectoryCommand(String configFile, String domain, String group,
        String virtualPath, String realPath) throws ManagerException
    {
        super(configFile);

        this.domain = domain;
        this.group = group;
        this.virtualPath = virtualPath;
        this.realPath = realPath;
    }

    protected void process() throws Exception
    {
        try
        {
            System.out.println(encryptedMessages[1]);

            // getGroup throws NoSuchGroupException when the group is absent. That skips every
            // later step in the try, so nothing is written back.
            Group group = getGroup(domain, this.group);

            // The resources are swapped on the fetched Group object itself, and that same object
            // is then passed to manager.addGroup.
            group.setResources(addPath(group.getResources()));

            manager.addGroup(domain, group);

            System.out.println(encryptedMessages[4] + realPath + encryptedMessages[6] 
                + this.group + encryptedMessages[2]);
        }
        catch (AbstractCommand.NoSuchGroupException e)
        {
            // Here group refers to the field, because the local Group declared inside the try is
            // out of scope in the catch.
            System.out.println(encryptedMessages[3] + group + encryptedMessages[5]);
        }
    }

    private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] descriptors)
    {
        int breakFlag = AbstractCommand.breakFlag;
        // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList to allow the
        // remove and add below.
        List descList = new ArrayList(Arrays.asList(descriptors));

        for (Iterator it = descList.iterator(); it.hasNext();)
        {
            VirtualFileDescriptor d = (VirtualFileDescriptor)it.next();

            // With breakFlag zero, each entry whose path equals virtualPath is dropped, so
            // repeating the command replaces the mapping rather than duplicating it. For example,
            // resources [/in, /out] with virtualPath /out become [/in, new /out].
            if (virtualPath.equals(d.getPath()))
            {
                it.remove();
            }

            if (breakFlag != 0)
            {
                break;
            }
        }

        // The new mapping is appended after the surviving entries, so it ends up last even if it
        // replaced an entry earlier in the list.
        descList.add(new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(), realPath, true));

        // Passing a sized VirtualFileDescriptor array makes the raw List return that array type,
        // which the cast requires; a plain toArray would return Object[] and the cast would fail.
        return (VirtualFileDescriptor[])descList.toArray(new VirtualFileDescriptor[descList.size()]);
    }

    // Decodes the obfuscated string constants with a repeating XOR key.
    private static char[] toXorChars(String str)
    {
        // Single-char inputs get an extra XOR with 72 here, which combines with decrypt's first
        // key 95 into a net XOR of 23.
        final char[] strChars = str.toCharArray();
        if (strChars.length == 1) strChars[0] ^= (char)72;
        return strChars;
    }

    private static String decrypt(final char[] strChars)
    {
        // Keys follow the index modulo 5, cycling 95, 96, 114, 28, 72; index 6 is 1 modulo 5, so
        // it gets key 96.
        for (int i = 0; i < strChars.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 72;
                    break;
            }
            strChars[i] = (char)(strChars[i] ^ key);
        }
        // Interning makes equal decoded strings share one pooled instance.
        return new String(strChars).intern();
    }
}
