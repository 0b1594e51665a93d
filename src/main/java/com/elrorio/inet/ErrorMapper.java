/*
 * Turns a failed request and its response into a ProtocolException. createFailure compares the
 * response's exact runtime class with a class resolved once by name and cached in the static
 * cachedClass. On a match, the response is treated as a ResponseMessage and ErrorFactory builds
 * the exception from it and its message text. Any other response is wrapped, together with the
 * request, in a RouteException.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.ErrorFactory;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.RouteException;
import com.elrorio.inet.message.Packet;

public class ErrorMapper extends CommandExecutor
{
    protected ProtocolException createFailure(Packet pRequest, Packet response)
    {
        Class type;
        // Lazy lookup: loadResponseClass throws rather than returning null, so after the first
        // success every call reuses cachedClass.
        if((type = cachedClass) == null)
        {
            Class loaded;
            if((loaded = loadResponseClass(strings)) != null)
                type = cachedClass = loaded;
        }
        // Class.equals matches the exact class only, so a subclass of the resolved type takes the
        // RouteException branch.
        if(response.getClass().equals(type))
        {
            ResponseMessage message;
            // The cast depends on the exact-class check above. The message text is passed
            // alongside the response object itself.
            return ErrorFactory.fromStatus(message = (ResponseMessage)response, message.getMessage());
        } else
        {
            // Both packets are kept, so the exception carries the request as well as the
            // unexpected response.
            return new RouteException(pRequest, response);
        }
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError with the cause attached, so
     * createFailure declares no checked exception.
     */
    static Class loadResponseClass(String s)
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
            chars[index] = (char)(first ^ '?');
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
                key = 66;
                break;

            case 1: // '\001'
                key = 104;
                break;

            case 2: // '\002'
                key = 4;
                break;

            case 3: // '\003'
                key = 120;
                break;

            default:
                key = 63;
                break;
            }
            chars[i] = (char)(c ^ key);
            i++;
        }

        return (new String(chars)).intern();
    }

    static Class cachedClass;
    private static final String strings = decode(prepare(""));
}
