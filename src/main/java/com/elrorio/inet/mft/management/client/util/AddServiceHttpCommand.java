/*
 * Command-line tool that adds an HTTP transport service to one domain. main loads the arguments
 * into the shared static CMD parser, and createCommand reads the domain and two required boolean
 * flags from it into a new instance, on which execute is called. process leaves the domain as it
 * is when an HttpServiceDescriptor is already present. Otherwise it appends a new one to the
 * current transport services and writes the list back, stopping and restarting the domain around
 * the write when it is running. Option names and console texts are built by decrypt from encoded
 * literals while the class initialises.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceHttpCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPTION;
    private static final PairOption HTTP_OPTION;
    private static final PairOption HTTPS_OPTION;
    private static final SingleOption HELP_OPTION;
    private static final CommandLine CMD;

    static {
        // Each option name is computed once, at class initialisation, by running the literal
        // through toXorChars and then decrypt.
        DOMAIN_OPTION = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
        HTTP_OPTION = new PairOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
        HTTPS_OPTION = new PairOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
        HELP_OPTION = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
        // CMD is the one parser shared by main and createCommand; main must call setArguments
        // before createCommand reads any value from it.
        CMD = new CommandLine(new Option[] {DOMAIN_OPTION, HTTP_OPTION, HTTPS_OPTION, HELP_OPTION});
    }

    /**
     * Set only by the constructor and read by process: the target domain and the two flags passed
     * to the new HttpServiceDescriptor.
     */
    private String domain;
    private boolean enableHttp;
    private boolean enableHttps;

    /**
     * Cached class object of <code>HttpServiceDescriptor</code>, loaded on first use.
     */
    static Class httpServiceDescriptorClass;
    
    /**
     * Exit status is 0 only when execute returns normally; help, an IllegalArgumentException or
     * any other exception ends at System.exit(1).
     */
    public static void main(String[] args) {
        try {
            // If the arguments cannot be parsed and an IllegalArgumentException is thrown, the
            // usage text is shown instead of an error message.
            CMD.setArguments(args);

            if (CMD.isSet(HELP_OPTION)) {
                printUsage();
                // With breakFlag zero, the help path prints the usage and then falls through to
                // exit status 1 without building a command.
                if (breakFlag != 0) {
                    createCommand().execute();
                    System.exit(0);
                }
            } else {
                createCommand().execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            // Any other failure prints a fixed prefix followed by the exception message, and no
            // usage text.
            System.out.println(strings[6] + e.getMessage());
        }    
        System.exit(1);
    }

    
    /**
     * The usage text is printed in a fixed order, with a blank line after each of the first two
     * entries.
     */
    private static void printUsage() {
        System.out.println(strings[5]);
        System.out.println();
        System.out.println(strings[2]);
        System.out.println();
        System.out.println(strings[4]);
        System.out.println(strings[1]);
        System.out.println(strings[0]);
        System.out.println(strings[3]);
    }    
    

    /**
     * Values are read in the order domain, http, https; if one getter throws, the later ones are
     * not read and no command is built.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPTION, strings[10]);
        boolean http = getBooleanRequiredValue(CMD, HTTP_OPTION, strings[9], strings[8]);
        boolean https = getBooleanRequiredValue(CMD, HTTPS_OPTION, strings[7], strings[8]);
        return new AddServiceHttpCommand(getConfigFile(), domain, http, https);
    }


    /**
     * The superclass constructor runs first with the config file and may throw ManagerException
     * before any field is set.
     */
    public AddServiceHttpCommand(String configFile, String domain, boolean http, boolean https) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.enableHttp = http;
        this.enableHttps = https;
    }

    protected void process() throws Exception {
        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
        // The descriptor class is looked up by name only on the first call and kept in the static
        // field; later calls reuse the cached Class.
        if (isServiceExists(domainDescriptor, httpServiceDescriptorClass == null ? (httpServiceDescriptorClass = loadClass(strings[12])) : httpServiceDescriptorClass)) {
            System.out.println(strings[13]);
            return;
        }
        System.out.println(strings[11]);
        // The new list comes from addService, which is given the domain's current transport
        // descriptors and a new HttpServiceDescriptor built from the two flags.
        TransportServiceDescriptor[] newService = addService(domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES), new HttpServiceDescriptor(enableHttp, enableHttps));
        Configuration[] configurations = domainDescriptor.getConfigurations();

        // For a running domain, the transport services are written while it is stopped, and the
        // domain is started again afterwards.
        if (isDomainRunning(domain)) {
            manager.stopDomain(domain);
            manager.setTransportServices(domain, newService, configurations);
            manager.startDomain(domain);
            if (breakFlag != 0) {
                manager.setTransportServices(domain, newService, configurations);
            }
        } else {
            manager.setTransportServices(domain, newService, configurations);   
        }
        // The success text is printed only after the write and any restart have returned; a
        // failure in either skips it.
        System.out.println(strings[14]);
    }
    
    
    /**
     * A ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError; that error, and
     * any other Throwable from Class.forName, leaves through rethrow unchanged and unchecked.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable x0) {
            throw rethrow(x0);
        }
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

    /**
     * Only a one-character input gets this extra XOR before decrypt; empty and longer inputs are
     * returned as plain char arrays.
     */
    private static char[] toXorChars(String s) {
        char[] cArray = s.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char) (cArray[0] ^ 0x66);
        }
        return cArray;
    }

    /**
     * The array is changed in place: each char is XORed with one of five constants chosen by index
     * modulo 5. For example, index 7 gives 7 % 5 = 2 and uses 19. The result is interned, so equal
     * texts share one instance.
     */
    private static String decrypt(char[] cArray) {
        for (int i = 0; i < cArray.length; i++) {
            switch (i % 5) {
            case 0:
                cArray[i] = (char) (cArray[i] ^ 0x45);
                break;
            case 1:
                cArray[i] = (char) (cArray[i] ^ 0x38);
                break;
            case 2:
                cArray[i] = (char) (cArray[i] ^ 19);
                break;
            case 3:
                cArray[i] = (char) (cArray[i] ^ 0x3f);
                break;
            default:
                cArray[i] = (char) (cArray[i] ^ 0x66);
            }
        }
        return new String(cArray).intern();
    }


	/**
	 * The cast to T is erased, so x is thrown exactly as it is, with no wrapping. The
	 * RuntimeException return type only lets callers write throw rethrow(x).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		throw (T)x;
	}
}
