package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

/**
 * <code>CertificateChainExporter</code> writes a certificate chain in one file format.
 */
public interface CertificateChainExporter {

    /**
     * Throws IOException when the chain cannot be written.
     */
    void setCertificateChain(Certificate[] chain) throws IOException;

}
