package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Instances of this class read and write text line messages.
 */
public final class TextLineCodec extends MessageCodec4
{
    private static final byte typeCode=2;

	static Class classCache;

    private static final String[] lookupStrings={TextLineCodec.unmaskString(TextLineCodec.maskChars("")),TextLineCodec.unmaskString(TextLineCodec.maskChars(""))};

    /**
     * Returns the message type for this protocol.
     * @return the message type for this protocol.
     */
    public byte getTypeId()
    {
    	return typeCode;
    }

    /**
     * Returns the <em>Class</em> to which objects created by this
     * protocol will belong.
     * @return the <em>Class</em> to which objects created by this
     * protocol will belong.
     */
    public Class getMessageClass()
    {
        return classCache==null?(classCache=loadClass(lookupStrings[0])):classCache;
    }

    /**
     * Parses and returns a message from the given stream.
     * @param in the stream from which the message is read.
     * @return the parsed message.
     * @exception IOException if an I/O error occurs.
     */
    public Message readMessage(InputStream in) throws IOException
    {
        String text=readLine(in);
        return new TextMessage2(text);
    }

    /**
     * Write the given message to the given stream.
     * @param message the message to write.
     * @param out the stream to which the message will be written.
     * @exception IOException if an I/O error occurs.
     */
    public void writeMessage(Message message,OutputStream out) throws IOException
    {
        checkType(message);
        byte[] bytes=((TextMessage2)message).getText().getBytes(lookupStrings[1]);
        byte[] buf=new byte[bytes.length+2];
        buf[0]=typeCode;
        System.arraycopy(bytes,0,buf,1,bytes.length);
        buf[buf.length-1]=10;
        out.write(buf);
    }

    private static char[] maskChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length==1)
        ac[0]^=6;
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
                l=53;
                break;

            case 1: // '\001'
                l=76;
                break;

            case 2: // '\002'
                l=28;
                break;

            case 3: // '\003'
                l=62;
                break;

            default:
                l=6;
                break;
            }
            ac2[k]=(char)(c^l);
        }

        return (new String(ac1)).intern();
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
}
