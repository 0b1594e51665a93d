/*
 * Binds itself to a session on a source event and registers two codecs. It then serves range-data
 * commands by writing each command's bytes at its offset into a stream obtained by dispatching a
 * ByteDataEvent. A StatusMessage with code 0 follows a successful write, and code 4 is sent if any
 * step in the try block throws, including the success reply itself. The command is marked handled
 * in every case.
 */
package com.elrorio.inet;

public class ExchangeHandler extends BaseAccountHandler implements RangeDataHandler2
{
   private final static MessageCodec5[] codecs = new MessageCodec5[]
   {
      new FileTransferCodec(),
      new ConnectionMessageCodec()
   };

   /**
    * Resolved from className on the first handle call and then reused.
    */
   static Class boundClass;
   private final static String className = decodeString(decodeChars(""));

   public void handle(SourceEvent event)
   {
      Session session = event.getSource();
      session.bind(boundClass == null?(boundClass = loadClass(className)):boundClass, this);
      registerAll(session, codecs);
   }

   public void handleRangeData(RangeDataCommand message)
   {
      Session session = message.getSession();

      try
      {
         // The dispatch response is cast to VfsTransferStream; a null response or another type
         // ends in the catch block and gets a failure reply.
         VfsTransferStream stream = (VfsTransferStream)(new ByteDataEvent(session, message.getData())).dispatchHandlers().getResponse();
         stream.write(message.getOffset(), message.getData());
         sendSuccess(session, message.getSequence());
      }
      catch (Throwable error)
      {
         // Throwable is caught, so Errors also produce the code 4 reply and do not propagate.
         sendFailure(session, message.getSequence());
      }
      finally
      {
         // In finally, so the command is marked handled even if sendFailure throws.
         message.setHandled();
      }
   }

   protected void sendSuccess(Session session, long sequence)
   {
      new StatusMessage(session, sequence, 0).send();
   }

   protected void sendFailure(Session session, long sequence)
   {
      new StatusMessage(session, sequence, 4).send();
   }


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
         chars[0] = (char)(chars[0] ^ 119);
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
            key = 122;
            break;
         case 1:
            key = 46;
            break;
         case 2:
            key = 77;
            break;
         case 3:
            key = 51;
            break;
         default:
            key = 119;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
