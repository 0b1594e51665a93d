/*
 * Serializes packets of message type 50 by writing three length-prefixed byte blocks and then
 * handing the rest to a ProtocolHandler chosen by name. Handlers are stored in one map under two
 * kinds of key: their name string and each supported Class. That one map serves name lookups on
 * the wire and class listing in getPayloadClasses. readPacket looks up a handler by the third
 * block; when none matches, the remaining available bytes are kept raw in a HexDigestMessage.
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

public final class LegacyProtocolRegistry implements PacketSerializer {

  public LegacyProtocolRegistry(ProtocolHandler[] handlers) {
    this();
    for (int i = 0; i < handlers.length; i++) {
      register(handlers[i]);
    }

  }

  public LegacyProtocolRegistry() {
    handlers = new HashMap();
  }

  public void register(ProtocolHandler handler) {
    // A later handler with the same name or class replaces the earlier mapping for that key.
    handlers.put(handler.getName(), handler);
    Class[] classes = handler.getSupportedClasses();
    for (int i = 0; i < classes.length; i++) {
      handlers.put(classes[i], handler);
    }

  }

  public void unregister(ProtocolHandler handler) {
    // Removes the keys for this handler's name and classes even if another handler has since taken
    // them over.
    handlers.remove(handler.getName());
    Class[] classes = handler.getSupportedClasses();
    for (int i = 0; i < classes.length; i++) {
      handlers.remove(classes[i]);
    }

  }

  public int getMessageType() {
    return 50;
  }

  public Class[] getPayloadClasses() {
    Collection keys = handlers.keySet();
    List list = new ArrayList();
    for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
      Object key = iterator.next();
      // Skips the name-string keys, so only registered classes are returned.
      if (key instanceof Class) {
        list.add((Class) key);
      }

    }

    return (Class[]) list.toArray(new Class[list.size()]);
  }


  public void writePacket(Message3 message,
                          OutputStream out) throws IOException {
    // The cast fails with ClassCastException for any message that is not a KeyedCommand.
    KeyedCommand m = (KeyedCommand) message;

    ByteBlock.writeBytes(m.getFirstBytes(), out);
    ByteBlock.writeBytes(m.getSecondBytes(), out);
    ByteBlock.writeBytes(m.getThirdBytes(), out);

    ProtocolHandler handler = (ProtocolHandler) handlers.get(m.
            getThirdString());
    // The three blocks are already written when a missing handler is detected, so the stream is
    // left partly written.
    if (handler == null) {
      throw new IOException(strings[1]);
    }
    handler.writeMessage(message, out);
  }

  public Message3 readPacket(Session session,
                             InputStream in) throws IOException {
    byte first[] = ByteBlock.readBytes(in);
    byte second[] = ByteBlock.readBytes(in);
    byte third[] = ByteBlock.readBytes(in);

    ProtocolHandler handler = (ProtocolHandler) handlers.get(StringTools.decode(third,
            strings[0]));
    if (handler != null) {
      return handler.readMessage(session, first, second, in);
    } else {
      // available() is only an estimate of the readable bytes, so the unknown payload is whatever
      // the stream reports at this point.
      byte data[] = new byte[in.available()];
      IOTools.read(data, in);
      return new HexDigestMessage(session, first, second, third, data);
    }
  }

  private static final String strings[] = new String[]{
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),};
  private final Map handlers;

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 16);
    }
    return c;
  }


  // Reverses the XOR obfuscation of a string constant
  private static String decodeString(char[] c) {
    for (int i = 0, len = c.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 6;
          break;
        case 1:
          key = 98;
          break;
        case 2:
          key = 118;
          break;
        case 3:
          key = 98;
          break;
        default:
          key = 16;
          break;
      }
      c[i] = (char) (c[i] ^ key);
    }
    return new String(c).intern();
  }
}
