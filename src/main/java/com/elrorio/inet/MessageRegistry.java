/*
 * Routes packet serialization to registered KeyedPacketSerializer instances. Each serializer is
 * stored in one map under its name and under every payload class it reports. writePacket emits the
 * payload bytes and flag, then delegates to the serializer found under the event's text.
 * readPacket reads the same two fields, decodes the bytes into a lookup name and passes the rest
 * of the stream to the matching serializer, or wraps the leftover bytes in a HexDigestEvent when
 * none matches.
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

public final class MessageRegistry implements PacketSerializer {

	/**
	 * Keys mix String names and Class objects; a later register with the same name or class
	 * replaces the earlier entry, and unregister removes the name and classes by key alone.
	 */
	private final Map handlers;

	static {
		
		// labels[0] is the message of the IOException for a missing serializer on write, and
		// labels[1] is passed to StringTools.decode on read; both are built at class load.
		String texts[] = new String[2];
		texts[0] = decryptChars(toCharsXor(""));
		texts[1] = decryptChars(toCharsXor(""));
		labels = texts;
	}

    public MessageRegistry() {
        handlers = new HashMap();
    }

    public MessageRegistry(KeyedPacketSerializer serializers[]) {

        this();
        // Serializers are registered in array order, so on a duplicate name or class the later
        // element wins.
        for(int i = 0; i < serializers.length; i++)
            register(serializers[i]);
    }

    public void register(KeyedPacketSerializer serializer) {

        handlers.put(serializer.getName(), serializer);
        Class classes[] = serializer.getPayloadClasses();
        
        for(int i = 0; i < classes.length; i++)
            handlers.put(classes[i], serializer);
    }

    public void unregister(KeyedPacketSerializer serializer) {

        handlers.remove(serializer.getName());
        Class classes[] = serializer.getPayloadClasses();
        
        for(int i = 0; i < classes.length; i++)
            handlers.remove(classes[i]);
    }

    public int getMessageType() {
        return 80;
    }

    public Class[] getPayloadClasses() {

        Collection set = handlers.keySet();
        List list = new ArrayList();
        Object key;
        
        // Only Class keys are collected; the name strings stored alongside them are skipped.
        for(Iterator it = set.iterator(); it.hasNext(); ) 
        	if((key = it.next()) instanceof Class)
        		list.add(key);

        return (Class[])list.toArray(new Class[list.size()]);
    }

    public void writePacket(Message3 pkt, OutputStream out) throws IOException {

    	KeyedPacketSerializer serializer;
        AbstractBytesEvent event = (AbstractBytesEvent)pkt;
        
        // Payload and flag are written before the lookup, so when no serializer matches, these
        // bytes are already on out when the IOException is thrown.
        ByteBlock.writeBytes(event.getPayload(), out);
        BooleanValue.writeValue(event.isFlag(), out);
        
        if((serializer = (KeyedPacketSerializer) handlers.get(event.getText())) == null) 
            throw new IOException(labels[0]);
        else
        	serializer.writePacket(pkt, out);
    }

    public Message3 readPacket(Session conn, InputStream in) throws IOException {

        byte bytes[] = ByteBlock.readBytes(in);
        boolean flag = BooleanValue.readValue(in);

        // The serializer receives the bytes and flag already consumed here, plus the stream
        // positioned at its own data.
        KeyedPacketSerializer serializer = (KeyedPacketSerializer) handlers.get(StringTools.decode(bytes, labels[1]));
        if (serializer != null)
            return serializer.readPacket(conn, bytes, flag, in);

        // no serializer registered for this name: keep the remaining data as raw bytes
        byte rest[] = new byte[in.available()];
        // The buffer is sized by in.available(), so only bytes the stream reports as readable
        // without blocking are kept.
        IOTools.read(rest, in);
        return new HexDigestEvent(conn, bytes, flag, rest);
    }  
    
	private static final String labels[];

    private static char[] toCharsXor(String s) {

        char buf[] = s.toCharArray();
        if(buf.length == 1)
            buf[0] ^= (char)101;
        return buf;
    }

    /**
     * XORs each char in place with a key cycling over five values by index, then interns the
     * resulting string.
     */
    private static String decryptChars(char ac[]) {

        char ac1[];
        int i = (ac1 = ac).length;
        for(int j = 0; i > j; j++)
            ac1[j] ^= (char)(j % 5 == 0 ? 23 : j % 5 == 1 ? 30 : j % 5 == 2 ? 22 : j % 5 == 3 ? 12 : 101);

        return (new String(ac1)).intern();
    }
}
