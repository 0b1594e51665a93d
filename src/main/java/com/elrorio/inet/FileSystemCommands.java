/*
 * Sets up a session for this handler and answers requests with acknowledgements. On a SourceEvent
 * it binds itself under a class looked up by the name in strings[2], then registers the two codecs
 * through registerAll. sendStatus answers a request code with an AckMessage that carries
 * strings[1] and strings[0]. The three-entry string table is filled once in the static initializer
 * by passing each literal through toXorChars and then xorDecode.
 */
package com.elrorio.inet;

public class FileSystemCommands
        extends DataHandler2 {
    private static final MessageCodec5[] handlers = new MessageCodec5[]{
            new LongBytesCodec(), new ExtendedBytesCodec()};
    private static final String[] strings;

    static {
        strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }

    public void handle(SourceEvent event) {
        Session session = event.getSource();

        session.bind(classForName(strings[2]), this);
        registerAll(session, FileSystemCommands.handlers);
    }

    protected void sendStatus(Session session, long code) {
        (new AckMessage(session, code, 8, strings[1], strings[0])).send();
    }

    /**
     * Only a one-char input is changed here, XORed with 99, before xorDecode applies its own key.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 99);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5, so the caller's array is modified,
     * and returns the interned String.
     */
    private static String xorDecode(char[] encoded) {
        char[] chars = encoded;
        int length = encoded.length;

        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            int index = i;

            target[index] = (char) (target[index] ^ (i % 5 == 0 ? '=' : (i % 5 == 1 ? 2 : (i % 5 == 2 ? 15 : (i % 5 == 3 ? 27 : 99)))));
        }

        return (new String(chars)).intern();
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError, keeping the ClassNotFoundException as its
     * cause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }
}
