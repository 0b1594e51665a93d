package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * <code>CertificateExporter</code> writes a certificate in one file format.
 */
public interface CertificateExporter {

    /**
     * Throws IOException when the certificate cannot be written.
     */
    void setCertificate(CertificateRecord certificate) throws IOException;

}
