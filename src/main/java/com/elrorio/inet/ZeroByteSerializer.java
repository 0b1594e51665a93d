/*
 * Codec with type id 0 for a message that carries no payload. Reading ignores the stream and
 * returns one shared DefaultSerializer built at class initialization. Writing runs checkType on
 * the message, then emits a single zero byte. The message class is resolved by name on first use
 * and cached in targetClass.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A <code>MessageCodec4</code> implementation for messages without payload:
 * reading returns a shared instance, writing emits a single zero byte.
 */
public final class ZeroByteSerializer extends MessageCodec4
{
   /**
    * Serves both as the type id and as the only byte a write emits.
    */
   private static final byte ZERO_CODE = 0;

   /**
    * Every readMessage call returns this same object, so two reads never yield distinct instances.
    */
   private static final DefaultSerializer INSTANCE;
   private static final String STRINGS = xorDecode(toXorChars(""));
   static Class targetClass;

   static
   {
      INSTANCE = new DefaultSerializer();
   }
   
   /**
    * Returns 0.
    */	
   public byte getTypeId()
   {
      return ZERO_CODE;
   }
   
   /**
    * Returns the message class, loading it on first use.
    */	
   public Class getMessageClass()
   {
      // Loads the class on the first call only; later calls return the cached value.
      return targetClass == null ? (targetClass = loadClass(STRINGS)) : targetClass;
   }
   
   /**
    * Returns the shared message instance.
    */	
   public Message readMessage(InputStream input)
   {
      // Nothing is consumed from the input stream.
      return INSTANCE;
   }
   
   /**
    * Writes a single zero byte.
    */	
   public void writeMessage(Message message, OutputStream output) throws IOException
   {
      // Runs before the write, so if it throws, no byte reaches the output.
      checkType(message);
      // write(int) sends the low 8 bits, here the single value 0.
      output.write(ZERO_CODE);
   }

    /*===========================================================================
    XOR string decoding
    ===========================================================================*/
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();

        if (result.length == 1) {
            result[0] ^= '?';
        }

        return result;
    }

    private static String xorDecode(char[] chars) {
        int count = chars.length;
        char[] result = chars;

        for (int i = 0; i < count; i++) {
            // The key is chosen by position modulo 5, e.g. index 6 gives 6 % 5 = 1 and uses 127.
            switch (i % 5) {
                case 0:
                    result[i] ^= '[';
                    break;
                case 1:
                    result[i] ^= 127;
                    break;
                case 2:
                    result[i] ^= '4';
                    break;
                case 3:
                    result[i] ^= 'o';
                    break;
                default:
                    result[i] ^= '?';
                    break;
            }
        }

        // Interning makes equal decoded strings share one instance.
        return new String(result).intern();
    }

   static Class loadClass(String value) {
     try {
       return Class.forName(value);
     } catch (java.lang.ClassNotFoundException ex) {
       // Wraps the lookup failure in an Error that keeps the original cause.
       throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
     }
}
}
