/*
 * Command-line tool that turns on the HTTP listener of a web configuration with a given address
 * and port. main parses the arguments into the static CMD, stops with status 1 on help, and
 * otherwise builds and executes an instance. process is a read-modify-write: it fetches the
 * current WebConfiguration through the manager and changes only the HTTP address, port and enabled
 * flag. It then sends the whole configuration back with the fetched login resources and logo.
 * Messages and option names are produced at class load by toXorChars and decrypt.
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

public class EnableHttpCommand extends AbstractCommand
{
    private static final PairOption HOST_OPT = new PairOption(
        decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(
        decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(
        decrypt(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * The static parser is filled once by setArguments and then read by createCommand, so the
     * order of those calls matters.
     */
    private static final CommandLine CMD = new CommandLine(
        new Option[]{HOST_OPT, PORT_OPT, HELP_OPT});

    public static void main(String[] args)
    {
        try
        {
            CMD.setArguments(args);

            if (CMD.isSet(HELP_OPT))
            {
                printUsage();
                // Help exits with status 1 before any configuration request is made.
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        }
        catch (Exception e)
        {
            // Every exception is reported as a prefix plus its message and is not rethrown.
            System.out.println(decodedStrings[2] + e.getMessage());
        }
    }

    private static void printUsage()
    {
        // Indexes 6, 9, 5, 7, 8 set the usage line order, with blank lines after the first two.
        System.out.println(decodedStrings[6]);
        System.out.println();
        System.out.println(decodedStrings[9]);
        System.out.println();
        System.out.println(decodedStrings[5]);
        System.out.println(decodedStrings[7]);
        System.out.println(decodedStrings[8]);
    }

    private static AbstractCommand createCommand() throws Exception
    {
        String host  = getStringValue(CMD, HOST_OPT, decodedStrings[3]);
        // 80 is passed as the last argument to getLongValue. The later (int) cast keeps only the
        // low 32 bits of the long, so 4294967376 becomes 80.
        long   port  = getLongValue(CMD, PORT_OPT, decodedStrings[4], new Long(80));
        return new EnableHttpCommand(getConfigFile(), host, (int)port);
    }

    /**
     * Both fields are fixed at construction and only read in process.
     */
    private final String host;
    private final int port;

    public EnableHttpCommand(String config, String host, int port)
        throws ManagerException
    {
        super(config);
        this.host = host;
        this.port = port;
    }

    protected void process() throws Exception
    {
        System.out.println(decodedStrings[0]);
        CommonEventContext context = manager.getContext();
        WebConfigurationFetch configFetch = new WebConfigurationFetch(context);
        // The fetch must run through executeRequest before getWebConfiguration is read, because
        // the configuration comes from that request.
        manager.executeRequest(configFetch);
        WebConfiguration config = configFetch.getWebConfiguration();
        config.setHttpAddress(host);
        config.setHttpPort(port);
        config.setHttpEnabled(true);
        // Login resources and logo from the same fetch are passed back, so the update sends them
        // as they were read.
        SetWebConfigurationTask setConfig = new SetWebConfigurationTask(context, config,
            configFetch.getLoginResources(), configFetch.getLogo());
        manager.executeRequest(setConfig);
        // This line is reached only if both requests returned without throwing.
        System.out.println(decodedStrings[1]);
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
    };

    /**
     * Only a one-char array is altered here, XORing its char with 40; decrypt then processes the
     * same array.
     */
    private static char[] toXorChars(String str)
    {
        char[] ch = str.toCharArray();
        if (ch.length == 1)
        {
            char[] chars = ch;
            chars[0] = (char)(ch[0] ^ 40);
        }
        return ch;
    }

    // XORs each character with a key cycling over five values
    private static String decrypt(char[] chArray)
    {
        // The position cycles through five keys by i % 5. Index 5 restarts at 58, and index 8
        // gives 8 % 5 = 3 and uses 45.
        int n = chArray.length;
        int i = 0;
        while (n > i)
        {
            int keyChar;
            switch (i % 5)
            {
            case 0:
                keyChar = 58;
                break;
            case 1:
                keyChar = 86;
                break;
            case 2:
                keyChar = 58;
                break;
            case 3:
                keyChar = 45;
                break;
            default:
                keyChar = 40;
                break;
            }
            // The change is made in place in the caller's array.
            chArray[i] = (char)(chArray[i] ^ keyChar);
            i++;
        }
        // Equal decoded texts become one shared interned String.
        return new String(chArray).intern();
    }
}
