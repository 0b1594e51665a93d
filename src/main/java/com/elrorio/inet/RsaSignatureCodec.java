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

    public RsaSignatureCodec()
    {
        super(MAGIC);
    }

    public PublicKey decodePublicKey(byte abyte0[])
        throws CodecException2
    {
        Assert.notNull(abyte0);
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        try
        {
            Assert.isTrue((new String(ByteBlock.readPrefixedBytes(bytearrayinputstream), LABELS[0])).equals(MAGIC), LABELS[1]);
            BigInteger biginteger = BigIntegerCodec.read(bytearrayinputstream);
            BigInteger biginteger1 = BigIntegerCodec.read(bytearrayinputstream);
            RSAPublicKeySpec rsapublickeyspec = new RSAPublicKeySpec(biginteger1, biginteger);
            KeyFactory keyfactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyfactory.generatePublic(rsapublickeyspec);
        }
        catch(Exception exception)
        {
            throw new CodecException2(exception);
        }
    }

    public byte[] encodePublicKey(PublicKey publickey3)
        throws CodecException2
    {
        Assert.isTrue(publickey3 instanceof RSAPublicKey, LABELS[2]);
        RSAPublicKey rsapublickey = (RSAPublicKey)publickey3;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        try
        {
            ByteBlock.writePrefixedBytes(MAGIC.getBytes(LABELS[0]), bytearrayoutputstream);
            BigIntegerCodec.write(rsapublickey.getPublicExponent(), bytearrayoutputstream);
            BigIntegerCodec.write(rsapublickey.getModulus(), bytearrayoutputstream);
            return bytearrayoutputstream.toByteArray();
        }
        catch(Exception exception)
        {
            throw new CodecException2(exception);
        }
    }

    public byte[] decodeSignature(byte abyte0[])
        throws CodecException2
    {
        Assert.notNull(abyte0);
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        try
        {
            Assert.isTrue((new String(ByteBlock.readPrefixedBytes(bytearrayinputstream), LABELS[0])).equals(MAGIC), LABELS[1]);
            return ByteBlock.readPrefixedBytes(bytearrayinputstream);
        }
        catch(Exception exception)
        {
            throw new CodecException2(exception);
        }
    }

    public byte[] sign(byte abyte0[], PrivateKey privatekey)
        throws CodecException2
    {
        Assert.notNull(abyte0);
        Assert.notNull(privatekey);
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        try
        {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(privatekey);
            signature.update(abyte0);
            byte abyte1[] = signature.sign();
            ByteBlock.writePrefixedBytes(MAGIC.getBytes(LABELS[0]), bytearrayoutputstream);
            ByteBlock.writePrefixedBytes(abyte1, bytearrayoutputstream);
            return bytearrayoutputstream.toByteArray();
        }
        catch(Exception exception)
        {
            throw new CodecException2(exception);
        }
    }

    public void verify(byte abyte0[], byte abyte1[], PublicKey publickey3)
        throws CodecException2
    {
        try
        {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(publickey3);
            signature.update(abyte1);
            if(!signature.verify(abyte0))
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
            KeyPairGenerator keypairgenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            return keypairgenerator.generateKeyPair();
        }
        catch(Exception exception)
        {
            throw new CodecException2(exception);
        }
    }

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x40;
        return ac;
    }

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
