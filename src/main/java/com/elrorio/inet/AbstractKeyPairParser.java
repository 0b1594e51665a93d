/*
 * Turns a serialized key record into a KeyPair. readRecord splits the input into type, cipher name
 * and data, an encrypted record is decrypted with a password-derived key, and the subclass's
 * parseKeyPair builds the pair. I/O and security failures both surface as CryptoException carrying
 * the original message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.HashMap;

/**
 * Reads key pairs from key records: the key type, the cipher name and the key data, each a
 * length-prefixed string. Encrypted data is decrypted with a key derived from the password.
 */
public abstract class AbstractKeyPairParser implements KeyPairProvider
{
    private final CipherRegistry registry = CipherRegistry.getInstance();

    /**
     * Both arguments must be non-null even for an unencrypted record, whose password is then
     * ignored.
     */
    public KeyPair generateKeyPair(byte[] input, String password) throws CryptoException
    {
        Assert.notNull(input);
        Assert.notNull(password);
        try
        {
            CipherRecord record = readRecord(input);
            if (record.isEncrypted())
            {
                record = record.decrypt(registry, new KeyDeriver(password));
            }
            return parseKeyPair(record).generateKeyPair();
        }
        catch (IOException e)
        {
            throw new CryptoException(e.getMessage());
        }
        catch (GeneralSecurityException e)
        {
            throw new CryptoException(e.getMessage());
        }
    }

    protected CipherRecord readRecord(byte[] input) throws IOException
    {
        DataReader reader = new DataReader(new ByteArrayInputStream(input));
        String name = reader.readString();
        String cipherName = reader.readString();
        byte[] data = reader.readBytes();
        // The record starts with an empty attribute map, since only these three fields are read
        // from the input.
        return new CipherRecord(name, cipherName, new HashMap(), data);
    }

    protected abstract String getAlgorithm();

    protected abstract KeyPairBuilder parseKeyPair(CipherRecord cipherRecord) throws IOException;
}
