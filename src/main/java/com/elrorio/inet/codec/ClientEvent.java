package com.elrorio.inet.codec;

import java.util.EventObject;

/** An event carrying a message and a code.
 */
public class ClientEvent extends EventObject
{
    private String message;
    private int code;
    private static final String[] labels = { xorString(xorChars("")),
                                             xorString(xorChars("")), };

    /** Creates a new ClientEvent with the specified information.
     * @param source the source object.
     * @param message a user message describing the event.
     * @param code a code describing the event.
     */
    public ClientEvent(Object source, String message, int code)
    {
        super(source);
        this.message = message;
        this.code = code;
    }

    /** Returns the user message for this event.
     * @return the user message for this event.
     */
    public String getMessage()
    {
        return message;
    }

    /** Returns the code for this event.
     * @return the code for this event.
     */
    public int getCode()
    {
        return code;
    }

    /** Returns a human readable string version of this ClientEvent.
     * @return a human readable string version of this ClientEvent.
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
            int delta = 12;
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
                case 0: key = 116; break;
                case 1: key = 19; break;
                case 2: key = 126; break;
                case 3: key = 125; break;
                default: key = 12; break;
            }
            aChars[i] ^= key;
        }
        return new  String(aChars).intern();
    }
}
