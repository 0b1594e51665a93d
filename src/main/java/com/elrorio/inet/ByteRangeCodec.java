/*
 * Encodes and decodes type-11 messages as an unsigned integer followed by a byte block, and names
 * its payload class through a string decoded when the class loads.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteRangeCodec implements MessageCodec5 {

    public int getTypeCode() {
        return 11;
    }

    /**
     * The payload class is resolved by name on the first call and cached in typeId; a missing
     * class surfaces as NoClassDefFoundError.
     */
    public Class[] getPayloadClasses() {
        return new Class[]{
                typeId != null ? typeId : (typeId = loadClass(encodedName))
        };
    }

    public void write(Message2 message, OutputStream outputStream) throws IOException {
        BinaryEvent binaryMessage = (BinaryEvent)message;
        UnsignedInt.writeUnsignedInt(binaryMessage.getRequestId(), outputStream);
        ByteBlock.writeBytes(binaryMessage.getData(), outputStream);
    }

    public Message2 read(Session session, InputStream inputStream) throws IOException {
        // Reads fields in the order write emits them; the first unsigned integer, written from the
        // request id, becomes the event's timestamp.
        long  timestamp = UnsignedInt.readUnsignedInt(inputStream);
        byte[] data = ByteBlock.readBytes(inputStream);
        return new BinaryEvent(session, timestamp, data);
    }

    static Class loadClass(String name){
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class typeId;


    private static final String encodedName = decodeString(encodeChars(""));

    /**
     * Only a one-character input is changed here, XORed with 1; other lengths pass through
     * untouched.
     */
    private static char[] encodeChars(String name) {
        char[] aChar = name.toCharArray();
        if (aChar.length == 1)
            aChar[0] ^= 1;
        return aChar;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5, so index 7 uses the
     * third key; the result is interned.
     */
    private static String decodeString(char[] name){
        int len = name.length;
        for (int i = 0; i < len; i++){
            switch (i % 5){
                case 0:
                    name[i] ^= '[';
                    break;
                case 1:
                    name[i] ^= '\023';
                    break;
                case 2:
                    name[i] ^= '\027';
                    break;
                case 3:
                    name[i] ^= '6';
                    break;
                default:
                    name[i] ^= 1;
            }
        }
        return new String(name).intern();
    }

}
