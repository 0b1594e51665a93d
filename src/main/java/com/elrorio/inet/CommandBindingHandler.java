/*
 * Handles a source event by binding this handler to the event's session under a class resolved by
 * name, then registering three message codecs with that session. The two protected hooks each send
 * an AckMessage carrying the given sequence number. They differ in numeric code and first text and
 * share the same second text.
 */
package com.elrorio.inet;

public class CommandBindingHandler extends FileStatusHandler
{
   /**
    * These codec instances are shared by every session that handle registers them with.
    */
   private final static MessageCodec5[] codecs = new MessageCodec5[]
   {
      new TypeCodec(),
      new CommonCodec(),
      new ExtendedBytesCodec()
   };

   /**
    * Loaded from commandMessages[2] on the first handle call and reused afterwards.
    */
   static Class boundClass;
   private final static String[] commandMessages = new String[]
   {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
   };

   public void handle(SourceEvent event)
   {
      Session session = event.getSource();
      // The session is bound before the codecs are registered.
      session.bind(boundClass == null?(boundClass = loadClass(commandMessages[2])):boundClass, this);
      registerAll(session, codecs);
   }

   protected void sendMissing(Session session, long sequence)
   {
      // Code 2 with texts 3 and 0; sendFailure uses code 4 with texts 1 and 0.
      new AckMessage(session, sequence, 2,  commandMessages[3], commandMessages[0]).send();
   }

   protected void sendFailure(Session session, long sequence)
   {
      new AckMessage(session, sequence, 4, commandMessages[1], commandMessages[0]).send();
   }


   /**
    * Turns ClassNotFoundException into NoClassDefFoundError, keeping the cause.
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
         chars[0] = (char)(chars[0] ^ 8);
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
            key = 20;
            break;
         case 1:
            key = 69;
            break;
         case 2:
            key = 13;
            break;
         case 3:
            key = 104;
            break;
         default:
            key = 8;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
