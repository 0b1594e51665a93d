/*
 * Holds a name and an offset checked at construction, with getters and no setters. The offset must
 * be zero or more, and the name must pass Assert.isValidString. Construction also reads the shared
 * AbstractSerializer.count and may flip the shared Event.eventToggle, so creating an instance has
 * an effect outside the object.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public final class NamedOffset implements Message
{
   private String name;
   private long offset;

   private final static String offsetMessage = decodeString(decodeChars(""));

   public NamedOffset(String name, long offset)
   {
      // The counter is read before the assertions, so a failed check throws before any flag is
      // touched.
      int mode = AbstractSerializer.count;
      Assert.isValidString(name);
      // An offset of zero passes; a negative one fails with offsetMessage.
      Assert.greaterOrEqual(offset, 0L, offsetMessage);

      this.name = name;
      this.offset = offset;
      // flips the shared event flag when the mode is set
      if (mode != 0)
         Event.eventToggle = !Event.eventToggle;
   }

   public String getName()
   {
      return name;
   }

   public long getOffset()
   {
      return offset;
   }



   // XORs a single-character string with a fixed key
   private static char[] decodeChars(String text)
   {
      char[] chars = text.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char)(chars[0] ^ 58);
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
            key = 51;
            break;
         case 1:
            key = 100;
            break;
         case 2:
            key = 119;
            break;
         case 3:
            key = 37;
            break;
         default:
            key = 58;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
