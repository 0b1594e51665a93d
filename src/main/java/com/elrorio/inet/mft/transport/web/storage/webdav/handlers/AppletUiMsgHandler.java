/*
 * Registers this handler for applet UI messages on a session and, when one arrives, renders an
 * applet view into the HTTP response. The SourceEvent handler stores the message class under two
 * session options and binds this handler to that class. The class is loaded by name on first use
 * and cached in a static field. Each string the handlers need comes from a static table that is
 * built when the class initializes, by XOR over a five-position key.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.AppletUiMsg;

public class AppletUiMsgHandler extends AbstractMessageHandler implements AppletUiMsg.Handler
{
    private static final String[] appletUiStrings;

    public void handle(SourceEvent tSourceEvent)
    {
        Session tSession = tSourceEvent.getSource();
        // The first call loads the class through loadClass and stores it. Later reads, including
        // the two below, reuse the cached field.
        Class clazz = AppletUiMsgHandler.appletUiMsgClass == null ? (AppletUiMsgHandler.appletUiMsgClass = loadClass(AppletUiMsgHandler.appletUiStrings[3])) : AppletUiMsgHandler.appletUiMsgClass;
        tSession.setOption(AppletUiMsgHandler.appletUiStrings[1], clazz);
        Class optionClass = AppletUiMsgHandler.appletUiMsgClass == null ? (AppletUiMsgHandler.appletUiMsgClass = loadClass(AppletUiMsgHandler.appletUiStrings[3])) : AppletUiMsgHandler.appletUiMsgClass;
        tSession.setOption(AppletUiMsgHandler.appletUiStrings[2], optionClass);
        Class boundClass = AppletUiMsgHandler.appletUiMsgClass == null ? (AppletUiMsgHandler.appletUiMsgClass = loadClass(AppletUiMsgHandler.appletUiStrings[3])) : AppletUiMsgHandler.appletUiMsgClass;
        tSession.bind(boundClass, this);
    }

    public void handle(AppletUiMsg tAppletUiMsg)
    {
        try
        {
            // The view is built from table entry 0 and the message itself, then rendered into the
            // message's own request and response pair.
            createAppletView(AppletUiMsgHandler.appletUiStrings[0], tAppletUiMsg).render(tAppletUiMsg.getRequest(), tAppletUiMsg.getResponse());
        }
        finally
        {
            // This is in finally so the message is marked handled whether rendering succeeds or
            // throws.
            tAppletUiMsg.setHandled();
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause, so the inline lazy lookups need no try block.
     */
    static Class loadClass(String string)
    {
        try
        {
            return Class.forName(string);
        } catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static
    {
        char[] appletUiChars = seedChars("");
        // This runs at class initialization, before any handle call can read indexes 0 to 3 of the
        // table.
        appletUiStrings = new String[]{decodeChars(appletUiChars), decodeChars(seedChars("")), decodeChars(seedChars("")), decodeChars(seedChars(""))};
    }

    private static char[] seedChars(String string)
    {
        char[] seed = string.toCharArray();
        // A one-character string gets an extra XOR with 22, the same value the key uses at
        // positions 4, 9 and so on.
        if (seed.length == 1)
            seed[0] ^= '\u0016';
        return seed;
    }

    // XORs each character with a key that cycles every five positions
    private static String decodeChars(char string[])
    {
        // The key depends on i % 5. For example, index 0 uses 19, index 6 uses 106 (6 % 5 = 1),
        // and index 9 uses 22.
        for (int i = 0; i < string.length; i++)
            string[i] ^= (i % 5 == 0 ? 19 : (i % 5 == 1 ? 106 : (i % 5 == 2 ? 106 : (i % 5 == 3 ? 5 : 22))));
        // Interning makes equal decoded strings share one instance.
        return new String(string).intern();
    }

    static Class appletUiMsgClass;
}
