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

public class SetKeystoreMsg extends ManagerMsg {
    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final AlgorithmsSource pgpKeys;
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public static SetKeystoreMsg createOutgoing(Session session, CertificateMap certificates,
                                                PublicKeyMap publicKeys, KeyPairMap keyPairs, AlgorithmsSource pgpKeys) {
        return new SetKeystoreMsg(session, new GetIdRequest(session).fire().getId(),
                certificates, publicKeys, keyPairs, pgpKeys);
    }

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
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    protected void accept(EventHandler handler) {
        ((SetKeystoreMsg$Handler) handler).handle(this);
    }

    // Masks the character of a one-character string before decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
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
}
