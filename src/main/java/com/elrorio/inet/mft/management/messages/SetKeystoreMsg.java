/*
 * Carries four keystore parts in one message: certificates, public keys, key pairs and PGP keys.
 * createOutgoing gets a fresh id through a GetIdRequest, and the constructor rejects a null for
 * any of the four parts. The nested Assembler serializes each part into a shared buffer and writes
 * it out as its own byte block, in a fixed order. restore reads all four blocks before parsing any
 * of them. restore turns a PGPException raised while reading the PGP keys into an IOException.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.AlgorithmsSource;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.keystore.PublicKeyMapAssembler;
import org.bouncycastle.openpgp.PGPException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetKeystoreMsg extends ManagerMsg {
    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final AlgorithmsSource pgpKeys;
    /**
     * Unlike the other messages, index 0 here backs getName and index 1 prefixes the id in
     * getParametersString.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public static SetKeystoreMsg createOutgoing(Session session, CertificateMap certificates,
                                                PublicKeyMap publicKeys, KeyPairMap keyPairs, AlgorithmsSource pgpKeys) {
        // Every outgoing message costs one GetIdRequest on the session, fired before construction.
        return new SetKeystoreMsg(session, new GetIdRequest(session).fire().getId(),
                certificates, publicKeys, keyPairs, pgpKeys);
    }

    /**
     * Each of the four parts is checked by Assert.notNull before it is assigned, so a null part
     * fails the constructor.
     */
    public SetKeystoreMsg(Session session, long id, CertificateMap certificates,
                          PublicKeyMap publicKeys, KeyPairMap keyPairs, AlgorithmsSource pgpKeys) {
        super(session, id);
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
        return strings[0];
    }

    public String getParametersString() {
        // The result is table entry 1 followed by the decimal id, for example that entry then "15"
        // for id 15.
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    /**
     * Throws ClassCastException if the handler does not implement SetKeystoreMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((SetKeystoreMsg.Handler) handler).handle(this);
    }

    // Masks the character of a one-character string before decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Masks only a one-character input, with 0x1e.
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so indexes 1 and 6 share key 32.
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Fixed type code pairing this assembler with SetKeystoreMsg.
            return 15;
        }

        public Class getMessageClass() {
            return SetKeystoreMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream dataStream) throws IOException {
            SetKeystoreMsg coreMsg = ((SetKeystoreMsg) (msg));
            // One buffer is reused for all four parts, so each part's bytes are framed separately
            // by ByteBlock.writeBytes.
            ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
            CertificateMapAssembler.write(coreMsg.getCertificates(), bufferStream);
            ByteBlock.writeBytes(bufferStream.toByteArray(), dataStream);
            // Without this reset, the next block would repeat the certificate bytes ahead of the
            // public keys.
            bufferStream.reset();
            PublicKeyMapAssembler.write(coreMsg.getPublicKeys(), bufferStream);
            ByteBlock.writeBytes(bufferStream.toByteArray(), dataStream);
            bufferStream.reset();
            KeyPairMapAssembler.write(coreMsg.getKeyPairs(), bufferStream);
            ByteBlock.writeBytes(bufferStream.toByteArray(), dataStream);
            bufferStream.reset();
            // The PGP keys serialize themselves rather than going through a map assembler, and
            // they are written last.
            coreMsg.getPgpKeys().write(bufferStream);
            ByteBlock.writeBytes(bufferStream.toByteArray(), dataStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // The four blocks are read in store's order: certificates, public keys, key pairs, PGP
            // keys.
            byte[] certificateBytes = ByteBlock.readBytes(stream);
            byte[] publicKeyBytes = ByteBlock.readBytes(stream);
            byte[] keyPairBytes = ByteBlock.readBytes(stream);
            byte[] pgpKeyBytes = ByteBlock.readBytes(stream);
            AlgorithmsSource pgpKeys;
            try {
                // The PGP keys are parsed before the three maps, so a PGP failure stops restore
                // before any map is parsed.
                pgpKeys = AlgorithmsSource.read(new ByteArrayInputStream(pgpKeyBytes));
            } catch (PGPException e) {
                // initCause keeps the original PGPException reachable, since the method may only
                // throw IOException.
                throw (IOException) new IOException(e.getMessage()).initCause(e);
            }
            // Each map is parsed from its own block, so one part's reader cannot consume bytes
            // from the next block.
            return new SetKeystoreMsg(session, id, CertificateMapAssembler.read(new ByteArrayInputStream(certificateBytes)),
                    PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeyBytes)),
                    KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairBytes)),
                    pgpKeys);
        }
    }

    public interface Handler extends EventHandler {

        void handle(SetKeystoreMsg setKeystoreMsg);
    }
}
