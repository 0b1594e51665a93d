package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StatisticsMsg
   extends ManagerMsg {
   private final Statistics statistics;
   static Class messageClass;
   private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars(""))};

   public StatisticsMsg(Session session, long id, Statistics statistics) {
      super(session, id);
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
      return new StringBuffer(strings[0]).append(this.id).toString();
   }

   protected void accept(EventHandler handler) {
      ((StatisticsMsg$Handler)handler).handle(this);
   }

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
}
