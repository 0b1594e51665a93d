/*
 * Registers an FTP transport service alongside a domain's existing transport services. If the
 * domain was running, it is stopped before the change and started again afterwards. main loads the
 * arguments into the shared CMD; on a help request it prints usage and exits with status 1.
 * Otherwise createCommand reads domain, host, port, type and an optional key and builds an
 * instance for execute. process reads the domain descriptor first. It then passes the current
 * transport service descriptors plus a new FtpServiceDescriptor through addService. The result
 * goes to manager.setTransportServices together with the unchanged configurations.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceFtpCommand extends AbstractCommand
{
    private static final PairOption DOMAIN_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption HOST_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TYPE_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    /**
     * KEY_OPT is read only when set: createCommand otherwise passes an empty key string on to
     * getKey.
     */
    private static final PairOption KEY_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[] { DOMAIN_OPT, HOST_OPT,
        PORT_OPT, TYPE_OPT, KEY_OPT, HELP_OPT});

    private final String domain;
    private final String host;
    private final int port;
    private final String type;
    private final String key;
/**
 * Entries are looked up by position from main, printUsage, createCommand and process; index 10
 * serves as the error prefix in main.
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
            // Prints failures from any stage and returns normally instead of exiting with an error
            // status.
            System.out.println(encryptedMessages[10]+e.getMessage());
        }
    }

    private static void printUsage()
    {
        System.out.println(encryptedMessages[3]);
        System.out.println();
        System.out.println(encryptedMessages[4]);
        System.out.println();
        System.out.println(encryptedMessages[7]);
        System.out.println(encryptedMessages[5]);
        System.out.println(encryptedMessages[6]);
        System.out.println(encryptedMessages[1]);
        System.out.println(encryptedMessages[2]);
        System.out.println(encryptedMessages[0]);
    }

    private static AbstractCommand createCommand() throws Exception
    {
        String domain = getStringValue(CMD, DOMAIN_OPT, encryptedMessages[11]);
        String host = getStringValue(CMD, HOST_OPT, encryptedMessages[12]);
        // A Long of 21 is handed to getLongValue as the default value. intValue then narrows the
        // long, so a value beyond the int range wraps around instead of failing.
        int port = getLongValue(CMD, PORT_OPT, encryptedMessages[13], new Long(21)).intValue();
        String type = getStringValue(CMD, TYPE_OPT, encryptedMessages[14]);
        String key = CMD.isSet(KEY_OPT) ? CMD.getOptionValue(KEY_OPT) : "";

        return new AddServiceFtpCommand(getConfigFile(), domain, host, port, type, key);
    }

    public AddServiceFtpCommand(String configFile, String domain, String host, int port,
        String type, String key) throws ManagerException
    {
        super(configFile);

        this.domain = domain;
        this.host = host;
        this.port = port;
        this.type = type;
        this.key = key;
    }

    protected void process() throws Exception
    {
        System.out.println(encryptedMessages[9]);

        // The descriptor is read before any stop, so its transport services and configurations
        // reflect the domain as it was found.
        DomainDescriptor dd = getDomainDescriptor(domain);

        // The running state is recorded first so the domain is restarted only if it was running; a
        // stopped domain stays stopped.
        boolean wasRuning = isDomainRunning(domain);

        if (wasRuning)
        {
            manager.stopDomain(domain);
        }

        // If addService or this call throws, the exception propagates before the restart below, so
        // a domain stopped above stays stopped.
        manager.setTransportServices(domain,
            addService(dd.findServiceDescriptors(TRANSPORT_SERVICES), new FtpServiceDescriptor(
                host, port, type, getKey(key))), dd.getConfigurations());

        if (wasRuning)
        {
            manager.startDomain(domain);
        }

        System.out.println(encryptedMessages[8]);
    }

    // Decodes the obfuscated string constants with a repeating XOR key.
    private static char[] toXorChars(String str)
    {
        // A one-char input is XORed with 93 here and with 73 in decrypt, a net XOR of 20.
        final char[] strChars = str.toCharArray();
        if (strChars.length == 1) strChars[0] ^= (char)93;
        return strChars;
    }

    private static String decrypt(final char[] strChars)
    {
        // Keys cycle by index modulo 5 through 73, 7, 94, 76, 93. Since XOR undoes itself,
        // applying the same cycle again gives back the input.
        for (int i = 0; i < strChars.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 93;
                    break;
            }
            strChars[i] = (char)(strChars[i] ^ key);
        }
        return new String(strChars).intern();
    }
}
