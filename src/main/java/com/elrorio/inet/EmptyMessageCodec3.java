/*
 * Handles the message with type code 21, which has no body. writePacket writes nothing, and
 * readPacket reads nothing and returns a new KeyExchangeFinish bound to the session. The expected
 * payload class is loaded by name and cached in a static field that getPayloadClasses and
 * writePacket share.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec3 implements PacketSerializer {
    static Class valueClass;
    private final static String strings[] = new String[] { EmptyMessageCodec3.decodeString(EmptyMessageCodec3.xorChars("")),
      EmptyMessageCodec3.decodeString(EmptyMessageCodec3.xorChars("")) };

  public int getMessageType() {
    return 21;
  }

  public Class[] getPayloadClasses() {
    return new Class[] { valueClass != null ? valueClass : (valueClass = EmptyMessageCodec3.loadClass(EmptyMessageCodec3.strings[0])) };
  }

	public void writePacket(Message3 message, OutputStream out) throws IOException {
    // Only checks, through Assert.areEqual, that the message's class is the loaded payload class,
    // using strings[1] as the failure text; no bytes reach the stream.
    Assert.areEqual(message.getClass(), (valueClass != null ? valueClass : (valueClass = EmptyMessageCodec3.loadClass(EmptyMessageCodec3.strings[0]))), strings[1]);
	}

  public Message3 readPacket(Session conn, InputStream in) throws IOException
	{
		// Consumes no input, so the stream is left at the same position.
		return new KeyExchangeFinish(conn);
	}

	/**
	 * Reports a missing class as a NoClassDefFoundError with the lookup failure as its cause.
	 */
	static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      final NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(e);
      throw error;
    }
  }

  private static char[] xorChars(String s) {
    char chars[] = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 6);
    }
    return chars;
  }


  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      switch (i % 5) {
      case 0:
        chars[i] = (char) (chars[i] ^ 38);
        break;
      case 1:
        chars[i] = (char) (chars[i] ^ 15);
        break;
      case 2:
        chars[i] = (char) (chars[i] ^ 61);
        break;
      case 3:
        chars[i] = (char) (chars[i] ^ 97);
        break;
      default:
        chars[i] = (char) (chars[i] ^ 6);
      }
    }
    return new String(chars).intern();
  }
}
