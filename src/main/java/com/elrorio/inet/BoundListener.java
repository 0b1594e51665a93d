/*
 * Ties a listener to one Session for as long as that session runs. The constructor registers the
 * new instance with the session under a class resolved by name. handle() removes that registration
 * when an event arrives whose source is the same session. The class is looked up through
 * Class.forName once and kept in the static ownerClass field, which both the constructor and
 * unbind() read, so registering and removing use the same key. Subclasses reach the session
 * through the protected owner field.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public abstract class BoundListener
    implements SessionEventHandler4
{
    protected final Session owner;

    protected BoundListener(Session session)
    {
        // A null session is rejected before it is stored, because every later bind and unbind goes
        // through owner.
        Assert.notNull(session);
        owner = session;
        Class type;
        // The class is resolved lazily. loadClass throws instead of returning null, so once
        // ownerClass is set it stays set.
        if((type = ownerClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = ownerClass = loaded;
        }
        owner.bind(type, this);
    }

    public void handle(HandleEvent event)
    {
        // Events from any other source are ignored, so only the owning session's event detaches
        // this listener.
        if(event.getSource() != owner)
        {
            return;
        } else
        {
            unbind();
            return;
        }
    }

    public void unbind()
    {
        Class type;
        if((type = ownerClass) == null)
        {
            Class loaded;
            if((loaded = loadClass(strings)) != null)
                type = ownerClass = loaded;
        }
        // Removes this listener under the same class key the constructor passed to bind.
        owner.unbind(type, this);
    }

    /**
     * Rethrows the checked ClassNotFoundException as a NoClassDefFoundError with the original
     * cause attached. Callers therefore need no throws clause, and a missing class surfaces as an
     * Error.
     */
    static Class loadClass(String s)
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
            chars[index] = (char)(first ^ 'u');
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
                key = 74;
                break;

            case 1: // '\001'
                key = 42;
                break;

            case 2: // '\002'
                key = 57;
                break;

            case 3: // '\003'
                key = 115;
                break;

            default:
                key = 117;
                break;
            }
            chars[i] = (char)(c ^ key);
            i++;
        }

        // intern returns the pooled instance, so equal results share one String object.
        return (new String(chars)).intern();
    }

    static Class ownerClass;
    private static final String strings = decode(prepare(""));
}
