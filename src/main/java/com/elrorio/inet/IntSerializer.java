/*
 * Serializes a command as one unsigned integer index under type code 1, and reads such an index
 * back into a new IndexedCommand bound to the session. The payload class is looked up by name on
 * the first getPayloadClasses call and then cached. BaseAccountHandler.register stores this codec
 * under both the type code and that class.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A <code>MessageCodec5</code> implementation that serializes index commands.
 */
public class IntSerializer implements MessageCodec5
{
   private static final String STRINGS = xorDecode(toXorChars(""));
   /**
    * Null until the first getPayloadClasses call, which fills it so later calls skip the
    * Class.forName lookup.
    */
   static Class targetClass;
   
   /**
    * Returns 1.
    */	
   public int getTypeCode()
   {
      return 1;
   }
	
   /**
    * Returns an array with a single payload class.
    */	
   public Class[] getPayloadClasses()
   {
      // A new one-element array is built on every call.
      return new Class[] { targetClass == null ? (targetClass = loadClass(STRINGS)) : targetClass};
   }
	
   /**
    * Serializes a index command to the output stream.
    * 
    * @param event
    * @param output
    * @throws IOException
    */	
   public void write(Message2 event, OutputStream output) throws IOException
   {
      // The cast throws ClassCastException when the event is not an IndexedCommand.
      UnsignedInt.writeUnsignedInt((long)((IndexedCommand)event).getIndex(), output);
   }
	
   /**
    * De-serializes a index command from the input stream.
    * 
    * @see com.elrorio.inet.MessageCodec5#read(com.elrorio.inet.Session, java.io.InputStream)
    */	
   public Message2 read(Session source, InputStream input) throws IOException
   {
      // Narrowing keeps only the low 32 bits, so a value such as 2147483648 becomes -2147483648.
      int index = (int)UnsignedInt.readUnsignedInt(input);
      
      return new IndexedCommand(source, index);
   }

    /*===========================================================================
    XOR string decoding
    ===========================================================================*/
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();

        if (result.length == 1) {
            // Only one-character strings get this extra XOR; longer ones pass through unchanged.
            result[0] ^= 'g';
        }

        return result;
    }

    private static String xorDecode(char[] chars) {
        int count = chars.length;
        // The array is changed in place; toCharArray already gave a private copy.
        char[] result = chars;

        for (int i = 0; i < count; i++) {
            // The key cycles by position modulo 5, e.g. index 7 gives 7 % 5 = 2 and uses 'Z'.
            switch (i % 5) {
                case 0:
                    result[i] ^= '5';
                    break;
                case 1:
                    result[i] ^= '2';
                    break;
                case 2:
                    result[i] ^= 'Z';
                    break;
                case 3:
                    result[i] ^= 20;
                    break;
                default:
                    result[i] ^= 'g';
                    break;
            }
        }

        return new String(result).intern();
    }

   static Class loadClass(String value) {
     try {
       return Class.forName(value);
     } catch (java.lang.ClassNotFoundException ex) {
       // The class-not-found failure becomes an Error carrying the original cause, so callers need
       // not declare a checked exception.
       throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
     }
}
}
