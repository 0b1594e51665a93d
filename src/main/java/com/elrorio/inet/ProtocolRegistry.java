/*
 * Serializes packets of message type 90 whose header holds a byte block and three unsigned
 * integers, then delegates the body to a MessageCodec2. Codecs share one map under their name
 * string and under each supported Class. readPacket picks a codec by the decoded byte block. When
 * no codec matches, it falls back to a HashedDataEvent holding the raw remaining bytes.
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

public final class ProtocolRegistry implements PacketSerializer {

  public ProtocolRegistry(MessageCodec2[] handlers) {
    this();
    for (int i = 0; i < handlers.length; i++)
      register(handlers[i]);
  }

  public ProtocolRegistry() {
    handlers = new HashMap();
  }

  public void register(MessageCodec2 handler) {
    // Re-registering a name or class overwrites the previous codec for that key.
    handlers.put(handler.getName(), handler);
    Class[] classes = handler.getSupportedClasses();
    for (int i = 0; i < classes.length; i++)
      handlers.put(classes[i], handler);

  }

  public void unregister(MessageCodec2 handler) {
    // Keys are removed even when another codec registered later now owns them.
    handlers.remove(handler.getName());
    Class[] classes = handler.getSupportedClasses();
    for (int i = 0; i < classes.length; i++)
      handlers.remove(classes[i]);

  }

  public int getMessageType() {
    return 90;
  }

  public Class[] getPayloadClasses() {
    Collection keys = handlers.keySet();
    List list = new ArrayList();
    for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
      Object key = iterator.next();
      if (key instanceof Class) {
        list.add(key);
      }
    }

    return (Class[]) list.toArray(new Class[list.size()]);
  }


  public void writePacket(Message3 message,
                          OutputStream out) throws IOException {

    // Any other message type fails here with ClassCastException before anything is written.
    AbstractSegmentPacket segPacket = (AbstractSegmentPacket) message;

    ByteBlock.writeBytes(segPacket.getData(), out);
    // The written header is data, file size, offset and length, in that order; the codec lookup
    // below uses getText.
    UnsignedInt.writeUnsignedInt(segPacket.getFileSize(), out);
    UnsignedInt.writeUnsignedInt(segPacket.getOffset(), out);
    UnsignedInt.writeUnsignedInt(segPacket.getLength(), out);

    MessageCodec2 codec = (MessageCodec2) handlers.get(segPacket.getText());
    // The header is already on the stream when a missing codec is detected.
    if (codec == null) {
      throw new IOException(strings[0]);
    }
    codec.write(message, out);
  }

  public Message3 readPacket(Session session,
                             InputStream in) throws IOException {
    byte[] text = ByteBlock.readBytes(in);
    // Reads the offset, then the file size, then the length; these values go to the codec, which
    // reads the body from the same stream.
    long offset = UnsignedInt.readUnsignedInt(in);
    long fileSize = UnsignedInt.readUnsignedInt(in);
    long length = UnsignedInt.readUnsignedInt(in);

    MessageCodec2 codec = (MessageCodec2) handlers.get(StringTools.decode(text, strings[1]));
    if (codec != null) {
      return codec.read(session, offset, fileSize, length, in);
    }
    // available() estimates what can be read without blocking, so the raw payload is sized from
    // that estimate.
    byte data[] = new byte[in.available()];
    IOTools.read(data, in);
    return new HashedDataEvent(session, text, offset, fileSize, length, data);
  }

  private final Map handlers;
  private static final String strings[] = new String[]{
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),};

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 119);
    }
    return c;
  }


  // Reverses the XOR obfuscation of a string constant
  private static String decodeString(char[] c) {
    for (int i = 0, len = c.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 46;
          break;
        case 1:
          key = 68;
          break;
        case 2:
          key = 83;
          break;
        case 3:
          key = 103;
          break;
        default:
          key = 119;
          break;
      }
      c[i] = (char) (c[i] ^ key);
    }
    return new String(c).intern();
  }
}
