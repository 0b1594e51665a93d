/*
 * Derives byte strings of any requested length from a seed, a salt and a replaceable state, using
 * a supplied MessageDigest. Each of the six public methods mixes its own one-char label, so they
 * give different bytes from the same inputs. A derivation hashes seed, salt, label byte and state.
 * If that digest is shorter than requested, expandDigest appends further hashes of seed, salt and
 * all bytes so far, and the first numBytes are returned. The public methods are synchronized
 * because they share the one digest instance.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Convenience class for deriving encryption keys from a shared secret.
 */
public class KeyDerivation {

    // labels mixed into the digest, one per derived key
    private static final char LABEL_A = 'A';
    private static final char LABEL_B = 'B';
    private static final char LABEL_C = 'C';
    private static final char LABEL_D = 'D';
    private static final char LABEL_E = 'E';
    private static final char LABEL_F = 'F';

    //attributes
    private final byte[] seed;
    private final byte[] salt;
    private final MessageDigest digest;
    private volatile byte[] state = null;

    /**
     * The arrays and the digest are kept without copying, so changes the caller makes to them show
     * up in later derivations.
     */
    public KeyDerivation( byte[] seed, byte[] salt, MessageDigest digest ) {
        this.seed = seed;
        this.salt = salt;
        this.digest = digest;
        // Until setState is called, the state is the salt itself, so the salt enters each first
        // hash twice.
        state = this.salt;
    }

    /**
     * Cloned so that later edits to the caller's array have no effect; a null argument throws
     * NullPointerException.
     */
    public void setState( byte[] state ) {
        this.state = state.clone();
    }

    public byte[] getSalt() {
        return salt.clone();
    }

    public synchronized byte[] deriveLabelA( int numBytes ) throws WrappedIOException {
        return deriveBytes( LABEL_A, numBytes );
    }

    public synchronized byte[] deriveLabelB( int numBytes ) throws WrappedIOException {
        return deriveBytes( LABEL_B, numBytes );
    }

    public synchronized byte[] deriveLabelC( int numBytes ) throws WrappedIOException {
        return deriveBytes( LABEL_C, numBytes );
    }

    public synchronized byte[] deriveLabelD( int numBytes ) throws WrappedIOException {
        return deriveBytes( LABEL_D, numBytes );
    }

    public synchronized byte[] deriveLabelE( int numBytes ) throws WrappedIOException {
        return deriveBytes( LABEL_E, numBytes );
    }

    public synchronized byte[] deriveLabelF( int numBytes ) throws WrappedIOException {
        return deriveBytes( LABEL_F, numBytes );
    }

    private byte[] deriveBytes( char label, int numBytes ) throws WrappedIOException {
        digest.reset();
        digest.update( seed );
        digest.update( salt );
        // The label is added as one byte, e.g. 'A' becomes 65.
        digest.update( (byte) label );
        digest.update( state );

        byte[] bytes = digest.digest();

        // With a 32-byte digest and numBytes 80, expansion grows the buffer 32, 64, 96 and the
        // first 80 bytes are kept; for 32 or fewer, no expansion.
        if ( bytes.length < numBytes ) {
            bytes = expandDigest( bytes, numBytes );
        }

        // numBytes 0 gives an empty array; a negative count throws NegativeArraySizeException.
        byte[] derivedBytes = new byte[ numBytes ];
        System.arraycopy( bytes, 0, derivedBytes, 0, derivedBytes.length );

        return derivedBytes;
    }

    private byte[] expandDigest( byte[] in, int numBytes ) throws WrappedIOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] tempBytes = null;

        try {
            buffer.write( in );

            // Only the first block depends on label and state; each later block hashes seed, salt
            // and the whole buffer so far.
            while ( buffer.size() < numBytes ) {
                digest.reset();
                digest.update( seed );
                digest.update( salt );
                tempBytes = buffer.toByteArray();
                digest.update( tempBytes );
                buffer.write( digest.digest() );
            }

            return buffer.toByteArray();
        } catch ( IOException e ) {
            throw new WrappedIOException( e );
        }
    }
}
