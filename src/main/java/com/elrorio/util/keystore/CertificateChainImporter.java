package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

/**
 * <code>CertificateChainImporter</code> reads a certificate chain in one file format.
 */
public interface CertificateChainImporter {

    /**
     * Throws IOException when the chain cannot be read.
     */
    Certificate[] getCertificateChain() throws IOException;

}
