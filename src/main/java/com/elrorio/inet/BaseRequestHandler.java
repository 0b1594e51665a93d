/*
 * Handles a source event by binding this handler to the event's session under a class loaded by
 * name, then registering both shared codecs with that session. postEvent answers a transaction
 * with an acknowledgement of status 0 and two empty text fields. The loaded class is cached in a
 * static field, so only the first handle call pays for Class.forName.
 */
package com.elrorio.inet;

/**
 * Request handler that binds itself to the {@link Session} of the event,
 * registers its codecs and acknowledges transactions with status 0.
 *
 * @see Session
 */
public class BaseRequestHandler extends ServerRequestHandler {


    /**
     * Shared by all instances and registered, in this order, with every session that handle sees.
     */
    private static final MessageCodec5[] codecs = new MessageCodec5[] {
            new PayloadMessageCodec(),
            new ExtendedBytesCodec()
    };

    /**
     * Built once at class initialisation by passing the characters from toXorChars through
     * xorDecode.
     */
    private static final String className = xorDecode(toXorChars(""));

    /**
     * Null until the first handle call, which fills it through loadClass.
     */
    static Class bindClass;

    public void handle(SourceEvent sourceEvent) {
        Session session = sourceEvent.getSource();
        if (bindClass == null) {
            bindClass = loadClass(className);
        }
        session.bind(bindClass, this);
        registerAll(session, codecs);
    }

    /**
     * Sends an acknowledgement with status 0 for the given transaction.
     */
    protected void postEvent(Session session, long transactionId) {
        new AckMessage(session, transactionId, 0, "", "").send();
    }


    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps it as the
     * cause, so handle needs no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x0d;
        return chars;
    }

    private static String xorDecode(char[] message) {
        char[] chars = message;
        for (int i = 0;  i < chars.length; i++)
        {
            int key;
            // The key cycles every five characters; index 7 gives 7 % 5 = 2, so key 67.
            switch (i % 5)
            {
                case 0: key = 91; break;
                case 1: key = 82; break;
                case 2: key = 67; break;
                case 3: key = 22; break;
                default: key = 13; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
