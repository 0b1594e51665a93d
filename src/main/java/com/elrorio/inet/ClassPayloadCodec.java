/*
 * Codec for exactly one message class, which is loaded by name and cached on first use.
 * getSupportedClasses reports that class. write only asserts that the outgoing message is of that
 * exact class and emits no bytes. read ignores the stream and builds a ProbeCommand from the
 * session and header values. The name, class name and assertion text all come from a static table
 * XOR-decoded at load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ClassPayloadCodec implements MessageCodec2 {

    public String getName() {
        return strings[2];
    }

    /**
     * A static cache with no synchronisation: concurrent first calls may each load the class, and
     * the last assignment wins.
     */
    static Class cachedClass;
    public Class[] getSupportedClasses() {
        return new Class[] {
            cachedClass == null ? (cachedClass = loadClass(strings[1])) : cachedClass,
        };
    }

    public void write(Message3 databaseDef, OutputStream out) throws IOException {
        final Class databaseDefClass = databaseDef.getClass();
        final Class expected = cachedClass == null ? (cachedClass = loadClass(strings[1])) : cachedClass;
        // Compares classes for equality, so an instance of a subclass of the expected class fails
        // the assertion.
        Assert.areEqual(databaseDefClass, expected, strings[0]);
    }

    public Message3 read(Session session, long len, long seq, long checksum, InputStream in) throws IOException {
        // Body bytes are never read from in. The command holds only the session, length, sequence
        // and checksum.
        return new ProbeCommand(session, len, seq, checksum);
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the original exception as its cause. The
     * outer catch passes any Throwable through rethrow, so callers need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static final String[] strings = decode(new String[] {
        /* [0] */ "",
        /* [1] */ "",
        /* [2] */ "",
    });
    private static char[] toKeyChars(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] ^= 61;
        }
        return key;
    }

    private static final String[] decode(String[] strings) {
        for (int x = strings.length; x-- > 0; strings[x] = decodeString(toKeyChars(strings[x])));
        return strings;
    }

    /**
     * The same position-cycled XOR as the other tables, with keys 90, 49, 80, 117 and 61 for i % 5
     * = 0..4.
     */
    private static String decodeString(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
            case 0 : key = 90; break;
            case 1 : key = 49; break;
            case 2 : key = 80; break;
            case 3 : key = 117; break;
            default : key = 61; break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Because T is erased, the cast does nothing at run time and the original throwable is thrown
     * unchanged. The RuntimeException return type lets callers write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

}
