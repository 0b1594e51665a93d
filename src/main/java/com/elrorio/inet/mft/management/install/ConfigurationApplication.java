/*
 * Command-line tool that writes two manager connection files from host, port and password options.
 * main loads the arguments into the shared parser first, then builds one ManagerConfiguration and
 * writes it to the manager file with DEFAULT_MANAGER_TIMEOUT. It then lowers the timeout on that
 * same object and writes it to the client file. That order matters: the second write reuses the
 * changed object. Rejected arguments print the usage and exit; later failures print either the
 * usage or the error message.
 */
package com.elrorio.inet.mft.management.install;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

public final class ConfigurationApplication {
    private static final String MANAGER_CONFIG_FILE = decode(unmask(""));
    private static final String CLIENT_CONFIG_FILE = decode(unmask(""));
    private static final String[] strings = {decode(unmask("")), decode(unmask("")), decode(unmask(""))};
    /**
     * The client timeout is half the manager timeout: 300000 against 600000.
     */
    private static final int DEFAULT_CLIENT_TIMEOUT = 300000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 600000;
    private static final PairOption HOST_OPT = new PairOption(decode(unmask("")), decode(unmask("")), true, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decode(unmask("")), decode(unmask("")), true, Integer.MAX_VALUE);
    private static final PairOption PASWORD_OPT = new PairOption(decode(unmask("")), decode(unmask("")), true, Integer.MAX_VALUE);
    /**
     * One parser, shared statically, holds the three options; setCommandLineOptions loads it and
     * main reads values from it.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {HOST_OPT, PORT_OPT, PASWORD_OPT});

    /**
     * @param args command line options for host, port and password
     */
    public static void main(String[] args) throws CloneNotSupportedException {
        // Must run before any option value is read, because it loads the arguments into CMD; on
        // rejection the JVM exits here.
        setCommandLineOptions(args);
        try {
            ManagerConfiguration managerConfig = new ManagerConfiguration(
                    CMD.getOptionValue(HOST_OPT), Integer.parseInt(CMD
                            .getOptionValue(PORT_OPT)), CMD
                            .getOptionValue(PASWORD_OPT), DEFAULT_MANAGER_TIMEOUT, false);

            ManagerConfigurationFile managerConfigFile = new ManagerConfigurationFile(
                    MANAGER_CONFIG_FILE, null);
            // The manager file is written before the timeout changes, so it keeps
            // DEFAULT_MANAGER_TIMEOUT.
            managerConfigFile.write(managerConfig);

            // Changes the same object that was just written, so the client file differs from the
            // manager file only in its timeout.
            managerConfig.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
            ManagerConfigurationFile clientConfigFile = new ManagerConfigurationFile(
                    CLIENT_CONFIG_FILE, null);
            clientConfigFile.write(managerConfig);
        } catch (RuntimeException ex) {
            // Any runtime failure, from parsing the port or from either write, prints the usage,
            // and main then returns normally. If the client write fails, the manager file has
            // already been written.
            System.out.println(strings[1] + ConfigurationApplication.class + " " + CMD);
        } catch (Throwable t) {
            // Other throwables, such as checked exceptions and errors, print only their message.
            System.out.println(strings[2] + t.getMessage());
        }
    }

    /**
     * Passes the arguments to the command line parser; prints the usage and exits when they are rejected.
     *
     * @param args command line string[]
     */
    private static void setCommandLineOptions(String[] args) throws CloneNotSupportedException {
        try {
            CMD.setArguments(args);
        } catch (RuntimeException e) {
            System.out.println(strings[1] + ConfigurationApplication.class + " " + CMD);
            // Exits with status 0 even though the arguments were rejected.
            System.exit(0);
        }
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 119; break;
                case 1: key = 7; break;
                case 2: key = 51; break;
                case 3: key = 83; break;
                default: key = 109; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
