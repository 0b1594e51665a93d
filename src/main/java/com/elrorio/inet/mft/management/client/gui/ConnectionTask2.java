/*
 * Wraps a ConnectionJob for one host and login in a TaskBase. The task's title comes from a string
 * resource whose key is decoded once when the class loads. executeAndCheck runs the task and then
 * checks its outcome.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ConnectionJob;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ConnectionTask2 extends TaskBase
{

    public ConnectionTask2(EventContext context, String host, String login)
    {
        // The title key is resolved through StringResource with the same context that the job
        // receives.
        super(context, (new StringResource(context, title)).toString(), new ConnectionJob(context, host, login));
    }

    public void executeAndCheck()
        throws Throwable
    {
        // start runs first, so assertSuccess checks this run's outcome; since the method declares
        // Throwable, a failure raised there reaches the caller.
        start();
        assertSuccess();
    }

    private static final String title = xorToString(xorChars(""));

    /**
     * A one-character input gets an extra XOR with 0x44 before the keyed pass; longer inputs pass
     * through as they are. The array is changed in place and returned, not copied.
     */
    private static char[] xorChars(String s)
    {
        char original[] = s.toCharArray();
        if(original.length == 1)
            original[0] = (char)(original[0] ^ 0x44);
        return original;
    }

    // Undoes the XOR encoding of the string constants with a five-value key
    private static String xorToString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            char original[] = chars;
            int index = i;
            original[index] = (char)(original[index] ^ xorWith(i));
        }

        return new String(chars).intern();
    }

    /**
     * The key repeats every five positions. Index 7 gives 7 % 5 = 2 and so 7; index 9 leaves
     * remainder 4, which falls to the default, 68.
     */
    private static int xorWith(int i)
    {
        switch(i % 5)
        {
        default:
            return 68;

        case 0: // '\0'
            return 70;

        case 1: // '\001'
            return 9;

        case 2: // '\002'
            return 7;

        case 3: // '\003'
            return 70;
        }
    }
}
