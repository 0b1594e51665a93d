/*
 * Serializes a message whose payload is a raw byte array. writePacket copies the command's bytes
 * straight to the stream with no length prefix. readPacket takes as many bytes as the stream
 * reports available and wraps them in a new RawPayloadCommand bound to the given session. The
 * payload class is loaded by name on the first getPayloadClasses call and then cached in a static
 * field.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encoder and decoder for raw commands.
 */

//final class

public final class ByteArrayCodec implements PacketSerializer {

  //methods - id

  /**
   * {@inheritDoc}
   */

  public int getMessageType() {
    // Constant identifier; every call returns the same value.
    return 81;
  }

  /**
   * {@inheritDoc}
   */

  public Class[] getPayloadClasses() {
    // The class is loaded on the first call and reused afterwards; concurrent first calls may each
    // run loadClass before the cache is set.
    return new Class[] {cachedClass == null ? (cachedClass = loadClass(payloadClassName)) : cachedClass};
  }

  //methods - i/o

  /**
   * {@inheritDoc}
   */

  public void writePacket(Message3 message, OutputStream out) throws IOException {
    // Any message that is not a RawPayloadCommand fails here with ClassCastException.
    byte[] data = ((RawPayloadCommand) message).getData();
    out.write(data);
  }

  /**
   * {@inheritDoc}
   */

  public Message3 readPacket(Session session, InputStream in) throws IOException {
    // The array is sized from available(), so only bytes already buffered are counted; when none
    // are, the command gets a zero-length payload.
    byte[] data = new byte[in.available()];
    IOTools.read(data, in);
    return new RawPayloadCommand(session, data);
  }

  static Class loadClass (String className) {

    try {

      return Class.forName(className);

    } catch (ClassNotFoundException cinfex) {

      // Wraps the checked exception in an unchecked error, keeping it as the cause, so callers
      // need no throws clause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cinfex);

    }

  }

  private static final String payloadClassName = unmask(mask(""));

  static Class cachedClass = null;

  // decoding of the string constants
  private static char[] mask(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0] ^= 0x51;
    }
    return cs;
  }

  private static String unmask(char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 77;
          break;
        case 1:
          key = 31;
          break;
        case 2:
          key = 62;
          break;
        case 3:
          key = 91;
          break;
        default:
          key = 81;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }

}
