package com.elrorio.inet;

/**
 * Registers its message codecs on logon and sends acknowledgement messages
 * to the client.
 */
public class ErrorResponseHandler extends ExchangeHandler {

    private static final MessageCodec5[] handlers = {
        new FileTransferCodec(),
        new ExtendedBytesCodec()
    };
    static Class gjClass;
    
    private static final String[] strings = {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    /**
     * Binds this handler to the session and registers the message codecs.
     *
     * @param event
     *        the <code>SourceEvent</code> object.
     */
    public void handle(SourceEvent event) {
        Session session = event.getSession();
        session.bind(gjClass == null ? (gjClass = loadClass(strings[2])) : gjClass, this);
        registerAll(session, handlers);
    }
    
    protected void sendSuccess(Session session, long id) {
        new AckMessage(session, id, 0, "", "").send();
    }

    /**
     * Sends failure status code to client.
     *
     * @param session
     *        the <code>Session</code> hosts session.
     * @param id
     *        the message ID.
     */
    protected void sendFailure(Session session, long id) {
        String message = strings[1];
        new AckMessage(session, id, 4, message, strings[0]).send();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError())
                    .initCause(e);
        }
    }

    /**
     * Depending on option used to obfuscate the code prepares encoded characters
     * @param strValue the encoded characters form
     * @return the prepared characters array
     */
    private static char[] prepareChars(String strValue) {
        char[] chars = strValue.toCharArray();
        if (chars.length == 1) {
            chars [0] = (char)((int)chars[0] ^  92);
        }
        return chars;
    }
    
    /**
     * Decodes encoded characters array with XOR obfuscation logic
     * @param chars the encoded characters array
     * @return the decoded internalized string
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for(int i = 0; i < length; i++) {
            switch(i%5) {
    case 0: chars[i] = (char)((int)chars[i] ^  47);
        break;
    case 1: chars[i] = (char)((int)chars[i] ^  53);
        break;
    case 2: chars[i] = (char)((int)chars[i] ^  117);
        break;
    case 3: chars[i] = (char)((int)chars[i] ^  125);
        break;
    default: chars[i] = (char)((int)chars[i] ^  92);
        break;
            }
        }
        return new String(chars).intern();
    }

}
