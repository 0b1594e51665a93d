package com.elrorio;

import com.elrorio.util.event.Event;

/**
 * Holds the name, location, offset, length and type of an entry.
 */
public class EntryInfo
{
    public EntryInfo(String name, String location, long offset, long length, int type)
    {
        if(name != null)
        {
            this.name = PathUtil.normalize(name);
        }
        if(location != null)
        {
            this.location = PathUtil.normalize(location);
        }
        this.offset = offset;
        this.length = length;
        this.type = type;
    }

    /**
    * Returns name of this entry.
    * @return name of entry.
    */
    public String getName()
    {
        return name;
    }


    /**
     * Returns the location of this entry.
     * @return location of entry.
     */
    public String getLocation()
    {
        return location;
    }


    /**
     * Returns user-friendly description of this entry.
     * @return textual description of entry.
     */
    public String toString()
    {
        int flag = TransferEntry.flag;
        String result = new StringBuffer().append(strings[4]).append(name).append(strings[0]).append(location).
                                        append(strings[2]).append(offset).append(strings[1]).
                                        append(length).append(strings[3]).toString();
        if(Event.eventToggle)
        {
            ++flag;
            TransferEntry.flag = flag;
        }
        return result;
    }


    /**
     * Offset of entry.
     * @return offset.
     */
    public long getOffset()
    {
        return offset;
    }


    /**
     * Returns length of the entry.
     * @return length of entry.
     */
     public long getLength()
     {
        return length;
     }


    /**
     * Returns the type of this entry.
     * @return entry type.
     */
    public int getType()
    {
        return type;
    }

    private String name;

    private String location;

    private long offset;

    private long length;

    private int type;

    private static char[] toKeyChars(String string)
    {
        char[] source = string.toCharArray();
        if(source.length == 1)
        {
            source[0] = (char)(source[0] ^ 0x59);
        }
        return source;
    }

    private static String decode(char[] source)
    {
        for(int i=0, n=source.length; i<n; ++i)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 89;
                    break;
            }
            source[i] = (char)(source[i] ^ key);
        }
        String result = new String(source);
        return result.intern();
    }


    private static final String[] strings = {decode(toKeyChars("")),
                                             decode(toKeyChars("")),
                                             decode(toKeyChars("")),
                                             decode(toKeyChars("")),
                                             decode(toKeyChars(""))};
}
