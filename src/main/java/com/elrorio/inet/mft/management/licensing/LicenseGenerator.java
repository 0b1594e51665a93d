/*
 * Command-line tool that builds a License from option values and saves it, signed with a key pair
 * read from a PKCS#8 key file. generate first loads the arguments into the shared static
 * CommandLine. It then reads each option, maps a host or expiration equal to its marker to null,
 * and writes through LicenseFile to defaultFile, optionally prefixed. Failures are printed to
 * standard output rather than thrown.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LicenseGenerator {

    private static final String noHostMarker = toString(toChars(""));
    private static final String dateFormatPattern = toString(toChars(""));
    private static final String defaultFile = toString(toChars(""));
    private static final String noExpirationMarker = toString(toChars(""));
    /**
     * messages[0] is printed with the class and command-line description when arguments or runtime
     * checks fail. messages[2] is printed with the exception message for any other failure.
     */
    private static final String[] messages = new String[] {
                    toString(toChars("")),
                    toString(toChars("")),
                    toString(toChars(""))
    };
    private static final PairOption productOption = new PairOption(toString(toChars("")), toString(toChars("")), true, Integer.MAX_VALUE);
    private static final PairOption ownerOption = new PairOption(toString(toChars("")), toString(toChars("")), true, Integer.MAX_VALUE);
    private static final PairOption typeOption = new PairOption(toString(toChars("")), toString(toChars("")), true, Integer.MAX_VALUE);
    private static final PairOption hostOption = new PairOption(toString(toChars("")), toString(toChars("")), true, Integer.MAX_VALUE);
    private static final PairOption expirationOption = new PairOption(toString(toChars("")), toString(toChars("")), true, Integer.MAX_VALUE);
    private static final PairOption keyFileOption = new PairOption(toString(toChars("")), toString(toChars("")), true, Integer.MAX_VALUE);
    private static final PairOption outputPrefixOption = new PairOption(toString(toChars("")), toString(toChars("")), false, Integer.MAX_VALUE);
    /**
     * Holds the parsed arguments that every getOptionValue call below reads, so applyArguments
     * must run before them.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{productOption, ownerOption, typeOption, hostOption, expirationOption, keyFileOption, outputPrefixOption});

    public static void generate(String[] args) {
        // On bad arguments this prints usage and exits the JVM with status 0, so the try block
        // below never runs.
        applyArguments(args);

        try {
            String product = commandLine.getOptionValue(productOption);
            String owner = commandLine.getOptionValue(ownerOption);
            String type = commandLine.getOptionValue(typeOption);
            String host = readHost();
            String outputPrefix = commandLine.getOptionValue(outputPrefixOption);

            // The date is parsed before the License is built. A malformed date throws
            // ParseException, which the Throwable branch reports with messages[2].
            Date expirationDate = parseDate(expirationOption);
            License license = new License(product, owner, type, host, expirationDate);

            String keyFileName = commandLine.getOptionValue(keyFileOption);
            PKCS8KeyPairFile passwordRecordFile = new PKCS8KeyPairFile(new File(keyFileName));
            KeyPairRecord k = passwordRecordFile.getKeyPair();

            // With a non-empty prefix, the name is the prefix, then a literal string, then
            // defaultFile. A null or empty prefix leaves defaultFile unchanged.
            String outputFile = defaultFile;
            if (outputPrefix != null && !outputPrefix.equals("")) {
                outputFile = outputPrefix + "" + outputFile;
            }

            new LicenseFile(outputFile, k.getPublic(), k.getPrivate()).save(license);
        } catch (RuntimeException e) {
            System.out.println(messages[0] + LicenseGenerator.class + " " + commandLine);
        } catch (Throwable e) {
            System.out.println(messages[2] + e.getMessage());
        }
    }

    private static void applyArguments(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Exception e) {
            System.out.println(messages[0] + LicenseGenerator.class + " " + commandLine);
            System.exit(0);
        }
    }

    private static Date parseDate(Option option) throws ParseException {
        String date = commandLine.getOptionValue(option);
        // If getOptionValue returns null, this throws NullPointerException, which generate reports
        // through its RuntimeException branch.
        return !date.equalsIgnoreCase(noExpirationMarker) ? new SimpleDateFormat(dateFormatPattern).parse(date) : null;
    }

    private static String readHost() {
        String host = commandLine.getOptionValue(hostOption);
        // A host matching noHostMarker, ignoring case, yields null, and LicenseFile later writes
        // that null as its own marker.
        return !host.equalsIgnoreCase(noHostMarker) ? host : null;
    }

    /**
     * When the input has exactly one character, that character is XORed with 93. Other inputs pass
     * through unchanged.
     */
    private static char[] toChars(String value) {
        char[] cc = value.toCharArray();
        if (cc.length == 1) {
            cc[0] ^= 93;
        }
        return cc;
    }

    /**
     * Each char is XORed in place with a value picked by its index modulo 5: 76, 39, 27, 111, then
     * 93. The result is interned.
     */
    private static String toString(char[] cc) {
        for (int i = 0, s = cc.length; i < s; i++) {
            cc[i] ^= i % 5 == 0 ? 76 : i % 5 == 1 ? 39 : i % 5 == 2 ? 27 : i % 5 == 3 ? 111 : 93;
        }
        return new String(cc).intern();
    }

}
