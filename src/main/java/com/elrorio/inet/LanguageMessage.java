/*
 * Carries a text message with a language tag and a flag saying whether it must always be
 * displayed, under message type 4. It has two serialized forms that use the same field order:
 * flag, then text, then tag. The raw stream form writes both strings as signed-length-prefixed
 * byte arrays in charsets named in labels. The DataReader/StreamWriter form leaves string encoding
 * to those classes. accept hands the message to a visitor for type-specific handling.
 */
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

    /**
     * Type code given to the superclass constructor.
     */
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

    public static LanguageMessage readFrom(InputStream in)
        throws IOException
    {
        Assert.notNull(in);
        boolean display = BooleanValue.readBoolean(in);
        // The text and the tag use different charset names, labels[1] and labels[0], and writeTo
        // mirrors this.
        String text = new String(ByteBlock.readPrefixedBytes(in), labels[1]);
        String tag = new String(ByteBlock.readPrefixedBytes(in), labels[0]);
        return new LanguageMessage(display, text, tag);
    }

    public static AbstractMessage readFrom(DataReader reader)
        throws IOException
    {
        Assert.notNull(reader);
        boolean display = reader.readBoolean();
        String text = reader.readString();
        String tag = reader.readString();
        return new LanguageMessage(display, text, tag);
    }

    /**
     * A null text or tag is rejected, so the getters never return null.
     */
    public LanguageMessage(boolean display, String text, String tag)
    {
        super(MESSAGE_TYPE);
        Assert.notNull(text);
        Assert.notNull(tag);
        alwaysDisplay = display;
        message = text;
        languageTag = tag;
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

    public void writeTo(OutputStream out)
        throws IOException
    {
        // The superclass output is written first, then the fields in the order readFrom expects.
        super.writeTo(out);
        BooleanValue.writeBoolean(alwaysDisplay, out);
        ByteBlock.writePrefixedBytes(message.getBytes(labels[1]), out);
        ByteBlock.writePrefixedBytes(languageTag.getBytes(labels[0]), out);
    }

    public void writeTo(StreamWriter writer)
        throws IOException
    {
        super.writeTo(writer);
        writer.writeBoolean(alwaysDisplay);
        writer.writeString(message);
        writer.writeString(languageTag);
    }

    public boolean accept(MessageVisitor visitor)
    {
        return visitor.visit(this);
    }

    /**
     * Joins fixed pieces from labels with the three field values.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[3]);
        sb.append(labels[4]).append(alwaysDisplay);
        sb.append(labels[2]).append(message);
        sb.append(labels[5]).append(languageTag).append("");
        return sb.toString();
    }

    /**
     * XORs a single-character input with the fifth key before decodeString runs.
     */
    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x20;
        return ac;
    }

    /**
     * Builds an interned string by XORing each char with one of five keys, chosen by the char's
     * index modulo 5.
     */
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
