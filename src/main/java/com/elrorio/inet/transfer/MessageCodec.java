/*
 * Registry that maps one-byte type ids and message classes to MessageCodec4 instances. Reading
 * takes one byte from the stream, looks up the codec for that id, and lets that codec parse the
 * rest. Writing looks up the codec by the message's exact runtime class and delegates to it.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.Message;
import com.elrorio.inet.MessageCodec4;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class MessageCodec {
   /**
    * Keys are Byte objects. When two codecs share an id, the later one in the constructor array
    * replaces the earlier.
    */
   private Map codecsById;
   /**
    * Looked up with message.getClass(), so only the exact class matches. A subclass of a
    * registered class is not found.
    */
   private Map codecsByClass;
   /**
    * Used both for an unknown incoming type id and for an unregistered message class on write.
    */
   private static final String errorMessage = decodeChars(toObfuscatedChars(""));

   public MessageCodec(MessageCodec4[] codecs) {
      Assert.notNull(codecs);
      this.codecsById = new HashMap();
      this.codecsByClass = new HashMap();

      // Both maps are filled from the same entry, but duplicates overwrite each map separately, so
      // the two maps can end up with different codecs.
      for(int index = 0; index < codecs.length; ++index) {
         MessageCodec4 codec = codecs[index];
         this.codecsById.put(new Byte(codec.getTypeId()), codec);
         this.codecsByClass.put(codec.getMessageClass(), codec);
      }

   }

   /**
    * Built from the id map, so codecs lost to duplicate ids are missing. The order follows the
    * HashMap, not the constructor array.
    */
   public MessageCodec4[] getCodecs() {
      Collection codecs = this.codecsById.values();
      return (MessageCodec4[])codecs.toArray(new MessageCodec4[codecs.size()]);
   }

   /**
    * End of stream before the type byte returns null instead of throwing. Otherwise the byte read
    * as 0..255 is narrowed to a signed byte for the lookup: for example, 200 becomes -56 and
    * matches a codec whose getTypeId() returns -56.
    */
   public Message readMessage(InputStream input) throws IOException {
      Assert.notNull(input);
      int typeId = input.read();
      if (typeId == -1) {
         return null;
      } else {
         MessageCodec4 codec = (MessageCodec4)this.codecsById.get(new Byte((byte)typeId));
         if (codec == null) {
            throw new IOException(errorMessage);
         } else {
            return codec.readMessage(input);
         }
      }
   }

   public void writeMessage(Message message, OutputStream output) throws IOException {
      Assert.notNull(message);
      Assert.notNull(output);
      MessageCodec4 codec = (MessageCodec4)this.codecsByClass.get(message.getClass());
      // An unregistered message class fails this assertion with errorMessage before anything is
      // written.
      Assert.isTrue(codec != null, errorMessage);
      codec.writeMessage(message, output);
   }

   // First decoding step; only single-character constants are changed here.
   private static char[] toObfuscatedChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 120);
      }

      return chars;
   }

   // Second decoding step: XOR with a repeating five-value key.
   private static String decodeChars(char[] chars) {
      int length = chars.length;
      int index = 0;

      while(length > index) {
         int position = index;
         char value = chars[index];
         int slot = index % 5;
         int key;
         switch(slot) {
         case 0:
            key = 98;
            break;
         case 1:
            key = 76;
            break;
         case 2:
            key = 42;
            break;
         case 3:
            key = 72;
            break;
         default:
            key = 120;
         }

         chars[position] = (char)(value ^ key);
         ++index;
         length = length;
      }

      String result = new String(chars);
      // Interning makes equal decoded strings share one instance.
      return result.intern();
   }
}
