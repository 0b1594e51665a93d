/*
 * Command-line tool that generates a key pair for the algorithm named in the arguments, using the
 * Bouncy Castle provider. It writes the pair as a PKCS#8 key-pair file and the public key as an
 * SSH public-key file, each named from the output prefix. The PKCS#8 file is the same kind
 * LicenseGenerator reads its signing keys from.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.keystore.SshPublicKeyFile;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class LicenseKeyGenerator {
    private static final PairOption keyAlgorithmOption = new PairOption(toString(toChars("")), toString(toChars("")), true, Integer.MAX_VALUE);
    private static final PairOption outputPrefixOption = new PairOption(toString(toChars("")), toString(toChars("")), true, Integer.MAX_VALUE);
    private static final CommandLine commandLine = new CommandLine(new Option[]{keyAlgorithmOption, outputPrefixOption});
    private static final String[] messages = new String[] {toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars(""))};

    public static void generateKeys(String[] args) {
        applyArguments(args);
        // The provider is registered on each call before the lookup. Security.addProvider leaves
        // the list unchanged if the provider is already installed.
        Security.addProvider(new BouncyCastleProvider());
        try {
            // messages[3] is passed as the provider name. No initialize call is made, so the
            // provider's default key size applies.
            KeyPair k = KeyPairGenerator.getInstance(commandLine.getOptionValue(keyAlgorithmOption), messages[3]).generateKeyPair();
            String outputPrefix = commandLine.getOptionValue(outputPrefixOption);
            // Each file name is the prefix joined directly to a fixed suffix, messages[5] for the
            // key pair and messages[2] for the public key.
            new PKCS8KeyPairFile(new File(outputPrefix + messages[5])).setKeyPair(new KeyPairRecord(k));
            new SshPublicKeyFile(new File(outputPrefix + messages[2])).setPublicKey(new PublicKeyRecord(k.getPublic()));
        } catch (Throwable e) {
            System.out.println(messages[4] + e.getMessage());
        }
    }

    private static void applyArguments(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Throwable e) {
            System.out.println(messages[1] + LicenseKeyGenerator.class + " " + commandLine);
            // Unlike LicenseGenerator, bad arguments end the JVM with status 1.
            System.exit(1);
        }
    }

    /**
     * When the input has exactly one character, that character is XORed with 92. Other inputs pass
     * through unchanged.
     */
    private static char[] toChars(String value) {
        char[] cc = value.toCharArray();
        if (cc.length == 1) {
            cc[0] ^= 92;
        }
        return cc;
    }

    /**
     * Each char is XORed in place with a value picked by its index modulo 5: 103, 22, 71, 108,
     * then 92. The result is interned.
     */
    private static String toString(char[] cc) {
        for (int i = 0, s = cc.length; i < s; i++) {
            cc[i] ^= i % 5 == 0 ? 103 : i % 5 == 1 ? 22 : i % 5 == 2 ? 71 : i % 5 == 3 ? 108 : 92;
        }
        return new String(cc).intern();
    }

}
