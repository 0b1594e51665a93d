/*
 * Pairs a payload byte array with a FlaggedMessage on top of HandleMessage. readFrom reads a
 * sequence number, a prefixed byte block and then the flags, builds the packet and only afterwards
 * sets its sequence. writeTo writes the superclass data first and the flags after it, so the flags
 * trail the payload.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedPayload extends HandleMessage {

    private final FlaggedMessage flags;

    public static Packet readFrom(InputStream in)
        throws IOException
    {   

        long        sequence = UnsignedInt.readUnsignedInt(in);
        byte[]      payload  = ByteBlock.readPrefixedBytes(in);
        // The flags are read last, after the payload, matching writeTo, which appends them after
        // the superclass data.
        FlaggedMessage flags    = (FlaggedMessage) FlaggedMessage.readFrom3(in);
        Packet      packet   = (Packet) new FlaggedPayload(payload, flags);

        // The constructor takes no sequence, so it is applied to the finished packet.
        packet.setSequence(sequence);
        return packet;
    }          

    public FlaggedPayload(byte[] payload, FlaggedMessage flags) {

        super(payload);

        // flags is required because getFlags, writeTo and toString use it without further checks.
        Assert.notNull(flags);
        this.flags = flags;
    }

    public FlaggedMessage getFlags() {
        return flags;
    }

    public void writeTo(OutputStream out) throws IOException {

        super.writeTo(out);
        flags.writeTo(out);
    }

    public String toString() {
        return new StringBuffer().append(super.toString()).append(separator).append(flags).toString();
    }

    /**
     * Built once at class load by the two helpers below and placed between the superclass text and
     * the flags in toString.
     */
    private final static String separator;
    static {
        separator = decodeChars(toKeyChars(""));
    }

    private static char[] toKeyChars(String s) {

        char buf[] = s.toCharArray();
        if(buf.length == 1)
            buf[0] ^= (char)55;
        return buf;
    }

    /**
     * Each char is XORed in place with a key that cycles over five values by index, and the result
     * is interned.
     */
    private static String decodeChars(char ac[]) {

        char ac1[];
        int i = (ac1 = ac).length;
        for(int j = 0; i > j; j++)
            ac1[j] ^= (char)(j % 5 == 0 ? 71 : j % 5 == 1 ? 120 : j % 5 == 2 ? 102 : j % 5 == 3 ? 71 : 55);

        return (new String(ac1)).intern();
    }
}
