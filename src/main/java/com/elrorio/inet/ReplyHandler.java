/*
 * Handles result events for a session. handle binds this handler under a class resolved by name
 * and registers one connection codec. onResult answers each StatusMessage with a new status
 * message carrying the same id and code 8. It then marks the incoming message handled. The class
 * lookup is cached in a static field.
 */
package com.elrorio.inet;

public class ReplyHandler extends BaseAccountHandler implements ResultEventHandler {

    private final static MessageCodec5[] codecs = new MessageCodec5[]{
        new ConnectionMessageCodec()
    };

    /**
     * Binds this handler to the session and registers its codecs.
     *
     * @param source source event
     */
    public void handle(SourceEvent source) {
        Session session = source.getSource();
        // The lazy lookup is not synchronized, so concurrent first calls may each run
        // Class.forName before the field is set.
        session.bind(handledClass == null ? handledClass = loadClass(labels) : handledClass, this);
        registerAll(session, codecs);
    }

    public void onResult(StatusMessage message) {
        sendStatus(message.getSession(), message.getId());
        // The message is marked handled only after the reply is sent, so if sendStatus throws it
        // stays unhandled.
        message.setHandled();
    }

    protected void sendStatus(Session session, long id) {
        new StatusMessage(session, id, 8).send();
    }

    /*package private*/ static Class handledClass;
    private static final String labels = decrypt(decodeChars(""));

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String encodedString) {
        char[] keySet = encodedString.toCharArray();
        if (keySet.length == 1) {
            keySet[0] ^= 0x7f;
        }
        return keySet;
    }

    private static String decrypt(char[] encodedChars) {
        for (int i = 0, encodedLength = encodedChars.length; i < encodedLength; i++) {
            encodedChars[i] = (char) (encodedChars[i] ^ (i % 5 == 0 ? 0x47 : i % 5 == 1 ? 0x7b : i % 5 == 2 ? 0x6a : i % 5 == 3 ? 0x76 : 0x7f));
        }
        return new String(encodedChars).intern();
    }

}
