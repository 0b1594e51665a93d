/*
 * Session-level handler that, when handle runs, binds itself on the session under a class loaded
 * by name and registers two message codecs. As a ReplyListener it answers each ItemsParameter
 * event by sending a StatusMessage with code 8 that echoes the event's id, then marks the event
 * handled.
 */
package com.elrorio.inet;

public class StartupHandler extends BaseAccountHandler implements ReplyListener {

    public void handle(SourceEvent event) {
        Session context = event.getSession();
        // The bound class is loaded from className once and cached in a static field shared by all
        // instances.
        context.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
        registerAll(context, codecs);
    }

    public void onEvent(ItemsParameter event) {
        sendStartup(event.getSession(), event.getId());
        // The event is marked handled only after sendStartup returns, so if sending throws, the
        // event stays unhandled.
        event.setHandled();
    }

    protected void sendStartup(Session context, long payloadId) {
        new StatusMessage(context, payloadId, 8).send();
    }

    /**
     * Codec instances are static and shared across every session this handler registers them on.
     */
    private static final MessageCodec5 codecs[] = {new ArrayMessageCodec(), new ConnectionMessageCodec()};

    static Class cachedClass = null;
    private static final String className = (decodeString(encodeChars("")));
    static Class loadClass(String s)
    {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable throwable) {
            // A missing class surfaces as NoClassDefFoundError thrown without a throws clause.
            throw rethrow(throwable);
        }
    }
    private static char[] encodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 17;
        return ac;
    }

    // XOR-decodes a string table entry with a five-character key
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        for(int j = 0; (j < i); j++)
        {
            char c = ac[j];
            ac[j] = (char)(c ^ "\tS\033G\021".charAt(j % 5));
        }

        return (new String(ac)).intern();
    }

    // Throws the given throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }



}
