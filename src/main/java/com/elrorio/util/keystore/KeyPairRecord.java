/*
 * Holds a key pair, the certificate chain of its public key, and a creation date. The key pair is
 * fixed. The chain can be replaced by anyone, but the date only from within the package. Both are
 * guarded by the object's lock.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * <code>KeyPairRecord</code> holds a key pair, the certificate chain of its
 * public key and the date the record was created.
 */
public class KeyPairRecord {

    public static boolean flag;
    public static boolean singleRun;

    private final KeyPair keyPair;
    private Certificate[] certificates;
    private Date creationDate;

    public KeyPairRecord(KeyPair keyPair) {
        // Passes an empty array rather than null, so the record has a chain array even with no
        // certificates.
        this(keyPair, new Certificate[0]);
    }

    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        setCertificates(certificates);
        // Always the current time; keystore code in this package can override it through
        // setCreationDate.
        this.creationDate = new Date();
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public PublicKey getPublic() {
        return keyPair.getPublic();
    }

    public PrivateKey getPrivate() {
        return keyPair.getPrivate();
    }

    public synchronized Certificate[] getCertificates() {
        // Returns the stored array itself, so callers share it with the record.
        return certificates;
    }

    public synchronized void setCertificates(Certificate[] certificates) {
        Assert.notNull(certificates);
        this.certificates = certificates;
    }

    public synchronized Date getCreationDate() {
        return creationDate;
    }

    /**
     * Package-private, so code outside the package cannot change the date.
     */
    synchronized void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }

}
