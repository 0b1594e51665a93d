/*
 * Account handler that, on a SourceEvent, binds itself under a class looked up by a decoded name
 * and registers one ConnectionMessageCodec. Each GenericMessage it receives is answered by
 * sendStatus with a StatusMessage carrying the message's id, and is then marked handled.
 */
package com.elrorio.inet;

public class ProtocolCommands
        extends BaseAccountHandler
        implements MessageEventHandler3 {
    private static final String name;
    private static final MessageCodec5[] handlers = new MessageCodec5[]{
            new ConnectionMessageCodec()};

    static {
        name = xorDecode(toXorChars(""));
    }

    public void handle(SourceEvent event) {
        Session session = event.getSource();

        session.bind(classForName(ProtocolCommands.name), this);
        this.registerAll(session, ProtocolCommands.handlers);
    }

    public void onMessage(GenericMessage event) {
        // The reply goes out before the message is marked handled, and the message id is passed in
        // as the status code.
        this.sendStatus(event.getSession(), event.getId());
        event.setHandled();
    }

    protected void sendStatus(Session session, long code) {
        (new StatusMessage(session, code, 8)).send();
    }

    /**
     * Only a one-char input is changed here, XORed with 126, before xorDecode applies its own key.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 126);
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

            target[index] = (char) (target[index] ^ (i % 5 == 0 ? 'j' : (i % 5 == 1 ? 22 : (i % 5 == 2 ? 44 : (i % 5 == 3 ? 2 : 126)))));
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
