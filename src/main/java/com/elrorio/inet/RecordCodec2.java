/*
 * Packet serializer for message type 94 that carries a SequencedDataCommand as an unsigned int
 * sequence number followed by a byte block. writePacket and readPacket use the same field order,
 * so whatever one writes the other reads back. The payload class is looked up by name on first
 * request and cached statically.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RecordCodec2 implements PacketSerializer {
    static Class cachedClass;
    private static final String strings = decodeString(toObfuscatedChars(""));
    public int getMessageType() { return 94; }
    /**
     * A new one-element array is returned on each call; the lookup runs only while cachedClass is
     * null.
     */
    public Class[] getPayloadClasses() { return new Class[]{cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass}; }
    public void writePacket(Message3 command, OutputStream out) throws IOException {
        // Any other Message3 type fails this cast with ClassCastException.
        SequencedDataCommand se = (SequencedDataCommand) command;
        UnsignedInt.writeUnsignedInt(se.getSequence(), out);
        ByteBlock.writeBytes(se.getPayload(), out);
    }
    public Message3 readPacket(Session session, InputStream in) throws IOException {
        // Fields are read in the order writePacket writes them; the type code 94 is not read here.
        long sequence = UnsignedInt.readUnsignedInt(in);
        byte[] payload = ByteBlock.readBytes(in);
        return new SequencedDataCommand(session, sequence, payload);
    }
    static Class classForName(String s) { try { return Class.forName(s); } catch (ClassNotFoundException classnotfoundexception) { throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception); } }
    /**
     * Only a one-character input gets an extra XOR with 0x36 before decodeString.
     */
    private static char[] toObfuscatedChars(String str) { char chars[] = str.toCharArray(); if (chars.length == 1) { chars[0] ^= 0x36; } return chars; }
    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(char chars[]) {
        int l = chars.length;
        char deobf[] = chars;
        for (int i1 = 0; (l = l) > i1; i1++) {
            int key;
            switch (i1 % 5) {
                case 0: key = 97; break;
                case 1: key = 124; break;
                case 2: key = 27; break;
                case 3: key = 115; break;
                default: key = 54; break;
            }
            deobf[i1] = (char) (deobf[i1] ^ key);
        }
        return (new String(deobf)).intern();
    }
}
