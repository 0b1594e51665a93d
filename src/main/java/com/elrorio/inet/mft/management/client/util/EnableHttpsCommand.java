/*
 * Command-line tool that enables the HTTPS listener of a web configuration with a host, a port and
 * a key alias. main parses the arguments into the static CMD, exits with status 1 on help, and
 * otherwise builds and executes an instance. process fetches the current WebConfiguration, sets
 * the HTTPS address, port and enabled flag, and sets the alias derived from the key by getKey. It
 * then sends the configuration back together with the fetched login resources and logo. Text
 * constants are built at class load through toXorChars and decrypt.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.SetWebConfigurationTask;
import com.elrorio.inet.mft.management.WebConfigurationFetch;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;

public class EnableHttpsCommand extends AbstractCommand
{
    private static final PairOption HOST_OPT = new PairOption(
        decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(
        decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption KEY_OPT = new PairOption(
        decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(
        decrypt(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * The parser lists options as host, key, port, help. It is filled by setArguments in main
     * before createCommand reads it.
     */
    private static final CommandLine CMD =
        new CommandLine(new Option[]{HOST_OPT, KEY_OPT, PORT_OPT, HELP_OPT});

    public static void main(String[] args)
    {
        try
        {
            CMD.setArguments(args);

            if (CMD.isSet(HELP_OPT))
            {
                printUsage();
                // Exiting with status 1 here means no configuration is fetched or changed.
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        }
        catch (Exception e)
        {
            // Any exception is printed as a fixed prefix plus its message; main does not rethrow.
            System.out.println(decodedStrings[0] + e.getMessage());
        }
    }

    private static void printUsage()
    {
        // Usage prints indexes 5 and 6 with a blank line after each, then 4, 2, 1, 3.
        System.out.println(decodedStrings[5]);
        System.out.println();
        System.out.println(decodedStrings[6]);
        System.out.println();
        System.out.println(decodedStrings[4]);
        System.out.println(decodedStrings[2]);
        System.out.println(decodedStrings[1]);
        System.out.println(decodedStrings[3]);

    }

    private static AbstractCommand createCommand() throws Exception
    {
        String host = getStringValue(CMD, HOST_OPT, decodedStrings[7]);
        // 443 is passed as the last argument to getLongValue. The (int) cast below keeps only the
        // low 32 bits, so 4294967739 becomes 443.
        long port = getLongValue(CMD, PORT_OPT, decodedStrings[8], new Long(443));
        // The key option is optional; when it is absent, an empty string is stored and handed to
        // getKey.
        String key = CMD.isSet(KEY_OPT) ? CMD.getOptionValue(KEY_OPT) : "";
        return new EnableHttpsCommand(getConfigFile(), host, (int)port, key);
    }

    /**
     * All three fields are fixed at construction and only read in process.
     */
    private final String host;
    private final int port;
    private final String key;

    public EnableHttpsCommand(String config, String host, int port, String key)
        throws ManagerException
    {
        super(config);
        this.host = host;
        this.port = port;
        this.key = key;
    }

    protected void process() throws Exception
    {
        // breakFlag is copied before any request, so the toggle at the end depends on its value at
        // entry.
        int flag = breakFlag;
        System.out.println(decodedStrings[9]);
        CommonEventContext context = manager.getContext();
        WebConfigurationFetch configFetch = new WebConfigurationFetch(context);
        // Executing the fetch is what fills the configuration read on the next line, so this order
        // must stay.
        manager.executeRequest(configFetch);
        WebConfiguration config = configFetch.getWebConfiguration();
        config.setHttpsAddress(host);
        config.setHttpsPort(port);
        config.setHttpsEnabled(true);
        // The alias stored on the configuration is the result of getKey, not the raw option value.
        String configData = getKey(key);
        config.setKeyAlias(configData);
        SetWebConfigurationTask task = new SetWebConfigurationTask(context, config,
            configFetch.getLoginResources(), configFetch.getLogo());
        manager.executeRequest(task);
        System.out.println(decodedStrings[10]);
        // Event.eventToggle is flipped once, only after both requests succeed and only if
        // breakFlag was nonzero at entry.
        if (flag != 0)
        {
            Event.eventToggle = !Event.eventToggle;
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
    };

    /**
     * A one-char array has its char XORed with 41, which also equals the index-4 key in decrypt;
     * longer arrays are returned unchanged.
     */
    private static char[] toXorChars(String str)
    {
        char[] ch = str.toCharArray();
        if (ch.length == 1)
        {
            char[] chars = ch;
            chars[0] = (char)(ch[0] ^ 41);
        }
        return ch;
    }

    // XORs each character with a key cycling over five values
    private static String decrypt(char[] input)
    {
        // The key follows i % 5. Index 2 uses 50, and index 9 gives 9 % 5 = 4 and uses 41;
        // applying the same keys twice returns the original chars.
        int n = input.length;
        int i = 0;
        while (n > i)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 47;
                break;
            case 1:
                key = 43;
                break;
            case 2:
                key = 50;
                break;
            case 3:
                key = 92;
                break;
            default:
                key = 41;
                break;
            }
            // The caller's array is rewritten in place.
            input[i] = (char)(input[i] ^ key);
            i++;
        }
        // The result is interned, so identical decoded texts share one instance.
        return new String(input).intern();
    }
}
