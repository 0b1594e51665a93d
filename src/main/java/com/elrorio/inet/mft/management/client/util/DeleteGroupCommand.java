/*
 * Command-line tool that removes one group from a domain through the management client. main loads
 * the arguments into the shared static CMD. If the help option is set, it prints usage and exits
 * with status 1. Otherwise createCommand reads the domain and group values, builds an instance and
 * calls execute on it. process checks the domain's group list for an exact name match, calls
 * deleteGroup only when one is found, and reports the outcome. Every printed line comes from
 * decodedStrings, which is built at class load by toXorChars and decrypt.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteGroupCommand extends AbstractCommand
{
    /**
     * Each option name comes from a literal passed through toXorChars and then decrypt at class
     * load, the same pair of calls that fills decodedStrings.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(
        decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption GROUP_OPT = new PairOption(
        decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(
        decrypt(toXorChars("")), false, Integer.MAX_VALUE);


    /**
     * CMD is static and shared: main fills it with setArguments, and createCommand later reads the
     * same instance, so createCommand must run after setArguments.
     */
    private static final CommandLine CMD = new CommandLine(
        new Option[] {DOMAIN_OPT, GROUP_OPT, HELP_OPT});

    public static void main(String[] args)
    {
        try
        {
            CMD.setArguments(args);

            if (CMD.isSet(HELP_OPT))
            {
                printUsage();
                // Help ends the process with status 1 before any configuration is read or any
                // manager call is made.
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        }
        catch (Exception e)
        {
            // Any exception from parsing, construction or execute lands here; its message is
            // printed after a fixed prefix and is not rethrown.
            System.out.println(decodedStrings[9] + e.getMessage());
        }
    }

    private static void printUsage()
    {
        // Usage lines are printed by fixed indexes (0, 1, then 4, 3, 2), not in array order, with
        // blank lines after the first two.
        System.out.println(decodedStrings[0]);
        System.out.println();
        System.out.println(decodedStrings[1]);
        System.out.println();
        System.out.println(decodedStrings[4]);
        System.out.println(decodedStrings[3]);
        System.out.println(decodedStrings[2]);
    }

    private static AbstractCommand createCommand() throws Exception
    {
        String domain = getStringValue(CMD, DOMAIN_OPT, decodedStrings[11]);
        String group  = getStringValue(CMD, GROUP_OPT, decodedStrings[10]);
        // The configuration file path comes from getConfigFile, and both option values come from
        // CMD.
        return new DeleteGroupCommand(getConfigFile(), domain, group);
    }

    /**
     * Both fields are set once in the constructor and are only read afterwards.
     */
    private final String domain;
    private final String group;

    public DeleteGroupCommand(String config, String domain, String group) throws
        ManagerException
    {
        super(config);
        this.domain = domain;
        this.group = group;
    }

    protected void process() throws Exception
    {
        System.out.println(decodedStrings[6]);
        // The existence check comes first, so deleteGroup is only called for a name that
        // getGroups(domain) actually returned.
        if (groupExists())
        {
            manager.deleteGroup(domain, group);
            System.out.println(decodedStrings[5] + group + decodedStrings[8]);

            // With breakFlag at zero this returns, so the message at the end is printed only for a
            // group that was not found.
            if (breakFlag == 0)
            {
                return;
            }
        }

        System.out.println(decodedStrings[5] + group + decodedStrings[7]);
    }

    private boolean groupExists() throws Exception
    {
        // Linear scan using case-sensitive equals on each group's name. For names {"a","b"} and
        // group "b", i goes 0 then 1 and true is returned; for "c", i reaches 2 and false is
        // returned. An empty array returns false at once.
        Group[] groups = manager.getGroups(domain);
        int i = 0;
        while (true)
        {
            if (i < groups.length)
            {
                String name = groups[i].getName();
                if (!name.equals(group))
                {
                    i += 1;
                    // After a mismatch the scan only continues while breakFlag is zero; otherwise
                    // control falls through to return false.
                    if (breakFlag == 0)
                    {
                        continue;
                    }
                }
                else
                {
                    return true;
                }
            }
            return false;
        }
    }

    // Obfuscated string constants, decoded at class initialization
    private static final String[] decodedStrings = {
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
    };

    /**
     * Only a one-character array is changed: its single char is XORed with 120 in place. Longer
     * arrays pass through untouched. Either way the same array then goes to decrypt, so a
     * one-character string is XORed twice at index 0.
     */
    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            char[] ch = chars;
            ch[0] = (char)(chars[0] ^ 120);
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decrypt(char[] chars)
    {
        // The key depends only on i % 5. For example, index 7 gives 7 % 5 = 2 and uses key 21,
        // while index 10 restarts the cycle at 90. Because XOR is its own inverse, applying the
        // same keys again restores the input.
        for (int i = 0, n = chars.length; i < n; i++)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 90;
                break;
            case 1:
                key = 90;
                break;
            case 2:
                key = 21;
                break;
            case 3:
                key = 71;
                break;
            default:
                key = 120;
                break;
            }
            // The caller's array is overwritten in place before the String is built from it.
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }
}
