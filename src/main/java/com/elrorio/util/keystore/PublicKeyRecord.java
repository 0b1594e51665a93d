/*
 * Pairs a fixed public key with a creation date that classes of this package may reset later. Both
 * are required to be non-null, and the date defaults to the moment the record is built.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.util.Date;

/**
 * <code>PublicKeyRecord</code> holds a public key and the date the record was created.
 */
public class PublicKeyRecord {

    private final PublicKey key;
    /**
     * Guarded by the record's lock, because the package-private setter may change it after
     * construction.
     */
    private Date creationDate;

    public PublicKeyRecord(PublicKey key) {
        this(key, new Date());
    }

    public PublicKeyRecord(PublicKey key, Date creationDate) {
        Assert.notNull(key);
        this.key = key;
        setCreationDate(creationDate);
    }

    public PublicKey getKey() {
        return key;
    }

    public synchronized Date getCreationDate() {
        return creationDate;
    }

    synchronized void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }

}
