package com.elrorio.inet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * <p>
 * Defines a parser class for DSA key pairs.
 * </p>
 */
public class DsaKeyPairParser extends AbstractKeyPairParser
{
    /**
     * The name of the DSA algorithm.
     */
    private static final String algorithm;

    /**
     * Overridden to return the DSA algorithm name.
     *
     * @return The algorithm name.
     */
    protected String getAlgorithm()
    {
        return algorithm;
    }

    /**
     * Parses the provided DSA key pair.
     *
     * @param cipherRecord The cipher record.
     * @return The key pair specification.
     * @throws java.io.IOException An invalid record or key pair format was encountered.
     */
    protected KeyPairBuilder parseKeyPair(CipherRecord cipherRecord) throws IOException
    {
        DataReader recordReader = new DataReader(new ByteArrayInputStream(cipherRecord.getData()));
        DataReader r = new DataReader(new ByteArrayInputStream(recordReader.readBytes()));

        /**
         * Skip over first element.
         */
        r.readBigInteger();

        BigInteger p = r.readBigInteger();
        BigInteger g = r.readBigInteger();
        BigInteger q = r.readBigInteger();
        BigInteger y = r.readBigInteger();
        BigInteger x = r.readBigInteger();

        return new KeyPairBuilder(algorithm, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }
    /**
     * Initializes the algorithm name.
     */
    static
    {
        algorithm = unmask(prepare(""));
    }

    /**
     * Turns a masked string constant into its character array.
     */
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    /**
     * Unmasks an embedded string constant.
     */
    private static String unmask(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
