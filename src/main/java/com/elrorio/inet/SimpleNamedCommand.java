package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

/**
 * Instances of this class represent control messages with no
 * parameters.
 */
public final class SimpleNamedCommand extends Command
{
    static Class classCache;

    private static final String nameText=unmaskString(maskChars(""));
    
    /**
     * Creates a new instance bound to the given connection.
     * @param connection the session in which this command will be used.
     */
    public SimpleNamedCommand(Session connection)
    {
        super(connection);
    }
    
    /**
     * Returns the name of this command.
     * @return the name of this command.
     */
    public String getName()
    {
        return nameText;
    }
    
    /**
     * Returns the string of arguments accompanying this command.
     * @return the string of arguments accompanying this command.
     */
    public String getParametersString()
    {
        return "";
    }
    
    /**
     * Passes control to a {@link SimpleEventHandler SimpleEventHandler}.
     */
    protected void accept( EventHandler handler )
    {
        ((SimpleEventHandler)handler).handleSimpleNamedCommand(this);
    }

    static Class loadClass(String s)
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

    private static char[] maskChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length==1)
        ac[0]^=90;
        return ac;
    }

    private static String unmaskString(char ac[])
    {
        int i=ac.length;
        char ac1[] = ac;
        for(int j=0;i>j;j++)
        {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int l=0;
            switch(j%5)
            {
            case 0: // '\0'
                l=47;
                break;

            case 1: // '\001'
                l=46;
                break;

            case 2: // '\002'
                l=107;
                break;

            case 3: // '\003'
                l=99;
                break;

            default:
                l=90;
                break;
            }
            ac2[k]=(char)(c^l);
        }

        return (new String(ac1)).intern();
    }

}
