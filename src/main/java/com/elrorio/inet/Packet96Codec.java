/*
 * Serializer for message type 96, which carries one unsigned integer. Writing pulls the value from
 * a LongValueEvent and encodes it with UnsignedInt. Reading decodes the value and wraps it in a
 * new LongValueEvent tied to the given session. The payload class is resolved by name once and
 * then cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Packet96Codec implements PacketSerializer {
    
    static Class cachedClass;
    private static final String lookupKey = decodeString(decodeChars(""));

    public int getMessageType() {
        return 96;
    }
    
    /**
     * On first call the class is loaded and stored in the static cache; later calls reuse it.
     */
    public Class[] getPayloadClasses() {
        return new Class[] {
            (cachedClass==null ? (cachedClass = loadClass(lookupKey)) : cachedClass)
        };
    }
    
    public void writePacket(Message3 payload, OutputStream out) throws IOException {
        // Any payload that is not a LongValueEvent fails this cast with ClassCastException.
        long value = ((LongValueEvent)payload).getValue();
        UnsignedInt.writeUnsignedInt(value,out);
    }    
    
    public Message3 readPacket(Session owner, InputStream in) throws IOException {
        long value = UnsignedInt.readUnsignedInt(in);
        return new LongValueEvent(owner,value);
    }
    
    /**
     * Wraps a missing class in NoClassDefFoundError, keeping the original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            Class found  = Class.forName(name);
            return found;
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'a';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;

        for(int length = chars.length; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 'I';
                case 1 -> '4';
                case 2 -> 'k';
                case 3 -> 'd';
                default -> 'a';
            };
        }

        return new String(chars).intern();
    }

}
