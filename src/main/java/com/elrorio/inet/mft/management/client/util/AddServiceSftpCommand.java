/*
 * Command-line tool that adds an SFTP transport service to one domain. main loads the arguments
 * into the static CMD parser. If help is set, it prints the usage and exits with status 1;
 * otherwise createCommand reads domain, host, port, authentication and an optional key into a new
 * instance, on which execute is called. process appends an SftpServiceDescriptor to the domain's
 * current transport services without first checking for an existing one, and stops and restarts a
 * running domain around the write. Option names and console texts are decoded at class
 * initialisation by this class's own decrypt constants.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.Event;

public class AddServiceSftpCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT;
    private static final PairOption HOST_OPT;
    private static final PairOption PORT_OPT;
    private static final PairOption AUTHENTICATION_OPT;
    private static final PairOption KEY_OPT;
    private static final SingleOption HELP_OPT;
    private static final CommandLine CMD;

    static {
        DOMAIN_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
        HOST_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
        PORT_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
        AUTHENTICATION_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
        KEY_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
        HELP_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
        // The parser knows all six options; main sets its arguments and createCommand reads them.
        CMD = new CommandLine(new Option[] {DOMAIN_OPT, HOST_OPT, PORT_OPT, AUTHENTICATION_OPT, HELP_OPT, KEY_OPT});        
    }


    /**
     * Set only by the constructor and used by process to build the SftpServiceDescriptor; key is
     * an empty string when the option was not given.
     */
    private String domain;
    private String host;
    private int port;
    private String authentication;
    private String key;
    

    /**
     * Any exception, including one from argument parsing, is printed as a prefix plus its message,
     * and main then returns without calling System.exit.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // After the usage text the JVM stops with status 1, so no command is built or run.
                System.exit(1);
            }

            createCommand().execute();
        } catch (Exception e) {
            System.out.println(strings[0] + e.getMessage());
        }    
    }

    
    /**
     * The usage text is printed in a fixed order, with blank lines after the first two entries.
     */
    private static void printUsage() {
        System.out.println(strings[3]);
        System.out.println();
        System.out.println(strings[7]);
        System.out.println();
        System.out.println(strings[2]);
        System.out.println(strings[4]);
        System.out.println(strings[8]);
        System.out.println(strings[1]);
        System.out.println(strings[6]);
        System.out.println(strings[5]);
    }    
    

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, strings[13]);
        String host = getStringValue(CMD, HOST_OPT, strings[12]);
        // The port defaults to 22. The long value is narrowed with intValue, so 4294967318, which
        // is 2^32 + 22, also becomes 22.
        int port = getLongValue(CMD, PORT_OPT, strings[14], new Long(22)).intValue();
        String authentication = getStringValue(CMD, AUTHENTICATION_OPT, strings[11]);
        // The key is optional: when the option is absent, the empty string is stored and later
        // passed through getKey like any other value.
        String key = CMD.isSet(KEY_OPT) ? CMD.getOptionValue(KEY_OPT) : "";
        return new AddServiceSftpCommand(getConfigFile(), domain, host, port, authentication, key);
    }


    /**
     * The superclass constructor runs first and may throw ManagerException before the fields are
     * set.
     */
    public AddServiceSftpCommand(String configFile, String domain, String host, int port, String authentication, String key) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.authentication = authentication;
        this.key = key;
    }


    protected void process() throws Exception {
        // breakFlag is copied here, before any manager call, and that copy is the base used at the
        // end of process.
        int flag = breakFlag;
        System.out.println(strings[9]);
        
        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
        // The running state is read once; that same value decides both the stop before the write
        // and the restart after it.
        boolean running = isDomainRunning(domain);
        if (running) {
            manager.stopDomain(domain);
        }
        // The new service list from addService is written with the domain's existing
        // configurations. The key string goes through getKey before the descriptor is built.
        manager.setTransportServices(
            domain, 
            addService(domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES), 
                    new SftpServiceDescriptor(host, port, authentication, getKey(key))), 
            domainDescriptor.getConfigurations()); 
        if (running) {
            manager.startDomain(domain);
        }

        // The success text is printed only after the write and any restart return without an
        // exception.
        System.out.println(strings[10]);        
        if (Event.eventToggle) {
            flag++;
            breakFlag = flag;
        }
    }

    
    /**
     * Only a one-character input gets this extra XOR before decrypt; every other length is passed
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cArray = s.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char) (cArray[0] ^ 0x63);
        }
        return cArray;
    }

    /**
     * The array is changed in place, with one of five XOR constants chosen by index modulo 5. For
     * example, index 9 gives 9 % 5 = 4 and takes the default branch, 99. The result is interned.
     */
    private static String decrypt(char[] cArray) {
        for (int i = 0; i < cArray.length; i++) {
            switch (i % 5) {
            case 0:
                cArray[i] = (char) (cArray[i] ^ 81);
                break;
            case 1:
                cArray[i] = (char) (cArray[i] ^ 6);
                break;
            case 2:
                cArray[i] = (char) (cArray[i] ^ 65);
                break;
            case 3:
                cArray[i] = (char) (cArray[i] ^ 39);
                break;
            default:
                cArray[i] = (char) (cArray[i] ^ 99);
            }
        }
        return new String(cArray).intern();
    }


    // Encoded message texts, decoded at class initialisation.
    private static final String[] strings = {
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
            decrypt(toXorChars("")) };
}
