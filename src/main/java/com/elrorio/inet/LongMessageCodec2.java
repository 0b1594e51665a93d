/*
 * Packet serializer for message type 99 whose payload is a single unsigned integer. writePacket
 * writes the LongEvent's value. readPacket reads one value and wraps it in a new LongEvent for the
 * session. The payload class is resolved by name on first request and cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongMessageCodec2 implements PacketSerializer
{
   /**
    * Set by the first getPayloadClasses call and reused afterwards.
    */
   static Class payloadClass;
   private final static String className = decodeString(decodeChars(""));

   public int getMessageType()
   {
      return 99;
   }

   public Class[] getPayloadClasses()
   {
      return new Class[]{payloadClass == null?(payloadClass = loadClass(className)):payloadClass};
   }

   public void writePacket(Message3 message, OutputStream out) throws IOException
   {
      // The cast throws ClassCastException for any message that is not a LongEvent.
      UnsignedInt.writeUnsignedInt(((LongEvent)message).getValue(), out);
   }

   public Message3 readPacket(Session session, InputStream in) throws IOException
   {
      // Reads the single field that writePacket writes; nothing else is on the stream for this
      // type.
      long value = UnsignedInt.readUnsignedInt(in);
      return new LongEvent(session, value);
   }


   /**
    * Rethrows a missing class as NoClassDefFoundError with the cause attached.
    */
   static Class loadClass(String name)
   {
      try
      {
         return Class.forName(name);
      }
      catch (ClassNotFoundException e)
      {
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
      }
   }


   // XORs a single-character string with a fixed key
   private static char[] decodeChars(String text)
   {
      char[] chars = text.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char)(chars[0] ^ 7);
      }

      return chars;
   }

   // XORs each character with a five-value rotating key
   private static String decodeString(char[] chars)
   {
      // Rewrites the array in place and returns an interned String.
      char[] buffer;
      int length = (buffer = chars).length;

      for(int i = 0; length > i; ++i)
      {
         char[] target = buffer;
         int index = i;
         char current = buffer[i];
         byte key;
         switch(i % 5)
         {
         case 0:
            key = 50;
            break;
         case 1:
            key = 66;
            break;
         case 2:
            key = 27;
            break;
         case 3:
            key = 53;
            break;
         default:
            key = 7;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
