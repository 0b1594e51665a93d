/*
 * Holds a session, a byte key, a payload and a mutable sequence number, and turns them into a
 * HexDataEvent2 with toPacket. The String constructor encodes the key, and getKeyText decodes it,
 * using the charset named by labels[0], so text keys round-trip. Session, key and payload must be
 * non-null. Both arrays are stored and returned without copying, so callers share them with the
 * envelope.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

public final class Envelope {
    /**
     * The null checks happen before each assignment, so a partly built envelope never escapes.
     */
    public Envelope(Session session, byte[] key, byte[] payload) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(payload);
        this.payload = payload;
    }

    public Envelope(Session session, String key, byte[] payload) {
        this(session, StringTools.encode(key, labels[0]), payload);
    }

    public Session getSession() {
        return session;
    }

    /**
     * Zero until setSequence is called.
     */
    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public byte[] getKey() {
        return key;
    }

    public String getKeyText() {
        return StringTools.decode(key, labels[0]);
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Writes key then payload with ByteBlock.writeBytes into one array, so a reader must take them
     * in that order. The current sequence is copied onto the event, so later setSequence calls do
     * not affect it. Any exception is rethrown unchecked.
     */
    public HexDataEvent2 toPacket() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ByteBlock.writeBytes(key, bytes);
            ByteBlock.writeBytes(payload, bytes);
            HexDataEvent2 event = new HexDataEvent2(session, bytes.toByteArray());
            event.setSequence(sequence);
            return event;
        } catch (Exception bad) {
            throw new RuntimeException(bad);
        }
    }

    /**
     * Reports the sequence, the key decoded as text and the payload in hex form.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[1]).append(sequence);
        buffer.append(labels[2]).append(getKeyText());
        buffer.append(labels[3]).append(HexFormat.formatData(payload));
        return buffer.toString();
    }

    /**
     * Only a one-character input is changed, XORed with 98.
     */
    private static char[] toXorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 98;
        }
        return chars;
    }

    /**
     * XORs each char with one of five constants chosen by index mod 5, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 24;
                    break;
                case 1:
                    chars[i] ^= 3;
                    break;
                case 2:
                    chars[i] ^= 96;
                    break;
                case 3:
                    chars[i] ^= 64;
                    break;
                default:
                    chars[i] ^= 98;
            }
        }
        return new String(chars).intern();
    }

    private final Session session;
    private long sequence;
    private final byte[] key;
    private final byte[] payload;
    private static final String[] labels = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
}
