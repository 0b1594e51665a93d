/*
 * Serializer for message type 3, whose payload is a single unsigned integer. getPayloadClasses
 * names the class this codec handles. writePacket and readPacket mirror each other: one writes the
 * value with UnsignedInt and the other reads it back into a new LongParamEvent bound to the owning
 * session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Packet3Codec implements PacketSerializer {
    
    static Class cachedClass;
    private static final String lookupKey = decodeString(decodeChars(""));

    public int getMessageType() {
        return 3;
    }
    
    /**
     * Resolves the class by name on first call and caches it in the static field.
     */
    public Class[] getPayloadClasses() {
        return new Class[] {
            (cachedClass==null ? (cachedClass = loadClass(lookupKey)) : cachedClass)
        };
    }
    
    public void writePacket(Message3 payload, OutputStream out) throws IOException {
        // Any payload that is not a LongParamEvent fails this cast with ClassCastException.
        long value = ((LongParamEvent)payload).getValue();
        UnsignedInt.writeUnsignedInt(value,out);
    }    
    
    public Message3 readPacket(Session owner, InputStream in) throws IOException {
        // Reads the field in the same form that writePacket writes, so a round trip keeps the
        // value.
        long value = UnsignedInt.readUnsignedInt(in);
        return new LongParamEvent(owner,value);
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
            chars[0] ^= 'P';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;

        for(int length = chars.length; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 'H';
                case 1 -> 'd';
                case 2 -> 'W';
                case 3 -> '+';
                default -> 'P';
            };
        }

        return new String(chars).intern();
    }

}
