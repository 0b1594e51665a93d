package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * A utility class that formats a <code>ConnectionSpec</code> as a
 * string and parses one back from a string.
 */
public final class ConnectionStringCodec
{
    private static final String separatorA="";
    private static final String separatorB="";
    private static final int ipv4Length=4;
    private static final String[] lookupStrings={ConnectionStringCodec.unmaskString(ConnectionStringCodec.maskChars("")),ConnectionStringCodec.unmaskString(ConnectionStringCodec.maskChars(""))};

    /**
     * Formats the given spec as a string.
     * @param spec the values to format.
     * @param host whether to include the host component of the spec.
     * @param address whether to include the address component of the spec.
     * @return a string representation of the spec.
     */
    public static String format( ConnectionSpec spec,boolean host,
                                 boolean address )
    {
        byte[] octets=spec.getAddress();
        int port=spec.getPort();
        StringBuffer buf=new StringBuffer();
        buf.append(separatorB);

        if(host)
        {
            buf.append(spec.getStatus());
        }

        buf.append(separatorA);

        if(address)
        {
            for(int i=0;i<octets.length;i++)
            {
                if(i>0)
                {
                    buf.append(separatorB);
                }

                buf.append(octets[i]&0xFF);
            }
        }

        buf.append(separatorB);
        buf.append(port);
        buf.append(separatorB);
        return buf.toString();
    }

    /**
     * Parses a string representation of a spec and returns the result.
     * @param text the text to parse.
     * @param code the type to use if the text contains none.
     * @param address the address to use if the text contains none.
     * @return the parsed spec.
     */
    public static ConnectionSpec parse(String text,StatusCode code,byte[] address)
    {
        String[] tokens=StringTools.split(text,separatorB,true);
        Assert.greaterOrEqual(tokens.length,4L,lookupStrings[0]);

        StatusCode type=(tokens[1].length()>0)?StatusCode.fromCode(tokens[1]):code;

        Assert.notNull(type);
        byte[] buf;

        if(tokens[2].length()>0)
        {
            buf=new byte[4];
            String[] octets=StringTools.split(tokens[2],separatorB,false);
            Assert.areEqual(octets.length,4L,lookupStrings[1]);

            for(int i=0;i<buf.length;i++)
            {
                buf[i]=(byte)Integer.parseInt(octets[i]);
            }
        }
        else
        {
            buf=address;
        }

        Assert.notNull(buf);

        int port=Integer.parseInt(tokens[3]);

        return new ConnectionSpec(buf,port,type);
    }

    private ConnectionStringCodec()
    {
        super();
    }

    private static char[] maskChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length==1)
        ac[0]^=59;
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
                l=76;
                break;

            case 2: // '\002'
                l=20;
                break;

            case 3: // '\003'
                l=68;
                break;

            default:
                l=59;
                break;
            }
            ac2[k]=(char)(c^l);
        }

        return (new String(ac1)).intern();
    }

}
