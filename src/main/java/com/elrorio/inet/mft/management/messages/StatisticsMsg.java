/*
 * Defines a manager message that carries a Statistics object, together with its stream assembler
 * and handler callback. Unlike its sibling messages it has no createOutgoing factory, so every
 * instance is built with an explicit id through the constructor, including by restore. The nested
 * Assembler reports type 81 and stores the statistics through XmlObjectAssembler, and restore
 * reads one object back and casts it to Statistics. The message Class is loaded by name once and
 * kept in the static messageClass field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StatisticsMsg
   extends ManagerMsg {
   private final Statistics statistics;
   /**
    * Lazily filled by Assembler.getMessageClass; stays null until that method runs.
    */
   static Class messageClass;
   /**
    * Index 1 is returned by getName and index 0 begins the parameters string.
    */
   private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars(""))};

   public StatisticsMsg(Session session, long id, Statistics statistics) {
      // The caller chooses the id, since no factory here requests one from the session.
      super(session, id);
      // The statistics are checked with Assert.notNull before they are stored.
      Assert.notNull(statistics);
      this.statistics = statistics;
   }

   public Statistics getStatistics() {
      return this.statistics;
   }

   public String getName() {
      return strings[1];
   }

   public String getParametersString() {
      // Only the id follows the prefix; the statistics themselves are not included.
      return new StringBuffer(strings[0]).append(this.id).toString();
   }

   /**
    * The handler must implement StatisticsMsg.Handler or the cast throws ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((StatisticsMsg.Handler)handler).handle(this);
   }

   /**
    * Rethrows a failed lookup as NoClassDefFoundError, keeping the original exception as the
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
         chars[0] ^= 0x2f;
      }
      return chars;
   }

   // Decodes the characters with a repeating five-value XOR key
   private static String xorToString(char[] chars) {
      // Keys rotate on i % 5, so index 5 reuses the key of index 0.
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 124;
            break;
         case 1:
            key = 84;
            break;
         case 2:
            key = 23;
            break;
         case 3:
            key = 124;
            break;
         default:
            key = 47;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

    public static class Assembler
       implements ManagerMsgAssembler {
       /**
        * The class name handed to loadClass on the first getMessageClass call.
        */
       private static final String className = xorToString(toXorChars(""));

       public int getMessageType() {
          return 81;
       }

       public Class getMessageClass() {
          // The first call loads and caches the Class in StatisticsMsg's static field, and later
          // calls return the cached one.
          return StatisticsMsg.messageClass == null?(StatisticsMsg.messageClass = StatisticsMsg.loadClass(className)):StatisticsMsg.messageClass;
       }

       public void store(ManagerMsg msg, OutputStream output) throws IOException {
          // The statistics object is the entire body, so restore reads exactly one object back.
          XmlObjectAssembler.store(((StatisticsMsg)msg).getStatistics(), output);
       }

       public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
          // If the stream holds an object that is not a Statistics, this cast throws
          // ClassCastException before any message is built.
          Statistics statistics = (Statistics)XmlObjectAssembler.restore(input);
          return new StatisticsMsg(session, id, statistics);
       }

       // Applies a single-character key to strings shorter than two characters
       private static char[] toXorChars(String value) {
          char[] chars = value.toCharArray();
          if(chars.length == 1) {
             chars[0] ^= 0x6c;
          }
          return chars;
       }

       // Decodes the characters with a repeating five-value XOR key
       private static String xorToString(char[] chars) {
          for(int i = 0; chars.length > i; ++i) {
             int key;
             switch(i % 5) {
             case 0:
                key = 55;
                break;
             case 1:
                key = 54;
                break;
             case 2:
                key = 52;
                break;
             case 3:
                key = 53;
                break;
             default:
                key = 108;
             }

             chars[i] = (char)(chars[i] ^ key);
          }

          return (new String(chars)).intern();
       }
    }

    public interface Handler extends EventHandler {

        void handle(StatisticsMsg statisticsMsg);
    }
}
