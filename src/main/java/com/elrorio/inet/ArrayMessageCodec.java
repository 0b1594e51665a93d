/*
 * Serializes and deserializes a message made of an id and an array of FileEntry items, for a codec
 * registry that looks it up by its type code and payload class. write emits the id, then the item
 * count, then each item through PacketCodec3 in array order. read takes the same fields in the
 * same order and rebuilds an ItemsParameter bound to the given session. The payload class is
 * resolved by name on first request and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ArrayMessageCodec implements MessageCodec5
{
   /**
    * Filled lazily by getPayloadClasses and reused on later calls.
    */
   static Class payloadClass;
   private final static String className = decodeString(decodeChars(""));

   public int getTypeCode()
   {
      return 104;
   }

   public Class[] getPayloadClasses()
   {
      return new Class[]{payloadClass == null?(payloadClass = loadClass(className)):payloadClass};
   }

   public void write(Message2 message, OutputStream out) throws IOException
   {
      // The cast throws ClassCastException for any message that is not an ItemsParameter.
      ItemsParameter parameter = (ItemsParameter)message;
      UnsignedInt.writeUnsignedInt(parameter.getId(), out);
      FileEntry[] items = parameter.getItems();
      // The count goes before the items so read knows how many packets to consume; the order here
      // must match read.
      UnsignedInt.writeUnsignedInt((long)items.length, out);

      for(int i = 0; i < items.length; ++i)
      {
         PacketCodec3.writePacket(items[i], out);
      }

   }

   public Message2 read(Session session, InputStream in) throws IOException
   {
      long id = UnsignedInt.readUnsignedInt(in);
      // A count of zero skips the loop and yields an empty array.
      long count = UnsignedInt.readUnsignedInt(in);
      List items = new ArrayList();

      for(long i = 0; i < count; ++i)
      {
         items.add(PacketCodec3.readPacket(in));
      }

      // The typed array argument makes toArray return a FileEntry[], so the cast succeeds.
      return new ItemsParameter(session, id, (FileEntry[])items.toArray(new FileEntry[items.size()]));
   }


   /**
    * Rethrows ClassNotFoundException as NoClassDefFoundError with the original as cause, so
    * callers get an unchecked Error.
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
      // toCharArray gives a fresh array, so the caller's string is untouched; only a one-character
      // input is altered.
      char[] chars = text.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char)(chars[0] ^ 30);
      }

      return chars;
   }

   // XORs each character with a five-value rotating key
   private static String decodeString(char[] chars)
   {
      // Rewrites the passed array in place and returns an interned String, so equal results share
      // one instance; the key repeats every five positions, so index 5 uses the same key as index
      // 0.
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
            key = 88;
            break;
         case 1:
            key = 66;
            break;
         case 2:
            key = 87;
            break;
         case 3:
            key = 101;
            break;
         default:
            key = 30;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
