/*
 * On each SourceEvent, binds itself on the event's session under a class loaded by name and
 * registers two codecs there. Outcomes are reported to the peer as an AckMessage carrying the
 * request sequence: status 0 for success, 3 for a HandleException, and 4 for any other failure.
 * The codec array is built once in the static initializer and shared by all instances.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class SessionHandler
    extends FileMoveHandler
{
    /**
     * Assigned in the static block at the end of the class, which runs after strings is built
     * because static initializers run in textual order.
     */
    private static final MessageCodec5[] handlers;
    static Class bindClass;
    private static final String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public void handle(SourceEvent event)
    {
        Session session;
        session = event.getSession();
        // The binding is done before registration, so the handler is bound on the session by the
        // time its codecs are registered.
        session.bind(SessionHandler.bindClass == null ? (SessionHandler.bindClass = loadClass(strings[0])) : SessionHandler.bindClass, this);
        registerAll(session, handlers);
    }

    protected void reportSuccess(Session session, long sequence) {
        // Success always carries status 0 and two empty strings.
        new AckMessage(session, sequence, 0, "", "").send();
    }

    protected void reportFailure(Session session, long sequence, Throwable cause) {
        // The failure ack depends on the cause type: status 3 with strings[3] for a
        // HandleException, otherwise status 4 with strings[1]. Both send strings[2] as the last
        // argument.
        if (cause instanceof HandleException) {
            new AckMessage(session, sequence, 3, strings[3], strings[2]).send();
        } else {
            new AckMessage(session, sequence, 4, strings[1], strings[2]).send();
        }
    }

    static Class loadClass(java.lang.String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= 'h';
        }

        return chars;
    }

    /**
     * XORs characters in place with keys 34, 1, 43, 23 and 'h' chosen by index mod 5.
     */
    private static String xorDecode(char[] chars)
    {
        int index, length;
            char aChar;
        for (length = (chars).length, index = 0; (length = length) > index; index++)
        {
            aChar = chars[index];


            switch (index % 5) {
                case 0 : {
                    aChar ^= 34;
                    break;
                }

                case 1 : {
                    aChar ^= 1;
                    break;
                }

                case 2 : {
                    aChar ^= 43;
                    break;
                }

                case 3 : {
                    aChar ^= 23;
                    break;
                }

                default : {
                    aChar ^= 'h';
                    break;
                }

            }
            chars[index] = aChar;

        }

        return new String(chars).intern();
    }

    static {
        // The same two codec instances are passed to registerAll for every session.
        handlers = new MessageCodec5[]{new SizedMessageCodec(), new ExtendedBytesCodec()};
    }
}
