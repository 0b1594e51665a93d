/*
 * Builds and signs an X.509 v3 certificate for a given key pair using Bouncy Castle. The issuer
 * and the subject are both set to one distinguished name taken from a TransferSettingsPanel, which
 * makes the result self-signed. The panel supplies six name values and the validity length in
 * days. These are read on every createCertificate call, so later changes in the panel affect later
 * certificates.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.TransferSettingsPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class SelfSignedCertificateGenerator implements CertificateGenerator {

    private static final String algorithmName         = decode(toChars(""));
    private static final String dsaSignatureAlgorithm = decode(toChars(""));
    private static final String rsaSignatureAlgorithm = decode(toChars(""));

    /**
     * Holds the panel by reference; the name fields and expiration days come from it.
     */
    private TransferSettingsPanel settings;


    public SelfSignedCertificateGenerator(TransferSettingsPanel data) {
        Assert.notNull(data);
        this.settings = data;
    }


    public Certificate createCertificate(KeyPair keyPair) throws Exception {
        int flowFlag = KeyPairPanel.flowFlag;
        Hashtable values = new Hashtable();
        // The six getters map, in order, to CN, O, OU, L, ST and C.
        values.put(X509Principal.CN, settings.getFirstValue());
        values.put(X509Principal.O,  settings.getSecondValue());
        values.put(X509Name.OU,      settings.getThirdValue());
        values.put(X509Principal.L,  settings.getFourthValue());
        values.put(X509Principal.ST, settings.getFifthValue());
        values.put(X509Principal.C,  settings.getShortValue());

        // The Vector fixes the attribute order in the encoded name, since the Hashtable alone has
        // no defined order.
        Vector orderedKeys = new Vector(Arrays.asList(new DERObjectIdentifier[] {
                                                      X509Principal.CN, X509Principal.O,
                                                      X509Name.OU,      X509Principal.L,
                                                      X509Principal.ST, X509Principal.C
                                                     }));
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        // Draws a random non-negative serial below 2^32, which is not checked for uniqueness.
        g.setSerialNumber(new BigInteger(32, new Random()));
        g.setIssuerDN(new X509Principal(orderedKeys, values));
        // Issuer and subject get equal names, which is what marks the certificate as self-signed.
        g.setSubjectDN(new X509Principal(orderedKeys, values));
        g.setNotBefore(new Date());
        // The long literal keeps the product in 64 bits: 365 days gives 31,536,000,000 ms, which
        // would overflow an int.
        g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L * settings.getExpirationDays()));
        g.setPublicKey(keyPair.getPublic());
        // rsaSignatureAlgorithm is chosen when the key's algorithm matches algorithmName, ignoring
        // case. Every other key algorithm gets dsaSignatureAlgorithm.
        g.setSignatureAlgorithm(keyPair.getPublic().getAlgorithm().equalsIgnoreCase(algorithmName) ?
                                rsaSignatureAlgorithm :
                                dsaSignatureAlgorithm);
        // Signs with the pair's private key, which must match the public key set above for the
        // signature to verify.
        X509Certificate x509Certificate = g.generateX509Certificate(keyPair.getPrivate());
        // A nonzero KeyPairPanel.flowFlag flips the shared Event.eventToggle on each call. The
        // certificate is returned either way.
        if (flowFlag != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
        return x509Certificate;
    }


    // Decodes an obfuscated string constant.
    private static String decode(char chars[]) {
        // Uses the same in-place XOR by index modulo 5, with this class's keys.
        for (int i = 0, l=chars.length; i<l; i++) {
            switch (i%5) {
                case 0:
					chars[i] ^= 105;
					break;
                case 1:
					chars[i] ^= 75;
					break;
                case 2:
					chars[i] ^= 120;
					break;
                case 3:
					chars[i] ^= 64;
					break;
                default:
					chars[i] ^= 41;
					break;
            }
        }
        return (new String(chars)).intern();
    }


    private static char[] toChars(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 41;
        }
        return c;
    }
}
