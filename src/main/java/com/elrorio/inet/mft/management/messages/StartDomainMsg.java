/*
 * Defines a manager message that names one domain to start, with its stream assembler and handler
 * callback. createOutgoing fetches a new id from the session via GetIdRequest, while restore
 * rebuilds the message with the id it is given. The nested Assembler reports type 110 and writes
 * the domain name with ByteBlock.writeEncodedString, and restore reads it with
 * ByteBlock.readEncodedString, both passing the same second string. The message Class is loaded
 * once by name and cached in the static messageClass field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartDomainMsg
   extends ManagerMsg {
   private final String domainName;
   /**
    * Shared cache for the message Class, null until the assembler's getMessageClass first loads
    * it.
    */
   static Class messageClass;
   /**
    * Index 1 is what getName returns and index 0 is the prefix of the parameters string.
    */
   private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars(""))};

   public static StartDomainMsg createOutgoing(Session session, String domainName) {
      // A new id is requested from the session before construction, so each outgoing message gets
      // its own id.
      return new StartDomainMsg(session, (new GetIdRequest(session)).fire().getId(), domainName);
   }

   public StartDomainMsg(Session session, long id, String domainName) {
      super(session, id);
      // The domain name is checked with Assert.notNull before it is stored.
      Assert.notNull(domainName);
      this.domainName = domainName;
   }

   public String getDomainName() {
      return this.domainName;
   }

   public String getName() {
      return strings[1];
   }

   public String getParametersString() {
      // The parameters string holds the prefix and the id only; the domain name is left out.
      return new StringBuffer(strings[0]).append(this.id).toString();
   }

   /**
    * Works only with a StartDomainMsg.Handler; another EventHandler type throws ClassCastException
    * at this cast.
    */
   protected void accept(EventHandler handler) {
      ((StartDomainMsg.Handler)handler).handle(this);
   }

   /**
    * Turns the checked lookup failure into NoClassDefFoundError, keeping the
    * ClassNotFoundException as its cause.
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
         chars[0] ^= 0x67;
      }
      return chars;
   }

   // Decodes the characters with a repeating five-value XOR key
   private static String xorToString(char[] chars) {
      // Positions cycle through five keys by i % 5, so the sixth character uses the same key as
      // the first.
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 14;
            break;
         case 1:
            key = 22;
            break;
         case 2:
            key = 10;
            break;
         case 3:
            key = 33;
            break;
         default:
            key = 103;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

    public static class Assembler
       implements ManagerMsgAssembler {
       /**
        * Index 0 is the class name for loadClass and index 1 is passed to both the encoded-string
        * write and read, so the two directions stay matched.
        */
       private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars(""))};

       public int getMessageType() {
          return 110;
       }

       public Class getMessageClass() {
          // Fills StartDomainMsg's static cache on first use and returns the cached Class after
          // that.
          return StartDomainMsg.messageClass == null?(StartDomainMsg.messageClass = StartDomainMsg.loadClass(strings[0])):StartDomainMsg.messageClass;
       }

       public void store(ManagerMsg msg, OutputStream output) throws IOException {
          // The domain name is the only payload, so it is the whole body this assembler writes.
          ByteBlock.writeEncodedString(((StartDomainMsg)msg).getDomainName(), strings[1], output);
       }

       public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
          // Reads with the same strings[1] value store used, then builds the message with the id
          // supplied by the caller.
          String domainName = ByteBlock.readEncodedString(input, strings[1]);
          return new StartDomainMsg(session, id, domainName);
       }

       // Applies a single-character key to strings shorter than two characters
       private static char[] toXorChars(String value) {
          char[] chars = value.toCharArray();
          if(chars.length == 1) {
             chars[0] ^= 0x37;
          }
          return chars;
       }

       // Decodes the characters with a repeating five-value XOR key
       private static String xorToString(char[] chars) {
          for(int i = 0; chars.length > i; ++i) {
             int key;
             switch(i % 5) {
             case 0:
                key = 110;
                break;
             case 1:
                key = 56;
                break;
             case 2:
                key = 4;
                break;
             case 3:
                key = 103;
                break;
             default:
                key = 55;
             }

             chars[i] = (char)(chars[i] ^ key);
          }

          return (new String(chars)).intern();
       }
    }

    public interface Handler extends EventHandler {

        void handle(StartDomainMsg startDomainMsg);
    }
}
