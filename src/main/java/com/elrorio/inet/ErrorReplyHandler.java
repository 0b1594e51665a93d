/*
 * Binds a session to a class named by a decoded string, registers two reply codecs on it, and
 * answers with acknowledgement messages that carry a numeric code and two texts.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ErrorReplyHandler extends MakeDirectoryHandler {

    /**
     * Decoded once at class load; index 3 names the bound class, 1 and 2 are the failure texts,
     * and 0 is the second text of both failures.
     */
    private static final String[] messages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public void handle(SourceEvent sourceEvent) {
        Session connection = sourceEvent.getSession();
        // The bound class is loaded on the first call and cached; the codecs are registered after
        // the binding.
        connection.bind(cachedClass != null ? cachedClass : (cachedClass = loadClass(messages[3])), this);
        registerAll(connection, replyHandlers);
    }

    protected void sendSuccess(Session connection, long key) {
        new AckMessage(connection, key, 0, "", "").send();
    }

    protected void sendFailure(Session connection, long key, Throwable throwable) {
        // A HandleException gets code 3 with the second message; any other throwable gets code 4
        // with the third.
        if (throwable instanceof HandleException)
            new AckMessage(connection, key, 3, messages[1], messages[0]).send();
        else
            new AckMessage(connection, key, 4, messages[2], messages[0]).send();
    }

    static Class loadClass(String name){
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * One shared array of codec instances is used for every session this handler registers.
     */
    private static final MessageCodec5[] replyHandlers = {
            new TransferRequestCodec(),
            new ExtendedBytesCodec()
    };

    static Class cachedClass;

    private static char[] toXorChars(String name) {
        char[] aChar = name.toCharArray();
        if (aChar.length == 1)
            aChar[0] ^= 'N';
        return aChar;
    }

    private static String xorDecode(char[] name){
        int len = name.length;
        for (int i = 0; i < len; i++){
            switch (i % 5){
                case 0:
                    name[i] ^= '6';
                    break;
                case 1:
                    name[i] ^= 'm';
                    break;
                case 2:
                    name[i] ^= '\025';
                    break;
                case 3:
                    name[i] ^= 'H';
                    break;
                default:
                    name[i] ^= 'N';
            }
        }
        return new String(name).intern();
    }

}
