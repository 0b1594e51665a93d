/*
 * An ErrorMapper that accepts a reply only when its class is exactly the one loaded by name from
 * xorLabel and it holds at least one name. storeReply then sets the inherited name field to the
 * first entry's name, so it should be called only after isExpectedReply has returned true.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

public class NameMatchHandler extends ErrorMapper {

    static Class cachedClass;
    private static final String xorLabel = xorDecode(toXorChars(""));

    protected boolean isExpectedReply(Packet packet) {
        // equals on Class rejects subclasses. The class is loaded on first use and cached in a
        // static field, and requiring a non-empty name array keeps storeReply's index 0 in range.
        return packet.getClass().equals(cachedClass == null ? (cachedClass = loadClass(xorLabel)) : cachedClass) && ((ListReply)packet).getNames().length > 0;
    }

    protected void storeReply(Packet packet) {
        name = ((ListReply)packet).getNames()[0].getName();
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException ex) {
            // The checked ClassNotFoundException becomes an Error, with the original kept as its
            // cause.
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(ex);
            throw error;
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 24;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] result = chars;
        for(int i = 0, length = result.length; i < length; i++) {
            char[] current;
            int index = i;
            char c = (current = result)[index];
            current[index] = (char)(c ^ new int[] {101, 80, 61, 110, 24}[i % 5]);
        }
        return new String(result).intern();
    }
}
