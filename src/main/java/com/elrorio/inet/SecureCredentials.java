/*
 * Immutable credential holder that validates its arguments on construction and copies the salt and
 * data arrays both in and out. Whether it is encrypted depends only on the scheme name, which is
 * compared case-insensitively with NO_ENCRYPTION. decrypt and encryptWith never change the current
 * object. They get a cipher from CipherRegistry, run doFinal over the data, and return a new
 * instance with the new scheme. Any failure inside that step becomes a CryptoException that
 * carries only the message text.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class SecureCredentials
{

    /**
     * Marker scheme for plain data; like the label table, it is produced by prepare and decode
     * during class initialisation.
     */
    public static final String NO_ENCRYPTION = decode(prepare(""));
    private final String username;
    private final String password;
    private final String encryptionScheme;
    private final byte salt[];
    private final byte encryptedData[];
    private static final String strings[] = {
        decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

    public SecureCredentials(String username, String password, String encryptionScheme, byte salt[], byte encryptedData[])
    {
        Assert.isValidString(username);
        Assert.notNull(password);
        Assert.isValidString(encryptionScheme);
        Assert.notNull(salt);
        Assert.notNull(encryptedData);
        this.username = username;
        this.password = password;
        this.encryptionScheme = encryptionScheme;
        // Cloning here means later changes to the caller's arrays do not reach this object.
        this.salt = salt.clone();
        this.encryptedData = encryptedData.clone();
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public boolean isEncrypted()
    {
        // Any scheme that differs from NO_ENCRYPTION other than in letter case counts as
        // encrypted.
        return !encryptionScheme.equalsIgnoreCase(NO_ENCRYPTION);
    }

    public String getEncryptionScheme()
    {
        return encryptionScheme;
    }

    public byte[] getSalt()
    {
        // Every call returns a fresh copy, so callers cannot alter the stored salt.
        return salt.clone();
    }

    public byte[] getEncryptedData()
    {
        return encryptedData.clone();
    }

    public SecureCredentials decrypt(CipherRegistry cipherRegistry, KeyProvider keyProvider)
        throws CryptoException
    {
        Assert.notNull(cipherRegistry);
        Assert.notNull(keyProvider);
        if(!isEncrypted())
            return this;
        try
        {
            byte decryptedData[] = cipherRegistry.getDecryptCipher(encryptionScheme, keyProvider).doFinal(encryptedData);
            // The result is marked NO_ENCRYPTION and keeps the same salt, which the constructor
            // copies again.
            return new SecureCredentials(username, password, NO_ENCRYPTION, salt, decryptedData);
        }
        catch(Exception e)
        {
            // Lookup and cipher failures alike are reported through this exception.
            throw new CryptoException(e.getMessage());
        }
    }

    public SecureCredentials encryptWith(String encryptionScheme, CipherRegistry cipherRegistry, KeyProvider keyProvider)
        throws CryptoException
    {
        Assert.isValidString(encryptionScheme);
        Assert.notNull(cipherRegistry);
        Assert.notNull(keyProvider);
        try
        {
            // The cipher is applied to the current data whatever its present scheme, and the
            // result records only the scheme given here.
            byte encryptedData[] = cipherRegistry.getEncryptCipher(encryptionScheme, keyProvider).doFinal(this.encryptedData);
            return new SecureCredentials(username, password, encryptionScheme, salt, encryptedData);
        }
        catch(Exception e)
        {
            throw new CryptoException(e.getMessage());
        }
    }

    public String toString()
    {
        // Output is the username, label 1, then label 0 if encrypted or label 2 if not; the
        // password and data are not included.
        return (new StringBuffer()).append(username).append(strings[1]).append(isEncrypted() ? strings[0] : strings[2]).toString();
    }

    // Short strings get their first character masked before decoding.
    private static char[] prepare(String s)
    {
        char t[] = s.toCharArray();
        if(t.length == 1)
        {
            // Only one-character input is pre-masked, here with 0x10, before the XOR key is
            // applied.
            t[0] ^= 0x10;
        }
        return t;
    }

    // Decodes in place with a repeating five-character XOR key.
    private static String decode(char s[])
    {
        int i = 0;
        for(int j = s.length; j > i; i++)
        {
            int k = i;
            char mask;
            // For example, index 8 gives 8 % 5 = 3 and is XORed with '\027'.
            switch(i % 5)
            {
            case 0: // '\0'
                mask = '_';
                break;

            case 1: // '\001'
                mask = 'D';
                break;

            case 2: // '\002'
                mask = 'Z';
                break;

            case 3: // '\003'
                mask = '\027';
                break;

            default:
                mask = '\020';
                break;
            }
            s[k] = (char)(s[k] ^ mask);
        }

        // The string is interned, so equal results share one instance.
        return (new String(s)).intern();
    }
}
