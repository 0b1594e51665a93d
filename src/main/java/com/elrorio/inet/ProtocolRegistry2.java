/*
 * Serializes packets whose body is handed to codecs registered both by name and by message class.
 * Writing puts a timestamp, the payload bytes and an urgent flag in front of the codec's own
 * output. Reading reverses this order, decodes the payload bytes as text to find the codec, and
 * falls back to a raw SeparatedDataBlock when no codec matches. Registration, lookup and
 * getPayloadClasses all share the one handler map.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ProtocolRegistry2 implements PacketSerializer {

    /**
     * Keys are either codec names, which are strings, or message classes; both kinds map to the
     * codec.
     */
    private final Map handlers = new HashMap();

    public ProtocolRegistry2() {
    }

    public ProtocolRegistry2(MessageCodec3[] inputHandlers) {
        this();

        for (int i = 0; i < inputHandlers.length; i++) {
            register(inputHandlers[i]);
        }
    }

    /**
     * A codec registered later with the same name or class replaces the earlier entry.
     */
    public void register(MessageCodec3 handler) {
        handlers.put(handler.getName(), handler);

        Class[] classes = handler.getTypes();
        for (int i = 0; i < classes.length; i++) {
            handlers.put(classes[i], handler);
        }
    }

    /**
     * Removes the name and class keys whatever codec they point to at that moment.
     */
    public void unregister(MessageCodec3 handler) {
        handlers.remove(handler.getName());

        Class[] classes = handler.getTypes();
        for (int i = 0; i < classes.length; i++) {
            handlers.remove(classes[i]);
        }
    }

    public int getMessageType() {
        return 98;
    }

    /**
     * Returns only the Class keys; name keys are skipped.
     */
    public Class[] getPayloadClasses() {
        Collection keys = handlers.keySet();
        List list = new ArrayList();
        for (Iterator i = keys.iterator(); i.hasNext(); ) {
            Object key = i.next();

            if (key instanceof Class) {
                list.add(key);
            }
        }
        return (Class[]) list.toArray(new Class[list.size()]);
    }

    public void writePacket(Message3 message, OutputStream output) throws IOException {
        AbstractPayloadMessage m = (AbstractPayloadMessage) message;
        UnsignedInt.writeUnsignedInt(m.getTimestamp(), output);
        ByteBlock.writeBytes(m.getPayload(), output);
        BooleanValue.writeValue(m.isUrgent(), output);

        // The lookup happens after the envelope fields are written, so an unknown payload text
        // throws after those fields are already on the stream.
        MessageCodec3 handler = (MessageCodec3) handlers.get(m.getPayloadText());
        if (handler == null) throw new IOException(strings[0]);
        handler.writeMessage(message, output);
    }

    /**
     * Reads in writePacket's order: unsigned timestamp, payload bytes, urgent flag. The payload
     * bytes, decoded as text, select the codec.
     */
    public Message3 readPacket(Session connection, InputStream input) throws IOException {
        long timestamp = UnsignedInt.readUnsignedInt(input);
        byte[] header = ByteBlock.readBytes(input);
        boolean urgent = BooleanValue.readValue(input);

        MessageCodec3 handler = (MessageCodec3)
                handlers.get(StringTools.decode(header, strings[1]));

        if (handler != null) {
            return handler.readMessage(connection, timestamp, urgent, input);
        }

        // no registered codec: keep the raw body
        byte[] body = new byte[input.available()];
        // The body size comes from available(), so the block holds whatever the stream reports as
        // still readable.
        IOTools.read(body, input);
        return new SeparatedDataBlock(connection, timestamp, header, urgent, body);
    }

    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 4);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5 and returns the
     * interned string.
     */
    private static String decryptString(char[] chars) {
        for (int length = chars.length, i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    private final static String[] strings = {
            decryptString(encodeChars("")),
            decryptString(encodeChars(""))
    };
}
