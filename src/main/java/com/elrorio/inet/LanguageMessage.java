package com.elrorio.inet;

import com.elrorio.inet.codec.DataReader;
import com.elrorio.inet.codec.StreamWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LanguageMessage extends AbstractMessage
    implements EventFilter
{

    public static final int MESSAGE_TYPE = 4;
    private final boolean alwaysDisplay;
    private final String message;
    private final String languageTag;
    private static final String labels[];

    static 
    {
        labels = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }

    public static LanguageMessage readFrom(InputStream inputstream)
        throws IOException
    {
        Assert.notNull(inputstream);
        boolean flag1 = BooleanValue.readBoolean(inputstream);
        String s = new String(ByteBlock.readPrefixedBytes(inputstream), labels[1]);
        String s1 = new String(ByteBlock.readPrefixedBytes(inputstream), labels[0]);
        return new LanguageMessage(flag1, s, s1);
    }

    public static AbstractMessage readFrom(DataReader datareader)
        throws IOException
    {
        Assert.notNull(datareader);
        boolean flag1 = datareader.readBoolean();
        String s = datareader.readString();
        String s1 = datareader.readString();
        return new LanguageMessage(flag1, s, s1);
    }

    public LanguageMessage(boolean flag, String s, String s1)
    {
        super(MESSAGE_TYPE);
        Assert.notNull(s);
        Assert.notNull(s1);
        alwaysDisplay = flag;
        message = s;
        languageTag = s1;
    }

    public boolean getAlwaysDisplay()
    {
        return alwaysDisplay;
    }

    public String getMessage()
    {
        return message;
    }

    public String getLanguageTag()
    {
        return languageTag;
    }

    public void writeTo(OutputStream outputstream)
        throws IOException
    {
        super.writeTo(outputstream);
        BooleanValue.writeBoolean(alwaysDisplay, outputstream);
        ByteBlock.writePrefixedBytes(message.getBytes(labels[1]), outputstream);
        ByteBlock.writePrefixedBytes(languageTag.getBytes(labels[0]), outputstream);
    }

    public void writeTo(StreamWriter streamwriter)
        throws IOException
    {
        super.writeTo(streamwriter);
        streamwriter.writeBoolean(alwaysDisplay);
        streamwriter.writeString(message);
        streamwriter.writeString(languageTag);
    }

    public boolean accept(MessageVisitor messagevisitor)
    {
        return messagevisitor.visit(this);
    }

    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(labels[3]);
        stringbuffer.append(labels[4]).append(alwaysDisplay);
        stringbuffer.append(labels[2]).append(message);
        stringbuffer.append(labels[5]).append(languageTag).append("");
        return stringbuffer.toString();
    }

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x20;
        return ac;
    }

    private static String decodeString(char ac[])
    {
        int i = ac.length;
        for(int j = 0; i > j; j++)
            switch(j % 5)
            {
            case 0: // '\0'
                ac[j] ^= 0x4d;
                break;

            case 1: // '\001'
                ac[j] ^= '\002';
                break;

            case 2: // '\002'
                ac[j] ^= '(';
                break;

            case 3: // '\003'
                ac[j] ^= '&';
                break;

            default:
                ac[j] ^= 0x20;
                break;
            }

        return (new String(ac)).intern();
    }

}
