package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds a named byte payload, plain or encrypted, with string parameters. Encrypting and
 * decrypting return new records rather than changing this one. The constructor copies the
 * parameter map and clones the data, and getData clones again, so outside code cannot alter the
 * stored bytes. A record counts as encrypted unless its cipher name equals NO_CIPHER ignoring
 * case. decrypt and encryptWith get a cipher object from the registry with the key provider, run
 * doFinal over the whole payload and wrap any failure in CryptoException.
 */
public class CipherRecord {

    /**
     * Marks a plaintext record; decrypt gives its results this cipher name.
     */
    public static final String NO_CIPHER = decodeString(toXorChars(""));

    //attributes
    private final String name;
    private final String cipherName;
    /**
     * A raw map whose values getParameter casts to String, so a non-String value fails with
     * ClassCastException only when read.
     */
    private final Map parameters;
    private final byte[] data;

    public CipherRecord( String name, String cipherName, Map parameters, byte[] data ) {
        Assert.notNull( name );
        Assert.notNull( cipherName );
        Assert.notNull( parameters );
        Assert.notNull( data );

        this.name = name;
        this.cipherName = cipherName;
        // A shallow copy: later changes to the caller's map do not reach this record, but keys and
        // values are shared objects.
        this.parameters = new HashMap( parameters );
        this.data = data.clone();
    }

    public String getName() {
        return name;
    }

    public boolean isEncrypted() {
        return ( !( cipherName.equalsIgnoreCase( NO_CIPHER ) ) );
    }

    public String getCipherName() {
        return cipherName;
    }

    public String getParameter( String name ) {
        return (String) parameters.get( name );
    }

    public Iterator parameterNames() {
        return parameters.keySet().iterator();
    }

    public byte[] getData() {
        return data.clone();
    }

    public CipherRecord decrypt( CipherRegistry registry, KeyProvider provider ) throws CryptoException {
        Assert.notNull( registry );
        Assert.notNull( provider );

        // A plaintext record is returned as the same instance, so decrypt may be called without
        // checking isEncrypted first.
        if ( !( isEncrypted() ) ) return this;

        try {
            // The decrypted bytes become the data of a new NO_CIPHER record; name and parameters
            // carry over.
            byte[] plain = registry.getDecryptCipher( cipherName, provider ).doFinal( data );
            return new CipherRecord( name, NO_CIPHER, parameters, plain );
        } catch ( Exception e ) {
            // Any exception from the lookup or from doFinal becomes a CryptoException with only
            // that exception's message.
            throw new CryptoException( e.getMessage() );
        }
    }

    /**
     * No isEncrypted check is made: the current payload is encrypted as it stands, and the result
     * records only the given cipherName.
     */
    public CipherRecord encryptWith( String cipherName, CipherRegistry registry, KeyProvider provider ) throws CryptoException {
        Assert.isValidString( cipherName );
        Assert.notNull( registry );
        Assert.notNull( provider );

        try {
            byte[] encrypted = registry.getEncryptCipher( cipherName, provider ).doFinal( data );
            return new CipherRecord( name, cipherName, parameters, encrypted );
        } catch ( Exception e ) {
            throw new CryptoException( e.getMessage() );
        }
    }

    /**
     * Builds the name, then labels[0], then labels[2] when encrypted or labels[1] when not.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append( name );
        buffer.append( labels[0] );
        buffer.append( isEncrypted() ? labels[2] : labels[1] );
        return buffer.toString();
    }

    private static final String[] labels = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    /**
     * Changes only a one-char string, XORing it with 0x39.
     */
    private static char[] toXorChars( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    /**
     * XORs each char with a key picked by position mod 5, e.g. position 3 uses key 92, position 8
     * also 92.
     */
    private static String decodeString( char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }
}
