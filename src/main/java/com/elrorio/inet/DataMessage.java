/*
 * Packet with type code 103 that carries its own copy of a byte array. readFrom parses a sequence
 * number and a length-prefixed byte block, building a message with that sequence. writeTo writes
 * the Packet fields and then the same prefixed bytes, so the two mirror each other. toString
 * returns a fixed description, not the data.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataMessage extends Packet
{
   public final static int TYPE_CODE = 103;

   /**
    * The constructors copy into this array, but getData hands it out directly, so changes made by
    * a caller show up in the message.
    */
   private final byte[] data;

   private static final String description = decodeString(decodeChars(""));

   public static Packet readFrom(InputStream in)
         throws IOException
   {
      return new DataMessage(UnsignedInt.readUnsignedInt(in), ByteBlock.readPrefixedBytes(in));
   }

   /**
    * Used only by readFrom; the sequence is set after the copying constructor runs.
    */
   private DataMessage(long sequence, byte[] data)
   {
      this(data);
      setSequence(sequence);
   }

   public DataMessage(byte[] data)
   {
      // Null data throws NullPointerException on data.length.
      this(data, 0, data.length);
   }

   public DataMessage(byte[] data, int off, int len)
   {
      super(TYPE_CODE);
      // Copies len bytes starting at off, so off 2 with len 3 copies data[2] to data[4]; a range
      // past the source end makes arraycopy throw IndexOutOfBoundsException.
      this.data = new byte[len];
      System.arraycopy(data, off, this.data, 0, this.data.length);
   }

   public byte[] getData()
   {
      return data;
   }

   public void writeTo(OutputStream out)
         throws IOException
   {
      // The Packet fields are written before the bytes.
      super.writeTo(out);
      ByteBlock.writePrefixedBytes(data, out);
   }

   public String toString()
   {
      return description;
   }



   // XORs a single-character string with a fixed key
   private static char[] decodeChars(String text)
   {
      char[] chars = text.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char)(chars[0] ^ 10);
      }

      return chars;
   }

   // XORs each character with a five-value rotating key
   private static String decodeString(char[] chars)
   {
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
            key = 114;
            break;
         case 1:
            key = 5;
            break;
         case 2:
            key = 53;
            break;
         case 3:
            key = 11;
            break;
         default:
            key = 10;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
