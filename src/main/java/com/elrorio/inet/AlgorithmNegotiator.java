/*
 * Picks one algorithm for each of ten categories by matching the client's and the server's
 * KexInitPacket lists: key exchange, host key, and encryption, compression, MAC and language for
 * each direction. All ten choices are computed once in the constructor, stored in final fields and
 * returned by the getters without recomputation. Every choice goes through negotiate, which asks
 * the client's TokenList for the first entry it shares with the server's list. Any exception
 * during negotiation is rethrown as a WrappedIOException, except that a NoSuchElementException
 * from either language lookup becomes an empty string. toString joins the ten choices, each behind
 * a label from a static table.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.NoSuchElementException;

public class AlgorithmNegotiator
{
    private final KexInitPacket clientAlgorithms;
    private final KexInitPacket serverAlgorithms;
    private final String kexAlgorithm;
    private final String hostKeyAlgorithm;
    private final String clientServerEncryption;
    private final String serverClientEncryption;
    private final String clientServerCompression;
    private final String serverClientCompression;
    private final String clientServerMac;
    private final String serverClientMac;
    private final String clientServerLanguage;
    private final String serverClientLanguage;
    /**
     * Ten labels are produced by xorDecode when the class is initialized. toString reads them in
     * the order 7, 3, 9, 4, 1, 2, 0, 8, 5, 6, so each index is tied to one field rather than to
     * its position here.
     */
    private static final String[] labels = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public AlgorithmNegotiator(KexInitPacket clientAlgorithms, KexInitPacket serverAlgorithms)
            throws WrappedIOException
    {
        super();
        // Both packets are checked before any assignment because every compute method dereferences
        // them.
        Assert.notNull(clientAlgorithms);
        Assert.notNull(serverAlgorithms);
        this.clientAlgorithms = clientAlgorithms;
        this.serverAlgorithms = serverAlgorithms;

        // The ten assignments run in sequence and the first failure skips the rest. Because the
        // catch block always throws, a constructed instance has every final field set.
        try
        {
            this.kexAlgorithm = computeKexAlgorithm();
            this.hostKeyAlgorithm = computeHostKeyAlgorithm();
            this.clientServerEncryption = computeClientServerEncryption();
            this.serverClientEncryption = computeServerClientEncryption();
            this.clientServerCompression = computeClientServerCompression();
            this.serverClientCompression = computeServerClientCompression();
            this.clientServerMac = computeClientServerMac();
            this.serverClientMac = computeServerClientMac();
            this.clientServerLanguage = computeClientServerLanguage();
            this.serverClientLanguage = computeServerClientLanguage();
        }
        catch (Exception e)
        {
            // Collapses any negotiation failure, including a NoSuchElementException, into the one
            // checked exception type that the constructor declares.
            throw new WrappedIOException(e);
        }
    }

    public KexInitPacket getClientAlgorithms()
    {
        return this.clientAlgorithms;
    }

    public KexInitPacket getServerAlgorithms()
    {
        return this.serverAlgorithms;
    }

    public String getKexAlgorithm()
    {
        return this.kexAlgorithm;
    }

    public String getHostKeyAlgorithm()
    {
        return this.hostKeyAlgorithm;
    }

    public String getClientServerEncryption()
    {
        return this.clientServerEncryption;
    }

    /**
     * Returns the value fixed in the constructor; this body does not raise the declared exception.
     */
    public String getServerClientEncryption()
            throws WrappedIOException
    {
        return this.serverClientEncryption;
    }

    public String getClientServerCompression()
    {
        return this.clientServerCompression;
    }

    public String getServerClientCompression()
    {
        return this.serverClientCompression;
    }

    public String getClientServerMac()
    {
        return this.clientServerMac;
    }

    public String getServerClientMac()
    {
        return this.serverClientMac;
    }

    public String getClientServerLanguage()
    {
        return this.clientServerLanguage;
    }

    public String getServerClientLanguage()
    {
        return this.serverClientLanguage;
    }

    /**
     * Builds one string of label and value pairs with no separators beyond the labels themselves.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[7]).append(this.kexAlgorithm);
        buffer.append(labels[3]).append(this.hostKeyAlgorithm);
        buffer.append(labels[9]).append(this.clientServerEncryption);
        buffer.append(labels[4]).append(this.serverClientEncryption);
        buffer.append(labels[1]).append(this.clientServerCompression);
        buffer.append(labels[2]).append(this.serverClientCompression);
        buffer.append(labels[0]).append(this.clientServerMac);
        buffer.append(labels[8]).append(this.serverClientMac);
        buffer.append(labels[5]).append(this.clientServerLanguage);
        buffer.append(labels[6]).append(this.serverClientLanguage);
        return buffer.toString();
    }

    private String computeClientServerEncryption()
    {
        // Each direction pairs the same-named list from both packets, so the client-to-server and
        // server-to-client choices are made independently and may differ.
        return negotiate(this.clientAlgorithms.getClientServerEncryptionAlgorithms(), this.serverAlgorithms.getClientServerEncryptionAlgorithms());
    }

    private String computeServerClientEncryption()
    {
        return negotiate(this.clientAlgorithms.getServerClientEncryptionAlgorithms(), this.serverAlgorithms.getServerClientEncryptionAlgorithms());
    }

    private String computeClientServerCompression()
    {
        return negotiate(this.clientAlgorithms.getClientServerCompressionAlgorithms(), this.serverAlgorithms.getClientServerCompressionAlgorithms());
    }

    private String computeServerClientCompression()
    {
        return negotiate(this.clientAlgorithms.getServerClientCompressionAlgorithms(), this.serverAlgorithms.getServerClientCompressionAlgorithms());
    }

    private String computeClientServerMac()
    {
        return negotiate(this.clientAlgorithms.getClientServerMacAlgorithms(), this.serverAlgorithms.getClientServerMacAlgorithms());
    }

    private String computeServerClientMac()
    {
        return negotiate(this.clientAlgorithms.getServerClientMacAlgorithms(), this.serverAlgorithms.getServerClientMacAlgorithms());
    }

    private String computeKexAlgorithm()
    {
        return negotiate(this.clientAlgorithms.getKexAlgorithms(), this.serverAlgorithms.getKexAlgorithms());
    }

    private String computeHostKeyAlgorithm()
    {
        return negotiate(this.clientAlgorithms.getServerHostKeyAlgorithms(), this.serverAlgorithms.getServerHostKeyAlgorithms());
    }

    /**
     * Unlike the other eight categories, a NoSuchElementException here yields an empty string
     * instead of failing the constructor.
     */
    private String computeClientServerLanguage()
    {
        try
        {
            return negotiate(this.clientAlgorithms.getClientServerLnguages(), this.serverAlgorithms.getClientServerLnguages());
        }
        catch (NoSuchElementException e)
        {
            return "";
        }
    }

    private String computeServerClientLanguage()
    {
        try
        {
            return negotiate(this.clientAlgorithms.getServerClientLanguages(), this.serverAlgorithms.getServerClientLanguages());
        }
        catch (NoSuchElementException e)
        {
            return "";
        }
    }

    /**
     * All ten computations funnel through here. The client's list is the receiver and the server's
     * list is the argument of findFirstCommon.
     */
    private String negotiate(TokenList clientList, TokenList serverList)
    {
        return clientList.findFirstCommon(serverList);
    }

    /**
     * A string of exactly one character has that character XORed with '|' before it goes to
     * xorDecode; longer or empty strings pass through unchanged.
     */
    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= '|';
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5: 80, 15, 98, 85, then '|' for
     * remainder 4. For example, index 6 uses 15, the same key as index 1. The argument array is
     * overwritten.
     */
    private static String xorDecode(char[] chars)
    {
        int index, length;
            char aChar;
        // The self-assignment in the condition has no effect, so this is a plain index < length
        // loop.
        for (length = (chars).length, index = 0; (length = length) > index; index++)
        {
            aChar = chars[index];


            switch (index % 5) {
                case 0 : {
                    aChar ^= 80;
                    break;
                }

                case 1 : {
                    aChar ^= 15;
                    break;
                }

                case 2 : {
                    aChar ^= 98;
                    break;
                }

                case 3 : {
                    aChar ^= 85;
                    break;
                }

                default : {
                    aChar ^= '|';
                    break;
                }

            }
            chars[index] = aChar;

        }

        // intern makes equal results share one String instance.
        return new String(chars).intern();
    }
}
