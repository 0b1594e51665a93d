/*
 * Command-line tool that deletes one user account from a domain through the management client.
 * main puts the arguments into the static CMD. A help flag prints usage and exits with status 1;
 * otherwise createCommand reads the domain and account values and the resulting instance is
 * executed. process looks for an account whose login equals the requested value, deletes it only
 * on a match, and prints which case happened. All output text and option names are produced at
 * class load by toXorChars followed by decrypt.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteUserCommand extends AbstractCommand
{
    private static final PairOption DOMAIN_OPT = new PairOption(
        decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption USER_OPT = new PairOption(
        decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(
        decrypt(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * One static parser serves the whole run: setArguments fills it in main, and createCommand
     * reads from it afterwards.
     */
    private static final CommandLine CMD = new CommandLine(
        new Option[] {DOMAIN_OPT, USER_OPT, HELP_OPT});

    public static void main(String[] args)
    {
        try
        {
            CMD.setArguments(args);

            if (CMD.isSet(HELP_OPT))
            {
                printUsage();
                // Exiting here skips config loading and every manager request.
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        }
        catch (Exception e)
        {
            // Failures from any step are reported as a fixed prefix plus the exception message;
            // main swallows them instead of rethrowing.
            System.out.println(decodedStrings[4] + e.getMessage());
        }
    }

    private static void printUsage()
    {
        // Lines print in the index order 9, 12, 10, 8, 7, 11, with a blank line after each of the
        // first two.
        System.out.println(decodedStrings[9]);
        System.out.println();
        System.out.println(decodedStrings[12]);
        System.out.println();
        System.out.println(decodedStrings[10]);
        System.out.println(decodedStrings[8]);
        System.out.println(decodedStrings[7]);
        System.out.println(decodedStrings[11]);
    }

    private static AbstractCommand createCommand() throws Exception
    {
        String domain = getStringValue(CMD, DOMAIN_OPT, decodedStrings[5]);
        String account = getStringValue(CMD, USER_OPT, decodedStrings[6]);
        // The config file location comes from getConfigFile, and the domain and account values
        // come from the parsed CMD.
        return new DeleteUserCommand(getConfigFile(), domain, account);
    }

    /**
     * Set only by the constructor; process and accountExists read them.
     */
    private final String domain;
    private final String account;

    public DeleteUserCommand(String config, String domain, String account)
        throws ManagerException
    {
        // The superclass constructor receives the config path and may throw ManagerException,
        // which this constructor passes on.
        super(config);
        this.domain = domain;
        this.account = account;
    }

    protected void process() throws Exception
    {
        System.out.println(decodedStrings[3]);
        // Deletion is guarded by a lookup, so deleteAccount is only reached for a login that
        // getAccounts(domain) returned.
        if (accountExists())
        {
            manager.deleteAccount(domain, account);
            System.out.println(decodedStrings[2] + account + decodedStrings[0]);

            // A zero breakFlag returns here, leaving the final message for the not-found case
            // only.
            if (breakFlag == 0)
            {
                return;
            }
        }

        System.out.println(decodedStrings[2] + account + decodedStrings[1]);
    }

    private boolean accountExists() throws ManagerException
    {
        // Matching is on getLogin with case-sensitive equals. For logins {"x","y","z"} and account
        // "z", i steps 0, 1, 2 and true is returned; for "w", i reaches 3 and false is returned.
        // With no accounts, false is returned immediately.
        Account[] accounts = manager.getAccounts(domain);
        int i = 0;
        while (true)
        {
            if (i < accounts.length)
            {
                String login = accounts[i].getLogin();
                if (!login.equals(account))
                {
                    i += 1;
                    // The loop repeats only while breakFlag is zero; any other value drops to
                    // return false after the first mismatch.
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
        decrypt(toXorChars("")),
    };

    /**
     * A string of exactly one char has that char XORed with 33 in place. Any other length is
     * returned as is, and decrypt then XORs the array again.
     */
    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            char[] ch = chars;
            ch[0] = (char)(chars[0] ^ 33);
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decrypt(char[] data)
    {
        // The key is chosen by i % 5. Index 3 uses 90, and index 6 gives 6 % 5 = 1 and uses 91.
        // XOR is reversible, so the same keys applied twice restore the original chars.
        for (int i = 0, n = data.length; i < n; i++)
        {
            int keyChar;
            switch (i % 5)
            {
            case 0:
                keyChar = 21;
                break;
            case 1:
                keyChar = 91;
                break;
            case 2:
                keyChar = 104;
                break;
            case 3:
                keyChar = 90;
                break;
            default:
                keyChar = 33;
                break;
            }
            // The input array is modified in place; the new String is made from the changed
            // contents.
            data[i] = (char)(data[i] ^ keyChar);
        }
        // intern() returns a canonical shared instance for each distinct text.
        return new String(data).intern();
    }
}
