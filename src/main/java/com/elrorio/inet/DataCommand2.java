/*
 * Session message that carries a raw byte payload tagged with a stream index, and can also be
 * built from text. getText decodes with the same strings-table entry the text constructor encodes
 * with, so text passed in comes back unchanged. Handlers receive it through accept, which requires
 * a ReplyEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataCommand2
    extends Message2
{

    public DataCommand2(Session session, long streamIndex, byte data[])
    {
        super(session, streamIndex);
        Assert.notNull(data);
        // The array is stored as given, and getData returns that same array, so later changes by
        // either side show through.
        this.data = data;
    }

    public DataCommand2(Session session, String text)
    {
        // Text-built messages take their index from nextId for the session instead of one chosen
        // by the caller.
        this(session, nextId(session), StringTools.encode(text, strings[0]));
    }

    public byte[] getData()
    {
        return data;
    }

    public String getText()
    {
        return StringTools.decode(data, strings[0]);
    }

    public String getName()
    {
        return strings[1];
    }

    public String getParametersString()
    {
        // Layout is strings[3], id, strings[2], then the decoded text.
        return (new StringBuffer()).append(strings[3]).append(id).append(strings[2]).append(getText()).toString();
    }

    protected void accept(EventHandler handler)
    {
        ((ReplyEventHandler)handler).handle(this);
    }

    private static char[] encodeChars(String str)
    {
        char c[] = str.toCharArray();
        if(c.length == 1)
            c[0] ^= 'T';
        return c;
    }

    // XOR-decodes a string table entry with a five-character key
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            char c = ac[j];
            ac[j] = (char)(c ^ "\roMmT".charAt(j % 5));
        }

        return (new String(ac)).intern();
    }

    private final byte data[];
    private static final String strings[] = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

}
