/*
 * A StartupHandler variant with its own startup reply and codec set. When handle receives a
 * SourceEvent, it binds this instance into the source session under a class resolved by name and
 * cached in handlerClass. It then registers the two codecs in defaultHandlers with that session
 * through registerAll. sendStartup builds an AckMessage from the session, the payload, the
 * constant 8 and two entries of strings, and sends it at once.
 */
package com.elrorio.inet;

public class ProbeHandler extends StartupHandler
{
    /**
     * Static, so every session this handler serves receives the same two codec objects.
     */
    private static final MessageCodec5 defaultHandlers[] = {
        new ArrayMessageCodec(), new ExtendedBytesCodec()
    };

    /**
     * The message is built and sent immediately; no reference to it is kept.
     */
    protected void sendStartup(Session source, long payload)
    {
        (new AckMessage(source, payload, 8, strings[2], strings[1])).send();
    }

    public void handle(SourceEvent sourceEvent)
    {
        Session session = sourceEvent.getSource();
        Class type;
        // Lazy lookup: loadHandlerClass throws rather than returning null, so handlerClass stays
        // set after the first success.
        if((type = handlerClass) == null)
        {
            Class loaded;
            if((loaded = loadHandlerClass(strings[0])) != null)
                type = handlerClass = loaded;
        }
        // The handler is bound first; the codecs are registered only after the bind call returns.
        session.bind(type, this);
        registerAll(session, defaultHandlers);
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError with the cause attached, so handle
     * declares no checked exception.
     */
    static Class loadHandlerClass(String s)
    {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classNotFound)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classNotFound);
        }
    }

    private static char[] prepare(String text)
    {
        char chars[] = text.toCharArray();
        // short strings get their first character masked separately
        if(chars.length == 1) {
            int index = 0;
            char first = chars[index];
            chars[index] = (char)(first ^ '^');
        }
        return chars;
    }

    // XORs every character with a repeating five-value key
    private static String decode(char chars[])
    {
        int length = chars.length;
        for(int i = 0; length > i; length = chars.length)
        {
            char c = chars[i];
            int key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 10;
                break;

            case 1: // '\001'
                key = 3;
                break;

            case 2: // '\002'
                key = 36;
                break;

            case 3: // '\003'
                key = 32;
                break;

            default:
                key = 94;
                break;
            }
            chars[i] = (char)(c ^ key);
            i++;
        }

        return (new String(chars)).intern();
    }

    static Class handlerClass;
    /**
     * Index 0 is the handler class name; 1 and 2 are the two string arguments passed to
     * AckMessage.
     */
    private static final String strings[] = {
        decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

}
