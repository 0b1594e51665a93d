/*
 * On a session source event, this handler binds itself to the session under a class looked up by
 * name and registers two shared codecs with it. It can also send an acknowledgement with status 8
 * and two fixed texts for a given request id. The class is looked up on the first handle call and
 * cached statically; the texts are built once when the class loads.
 */
package com.elrorio.inet;

public class SessionBinder extends ConnectionStartHandler
{

    /**
     * The same codec instances are shared by every session this handler serves.
     */
    private static final MessageCodec5 codecs[] = {
        new CommonCodec(), new ExtendedBytesCodec()
    };
    static Class cachedClass;
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public SessionBinder()
    {
    }

    public void handle(SourceEvent event)
    {
        Session session = event.getSource();
        // Binding comes before codec registration; a failed lookup throws NoClassDefFoundError and
        // skips registerAll.
        session.bind(cachedClass == null ? (cachedClass = classForName(strings[2])) : cachedClass, this);
        registerAll(session, codecs);
    }

    /**
     * Builds and sends the acknowledgement for the given id; the second text is passed before the
     * first.
     */
    protected void sendNotice(Session session, long id)
    {
        (new AckMessage(session, id, 8, strings[1], strings[0])).send();
    }

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    /**
     * Only a one-character input changes here, by XOR with 0x25, before decodeString.
     */
    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x25;
        return chars;
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(char chars[])
    {
        int i = chars.length;
        char chars2[] = chars;
        for(int j = 0; (i = i) > j; j++)
        {
            int key;
            switch(j % 5)
            {
            case 0:
                key = 57;
                break;
            case 1:
                key = 19;
                break;
            case 2:
                key = 105;
                break;
            case 3:
                key = 6;
                break;
            default:
                key = 37;
                break;
            }
            chars2[j] = (char)(chars2[j] ^ key);
        }

        return (new String(chars2)).intern();
    }

}
