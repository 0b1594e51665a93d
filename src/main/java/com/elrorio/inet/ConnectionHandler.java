/*
 * Handles a SourceEvent by binding this handler to the event's session under a lazily loaded class
 * and registering the codecs in HANDLERS on that session. sendStatusOk and sendError answer a
 * request sequence with an AckMessage whose code is 2 on success, 3 when the failure is a
 * HandleException, and 4 for any other Throwable. All texts come from the messages table built at
 * class initialization.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Binds itself to the connection and registers its codecs.
 */
public class ConnectionHandler extends FileRequestHandler {
    public void handle(SourceEvent event) {
        Session session = event.getSource();
        // The first call loads the class named by messages[2] and stores it in the static
        // cachedClass; later calls reuse it, and racing first calls only repeat the same load.
        session.bind(cachedClass == null ? (cachedClass = loadClass(messages[2])) : cachedClass, this);
        registerAll(session, ConnectionHandler.HANDLERS);
    }

    protected void sendStatusOk(Session session, long sequence) {
        new AckMessage(session, sequence, 2, messages[0], messages[1]).send();
    }

    /**
     * The code depends only on the Throwable's type; its message is not sent.
     */
    protected void sendError(Session session, long sequence, Throwable th) {
        if (th instanceof HandleException) {
            new AckMessage(session, sequence, 3, messages[4], messages[1]).send();
        } else {
            new AckMessage(session, sequence, 4, messages[3], messages[1]).send();
        }
    }

    private static char[] toXorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 62;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 96;
                    break;
                case 1:
                    chars[i] ^= 108;
                    break;
                case 2:
                    chars[i] ^= 75;
                    break;
                case 3:
                    chars[i] ^= 57;
                    break;
                default:
                    chars[i] ^= 62;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the cause
     * attached, so it can be called inline in expressions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ok) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ok);
        }
    }

    static Class cachedClass;
    /**
     * One shared array, so the same codec instances are registered with every session.
     */
    private static final MessageCodec5[] HANDLERS = new MessageCodec5[]{new ByteRangeCodec(), new LongBytesCodec(), new ExtendedBytesCodec()};
    private static final String[] messages = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
}
