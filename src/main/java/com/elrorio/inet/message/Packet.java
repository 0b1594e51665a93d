/*
 * Base class for binary messages that carry a one-byte type code and a sequence number. The static
 * read overloads find a public static reader method on a concrete message class by reflection and
 * call it with the given InputStream or DataReader. Any failure is rethrown as a
 * ProtocolException. Subclasses fix the type code through the constructor, and callers set the
 * sequence before writing. writeTo and writeToDataOutput emit the same two-field header in the
 * same order. The reflective method name and parameter type are fixed once, in the static
 * initializer.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.UnsignedByte;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.codec.DataReader;
import com.elrorio.inet.codec.StreamWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Packet
{
  /**
   * Set only in the static initializer, which must run before any read call can look up the reader
   * method.
   */
  private static final String READER_METHOD;
  private static final Class[] READER_PARAM_TYPES;
  protected final int type;
  protected long sequence;
  // cache for the reader parameter type, loaded by name
  static Class cachedClass;
  private static final String messageSeparator;


  /**
   * messageType must declare a public static method with the name and single parameter type in
   * READER_METHOD and READER_PARAM_TYPES; invoking with a null receiver works only for a static
   * method. An exception thrown inside the reader arrives wrapped in InvocationTargetException and
   * is reported with its own class name and message, keeping the wrapper as the cause.
   */
  public static Packet read(InputStream in, Class messageType) throws ProtocolException
  {
    try
    {
      Method readerMethod = messageType.getMethod(READER_METHOD, READER_PARAM_TYPES);
      return (Packet)readerMethod.invoke((Object)null, new Object[]{in});
    }
    catch (InvocationTargetException ite)
    {
      Throwable t = ite.getTargetException();
      throw new ProtocolException(t.getClass().getName() + messageSeparator + t.getMessage(), ite);
    }
    catch (Exception e)
    {
      // A ProtocolException contributes its inner exception as detail; any other exception
      // (missing method, access failure, failed cast) becomes the detail itself.
      Exception detail = null;
      if (e instanceof ProtocolException)
      {
        detail = ((ProtocolException)e).getException();
      }
      else
      {
        detail = e;
      }
      throw new ProtocolException(e.getClass().getName() + messageSeparator + e.getMessage(), detail);
    }
  }
  /**
   * Performs the same reflective lookup as the InputStream overload, with the same method name and
   * parameter type array, but passes the DataReader as the single argument.
   */
  public static Packet read(DataReader reader, Class messageType) throws ProtocolException
  {
    try
    {
      Method readerMethod = messageType.getMethod(READER_METHOD, READER_PARAM_TYPES);
      return (Packet)readerMethod.invoke((Object)null, new Object[]{reader});
    }
    catch (InvocationTargetException ite)
    {
      Throwable t = ite.getTargetException();
      throw new ProtocolException(t.getClass().getName() + messageSeparator + t.getMessage(), ite);
    }
    catch (Exception e)
    {
      Exception detail = null;
      if (e instanceof ProtocolException)
      {
        detail = ((ProtocolException)e).getException();
      }
      else
      {
        detail = e;
      }
      throw new ProtocolException(e.getClass().getName() + messageSeparator + e.getMessage(), detail);
    }
  }
  /**
   * The type code is final per instance; the sequence starts at zero until setSequence is called.
   */
  protected Packet(int type)
  {
    this.sequence = 0L;
    this.type = type;
  }

  public int getType()
  {
    return this.type;
  }

  public void setSequence(long sequence)
  {
    this.sequence = sequence;
  }

  public long getSequence()
  {
    return this.sequence;
  }

  /**
   * Writes the header: the type as one unsigned byte, then the sequence as an unsigned int. A null
   * stream fails the Assert check before anything is written.
   */
  public void writeTo(OutputStream out) throws IOException
  {
    Assert.notNull(out);
    UnsignedByte.writeUnsigned(this.type, out);
    UnsignedInt.writeUnsignedInt(this.sequence, out);
  }

  /**
   * Writes the same header through a StreamWriter, in the same field order as writeTo, so both
   * paths produce matching layouts.
   */
  public void writeToDataOutput(StreamWriter out) throws IOException
  {
    Assert.notNull(out);
    out.writeByte(this.type);
    out.writeUnsignedInt(this.sequence);
  }

  /**
   * Converts the checked ClassNotFoundException into a NoClassDefFoundError with the original as
   * its cause, so the static initializer can call this method without a try block.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Only a one-character input is flipped with 4 before decoding; longer inputs are passed through
   * unchanged.
   */
  private static char[] toKeyChars(String s)
  {
    char[] cs = s.toCharArray();
    if (cs.length == 1)
    {
      cs[0] ^= 4;
    }
    return cs;
  }

  /**
   * XORs each char with a key picked by its index modulo 5, cycling through five keys; for
   * example, index 7 gives 7 % 5 = 2 and therefore key 27. The result is interned.
   */
  private static String decodeChars(char[] cs)
  {
    for (int i = 0; i < cs.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 83;
          break;
        case 1:
          key = 39;
          break;
        case 2:
          key = 27;
          break;
        case 3:
          key = 44;
          break;
        default:
          key = 4;
          break;
      }
      cs[i] = (char)(cs[i] ^ key);
    }
    return new String(cs).intern();
  }

  static
  {
    messageSeparator = decodeChars(toKeyChars(""));
    READER_METHOD = decodeChars(toKeyChars(""));
    // cachedClass is reused if it is already set; otherwise it is loaded by name once. A failed
    // load surfaces as NoClassDefFoundError during class initialization.
    READER_PARAM_TYPES = new Class[]{cachedClass == null ? (cachedClass = loadClass(decodeChars(toKeyChars("")))) : cachedClass};
  }
}
