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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * <p>
 * Implementation of the DSA signature/key codec.
 * </p>
 */
public class DsaSignatureCodec extends AbstractKeyCodec
{
    /**
     * The algorithm used to generate key-pairs.
     */
    public static final String keyAlgorithm;

    /**
     * The SSH2 algorithm name.
     */
    public static final String algorithmName;
    static
    {
        keyAlgorithm = unmask(prepare(""));
        signatureAlgorithm = unmask(prepare(""));
        algorithmName = unmask(prepare(""));
    }

    /**
     * The algorithm used by the Java signature classes.
     */
    private static final String signatureAlgorithm;

    /**
     * Size of the DSA subgroup, in bytes.
     */
    private static final int subgroupSize = 20;

    /**
     * Constant representing the size of each part in a DSA signature.
     */
    private static final int partSize = 20;

    /**
     * Creates a new DSS codec instance.
     */
    public DsaSignatureCodec()
    {
        super(algorithmName);
    }

    @Override
    public PublicKey decodePublicKey(byte[] bytes) throws CodecException2
    {
        Assert.notNull(bytes);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);

        try
        {
            /**
             * Read algorithm name and make sure it matches what we expect.
             */
            String algName = new String(ByteBlock.readPrefixedBytes(in), strings[1]);
            Assert.isTrue(algName.equals(algorithmName), strings[3]);

            BigInteger p = BigIntegerCodec.read(in);
            BigInteger q = BigIntegerCodec.read(in);
            BigInteger g = BigIntegerCodec.read(in);
            BigInteger y = BigIntegerCodec.read(in);

            PublicKey publicKey;

            /**
             * Define DSA parameters and generate public key.
             */
            DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            publicKey = keyFactory.generatePublic(keySpec);

            return publicKey;
        }
        catch (Exception cause)
        {
            throw new CodecException2(cause);
        }
    }

    @Override
    public byte[] encodePublicKey(PublicKey key) throws CodecException2
    {
        /**
         * Some typecasting...
         */
        Assert.isTrue(key instanceof DSAPublicKey, strings[0]);
        DSAPublicKey pubKey = (DSAPublicKey) key;
        DSAParams dsaParams = pubKey.getParams();

        /**
         * Now we can collect the key members into an encoded stream.
         */
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try
        {
            ByteBlock.writePrefixedBytes(algorithmName.getBytes(strings[1]), output);
            BigIntegerCodec.write(dsaParams.getP(), output);
            BigIntegerCodec.write(dsaParams.getQ(), output);
            BigIntegerCodec.write(dsaParams.getG(), output);
            BigIntegerCodec.write(pubKey.getY(), output);

            return output.toByteArray();
        }
        catch (Exception cause)
        {
            throw new CodecException2(cause);
        }
    }

    @Override
    public byte[] decodeSignature(byte[] bytes) throws CodecException2
    {
        Assert.notNull(bytes);
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);

        try
        {
            /**
             * Verify that the signature is for the same algorithm.
             */
            String algName = new String(ByteBlock.readPrefixedBytes(input), strings[1]);
            Assert.isTrue(algName.equals(algorithmName), strings[3]);

            /**
             * Read signature and convert from SSH format to ASN.1 DER format.
             */
            byte[] signature = ByteBlock.readPrefixedBytes(input);

            byte[] b1 = trimLeadingZeros(signature, 0, partSize);
            byte[] b2 = trimLeadingZeros(signature, partSize, partSize);

            ByteArrayOutputStream x509Output = new ByteArrayOutputStream();

            /**
             * SEQUENCE header and length.
             */
            x509Output.write(0x30);
            x509Output.write(b1.length + b2.length + 4);

            /**
             * First INTEGER.
             */
            x509Output.write(0x02);
            x509Output.write(b1.length);
            x509Output.write(b1);

            /**
             * Second INTEGER.
             */
            x509Output.write(0x02);
            x509Output.write(b2.length);
            x509Output.write(b2);

            return x509Output.toByteArray();
        }
        catch (Exception cause)
        {
            throw new CodecException2(cause);
        }
    }

    @Override
    public byte[] sign(byte[] dataToSign, PrivateKey privateKey) throws CodecException2
    {
        Assert.notNull(dataToSign);
        Assert.notNull(privateKey);

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try
        {
            /**
             * Create and initialize signature.
             */
            Signature signer = Signature.getInstance(signatureAlgorithm);
            signer.initSign(privateKey);

            /**
             * Generate signature.
             */
            signer.update(dataToSign);
            byte[] signature = signer.sign();

            /**
             * Convert signature to the ones expected by the SSH protocol.
             */
            byte x509Part1Len = signature[3];
            int position = 4;
            byte[] part1 = padToLength(signature, position, x509Part1Len, partSize);
            position = x509Part1Len + 6;
            byte[] part2 = padToLength(signature, position, signature[position - 1], partSize);

            /**
             * And write the result to the stream.
             */
            byte[] signature2 = new byte[partSize * 2];
            System.arraycopy(part1, 0, signature2, 0, partSize);
            System.arraycopy(part2, 0, signature2, partSize, partSize);

            ByteBlock.writePrefixedBytes(algorithmName.getBytes(strings[1]), output);
            ByteBlock.writePrefixedBytes(signature2, output);

            return output.toByteArray();
        }
        catch (Exception cause)
        {
            throw new CodecException2(cause);
        }
    }

    @Override
    public void verify(byte[] signature, byte[] signedData, PublicKey publicKey) throws CodecException2
    {
        try
        {
            /**
             * Create signature and initialize it for verification.
             */
            Signature verifier = Signature.getInstance(signatureAlgorithm);
            verifier.initVerify(publicKey);

            /**
             * Do verification.
             */
            verifier.update(signedData);
            if (!verifier.verify(signature))
            {
                throw new CodecException2(strings[2]);
            }
        }
        catch (Exception cause)
        {
            throw new CodecException2(cause);
        }
    }

    @Override
    public KeyPair generateKeyPair() throws CodecException2
    {
        try
        {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyAlgorithm);
            return keyGen.generateKeyPair();
        }
        catch (Exception cause)
        {
            throw new CodecException2(cause);
        }
    }

    /**
     * <p>
     * Transforms a big-endian byte array to its corresponding minimal byte array. This essentially means
     * that any leading zeros are removed, and another zero byte prefixed to make sure that the resulting
     * array does not represent a negative number.
     * </p>
     *
     * @param array       The array to transform.
     * @param offset      The offset at which to start the transformation.
     * @param valueLength The length of the byte-array-representation of the number.
     * @return The transformed array.
     */
    private byte[] trimLeadingZeros(byte[] array, int offset, int valueLength)
    {
        /**
         * Strip off leading zeros.
         */
        while (valueLength > 0)
        {
            if (array[offset] == 0)
            {
                valueLength--;
                offset++;
            }
            else
            {
                break;
            }
        }

        /**
         * Prepare buffer to place sequence in. If the first byte is positive, no zero-byte needs to be
         * prefixed to the buffer.
         */
        int destLen = array[offset] > 0 ? valueLength : valueLength + 1;
        int destOffset = array[offset] > 0 ? 0 : 1;

        /**
         * Copy array, possibly starting with an empty leading zero-byte.
         */
        byte[] dest = new byte[destLen];
        System.arraycopy(array, offset, dest, destOffset, valueLength);

        /**
         * Return the transformed array.
         */
        return dest;
    }

    /**
     * <p>
     * Transforms a big-endian byte array to a byte array of exactly <code>requiredLength</code> bytes.
     * Excess leading bytes are dropped, and shorter values are left-padded with zero bytes.
     * </p>
     *
     * @param array          The array to transform.
     * @param offset         The offset at which to start the transformation.
     * @param actualLength   The length of the byte-array-representation of the number.
     * @param requiredLength The length the byte array should be.
     * @return The transformed array.
     */
    private byte[] padToLength(byte[] array, int offset, int actualLength, int requiredLength)
    {
        /**
         * Skip excess leading bytes.
         */
        while (actualLength > requiredLength)
        {
            actualLength--;
            offset++;
        }

        /**
         * Copy array.
         */
        byte[] dest = new byte[requiredLength];
        System.arraycopy(array, offset, dest, requiredLength - actualLength, actualLength);

        /**
         * Return the transformed array.
         */
        return dest;
    }

    /**
     * Static strings.
     */
    private static final String[] strings;
    static
    {
        strings = new String[4];
        strings[0] = unmask(prepare(""));
        strings[1] = unmask(prepare(""));
        strings[2] = unmask(prepare(""));
        strings[3] = unmask(prepare(""));
    }

    /**
     * Turns a masked string constant into its character array.
     */
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x68;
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
                    key = 70;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
