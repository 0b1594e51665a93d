/*
 * Holds the parsed parts of a key file as unchanging values. The constructor copies the header map
 * and every byte array, and each array getter returns a fresh copy, so no caller can alter what
 * another sees. Format, cipher name, headers, salt and payload must be non-null; a null trailer
 * becomes an empty array.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * The parts of a private key file: format, cipher, header fields, public key blob, private key
 * data and the trailing data.
 */
public class EncryptedContainer {

    private final String format;

    private final String cipherName;

    private final Map headers;

    private final byte[] salt;

    private final byte[] payload;

    private final byte[] trailer;

    public EncryptedContainer(String format, String cipherName, Map headers, byte[] salt, byte[] payload, byte[] trailer) {
        Assert.notNull(format);
        Assert.notNull(cipherName);
        Assert.notNull(headers);
        Assert.notNull(salt);
        Assert.notNull(payload);
        this.format = format;
        this.cipherName = cipherName;
        this.headers = new HashMap(headers);
        this.salt = salt.clone();
        this.payload = payload.clone();
        this.trailer = trailer == null ? new byte[0] : trailer.clone();
    }

    public String getFormat() {
        return format;
    }

    public String getCipherName() {
        return cipherName;
    }

    /**
     * Any cipher name other than CipherRecord.NO_CIPHER, compared ignoring case, counts as
     * encrypted.
     */
    public boolean isEncrypted() {
        return !cipherName.equalsIgnoreCase(CipherRecord.NO_CIPHER);
    }

    /**
     * Returns null when no header of that name was given; the cast assumes the map holds String
     * values.
     */
    public String getHeader(String name) {
        return (String) headers.get(name);
    }

    /**
     * Public key blob.
     */
    public byte[] getSalt() {
        return salt.clone();
    }

    /**
     * Private key data.
     */
    public byte[] getPayload() {
        return payload.clone();
    }

    public byte[] getTrailer() {
        return trailer.clone();
    }
}
