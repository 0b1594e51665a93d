/*
 * Pairs a certificate with a creation date. The certificate is fixed, but the date can be replaced
 * from this package. The date is read and written under the object's lock.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * <code>CertificateRecord</code> holds a certificate and the date the record was created.
 */
public class CertificateRecord {

    private final Certificate certificate;
    private Date creationDate;

    /**
     * Stamps the record with the current time.
     */
    public CertificateRecord(Certificate certificate) {
        this(certificate, new Date());
    }

    public CertificateRecord(Certificate certificate, Date creationDate) {
        Assert.notNull(certificate);
        this.certificate = certificate;
        setCreationDate(creationDate);
    }

    public Certificate getCertificate() {
        return certificate;
    }

    /**
     * Comes directly from the certificate, so it always matches it.
     */
    public PublicKey getPublicKey() {
        return certificate.getPublicKey();
    }

    public synchronized Date getCreationDate() {
        return creationDate;
    }

    /**
     * Package-private, so only code in this package can change the date after construction; null
     * is passed to Assert.notNull.
     */
    synchronized void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }

}
