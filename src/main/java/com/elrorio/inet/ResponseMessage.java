/*
 * Status reply that adds a message text and a language tag to the StatusCodeMessage code. readFrom
 * reads a sequence number, an int code and the two strings, in that order. writeTo emits the
 * superclass fields and then the two strings, so the texts follow the header both ways. toString
 * adds both texts, each after a fixed label, to the superclass text, and flips the shared
 * Event.eventToggle on each call while traceEnabled is set.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResponseMessage extends StatusCodeMessage
{
   protected final String message;
   protected final String languageTag;

   /**
    * Public and static, so it affects every instance's toString.
    */
   public static boolean traceEnabled;
   private final static String messages[] = new String[] {
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
   };


   public static Packet readFrom(InputStream in)
         throws IOException
   {
      // The sequence is read first but set after construction, because the constructor takes only
      // the code and the texts.
      long sequence = UnsignedInt.readUnsignedInt(in);
      // Java evaluates arguments left to right, so the code, then the message, then the language
      // tag are read in stream order.
      ResponseMessage message = new ResponseMessage(UnsignedInt.readInt(in),
                                                    ByteBlock.readString(in),
                                                    ByteBlock.readString(in));
      message.setSequence(sequence);
      return message;
   }

   public ResponseMessage(int code, String message, String languageTag)
   {
      super(code);

      // Both texts must be non-null; empty strings pass.
      Assert.notNull(message);
      Assert.notNull(languageTag);

      this.message = message;
      this.languageTag = languageTag;
   }

   public String getMessage()
   {
      return message;
   }

   public String getLanguageTag()
   {
      return languageTag;
   }

   public void writeTo(OutputStream out)
         throws IOException
   {
      // The superclass fields go first, matching the order readFrom expects.
      super.writeTo(out);
      ByteBlock.writeString(message, out);
      ByteBlock.writeString(languageTag, out);
   }

   public String toString()
   {
      // The flag is read once, before the text is built, and that value decides the toggle.
      boolean flag = traceEnabled;
      StringBuffer buffer = new StringBuffer();
      buffer.append(super.toString());
      buffer.append(messages[1]);
      buffer.append(message);
      buffer.append(messages[0]);
      buffer.append(languageTag);
      buffer.append("");
      
      String result = buffer.toString();
      
      if (flag)
         Event.eventToggle = !Event.eventToggle;
      
      return result;
   }



   // XORs a single-character string with a fixed key
   private static char[] decodeChars(String text)
   {
      char[] chars = text.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char)(chars[0] ^ 37);
      }

      return chars;
   }

   // XORs each character with a five-value rotating key
   private static String decodeString(char[] chars)
   {
      // Decodes in place and returns an interned String.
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
            key = 79;
            break;
         case 1:
            key = 72;
            break;
         case 2:
            key = 34;
            break;
         case 3:
            key = 126;
            break;
         default:
            key = 37;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
