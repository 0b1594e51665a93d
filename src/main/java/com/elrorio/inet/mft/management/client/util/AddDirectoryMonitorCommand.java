/*
 * Command-line tool that registers a directory monitor in a named domain. main parses the
 * arguments into the shared static CMD. If the help flag is set, it prints usage and exits.
 * Otherwise createCommand reads each option, scales the interval by TIME_FACTOR and the quota by
 * QUOTA_FACTOR, and builds an instance. Its process method wraps those values in a
 * DirectoryMonitor and hands it to the inherited manager. Every user-facing string, option names
 * included, is produced at class initialization by toXorChars and decrypt.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * Each instance holds one fully parsed request; all option parsing happens in the static methods
 * before construction.
 */
public class AddDirectoryMonitorCommand extends AbstractCommand {

    /**
     * Multiplier applied to the value read for the interval, so a value of 30 is stored as 30000.
     */
    private static final long TIME_FACTOR = 1000;
    /**
     * Multiplier applied to the quota argument: 1024 * 1024 = 1048576, so a quota of 5 becomes
     * 5242880.
     */
    private static final long QUOTA_FACTOR = 1024 * 1024;

    /**
     * Each pair option is built from two decoded names; the remaining constructor arguments are
     * the same for every option in this class.
     */
    private static final PairOption DOMAIN_OPT     = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption NAME_OPT       = new PairOption(decrypt(toXorChars("")),  decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PATH_OPT       = new PairOption(decrypt(toXorChars("")),  decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption INTERVAL_OPT   = new PairOption(decrypt(toXorChars("")),  decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption QUOTA_OPT      = new PairOption(decrypt(toXorChars("")),  decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    /**
     * Flag options: only their presence matters, and it is read through CMD.isSet.
     */
    private static final SingleOption ADD_OPT       = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption EDIT_OPT      = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption DELETE_OPT    = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption RECURSIVE_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT      = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * Shared parser: main fills it once with setArguments, and createCommand then reads every
     * value from the same instance, so values are only meaningful after setArguments has run.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] { DOMAIN_OPT, PATH_OPT, HELP_OPT,
                                                                         NAME_OPT, INTERVAL_OPT, QUOTA_OPT,
                                                                         ADD_OPT, EDIT_OPT, DELETE_OPT, RECURSIVE_OPT});

    public static void main(String[] args) {

        try {
            CMD.setArguments(args);
            // Help is checked before any value is read, so a help request never reaches
            // createCommand, the config file or the manager.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception ex) {
            // Any failure ends here and only its message is printed after texts[20], after which
            // main returns normally. This includes a NumberFormatException from a non-numeric
            // quota and a ManagerException from the constructor.
            System.out.println(texts[20] + ex.getMessage());
        }
    }

    /**
     * Prints the usage lines in a fixed order that does not follow their array indices, so
     * renumbering texts entries changes this output.
     */
    private static void printUsage() {
        System.out.println(texts[3]);
        System.out.println();
        System.out.println(texts[7]);
        System.out.println();
        System.out.println(texts[0]);
        System.out.println(texts[9]);
        System.out.println(texts[10]);
        System.out.println(texts[8]);
        System.out.println(texts[11]);
        System.out.println(texts[6]);
        System.out.println(texts[5]);
        System.out.println(texts[4]);
        System.out.println(texts[2]);
        System.out.println(texts[1]);
    }

    /**
     * Reads the three string options, passing texts[14], texts[13] and texts[12] as the third
     * getStringValue argument. It also reads the four flags before converting units.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, texts[14]);
        String name = getStringValue(CMD, NAME_OPT, texts[13]);
        String path = getStringValue(CMD, PATH_OPT, texts[12]);
        boolean onAdd = CMD.isSet(ADD_OPT);
        boolean onEdit = CMD.isSet(EDIT_OPT);
        boolean onDelete = CMD.isSet(DELETE_OPT);
        boolean recursive = CMD.isSet(RECURSIVE_OPT);
        // Whatever getLongValue returns is multiplied by TIME_FACTOR, so the stored interval is
        // 1000 times the value it yields.
        long interval = getLongValue(CMD, INTERVAL_OPT, texts[16], new Long(60 * 60 * TIME_FACTOR)) * TIME_FACTOR;
        String quotaStr = getStringValue(CMD, QUOTA_OPT, texts[15]);
        // An empty quota string means no quota and leaves null. Otherwise the text must parse as a
        // long, so 5 becomes 5 * 1048576 = 5242880, and unparsable text throws
        // NumberFormatException out to main.
        Long quota = quotaStr.length() > 0
                ? new Long(Long.parseLong(quotaStr) * QUOTA_FACTOR)
                : null;
        // getConfigFile is inherited, and its result is handed to the superclass constructor.
        String configFile = getConfigFile();
        return new AddDirectoryMonitorCommand(configFile,
                                              domain,
                                              name,
                                              path,
                                              interval,
                                              quota,
                                              onAdd,
                                              onEdit,
                                              onDelete,
                                              recursive);
    }

    /**
     * All fields are final and set once in the constructor; process only reads them.
     */
    private final String  domain;
    private final String  name;
    private final String  path;
    private final long    interval;
    /**
     * Null when no quota was given; process then passes null instead of a DirectoryQuota.
     */
    private final Long    quota;
    private final boolean monitorAdding;
    private final boolean monitorEditing;
    private final boolean monitorDeleting;
    private final boolean monitorRecursive;

    /**
     * Private, so instances come only from createCommand. The superclass constructor runs first
     * and may throw ManagerException before any field is assigned.
     */
    private AddDirectoryMonitorCommand(String configFile,
                                       String domain,
                                       String name,
                                       String path,
                                       long interval,
                                       Long quota,
                                       boolean monitorAdding,
                                       boolean monitorEditing,
                                       boolean monitorDeleting,
                                       boolean monitorRecursive) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.name = name;
        this.path = path;
        this.interval = interval;
        this.quota = quota;
        this.monitorAdding = monitorAdding;
        this.monitorEditing = monitorEditing;
        this.monitorDeleting = monitorDeleting;
        this.monitorRecursive = monitorRecursive;
    }

    /**
     * Builds the monitor from the stored fields and registers it under domain through the
     * inherited manager. The closing message is printed only if addDirectoryMonitor returns
     * without throwing.
     */
    protected void process() throws Exception {
        System.out.println(texts[17]);
        DirectoryMonitor monitor = new DirectoryMonitor(name,
                                                        path,
                                                        interval,
                                                        monitorAdding,
                                                        monitorEditing,
                                                        monitorDeleting,
                                                        monitorRecursive,
                                                        quota != null
                                                                ? new DirectoryQuota(quota.longValue())
                                                                : null);
        manager.addDirectoryMonitor(domain, monitor);
        System.out.println(texts[19] + name + texts[18]);
    }

    /**
     * Declared after the options and CMD, and static initializers run in textual order, so nothing
     * initialized above may read texts, which is still null then. Entries after 8 carry no index
     * comment and are counted by position, up to texts[20].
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
                                            , decrypt(toXorChars(""))
                                            , decrypt(toXorChars(""))
                                            , decrypt(toXorChars(""))
                                            , decrypt(toXorChars(""))
                                            , decrypt(toXorChars(""))
                                            , decrypt(toXorChars(""))
                                            };

    /**
     * toCharArray returns a fresh array, so decrypt can overwrite it in place. Only a
     * one-character input is XORed with 0x7b first; empty or longer input passes through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    /**
     * XORs each character with a five-character key chosen by position modulo 5; for example
     * position 7 gives 7 % 5 = 2 and uses '|'. Empty input yields an empty string. The result is
     * interned, so equal texts share one String instance.
     */
    private static String decrypt(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0
                    ? '\\'
                    : ((i % 5) == 1
                    ? 'd'
                    : ((i % 5) == 2
                    ? '|'
                    : ((i % 5) == 3
                    ? '$'
                    : '{')))));
        }
        return new String(chars).intern();
    }
}
