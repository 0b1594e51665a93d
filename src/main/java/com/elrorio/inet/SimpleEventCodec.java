/*
 * Serializes message type 0x34, whose messages carry no body. writePacket only asserts that the
 * message's class is the payload class and writes nothing. readPacket builds a SimpleEvent for the
 * session and consumes no input. The payload class is loaded by name from strings[1] on first use
 * and then cached in a static field.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SimpleEventCodec implements PacketSerializer {

  public int getMessageType() {
    return 0x34;
  }

  public Class[] getPayloadClasses() {
    return new Class[] { payloadType != null ? payloadType : (payloadType = loadClass(strings[1])) };
  }

  public void writePacket(Message3 message, OutputStream outputStream) throws IOException {
    // Requires an exact class match, so a subclass of the payload class fails the assertion.
    // strings[0] is the failure message.
    Assert.areEqual(message.getClass(), payloadType != null ? payloadType : (payloadType = loadClass(strings[1])), strings[0]);
  }

  public Message3 readPacket(Session session, InputStream inputStream) throws IOException {
    return new SimpleEvent(session);
  }

  static Class payloadType;

  /**
   * Rethrows a missing class as NoClassDefFoundError that keeps its cause, which keeps the lazy
   * lookups free of checked exceptions.
   */
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw (NoClassDefFoundError)
          (new NoClassDefFoundError()).initCause(classnotfoundexception);
    }
  }

  /**
   * Both entries are set at class load. Index 1 names the payload class and index 0 is the
   * assertion message.
   */
  private static final String strings[] = {
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  private static char[] decodeChars(String s)
  {
    char a[] = s.toCharArray();
    // Only a one-character input is changed here.
    if(a.length == 1)
      a[0] ^= 92;
    return a;
  }

  // Decodes an obfuscated string constant with a repeating five-character XOR key.
  private static String decodeString(char a[])
  {
    // XORs each char with a key chosen by its index mod 5, so index 4 uses '\\' and index 5 uses
    // '`'.
    int b = 0;
    for(int i = a.length; b < i; b++)
    {
      char c;
      switch(b % 5)
      {
      case 0: // '\0'
        c = '`';
        break;

      case 1: // '\001'
        c = '/';
        break;

      case 2: // '\002'
        c = 'R';
        break;

      case 3: // '\003'
        c = 'x';
        break;

      default:
        c = '\\';
        break;
      }
      a[b] ^= c;
    }

    return (new String(a)).intern();
  }
}
