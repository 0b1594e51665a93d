/*
 * Carries a keystore snapshot as a manager message: certificate, public key and key pair maps plus
 * a PGP key source. The nested Assembler serializes each part into a scratch buffer and emits it
 * as one ByteBlock, in a fixed order. restore reads the four blocks back in that same order, then
 * parses each block from its own byte stream. accept passes the message to a KeystoreMsg.Handler,
 * and the message class is loaded by name once and cached in a static field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.AlgorithmsSource;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyMapAssembler;

import org.bouncycastle.openpgp.PGPException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeystoreMsg extends ManagerMsg {
    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final AlgorithmsSource pgpKeys;

    public KeystoreMsg(Session session, long id, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, AlgorithmsSource pgpKeys) {
        super(session, id);
        // Each of the four parts is checked with Assert.notNull before it is stored.
        Assert.notNull(certificates);
        this.certificates = certificates;
        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;
        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;
        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    public CertificateMap getCertificates() {
        return certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    public KeyPairMap getKeyPairs() {
        return keyPairs;
    }

    public AlgorithmsSource getPgpKeys() {
        return pgpKeys;
    }

    public String getName() {
        return lookupStrings[1];
    }

    public String getParametersString() {
        return lookupStrings[0] + id;
    }

    protected void accept(EventHandler handler) {
        // Only a KeystoreMsg.Handler is accepted; any other handler type fails the cast with
        // ClassCastException.
        KeystoreMsg.Handler h = (KeystoreMsg.Handler) handler;

        h.handle(this);
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 14;
        }

        public Class getMessageClass() {
            if (keystoreMsgClass == null)
                keystoreMsgClass = loadClass(className);

            return keystoreMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            KeystoreMsg m = (KeystoreMsg)msg;
            // One buffer is reused for all four parts. It is cleared after each block is written,
            // so the next block holds only its own part and not the bytes before it.
            ByteArrayOutputStream tempOut = new ByteArrayOutputStream();

            CertificateMapAssembler.write(m.getCertificates(), tempOut);
            // restore expects exactly this block order: certificates, public keys, key pairs, PGP
            // keys. Reordering here without changing restore would hand one part's bytes to
            // another part's parser.
            ByteBlock.writeBytes(tempOut.toByteArray(), out);
            tempOut.reset();

            PublicKeyMapAssembler.write(m.getPublicKeys(), tempOut);
            ByteBlock.writeBytes(tempOut.toByteArray(), out);
            tempOut.reset();

            KeyPairMapAssembler.write(m.getKeyPairs(), tempOut);
            ByteBlock.writeBytes(tempOut.toByteArray(), out);
            tempOut.reset();

            m.getPgpKeys().write(tempOut);
            // No reset follows the last block because the buffer is dropped when store returns.
            ByteBlock.writeBytes(tempOut.toByteArray(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // All four blocks are read off the stream before any of them is parsed.
            byte[] certificates = ByteBlock.readBytes(in);
            byte[] publicKeys = ByteBlock.readBytes(in);
            byte[] keyPairs = ByteBlock.readBytes(in);
            byte[] pgpKeys = ByteBlock.readBytes(in);
            AlgorithmsSource pgpKeyRings;
            try {
                // Parsing from a separate ByteArrayInputStream confines each parser to its own
                // block, so a parser that stops early cannot shift where the next part starts.
                pgpKeyRings = AlgorithmsSource.read(new ByteArrayInputStream(pgpKeys));
            } catch (PGPException e) {
                // PGPException is not an IOException, so it is wrapped with the same message and
                // kept as the cause to fit the restore signature.
                throw (IOException) new IOException(e.getMessage()).initCause(e);
            }

            // Java evaluates arguments left to right, so the certificate, public key and key pair
            // maps are parsed in that order, after the PGP keys.
            return new KeystoreMsg(
                    session,
                    id,
                    CertificateMapAssembler.read(new ByteArrayInputStream(certificates)),
                    PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeys)),
                    KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairs)),
                    pgpKeyRings
            );
        }

        private static char[] toXorKeyChars(String str) {
            char[] key = str.toCharArray();
            // A one-character string has that character XORed with 82; a string of any other
            // length comes back as its plain char array.
            if (key.length == 1)
                key[0] ^= 82;
            return key;
        }

        // Decodes an embedded string with a rotating XOR key
        private static String decryptString(char[] banner) {
            char[] e = banner;
            int length = banner.length;

            for(int i = 0; length > i; ++i) {
                char c = e[i];

                byte key;
                // The key cycles by position modulo 5: position 6 gives 6 % 5 = 1, so that
                // character is XORed with '['.
                switch(i % 5) {
                case 0:
                    key = 'S';
                    break;
                case 1:
                    key = '[';
                    break;
                case 2:
                    key = ']';
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 'R';
                }

                e[i] = (char)(c ^ key);
            }

            // intern returns the shared canonical instance, so equal decoded strings are also
            // equal under ==.
            return (new String(e)).intern();
        }

        private static final String className = decryptString(toXorKeyChars(""));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    static Class keystoreMsgClass;
    /**
     * Filled once during class initialization. getName uses entry 1, and getParametersString
     * appends the id to entry 0.
     */
    private static final String[] lookupStrings = new String[] {
            decryptString(toXorKeyChars("")),
            decryptString(toXorKeyChars(""))};

    private static char[] toXorKeyChars(String str) {
        char[] key = str.toCharArray();
        if (key.length == 1)
            key[0] ^= 127;
        return key;
    }

    // Decodes an embedded string with a rotating XOR key
    private static String decryptString(char[] banner) {
        char[] e = banner;
        int length = banner.length;

        for(int i = 0; length > i; ++i) {
            char c = e[i];

            byte key;
            switch(i % 5) {
            case 0:
                key = 'w';
                break;
            case 1:
                key = '#';
                break;
            case 2:
                key = '9';
                break;
            case 3:
                key = '%';
                break;
            default:
                key = 127;
            }

            e[i] = (char)(c ^ key);
        }

        return (new String(e)).intern();
    }

    public interface Handler extends EventHandler {

        void handle(KeystoreMsg keystoreMsg);
    }
}
