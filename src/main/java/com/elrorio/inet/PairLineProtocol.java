package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Instances of this class parse and format commands consisting of a
 * two-word command name followed by two parameters.
 */
public final class PairLineProtocol implements Codec2
{
    private static final String[] lookupStrings={PairLineProtocol.unmaskString(PairLineProtocol.maskChars("")),PairLineProtocol.unmaskString(PairLineProtocol.maskChars("")),PairLineProtocol.unmaskString(PairLineProtocol.maskChars("")),PairLineProtocol.unmaskString(PairLineProtocol.maskChars(""))};

    /**
     * Returns the name of the command handled by this protocol.
     * @return the name of the command handled by this protocol.
     */
    public String getCommandName()
    {
        return lookupStrings[0];
    }

    /**
     * Returns the <em>Class</em> to which objects created by this
     * protocol will belong.
     * @return the <em>Class</em> to which objects created by this
     * protocol will belong.
     */
    public Class getCommandClass()
    {
        return PathCommand.classRef==null?(PathCommand.classRef=PathCommand.loadClass(lookupStrings[1])):PathCommand.classRef;
    }

    /**
     * Returns the header of this protocol.
     * @return the header of this protocol.
     */
    public String getDescription()
    {
        return lookupStrings[2];
    }
    
    /**
     * Returns <em>true</em>.
     * @return <em>true</em>.
     */
    public boolean isListed()
    {
        return true;
    }
    
    /**
     * Formats and writes the given data to the given stream.
     * @param message the message to be formatted and written.
     * @param out the stream to which the message will be written.
     * @exception IOException if an I/O error occurs.
     */
    public void writeCommand(Command message,OutputStream out) throws IOException
    {
        PathCommand command=(PathCommand)message;
        MessageIO.writeToken(getCommandName(),lookupStrings[3],false,false,out);
        MessageIO.writeToken(command.getPath(),lookupStrings[3],true,true,out);
        MessageIO.writeToken(command.getTarget(),lookupStrings[3],true,true,out);
    }

    /**
     * Removes and parses the described data from the given stream.
     * @param connection the connection associated with this message.
     * @param in the stream from which the object will be parsed.
     * @return the object parsed from the stream, or <em>null</em> if
     * the command name does not match.
     * @exception IOException if an I/O error occurs.
     */
    public Command readCommand(Session connection,InputStream in) throws IOException
    {
        String path=null;
        String target=null;
        if(new StringBuffer().append(MessageIO.readToken(in,false,lookupStrings[3])).append(' ').append(MessageIO.readToken(in,false,lookupStrings[3])).toString().equalsIgnoreCase(getCommandName()))
        {
            path=MessageIO.readString(in,lookupStrings[3]);
            target=MessageIO.readString(in,lookupStrings[3]);
            return new PathCommand(connection,path,target);
        }
        return null;
    }

    private static char[] maskChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length==1)
        ac[0]^=84;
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
                l=49;
                break;

            case 1: // '\001'
                l=53;
                break;

            case 2: // '\002'
                l=45;
                break;

            case 3: // '\003'
                l=20;
                break;

            default:
                l=84;
                break;
            }
            ac2[k]=(char)(c^l);
        }

        return (new String(ac1)).intern();
    }
}
