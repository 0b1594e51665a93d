/*
 * Runs a long task that ends the current management session. It obtains the session by dispatching
 * a SessionEvent, sends a QuitMsg over it and closes it. launch only starts the task, and execute
 * does the work. A HandleException from any of these steps ends the task silently.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

public final class QuitTask extends LongTask
{

    public QuitTask(EventContext context)
    {
        // The title comes from a string resource keyed by a constant decoded at class load; the
        // flag is passed to LongTask unchanged.
        super(new StringResource(context, title).toString(), true);
        this.context = context;
    }

    public void launch()
    {
        start();
    }

    protected void execute()
    {
        try
        {
            // Sending comes before close, so the quit message goes out while the session is still
            // open.
            Session session = (new SessionEvent(context)).dispatch().getSession();
            QuitMsg.createOutgoing(session).send();
            session.close();
        }
        catch(HandleException hex) { }
    }

    private final EventContext context;
    private static final String title = decodeString(encodeChars(""));

    /**
     * A one-character input is XORed with 0x13 first; index 0 then uses key 72.
     */
    private static char[] encodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x13);
        return chars;
    }

    // Undoes the XOR encoding of the string constants with a five-value key
    private static String decodeString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            char original[] = chars;
            int index = i;
            original[index] = (char)(original[index] ^ key(i));
        }

        return new String(chars).intern();
    }

    private static int key(int i)
    {
        switch(i % 5)
        {
        default:
            return 19;

        case 0: // '\0'
            return 72;

        case 1: // '\001'
            return 70;

        case 2: // '\002'
            return 46;

        case 3: // '\003'
            return 100;
        }
    }
}
