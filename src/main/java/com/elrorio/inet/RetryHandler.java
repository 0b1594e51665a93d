/*
 * Answers EncodedDataEvent status notifications with an acknowledgement. handle binds this
 * instance into the event's source session under a class resolved once and cached in handlerClass,
 * then registers the two codecs in defaultFilters. onStatus passes the event's session and id to
 * sendRequest, which builds and sends an AckMessage. The event is marked handled only after that
 * call returns.
 */
package com.elrorio.inet;

public class RetryHandler extends BaseAccountHandler
    implements StatusListener2
{
    /**
     * Static, so every session bound through handle gets the same two codec instances.
     */
    private static final MessageCodec5 defaultFilters[] = {
        new ContentCodec(), new ExtendedBytesCodec()
    };

    /**
     * The AckMessage gets the payload, the constant 8, and strings 0 and 1. It is sent immediately
     * and not retained.
     */
    protected void sendRequest(Session source, long payload)
    {
        (new AckMessage(source, payload, 8, strings[0], strings[1])).send();
    }

    public void handle(SourceEvent sourceEvent)
    {
        Session session = sourceEvent.getSource();
        Class type;
        // Lazy lookup: loadClass throws rather than returning null, so after the first success
        // handlerClass is reused.
        if((type = handlerClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings[2])) != null)
                type = handlerClass = loaded;
        }
        session.bind(type, this);
        // Codecs are registered only after the bind above has completed.
        registerAll(session, defaultFilters);
    }

    public void onStatus(EncodedDataEvent event)
    {
        sendRequest(event.getSession(), event.getId());
        // If sendRequest throws, this line is skipped and the event stays unhandled.
        event.setHandled();
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError with the cause attached, so a
     * missing class is reported as an Error.
     */
    static Class loadClass(String s)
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
            chars[index] = (char)(first ^ '\002');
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
                key = 17;
                break;

            case 1: // '\001'
                key = 45;
                break;

            case 2: // '\002'
                key = 15;
                break;

            case 3: // '\003'
                key = 69;
                break;

            default:
                key = 2;
                break;
            }
            chars[i] = (char)(c ^ key);
            i++;
        }

        return (new String(chars)).intern();
    }

    static Class handlerClass;
    /**
     * Index 2 is the handler class name; 0 and 1 are the AckMessage string arguments.
     */
    private static final String strings[] = {
        decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

}
