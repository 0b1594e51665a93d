package com.elrorio.inet.mft.management.client.gui.certificates;

import java.security.KeyPair;
import java.security.cert.Certificate;

/**
 * Creates the certificate for a newly generated key pair.
 */
public interface CertificateGenerator {

    /**
     * Any failure reaches the caller as a checked exception.
     */
    public Certificate createCertificate(KeyPair keyPair) throws Exception;
}
