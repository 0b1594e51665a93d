/*
 * Turns a CipherRecord's data into a KeyPairBuilder holding RSA public and private key specs,
 * under the algorithm name in ALGORITHM. The record data holds a length-prefixed block, and that
 * block holds three big integers read in a fixed order. parseCount counts parses only while
 * Event.eventToggle is set.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyPairParser extends AbstractKeyPairParser
{

    private static final String ALGORITHM;
    public static int parseCount;

    static 
    {
        ALGORITHM = decodeString(decodeChars(""));
    }

    protected String getAlgorithm()
    {
        return ALGORITHM;
    }

    protected KeyPairBuilder parseKeyPair(CipherRecord cipherRecord)
        throws IOException
    {
        DataReader reader = new DataReader(new ByteArrayInputStream(cipherRecord.getData()));
        // The inner block is read whole and parsed from its own stream, so any record bytes after
        // it are not read.
        DataReader keyReader = new DataReader(new ByteArrayInputStream(reader.readBytes()));
        // The order in the data is public exponent, private exponent, modulus, and both specs
        // share the modulus.
        BigInteger publicExponent = keyReader.readBigInteger();
        BigInteger privateExponent = keyReader.readBigInteger();
        BigInteger modulus = keyReader.readBigInteger();
        KeyPairBuilder spec = new KeyPairBuilder(ALGORITHM, new RSAPublicKeySpec(modulus, publicExponent), new RSAPrivateKeySpec(modulus, privateExponent));
        if(Event.eventToggle) parseCount++;
        return spec;
    }

    /**
     * XORs a single-character input with the fifth key before decodeString runs.
     */
    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x43;
        return ac;
    }

    /**
     * Builds an interned string by XORing each char with one of five keys, chosen by the char's
     * index modulo 5.
     */
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        for(int j = 0; i > j; j++)
            switch(j % 5)
            {
            case 0: // '\0'
                ac[j] ^= 0x1c;
                break;

            case 1: // '\001'
                ac[j] ^= 'c';
                break;

            case 2: // '\002'
                ac[j] ^= 'u';
                break;

            case 3: // '\003'
                ac[j] ^= 'F';
                break;

            default:
                ac[j] ^= 0x43;
                break;
            }

        return (new String(ac)).intern();
    }

}
