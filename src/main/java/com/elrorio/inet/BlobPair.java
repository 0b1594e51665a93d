/*
 * Holds two byte arrays tied to a session, plus a sequence number that can be set, and packs them
 * into a HexDataEvent2 packet. The string constructor turns each text into bytes with
 * StringTools.encode. getFirstString and getSecondString turn bytes back into text with
 * StringTools.decode, using the same label. toPacket writes both arrays into one buffer and copies
 * the sequence onto the new packet, so call setSequence before toPacket.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

public final class BlobPair {

    private final Session session;
    private long sequence;
    private final byte[] firstBlob;
    private final byte[] secondBlob;
    /**
     * Built once when the class loads. Index 0 is the label handed to StringTools in both
     * directions, and indexes 1 and 2 are text used only by toString.
     */
    private static final String[] xorLabels = {
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars(""))
    };

    public BlobPair(Session session, byte[] firstBlob, byte[] secondBlob) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(firstBlob);
        this.firstBlob = firstBlob;
        Assert.notNull(secondBlob);
        this.secondBlob = secondBlob;
    }

    public BlobPair(Session session, String first, String second) {
        // Both strings use label 0, the same label the two getters pass to decode.
        this(session, StringTools.encode(first, xorLabels[0]), StringTools.encode(second, xorLabels[0]));
    }

    public Session getSession() {
        return session;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public byte[] getFirstBlob() {
        return firstBlob;
    }

    public String getFirstString() {
        return StringTools.decode(firstBlob, xorLabels[0]);
    }

    public byte[] getSecondBlob() {
        return secondBlob;
    }

    public String getSecondString() {
        return StringTools.decode(secondBlob, xorLabels[0]);
    }

    public HexDataEvent2 toPacket() {
        // The first blob is always written before the second, so anything that parses the packet
        // must read them in that order.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            ByteBlock.writeBytes(firstBlob, stream);
            ByteBlock.writeBytes(secondBlob, stream);
            HexDataEvent2 packet = new HexDataEvent2(session, stream.toByteArray());
            // The packet constructor takes no sequence, so it is copied here; it is 0 if
            // setSequence was never called.
            packet.setSequence(sequence);
            return packet;
        } catch(Exception ex) {
            // Checked exceptions from the writes or the packet constructor are rethrown unchecked,
            // so toPacket declares none.
            throw new RuntimeException(ex);
        }
    }

    public String toString() {
        return new StringBuffer().append(xorLabels[2]).append(getFirstString()).append(xorLabels[1]).append(getSecondString()).toString();
    }

    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 14;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] result = chars;
        for(int i = 0, length = result.length; i < length; i++) {
            char[] current;
            int index = i;
            char c = (current = result)[index];
            // XORs each char in place with a five-entry key chosen by i % 5, so index 6 uses the
            // second entry (9); the result is interned.
            current[index] = (char)(c ^ new int[] {107, 9, 21, 28, 14}[i % 5]);
        }
        return new String(result).intern();
    }
}
