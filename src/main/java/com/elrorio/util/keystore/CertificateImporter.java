package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * <code>CertificateImporter</code> reads a certificate in one file format.
 */
public interface CertificateImporter {

    /**
     * Throws IOException when the certificate cannot be read.
     */
    CertificateRecord getCertificate() throws IOException;

}
