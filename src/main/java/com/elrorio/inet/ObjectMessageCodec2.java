/*
 * Encodes and decodes messages whose payload is one byte array, carried as a SecureBinaryEvent.
 * writeMessage writes the event's data with ByteBlock.writeBytes, and readMessage reads it back
 * with ByteBlock.readBytes and rebuilds the event from the session, sequence number and sync flag
 * it is given.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This codec handles messages which carry a byte array payload.
 */
public final class ObjectMessageCodec2 implements MessageCodec3 {

  public String getName() {
    return strings[1];
  }

  public Class[] getTypes() {
    // The class is loaded on the first call and cached in boundClass0, but each call still returns
    // a fresh one-element array.
    return new Class[] { (boundClass0 == null) ? (boundClass0 = loadClass(strings[0])) : boundClass0 };
  }

  public void writeMessage(Message3 msg, OutputStream out) throws IOException {
    // Any message that is not a SecureBinaryEvent fails here with a ClassCastException.
    ByteBlock.writeBytes(((SecureBinaryEvent)msg).getData(), out);
  }

  public Message3 readMessage(Session owner, long sequenceNumber, boolean sync, InputStream in) throws IOException {
    byte[] data = ByteBlock.readBytes(in);
    return new SecureBinaryEvent(owner, sequenceNumber, sync, data);
  }

  static Class boundClass0 = null;

  static Class loadClass(String s) {
    try
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classNotFound)
        {
            // A missing class surfaces as a NoClassDefFoundError that carries the original
            // exception as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classNotFound);
        }
    }
    catch(Throwable throwable)
    {
        throw rethrow(throwable);
    }
  }

  private static char[] toScrambledChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1)
	c[0]^=0x7f;
    return c;
  }

  private static String unscrambleToString(char[] c) {
    int n = c.length;
    for (int i = 0; i < n; i++)
      c[i]^=(i%5==0?'\t':(i%5==1?'s':(i%5==2?'e':(i%5==3?'^':'\177'))));
    return new String(c).intern();
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }

  private static final String[] strings = {
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars(""))
  };
}
