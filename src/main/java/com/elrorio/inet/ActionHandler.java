/*
 * Binds an incoming session to a class looked up by name, registers one message codec for it, and
 * can send an acknowledgement back. The looked-up class is cached in a static field after the
 * first event, so later events reuse it. The string constants are built once, at class load, by
 * the two private helpers.
 */
package com.elrorio.inet;

public class ActionHandler extends ProtocolCommands {

    private static final String strings[] = {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    private static final MessageCodec5 codecs[] = {
        new ExtendedBytesCodec()
    };

    public ActionHandler() {
    }


    /**
     * The class is looked up only while sessionClass is null, and then reused. The session is
     * bound to this handler before the codec array is registered on it.
     */
    public void handle(SourceEvent evt) {
        Session sess = evt.getSession();
        Class boundClass;
        if (sessionClass != null) {
            boundClass = sessionClass;
        } else {
            boundClass = sessionClass = lookupClass(strings[2]);
        }
        sess.bind(boundClass, this);
        registerAll(sess, codecs);
    }

    protected void sendStatus(Session sess, long id) {
        // The acknowledgement carries the caller's id, the fixed code 8 and two of the constant
        // strings, and is sent as soon as it is built.
        AckMessage ack = new AckMessage(sess, id, 8, strings[1], strings[0]);
        ack.send();
    }

    static Class sessionClass;

    static Class lookupClass(String class_name) {
        try {
            return Class.forName(class_name);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Rethrows as an unchecked NoClassDefFoundError with the original exception as its
            // cause, so callers need not declare ClassNotFoundException.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }


    // XOR-decodes an obfuscated string constant with a five-byte key.
    private static String xorDecode(char[] c) {
        for (int i = 0, len = c.length; len > i; i++) {
            // The key cycles with the index modulo 5. For example, index 7 gives 7 % 5 = 2, so
            // that character is XORed with 0x70.
            c[i] ^= ((i % 5 == 0) ?
                0x0068 :
                (i % 5 == 1) ?
                0x005d :
                (i % 5 == 2) ?
                0x0070 :
                (i % 5 == 3) ? 0x003f : 0x0057);
        }

        return new String(c).intern();
    }

    private static char[] toXorChars(String s) {
        char c[] = s.toCharArray();
        // Only a one-character array gets this extra XOR, with the same value used at key position
        // 4. Longer and empty arrays pass through unchanged.
        if (1 == c.length) {
            c[0] ^= 0x0057;
        }
        return c;
    }

}
