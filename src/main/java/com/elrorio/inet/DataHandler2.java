/*
 * Handles data commands for a session. handle binds this handler to the session under a class
 * resolved by name and registers two codecs. After that, each DataCommand is answered with a
 * status message carrying the command's id and code 8, and is then marked handled. The bound class
 * is resolved lazily and cached in a static field shared by all instances.
 */
package com.elrorio.inet;

public class DataHandler2 extends BaseAccountHandler implements DataCommandHandler {

    /**
     * Shared by every instance, so the same codec objects are registered with each session this
     * handler binds to.
     */
    private final static MessageCodec5[] codecs = new MessageCodec5[]{
        new LongBytesCodec(),
        new ConnectionMessageCodec()
    };

    /**
     * Binds this handler to the session and registers its codecs.
     *
     * @param event source event
     */
    public void handle(SourceEvent event) {
        Session session = event.getSource();
        session.bind(handledClass == null ? handledClass = loadClass(labels) : handledClass, this);
        registerAll(session, codecs);
    }

    public void onDataCommand(DataCommand command) {
        sendStatus(command.getSession(), command.getId());
        command.setHandled();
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
            // A missing class is raised as an error, with the ClassNotFoundException kept as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String encodedString) {
        char[] keySet = encodedString.toCharArray();
        if (keySet.length == 1) {
            keySet[0] ^= 0xa;
        }
        return keySet;
    }

    private static String decrypt(char[] encodedChars) {
        for (int i = 0, encodedLength = encodedChars.length; i < encodedLength; i++) {
            encodedChars[i] = (char) (encodedChars[i] ^ (i % 5 == 0 ? 0x4f : i % 5 == 1 ? 0x4d : i % 5 == 2 ? 0x4a : i % 5 == 3 ? 0x65 : 0xa));
        }
        return new String(encodedChars).intern();
    }

}
