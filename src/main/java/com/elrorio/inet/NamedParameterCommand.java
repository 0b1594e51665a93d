package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Instances of this class represent control messages containing a
 * parameter.
 */
public final class NamedParameterCommand extends Command
{
    public static final String openMarker ="";
    
    public static final String closeMarker="";

    private final String parameter;

    static Class classCache;
    
    private static final String[] lookupStrings={NamedParameterCommand.unmaskString(NamedParameterCommand.maskChars("")),NamedParameterCommand.unmaskString(NamedParameterCommand.maskChars(""))};

    /**
     * Creates a new instance given the connection on which it will be
     * used, along with the command's parameter.
     * @param connection the session on which this command will be used.
     * @param parameter the command's parameter.
     */
    public NamedParameterCommand( Session connection,String parameter )
    {
        super(connection);
        
        Assert.isValidString(parameter);
        
        this.parameter=parameter;
    }
    
    /**
     * Returns the command's parameter.
     * @return the command's parameter.
     */
    public String getParameter()
    {
        return parameter;
    }

    /**
     * Returns the name of this command.
     * @return the name of this command.
     */
    public String getName()
    {
        return lookupStrings[0];
    }

    /**
     * Returns the string of parameters for this command.
     * @return the string of parameters for this command.
     */
    public String getParametersString()
    {
        return new StringBuffer().append(NamedParameterCommand.lookupStrings[1]).append(this.parameter).toString();
    }
    
    /**
     * Passes control to a {@link DescriptorConverter DescriptorConverter}.
     */
    protected void accept( EventHandler handler )
    {
        ((DescriptorConverter)handler).handleNamedParameterCommand(this);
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
        ac[0]^=111;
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
                l=15;
                break;

            case 1: // '\001'
                l=6;
                break;

            case 2: // '\002'
                l=51;
                break;

            case 3: // '\003'
                l=101;
                break;

            default:
                l=111;
                break;
            }
            ac2[k]=(char)(c^l);
        }

        return (new String(ac1)).intern();
    }

}
