/*
 * Serializer for message type 20 that writes and reads a KeyExchangeRequest field by field: a raw
 * 16-byte first field, ten length-prefixed byte blocks, a boolean and a long. readPacket consumes
 * the fields in exactly the order writePacket emits them, so the two must change together. The
 * payload class is looked up by name on first use and then cached in a static field.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketCodec2 implements PacketSerializer {

    static Class messageClass;
    private static final String decodedStrings = decode(toChars(""));

    public int getMessageType() {
        return 20;
    }

    public Class[] getPayloadClasses() {
        // The first call loads the class and stores it. Later calls reuse the cached value.
        Class messageClass = PacketCodec2.messageClass == null ? (PacketCodec2.messageClass = loadClass(decodedStrings)) : PacketCodec2.messageClass;
        return new Class[]{messageClass};
    }

    public void writePacket(Message3 payload, OutputStream outputStream) throws IOException {
        // Any Message3 that is not a KeyExchangeRequest fails here with ClassCastException.
        com.elrorio.inet.KeyExchangeRequest request = (com.elrorio.inet.KeyExchangeRequest) payload;
        // P1 is written raw with no length. readPacket reads exactly 16 bytes back, so any other
        // length puts every later field out of step.
        outputStream.write(request.getP1());

        // Each block carries its own length from ByteBlock, so these ten fields may have any size.
        ByteBlock.writeBytes(request.getP2(), outputStream);
        ByteBlock.writeBytes(request.getP3(), outputStream);
        ByteBlock.writeBytes(request.getP4(), outputStream);
        ByteBlock.writeBytes(request.getP5(), outputStream);
        ByteBlock.writeBytes(request.getP6(), outputStream);
        ByteBlock.writeBytes(request.getP7(), outputStream);
        ByteBlock.writeBytes(request.getP8(), outputStream);
        ByteBlock.writeBytes(request.getP9(), outputStream);
        ByteBlock.writeBytes(request.getP10(), outputStream);
        ByteBlock.writeBytes(request.getP11(), outputStream);
        BooleanValue.writeValue(request.isFlag(), outputStream);
        LongValue.writeLong(request.getTimestamp(), outputStream);
    }

    public Message3 readPacket(Session source, InputStream inputStream) throws IOException {
        // Fixed size, matching the raw write of P1 in writePacket.
        byte[] p1 = new byte[16];

        IOTools.read(p1, inputStream);

        byte[] p2 = ByteBlock.readBytes(inputStream);
        byte[] p3 = ByteBlock.readBytes(inputStream);
        byte[] p4 = ByteBlock.readBytes(inputStream);
        byte[] p5 = ByteBlock.readBytes(inputStream);
        byte[] p6 = ByteBlock.readBytes(inputStream);
        byte[] p7 = ByteBlock.readBytes(inputStream);
        byte[] p8 = ByteBlock.readBytes(inputStream);
        byte[] p9 = ByteBlock.readBytes(inputStream);
        byte[] p10 = ByteBlock.readBytes(inputStream);
        byte[] p11 = ByteBlock.readBytes(inputStream);
        boolean flag = BooleanValue.readValue(inputStream);
        long timestamp = LongValue.readLong(inputStream);

        // The source session is attached here. It is never part of the wire data.
        return new KeyExchangeRequest(source, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, flag, timestamp);
    }

    static Class loadClass(String name) {
        try {
            // A missing class becomes a NoClassDefFoundError that carries the lookup failure as
            // its cause.
            return Class.forName(name);
        } catch (ClassNotFoundException cause) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cause);
        }
    }

    // String constants are stored XOR-masked and unmasked on class load.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x3f here, then with 76 at index 0 in decode.
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 4 falls to the default branch and is XORed with 63.
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
