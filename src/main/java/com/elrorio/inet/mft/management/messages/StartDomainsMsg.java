/*
 * Defines a manager message with no payload beyond its id, used as a start request for domains,
 * plus its assembler and handler callback. createOutgoing obtains a fresh id through GetIdRequest,
 * while restore builds the message from a given id without reading the stream. The nested
 * Assembler reports type 112 and writes no body; store only checks with Assert.areEqual that the
 * message's class is the one getMessageClass loads. Here getName uses strings[0] and
 * getParametersString uses strings[1], the reverse of the indexes used by the sibling messages.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartDomainsMsg
   extends ManagerMsg {
   /**
    * Holds the message Class once the assembler loads it; null before that.
    */
   static Class messageClass;
   private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars(""))};

   public static StartDomainsMsg createOutgoing(Session session) {
      // Each call fires a new GetIdRequest, so two outgoing messages never share an id unless the
      // session hands out the same one.
      return new StartDomainsMsg(session, (new GetIdRequest(session)).fire().getId());
   }

   public StartDomainsMsg(Session session, long id) {
      // No fields to set, so the id passed to the superclass is the message's whole state.
      super(session, id);
   }

   public String getName() {
      return strings[0];
   }

   public String getParametersString() {
      // The parameters string is the prefix from strings[1] followed by the id in decimal.
      return new StringBuffer(strings[1]).append(this.id).toString();
   }

   /**
    * Casting to StartDomainsMsg.Handler means any other handler type causes ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((StartDomainsMsg.Handler)handler).handle(this);
   }

   /**
    * A missing class surfaces as NoClassDefFoundError carrying the ClassNotFoundException as its
    * cause.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }

   // Applies a single-character key to strings shorter than two characters
   private static char[] toXorChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 0x54;
      }
      return chars;
   }

   // Decodes the characters with a repeating five-value XOR key
   private static String xorToString(char[] chars) {
      // The key is chosen by i % 5, so the five keys repeat every five characters.
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 75;
            break;
         case 1:
            key = 126;
            break;
         case 2:
            key = 87;
            break;
         case 3:
            key = 57;
            break;
         default:
            key = 84;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

    public static class Assembler
       implements ManagerMsgAssembler {
       /**
        * Index 0 names the class for loadClass, and index 1 is the third argument to
        * Assert.areEqual in store.
        */
       private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars(""))};

       public int getMessageType() {
          return 112;
       }

       public Class getMessageClass() {
          // Loads the Class on the first call, stores it in the outer class's static field and
          // returns the cached value afterwards.
          return StartDomainsMsg.messageClass == null?(StartDomainsMsg.messageClass = StartDomainsMsg.loadClass(strings[0])):StartDomainsMsg.messageClass;
       }

       public void store(ManagerMsg msg, OutputStream output) throws IOException {
          // Nothing is written; store only compares the cached message Class with the actual class
          // of msg, so a subclass instance or other message type does not match.
          Assert.areEqual(this.getMessageClass(), msg.getClass(), strings[1]);
       }

       public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
          // The stream is not read, matching store writing no body; only the supplied id carries
          // over.
          return new StartDomainsMsg(session, id);
       }

       // Applies a single-character key to strings shorter than two characters
       private static char[] toXorChars(String value) {
          char[] chars = value.toCharArray();
          if(chars.length == 1) {
             chars[0] ^= 0x20;
          }
          return chars;
       }

       // Decodes the characters with a repeating five-value XOR key
       private static String xorToString(char[] chars) {
          for(int i = 0; chars.length > i; ++i) {
             char key;
             switch(i % 5) {
             case 0:
                key = 127;
                break;
             case 1:
                key = 22;
                break;
             case 2:
                key = 'h';
                break;
             case 3:
                key = 26;
                break;
             default:
                key = 32;
             }

             chars[i] = (char)(chars[i] ^ key);
          }

          return (new String(chars)).intern();
       }
    }

    public interface Handler extends EventHandler {

        void handle(StartDomainsMsg startDomainsMsg);
    }
}
