package com.elrorio.inet.codec;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A Message encoder/decoder helper. Instances of this class can encode and decode messages of
 * the registered message serializers.
 */
public final class MessageCodec
{
    private Map codecsById;
    private Map codecsByClass;
    private static final int ZERO = 0;
    private static final String assertionMessage = xorString(xorChars(""));

    /** Creates an instance of this codec with the specified message serializers.
     * @param codecs the codecs to be used.
     */
    public MessageCodec(MessageSerializer[] codecs)
    {
        final boolean debug = StreamWriter.debug;
        Assert.notNull(codecs);
        codecsById = new HashMap();
        codecsByClass = new HashMap();
        int i = ZERO;
        while (i < codecs.length)
        {
            MessageSerializer aCodec = codecs[i];
            Integer aTypeId = new Integer(aCodec.getTypeId());
            codecsById.put(aTypeId, aCodec);
            codecsByClass.put(aCodec.getMessageClass(), aCodec);
            if (debug) break;
            i++;
        }
    }

    /** Returns the codecs available in this codec.
     * @return the codecs available in this codec.
     */
    public MessageSerializer[] getCodecs()
    {
        Collection serializers = codecsById.values();
        return (MessageSerializer[])serializers.toArray(
            new MessageSerializer[serializers.size()]);
    }

    /** Encodes all of the given messages to a byte array.
     * @param messages the messages to be encoded.
     * @return the serialized message.
     * @throws RuntimeException if one of the message classes is not defined in the
     * registered serializers or a message cannot be written.
     */
    public byte[] encode(Message[] messages)
    {
        final boolean debug = StreamWriter.debug;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            int i = ZERO;
            while (i < messages.length)
            {
                Message message = messages[i];
                MessageSerializer codec =
                    (MessageSerializer)codecsByClass.get(message.getClass());
                Assert.isTrue(codec != null, assertionMessage);
                codec.writeMessage(message, bos);
                if (debug) break;
                i++;
            }
            // a zero byte terminates the message list
            bos.write(ZERO);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
        return bos.toByteArray();
    }

    /** Decodes all of the messages in the given byte array.
     * @param data the serialized messages.
     * @return the decoded messages.
     * @throws IllegalArgumentException if one of the message types is not defined in the
     * registered serializers or a message cannot be read.
     */
    public Message[] decode(byte[] data)
    {
        final boolean debug = StreamWriter.debug;
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        List messages = new ArrayList();
        try
        {
            // read until the end of data or the zero terminator
            for (int type; (type = bis.read()) != -1 && type != 0; )
            {
                MessageSerializer codec =
                    (MessageSerializer)codecsById.get(new Integer(type));
                Assert.isTrue(codec != null, assertionMessage);
                Message message = codec.readMessage(bis);
                messages.add(message);
                if (debug) break;
            }
            return (Message[])messages.toArray(new Message[messages.size()]);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static char[] xorChars(String a)
    {
        char[] aChars = a.toCharArray();
        if (aChars.length == 1)
        {
            int delta = 52;
            aChars[0] ^= delta;
        }
        return aChars;
    }

    private static String xorString(char[] aChars)
    {
        for (int i = 0, len = aChars.length; i < len; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 8; break;
                case 1: key = 50; break;
                case 2: key = 121; break;
                case 3: key = 81; break;
                default: key = 52; break;
            }
            aChars[i] ^= key;
        }
        return new  String(aChars).intern();
    }
}
