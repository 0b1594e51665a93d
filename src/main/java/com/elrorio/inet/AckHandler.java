/*
 * Binds itself on each source connection under a class that is resolved by name, and registers its
 * codecs there. It answers every AckMessage notification by sending a new AckMessage that carries
 * the same request id, then marks the notification handled. The resolved class is cached in a
 * static field after the first lookup. Its string constants come from a static table that an XOR
 * transform builds when the class loads.
 */
package com.elrorio.inet;

public class AckHandler extends BaseAccountHandler implements UploadListener {

    private static final MessageCodec5[] codecs = new MessageCodec5[] {
        new ExtendedBytesCodec()
    };

    static Class sessionClass;
    private static final String[] strings = new String[] {
        /*  0 */ xorDecode(toXorChars("")),
        /*  1 */ xorDecode(toXorChars("")),
        /*  2 */ xorDecode(toXorChars(""))
    };

    public void handle(SourceEvent sourceEvent) {
        final Session connection = sourceEvent.getConnection();
        // The class is looked up only while sessionClass is null, and every later call reuses the
        // cached value.
        connection.bind(sessionClass == null ? (sessionClass = loadClass(strings[0])) : sessionClass, this);
        registerAll(connection, codecs);
    }

    public void onNotification(AckMessage ack) {
        sendAck(ack.getConnection(), ack.getRequestId());
        ack.setHandled();
    }

    protected void sendAck(Session connection, long stamp) {
        // The reply reuses the incoming request id as its stamp, and the constant 8 and two table
        // strings are passed unchanged to AckMessage.
        new AckMessage(connection, stamp, 8, strings[2], strings[1]).send();
    }

    static Class loadClass(String value) {
        try {
            return Class.forName(value);
        } catch (ClassNotFoundException cnfe) {
            // Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError and
            // keeps it as the cause, so callers inside field expressions need no try block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR with 55; longer or empty inputs pass
            // through untouched before xorDecode runs.
            chars[0] = (char) (((int) chars[0]) ^ 55);
        }
        return chars;
    }

    // Decodes a string stored in XOR-encoded form.
    private static String xorDecode(char[] chars) {
        int i = 0, length = chars.length;
        while (i < length) {
            // Each char is XORed in place with key entry i % 5; for example, position 7 uses index
            // 2, value 92.
            chars[i] = (char) (((int) chars[i]) ^ (new int[] { 126, 91, 92, 24, 55 })[i % 5]);
            i = i + 1;
        }
        return new String(chars).intern();
    }

}
