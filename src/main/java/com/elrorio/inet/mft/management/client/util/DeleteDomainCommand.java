package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * Deletes selected domain from server
 *
 */
public class DeleteDomainCommand extends AbstractCommand {

    /**
     * Command line option to be used to provide name of the deleted domain.
     */
    private final static PairOption DOMAIN_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * Command line option to be used to get help (all available options).
     */
    private final static SingleOption HELP_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Command line used to process arguments of the main method.
     */
    private final static CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, HELP_OPT});

    private final String domain;

    /**
     * Encoded messages used by the command.
     */
    private static final String[] messages = {decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars(""))};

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
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            System.out.println(messages[4] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[5]);
        System.out.println();
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[7]);
        System.out.println(messages[8]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[0]);
        return new DeleteDomainCommand(getConfigFile(), domain);
    }

    public DeleteDomainCommand(String configFile, String domain) throws ManagerException {
        super(configFile);
        this.domain = domain;
    }

    protected void process() throws Exception {
        System.out.println(messages[1] + domain + messages[2]);
        manager.deleteDomain(domain);
        System.out.println(messages[1] + domain + messages[3]);
    }

    /**
     * Converts an encoded string to characters; a single character is XORed with a fixed key.
     *
     * @param str encoded string.
     * @return characters of the string.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {chars[0] ^= '(';}

               return chars;
    }

    /**
     * Decodes characters with a repeating five-character XOR key.
     */
    private static String decrypt(final char[] chars) {
        for (int i= 0, size = chars.length; i < size; i++) {
            chars[i] ^= (char) ((i % 5) == 0 ? 'n' : ((i % 5) == 1 ? '4' : ((i % 5) == 2 ? '[' : ((i % 5) == 3 ? ']' : '('))));
        }
        return new String(chars).intern();
    }
}
