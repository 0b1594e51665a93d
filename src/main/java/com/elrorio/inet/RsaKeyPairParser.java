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

    protected KeyPairBuilder parseKeyPair(CipherRecord cipherrecord)
        throws IOException
    {
        DataReader datareader = new DataReader(new ByteArrayInputStream(cipherrecord.getData()));
        DataReader datareader1 = new DataReader(new ByteArrayInputStream(datareader.readBytes()));
        BigInteger biginteger = datareader1.readBigInteger();
        BigInteger biginteger1 = datareader1.readBigInteger();
        BigInteger biginteger2 = datareader1.readBigInteger();
        KeyPairBuilder keypairspec = new KeyPairBuilder(ALGORITHM, new RSAPublicKeySpec(biginteger2, biginteger), new RSAPrivateKeySpec(biginteger2, biginteger1));
        if(Event.eventToggle) parseCount++;
        return keypairspec;
    }

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x43;
        return ac;
    }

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
