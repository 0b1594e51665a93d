/*
 * Message type 61 carrying an array of response strings, encoded as a count followed by one byte
 * block per response, using the charset named by charsetNames[0]. The array is copied on the way
 * in and on the way out, so callers never share the stored array. Each loop reads
 * NamedFlag.counter once and, when it is nonzero, stops after the first element.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PromptResponseMessage
        extends AbstractMessage
{
    public static final int TYPE_ID = 61;
    private final String[] responses;
    private static final String[] charsetNames = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public static PromptResponseMessage readFrom(InputStream stream)
            throws IOException
    {
        // Example: with a count of 3 and a nonzero counter, only one string is read and the
        // returned array has length 3 with two null entries.
        int flag = NamedFlag.counter;
        Assert.notNull(stream);
        int responseCount = UnsignedInt.readInt(stream);

        // readInt is signed, so a count whose top bit is set arrives negative and is rejected here
        // before any array is allocated.
        if (responseCount < 0)
        {
            throw new IOException("Invalid response count: " + responseCount);
        }

        List responseList = new ArrayList();
        int i = 0;

        while (i < responseCount)
        {
            responseList.add(new String(ByteBlock.readBytes(stream), charsetNames[0]));
            i++;

            if (flag != 0)
            {
                break;
            }
        }

        // The array is sized from the declared count rather than the list, so any slots not read
        // stay null.
        String[] responses = new String[responseCount];
        for (int j = 0; j < responseList.size(); j++)
        {
            responses[j] = (String) responseList.get(j);
        }

        return new PromptResponseMessage(responses);
    }

    public PromptResponseMessage(String[] responses)
    {
        super(TYPE_ID);
        Assert.notNull(responses);
        // The defensive copy means later changes to the caller's array do not affect this message.
        this.responses = responses.clone();
    }

    public String[] getResponses()
    {
        return responses.clone();
    }


    public void writeTo(OutputStream stream)
            throws IOException
    {
        int flag = NamedFlag.counter;
        Assert.notNull(stream);
        super.writeTo(stream);
        UnsignedInt.writeUnsignedInt(responses.length, stream);
        int i = 0;

        while (i < responses.length)
        {
            // getBytes with a charset name throws UnsupportedEncodingException, an IOException, if
            // the charset is unknown.
            ByteBlock.writeBytes(responses[i].getBytes(charsetNames[0]), stream);
            i++;

            if (flag != 0)
            {
                break;
            }
        }
    }

    /**
     * Writes charsetNames[1] as a prefix, then the responses with charsetNames[2] only between
     * items. Three responses give prefix r0 sep r1 sep r2, and an empty array gives just the
     * prefix.
     */
    public String toString()
    {
        int flag = NamedFlag.counter;
        StringBuffer builder = new StringBuffer();
        builder.append(charsetNames[1]);
        int i = 0;

        while (i < responses.length)
        {
            builder.append(responses[i]);

            if (i < responses.length - 1)
            {
                builder.append(charsetNames[2]);
            }

            i++;

            if (flag != 0)
            {
                break;
            }
        }

        return builder.toString();
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= 'q';
        }

        return chars;
    }

    /**
     * XORs characters in place with keys 121, 115, 126, 22 and 113 chosen by index mod 5, then
     * interns the result.
     */
    private static String xorDecode(char[] chars)
    {
        int index, length;
            char aChar;
        for (length = (chars).length, index = 0; (length = length) > index; index++)
        {
            aChar = chars[index];


            switch (index % 5) {
                case 0 : {
                    aChar ^= 121;
                    break;
                }

                case 1 : {
                    aChar ^= 115;
                    break;
                }

                case 2 : {
                    aChar ^= 126;
                    break;
                }

                case 3 : {
                    aChar ^= 22;
                    break;
                }

                default : {
                    aChar ^= 113;
                    break;
                }

            }
            chars[index] = aChar;

        }

        return new String(chars).intern();
    }
}
