package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Request handler that binds itself to the {@link Session} of the event,
 * registers its codecs and reports the status of each transaction.
 *
 * @see FileDeleteHandler
 * @see Session
 */
public class StatusReportingHandler extends FileDeleteHandler {

    private static final MessageCodec5[] codecs = new MessageCodec5[] {
            new LongBytesCodec(),
            new ExtendedBytesCodec()
    };

    /**
     * Class messages
     */
    private static final String[] messages;
    static Class bindClass;

    static {
        messages = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

    public void handle(SourceEvent sourceEvent) {
        Session session = sourceEvent.getSource();
        if (bindClass == null) {
            bindClass = loadClass(messages[0]);
        }
        session.bind(bindClass, this);
        registerAll(session, codecs);
    }

    /**
     * Sends an acknowledgement with status 0 for the given transaction.
     *
     * @see FileDeleteHandler#postEvent(Session, long)
     */
    protected void postEvent(Session session, long transactionId) {
        new AckMessage(session, transactionId, 0, "", "").send();
    }

    /**
     * Sends an acknowledgement with status 3 for a HandleException and
     * status 4 for any other error.
     *
     * @see FileDeleteHandler#postError(Session, long, Throwable)
     */
    protected void postError(Session session, long transactionId, Throwable error) {
        if (error instanceof HandleException) {
            new AckMessage(session, transactionId, 3, messages[3], messages[2]).send();
        }
        else {
            new AckMessage(session, transactionId, 4, messages[1], messages[2]).send();
        }
    }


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
            chars[0] ^= '}';
        return chars;
    }

    private static String xorDecode(char[] message) {
        char[] chars = message;
        for (int i = 0;  i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 42; break;
                case 1: key = 24; break;
                case 2: key = 82; break;
                case 3: key = 77; break;
                default: key = 125; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
