package com.elrorio.inet.codec;

import java.util.EventObject;

/** An event carrying a message and a code.
 */
public class ServerEvent extends EventObject
{
    private String message;
    private int code;
    private static final String[] labels = { xorString(xorChars("")),
                                             xorString(xorChars("")), };

    /** Creates a new ServerEvent with the specified message and code.
     * @param source the source of the event.
     * @param message a user description of the event.
     * @param code a code describing the event.
     */
    public ServerEvent(Object source, String message, int code)
    {
        super(source);
        this.message = message;
        this.code = code;
    }

    /** Returns the message of this event.
     * @return the message of this event.
     */
    public String getMessage()
    {
        return message;
    }

    /** Returns the code of this event.
     * @return the code of this event.
     */
    public int getCode()
    {
        return code;
    }

    /** Returns a human readable string version of this ServerEvent.
     * @return a human readable string version of this ServerEvent.
     */
    public String toString()
    {
        return labels[0] + message + labels[1] + code;
    }

    private static char[] xorChars(String a)
    {
        char[] aChars = a.toCharArray();
        if (aChars.length == 1)
        {
            int delta = 83;
            aChars[0] ^= delta;
        }
        return aChars;
    }

    private static String xorString(char[] aChars)
    {
        for (int i = 0, len = aChars.length; i < len; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 54; break;
                case 1: key = 94; break;
                case 2: key = 83; break;
                case 3: key = 87; break;
                default: key = 83; break;
            }
            aChars[i] ^= key;
        }
        return new  String(aChars).intern();
    }
}
