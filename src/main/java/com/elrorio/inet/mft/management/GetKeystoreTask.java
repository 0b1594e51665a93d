/*
 * Downloads the server's key material in one exchange: certificates, public keys, key pairs and
 * PGP keys. execute opens a session, registers the assemblers, sends a GetKeystoreMsg and waits
 * for a KeystoreMsg, then copies each of its four parts into a field with its own getter.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.AlgorithmsSource;

public final class GetKeystoreTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new GetKeystoreMsg.Assembler(),
        new KeystoreMsg.Assembler() };

    private CertificateMap certificates;
    private PublicKeyMap publicKeys;
    private KeyPairMap keyPairs;
    private AlgorithmsSource pgpKeys;

    public GetKeystoreTask(EventContext context) {
        super(context);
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

    @Override
    protected void execute() throws Exception {
        // All four fields are cleared before connecting, so if the exchange fails every getter
        // returns null and no mix of old and new parts can be read.
        certificates = null;
        publicKeys = null;
        keyPairs = null;
        pgpKeys = null;

        Session session = openConnection();
        registerAssemblers(session, assemblers);

        KeystoreMsg response = (KeystoreMsg) sendAndAwait(
            GetKeystoreMsg.createOutgoing(session), KeystoreMsg.class);

        certificates = response.getCertificates();
        publicKeys = response.getPublicKeys();
        keyPairs = response.getKeyPairs();
        pgpKeys = response.getPgpKeys();
    }
}
