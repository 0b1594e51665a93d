package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Instances of this class read and write status messages.
 */
public class ConnectionMessageCodec implements MessageCodec5
{
    static Class classCache;

    private static final String nameText=unmaskString(maskChars(""));
    
    /**
     * Returns <code>'e'</code> (101).
     * @return <code>'e'</code> (101).
     */
    public int getTypeCode()
    {
    	return (int)'e';
    }

    /**
     * Returns the payload classes supported by this protocol.
     * <p><ul>
     * <li><em>StatusMessage</em></li>
     * </ul></p>
     * @return the payload classes supported by this protocol.
     */
    public Class[] getPayloadClasses()
    {
    	return new Class[]
        {
        	(classCache==null?(classCache=loadClass(nameText)):classCache)
        };
    }

    /**
     * Formats and writes the given data to the given stream.
     * @param message the message to be formatted and written.
     * @param out the stream to which the message will be written.
     * @exception IOException if an I/O error occurs.
     */
    public void write(Message2 message,OutputStream out) throws IOException
    {
		StatusMessage msg=(StatusMessage)message;
		UnsignedInt.writeUnsignedInt(msg.getId(),out);
		UnsignedInt.writeUnsignedInt((long)msg.getStatus(),out);
    }

    /**
     * Reads and parses the described data from the given stream.
     * @param connection the connection with which this message is associated.
     * @param in the stream from which the object will be parsed.
     * @return the object parsed from the stream.
     * @exception IOException if an I/O error occurs.
     */
    public Message2 read(Session connection,InputStream in) throws IOException
    {
		long id=UnsignedInt.readUnsignedInt(in);
		int status=(int)UnsignedInt.readUnsignedInt(in);
		return new StatusMessage(connection,id,status);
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
        ac[0]^=118;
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
                l=73;
                break;

            case 1: // '\001'
                l=30;
                break;

            case 2: // '\002'
                l=116;
                break;

            case 3: // '\003'
                l=55;
                break;

            default:
                l=118;
                break;
            }
            ac2[k]=(char)(c^l);
        }

        return (new String(ac1)).intern();
    }

}
