/*
 * Encodes RSA public keys and signatures to byte arrays and back, signs data, verifies signatures
 * and generates key pairs. It uses java.security with the algorithm names in KEY_ALGORITHM and
 * SIGNATURE_ALGORITHM. Each encoded form starts with MAGIC, written as a signed-length-prefixed
 * byte array in the charset named by LABELS[0], and both decoders check that prefix first. A
 * public key follows it with the exponent and then the modulus through BigIntegerCodec. A
 * signature follows it with one more prefixed array holding the raw signature. Failures inside the
 * try blocks reach callers as CodecException2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RsaSignatureCodec extends AbstractKeyCodec
{

    public static final String MAGIC;
    public static final String KEY_ALGORITHM;
    private static final String SIGNATURE_ALGORITHM;
    private static final String LABELS[];

    static 
    {
        SIGNATURE_ALGORITHM = decodeString(decodeChars(""));
        KEY_ALGORITHM = decodeString(decodeChars(""));
        MAGIC = decodeString(decodeChars(""));
        LABELS = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }

    /**
     * MAGIC is also handed to the superclass constructor.
     */
    public RsaSignatureCodec()
    {
        super(MAGIC);
    }

    public PublicKey decodePublicKey(byte encoded[])
        throws CodecException2
    {
        Assert.notNull(encoded);
        ByteArrayInputStream in = new ByteArrayInputStream(encoded);
        try
        {
            // Decoding stops with an error when the leading text differs from MAGIC. The field
            // order that follows must mirror encodePublicKey.
            Assert.isTrue((new String(ByteBlock.readPrefixedBytes(in), LABELS[0])).equals(MAGIC), LABELS[1]);
            BigInteger exponent = BigIntegerCodec.read(in);
            BigInteger modulus = BigIntegerCodec.read(in);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory factory = KeyFactory.getInstance(KEY_ALGORITHM);
            return factory.generatePublic(keySpec);
        }
        catch(Exception exception)
        {
            // Every failure in the block, including a failed magic check, is wrapped in
            // CodecException2.
            throw new CodecException2(exception);
        }
    }

    public byte[] encodePublicKey(PublicKey publicKey)
        throws CodecException2
    {
        // Checked before the try block, so this failure is not wrapped in CodecException2.
        Assert.isTrue(publicKey instanceof RSAPublicKey, LABELS[2]);
        RSAPublicKey rsaKey = (RSAPublicKey)publicKey;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try
        {
            ByteBlock.writePrefixedBytes(MAGIC.getBytes(LABELS[0]), output);
            BigIntegerCodec.write(rsaKey.getPublicExponent(), output);
            BigIntegerCodec.write(rsaKey.getModulus(), output);
            return output.toByteArray();
        }
        catch(Exception exception)
        {
            throw new CodecException2(exception);
        }
    }

    public byte[] decodeSignature(byte encoded[])
        throws CodecException2
    {
        Assert.notNull(encoded);
        ByteArrayInputStream in = new ByteArrayInputStream(encoded);
        try
        {
            Assert.isTrue((new String(ByteBlock.readPrefixedBytes(in), LABELS[0])).equals(MAGIC), LABELS[1]);
            // Returns the raw signature bytes, which is the form verify expects.
            return ByteBlock.readPrefixedBytes(in);
        }
        catch(Exception exception)
        {
            throw new CodecException2(exception);
        }
    }

    /**
     * Produces the framed form: prefixed MAGIC followed by the prefixed signature. decodeSignature
     * recovers the raw bytes from it.
     */
    public byte[] sign(byte data[], PrivateKey privateKey)
        throws CodecException2
    {
        Assert.notNull(data);
        Assert.notNull(privateKey);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try
        {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(privateKey);
            signature.update(data);
            byte signed[] = signature.sign();
            ByteBlock.writePrefixedBytes(MAGIC.getBytes(LABELS[0]), output);
            ByteBlock.writePrefixedBytes(signed, output);
            return output.toByteArray();
        }
        catch(Exception exception)
        {
            throw new CodecException2(exception);
        }
    }

    /**
     * signatureBytes must be the raw signature, as returned by decodeSignature, not the framed
     * output of sign.
     */
    public void verify(byte signatureBytes[], byte signedData[], PublicKey publicKey)
        throws CodecException2
    {
        try
        {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(publicKey);
            signature.update(signedData);
            // A failed check throws inside the try block, so the caller receives it as the cause
            // of a second CodecException2.
            if(!signature.verify(signatureBytes))
                throw new CodecException2(LABELS[3]);
        }
        catch(Exception exception)
        {
            throw new CodecException2(exception);
        }
    }

    public KeyPair generateKeyPair()
        throws CodecException2
    {
        try
        {
            // There is no initialize call, so the key size is the provider's default.
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            return generator.generateKeyPair();
        }
        catch(Exception exception)
        {
            throw new CodecException2(exception);
        }
    }

    /**
     * XORs a single-character input with the fifth key before decodeString runs.
     */
    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x40;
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
                ac[j] ^= 0x55;
                break;

            case 1: // '\001'
                ac[j] ^= 'H';
                break;

            case 2: // '\002'
                ac[j] ^= '`';
                break;

            case 3: // '\003'
                ac[j] ^= 0x17;
                break;

            default:
                ac[j] ^= 0x40;
                break;
            }

        return (new String(ac)).intern();
    }

}
