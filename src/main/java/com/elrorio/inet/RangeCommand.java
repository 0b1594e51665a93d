/*
 * Session message holding a start and end value plus the inherited id, delivered to
 * RangeCommandHandler handlers. Only the end is validated: it must be zero or more, while the
 * start is stored as given. getParametersString joins the id, start and end with strings-table
 * separators.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeCommand
    extends Message3
{

    public RangeCommand(Session session, long rangeStart, long rangeEnd)
    {
        super(session);
        start = rangeStart;
        // For example, (start -5, end 0) is accepted, but end -1 fails this assertion with the
        // message from strings[0].
        Assert.greaterOrEqual(rangeEnd, 0L, strings[0]);
        end = rangeEnd;
    }

    public long getStart()
    {
        return start;
    }

    public long getEnd()
    {
        return end;
    }

    public String getName()
    {
        return strings[1];
    }

    public String getParametersString()
    {
        // Layout is strings[3], id, strings[2], start, strings[4], end.
        return (new StringBuffer()).append(strings[3]).append(id).append(strings[2]).append(start).append(strings[4]).append(end).toString();

    }

    protected void accept(EventHandler handler)
    {
        ((RangeCommandHandler)handler).handleRangeCommand(this);
    }

    private static char[] encodeChars(String str)
    {
        char c[] = str.toCharArray();
        if(c.length == 1)
            c[0] ^= '%';
        return c;
    }

    // XOR-decodes a string table entry with a five-character key
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            char c = ac[j];
            ac[j] = (char)(c ^ "\006zuv%".charAt(j % 5));
        }

        return (new String(ac)).intern();
    }

    private final long start;
    private final long end;
    private static final String strings[] = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

}
