package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * <p>
 * Defines a representation of a DH-KEX reply.
 * </p>
 */
public class KexDhReply extends AbstractMessage
{
    /**
     * The packet code used for the DH-KEX reply packet.
     */
    public static final int messageCode = 31;

    /**
     * Public host key and certificate for the server.
     */
    private final byte[] serverHostKey;

    /**
     * The DH public key.
     */
    private final BigInteger f;

    /**
     * The signature.
     */
    private final byte[] signature;

    /**
     * Creates a new DH-KEX reply instance.
     *
     * @param serverHostKey Public host key and certificate for the server.
     * @param f             The DH public key.
     * @param signature     The signature.
     */
    public KexDhReply(byte[] serverHostKey, BigInteger f, byte[] signature)
    {
        super(messageCode);

        Assert.notNull(serverHostKey);
        Assert.notNull(f);
        Assert.notNull(signature);

        this.serverHostKey = serverHostKey;
        this.f = f;
        this.signature = signature;
    }

    /**
     * Reads a KEX DH reply from the given stream.
     *
     * @param in The stream to read from.
     * @return A new instance representing the reply message.
     * @throws IOException Data was missing or in an unexpected format.
     */
    public static KexDhReply readFrom(InputStream in) throws IOException
    {
        Assert.notNull(in);

        byte[] serverHostKey = ByteBlock.readPrefixedBytes(in);
        BigInteger f = BigIntegerCodec.read(in);
        byte[] signature = ByteBlock.readPrefixedBytes(in);

        return new KexDhReply(serverHostKey, f, signature);
    }

    /**
     * Returns the public host key and certificate for the server.
     *
     * @return The public host key and certificate for the server.
     */
    public byte[] getServerHostKey()
    {
        return serverHostKey;
    }

    /**
     * Returns the DH public key.
     *
     * @return The DH public key.
     */
    public BigInteger getF()
    {
        return f;
    }

    /**
     * Returns the signature.
     *
     * @return the signature.
     */
    public byte[] getSignature()
    {
        return signature;
    }

    /**
     * Writes this packet to the given stream.
     *
     * @param out The stream to write to.
     * @throws IOException An error occurred trying to write to the stream.
     */
    public void writeTo(OutputStream out) throws IOException
    {
        super.writeTo(out);

        ByteBlock.writePrefixedBytes(serverHostKey, out);
        BigIntegerCodec.write(f, out);
        ByteBlock.writePrefixedBytes(signature, out);
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(strings[1]);
        buf.append(strings[0]).append(f);
        return buf.toString();
    }

    private static final String[] strings;
    static
    {
        strings = new String[2];
        strings[0] = unmask(prepare(""));
        strings[1] = unmask(prepare(""));
    }

    /**
     * Turns a masked string constant into its character array.
     */
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x76;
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
                    key = 71;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
