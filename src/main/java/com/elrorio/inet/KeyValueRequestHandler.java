/*
 * Binds itself on each session for a command class named in a static string table, registers two
 * message codecs on that session, and answers every command it then receives with an
 * acknowledgement. The acknowledgement carries the command's sequence and two more strings from
 * the same table.
 */
package com.elrorio.inet;

public class KeyValueRequestHandler extends BaseAccountHandler implements CommandEventHandler4 {

    public void handle(SourceEvent event) {
        Session session = event.getSource();
        // The class is looked up on first use only and then kept in a static field for all later
        // sessions.
        session.bind(cachedClass == null ? (cachedClass = loadClass(messages[2])) : cachedClass, this);
        registerAll(session, handlers);
    }

    public void onCommand(KeyValueCommand command) {
        sendReply(command.getSession(), command.getSequence());
        // The command is marked handled only after the reply has been sent.
        command.setHandled();
    }

    protected void sendReply(Session session, long sequence) {
        new AckMessage(session, sequence, 8, messages[1], messages[0]).send();
    }

    /**
     * Only a one-character input has its character XORed with 30; any other length passes through
     * unchanged.
     */
    private static char[] toXorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 30;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, then interns the
     * result.
     */
    private static String xorDecode(char[] chars) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 80;
                    break;
                case 1:
                    chars[i] ^= 73;
                    break;
                case 2:
                    chars[i] ^= 112;
                    break;
                case 3:
                    chars[i] ^= 92;
                    break;
                default:
                    chars[i] ^= 30;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Turns a missing class into an error that keeps the lookup failure as its cause, so callers
     * need not catch a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ok) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ok);
        }
    }

    static Class cachedClass;
    private static final MessageCodec5[] handlers = new MessageCodec5[]{new DataPacketCodec2(), new ExtendedBytesCodec()};
    /**
     * Built when the class loads. Index 2 names the bound command class, and indexes 1 and 0 go
     * into each reply.
     */
    private static final String[] messages = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
}
