package com.elrorio.inet.mft.management.messages;

import com.elrorio.AlgorithmsSource;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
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

public class SetKeystoreMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 15;
    }

    public Class getMessageClass() {
        return SetKeystoreMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream dataStream) throws IOException {
        SetKeystoreMsg coreMsg = ((SetKeystoreMsg) (msg));
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        CertificateMapAssembler.write(coreMsg.getCertificates(), bufferStream);
        ByteBlock.writeBytes(bufferStream.toByteArray(), dataStream);
        bufferStream.reset();
        PublicKeyMapAssembler.write(coreMsg.getPublicKeys(), bufferStream);
        ByteBlock.writeBytes(bufferStream.toByteArray(), dataStream);
        bufferStream.reset();
        KeyPairMapAssembler.write(coreMsg.getKeyPairs(), bufferStream);
        ByteBlock.writeBytes(bufferStream.toByteArray(), dataStream);
        bufferStream.reset();
        coreMsg.getPgpKeys().write(bufferStream);
        ByteBlock.writeBytes(bufferStream.toByteArray(), dataStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        byte[] certificateBytes = ByteBlock.readBytes(stream);
        byte[] publicKeyBytes = ByteBlock.readBytes(stream);
        byte[] keyPairBytes = ByteBlock.readBytes(stream);
        byte[] pgpKeyBytes = ByteBlock.readBytes(stream);
        AlgorithmsSource pgpKeys;
        try {
            pgpKeys = AlgorithmsSource.read(new ByteArrayInputStream(pgpKeyBytes));
        } catch (PGPException e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
        return new SetKeystoreMsg(session, id, CertificateMapAssembler.read(new ByteArrayInputStream(certificateBytes)),
                PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeyBytes)),
                KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairBytes)),
                pgpKeys);
    }
}
