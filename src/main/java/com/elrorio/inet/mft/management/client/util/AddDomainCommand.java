/*
 * Command-line tool that creates a domain and then starts it. main parses arguments into the
 * static CMD and shows usage and exits on help. Otherwise createCommand reads the domain name, log
 * directory and datastore directory and builds an instance. process assembles a DomainDescriptor
 * with a fixed list of eleven service descriptors, registers it with the inherited manager and
 * starts the domain by name. All strings come from toXorChars and decrypt at class initialization.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * The constructor here is public, so instances can also be created directly with a config file and
 * the three values, without going through main.
 */
public class AddDomainCommand extends AbstractCommand {

    /**
     * Every option is built from decoded names with the same remaining arguments; only HELP_OPT is
     * a presence flag.
     */
    private static final PairOption DOMAIN_OPT  = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption LOG_DIRECTORY_OPT  = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DATASTORE_DIRECTORY_OPT  = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    /**
     * Shared parser, filled by main through setArguments and read afterwards by createCommand.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] { DOMAIN_OPT, LOG_DIRECTORY_OPT, DATASTORE_DIRECTORY_OPT, HELP_OPT });

    /**
     * Set once in the constructor; logDirectory and datastoreDir feed the log and file store
     * descriptors.
     */
    private final String domain;
    private final String logDirectory;
    private final String datastoreDir;

    public static void main(String[] args) {

        try {
            CMD.setArguments(args);
            // Help is handled before createCommand, so asking for usage never touches the config
            // file or the manager.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception ex) {
            // Any exception from parsing, construction or execute is reduced to its message after
            // texts[7], and main then returns normally.
            System.out.println(texts[7] + ex.getMessage());
        }
    }

    /**
     * Output order follows this call sequence, not the array indices.
     */
    private static void printUsage() {
        System.out.println(texts[8]);
        System.out.println();
        System.out.println(texts[13]);
        System.out.println();
        System.out.println(texts[11]);
        System.out.println(texts[9]);
        System.out.println(texts[12]);
        System.out.println(texts[10]);
    }

    /**
     * Reads the three string options, passing texts[0], texts[2] and texts[1] as the third
     * getStringValue argument. None of the values is checked here before construction.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, texts[0]);
        String logDir = getStringValue(CMD, LOG_DIRECTORY_OPT, texts[2]);
        String dataStoreDir = getStringValue(CMD, DATASTORE_DIRECTORY_OPT, texts[1]);
        String configFile = getConfigFile();
        return new AddDomainCommand(configFile, domain, logDir, dataStoreDir);
    }

    /**
     * Calls the superclass constructor first, which may throw ManagerException before any field is
     * set.
     */
    public AddDomainCommand(String configFile, String domain, String logDirectory, String datastoreDir) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.logDirectory = logDirectory;
        this.datastoreDir = datastoreDir;
    }

    /**
     * The domain is added before it is started, and the start refers to it only by name. If either
     * manager call throws, the closing message is not printed and the exception propagates to the
     * caller.
     */
    protected void process() throws Exception {
        System.out.println(texts[5] + domain + texts[4]);
        DomainDescriptor descriptor = createDomainDescriptor();
        manager.addDomain(descriptor);
        manager.startDomain(domain);
        System.out.println(texts[6] + domain + texts[3]);
    }

    private DomainDescriptor createDomainDescriptor() {
        // The descriptor gets an empty second argument. Every domain built here receives the same
        // service list, differing only in the two directories.
        DomainDescriptor descriptor = new DomainDescriptor(domain, "");
        descriptor.addServiceDescriptor(new FileStoreServiceDescriptor(datastoreDir));
        // The log service takes the log directory, texts[14] and 0L.
        descriptor.addServiceDescriptor(new FileLogServiceDescriptor(logDirectory, texts[14], 0L));
        descriptor.addServiceDescriptor(new AccountAuthenticationServiceDescriptor());
        descriptor.addServiceDescriptor(new StatisticsServiceDescriptor());
        descriptor.addServiceDescriptor(new ReportServiceDescriptor());
        descriptor.addServiceDescriptor(new ResourceServiceDescriptor());
        descriptor.addServiceDescriptor(new EventServiceDescriptor());
        descriptor.addServiceDescriptor(new IPAccessServiceDescriptor());
        descriptor.addServiceDescriptor(new DirectoryMonitorServiceDescriptor());
        descriptor.addServiceDescriptor(new PasswordServiceDescriptor());
        descriptor.addServiceDescriptor(new AccountTemplateServiceDescriptor());
        return descriptor;
    }

    /**
     * Declared after the options, so no static initializer above may read it; entries 9 to 14 are
     * counted by position.
     */
    private static final String[] texts = { /* 0 */ decrypt(toXorChars("")), 
                                            /* 1 */ decrypt(toXorChars("")), 
                                            /* 2 */ decrypt(toXorChars("")), 
                                            /* 3 */ decrypt(toXorChars("")), 
                                            /* 4 */ decrypt(toXorChars("")), 
                                            /* 5 */ decrypt(toXorChars("")), 
                                            /* 6 */ decrypt(toXorChars("")), 
                                            /* 7 */ decrypt(toXorChars("")), 
                                            /* 8 */ decrypt(toXorChars(""))

                                            , decrypt(toXorChars(""))
                                            , decrypt(toXorChars(""))
                                            , decrypt(toXorChars(""))
                                            , decrypt(toXorChars(""))
                                            , decrypt(toXorChars(""))
                                            , decrypt(toXorChars(""))
                                            };

    /**
     * Returns a new array, so decrypt may change it in place. A single-character input is XORed
     * with 0x1b, and any other length passes through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    /**
     * XORs each character with a five-entry key picked by position modulo 5; for example position
     * 6 gives 6 % 5 = 1 and uses the character 0x10. Empty input gives an empty string, and the
     * result is interned.
     */
    private static String decrypt(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0
                    ? 'M'
                    : ((i % 5) == 1
                    ? '\u0010'
                    : ((i % 5) == 2
                    ? '\u001f'
                    : ((i % 5) == 3
                    ? '.'
                    : '\u001b')))));
        }
        return new String(chars).intern();
    }
}
