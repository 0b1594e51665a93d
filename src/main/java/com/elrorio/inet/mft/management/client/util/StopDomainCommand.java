/*
 * Stops one domain named on the command line. main parses the arguments into the static CMD,
 * prints usage and exits with status 1 if help was requested, and otherwise has createCommand read
 * the domain and build an instance, then calls execute on it. process prints a progress line
 * before and after manager.stopDomain. Option names and messages are decoded at class load with
 * this class's own five-value key.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
* Command line utility that stops a domain and prints progress messages before and after the request.
*/


public class StopDomainCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(
            decrypt(toXorChars("")),
                decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(
        decrypt(toXorChars("")),  false, Integer.MAX_VALUE);

    /**
     * CMD is shared static state; createCommand reads it only after main has called setArguments.
     */
    private static final CommandLine CMD = new CommandLine(
        new Option[] { DOMAIN_OPT, HELP_OPT });

    /**
    * This is the main entry method when running from the command line.
    * Screen output is printed to System.out.
    */
    public static void main(String[] args) {

        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // Exiting here prevents createCommand from requiring a domain when only help was
                // requested.
                System.exit(1);
            }
            AbstractCommand cmd = createCommand();
            cmd.execute();
        } catch (Exception e) {
            // Any failure is reduced to a printed message, and the exception is not rethrown.
            System.out.println(messages[8] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[4]);
        System.out.println();
        System.out.println(messages[3]);
        System.out.println();
        System.out.println(messages[1]);
        System.out.println(messages[2]);
    }

    private static AbstractCommand createCommand() throws Exception {
        // A failure to obtain the domain throws before any constructor or manager call happens.
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[0]);
        return new StopDomainCommand(
            getConfigFile(),
            domain);
    }

    private final String domain;

    public StopDomainCommand(String configFile, String domain) throws ManagerException {
        super(configFile);
        this.domain = domain;
    }

    protected void process() throws Exception {
        System.out.println(messages[5] + domain + messages[6]);
        manager.stopDomain(domain);
        // This line is reached only if stopDomain returns normally; an exception skips it.
        System.out.println(messages[5] + domain + messages[7]);
    }

    /**
     * Callers use fixed indices, so reordering entries changes what each message line prints.
     */
    private static final String messages[] = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),  decrypt(toXorChars("")),
            decrypt(toXorChars("")),  decrypt(toXorChars("")) };

    // Single-character strings get an extra XOR on their only character before decryption.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only single-character input gets this extra XOR. The array is a fresh copy, so decrypt
        // can overwrite it in place.
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values.
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with position modulo 5; for example, index 8 uses case 3, key 10.
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal decoded strings share one pooled instance.
        return new String(chars).intern();
    }
}
