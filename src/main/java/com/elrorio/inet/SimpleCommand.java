/*
 * Parameterless command whose name comes from a constant built at class initialization and whose
 * parameter string is always empty. When dispatched, it calls onResponse on a
 * ResponseEventHandler3, so any handler passed to accept must implement that interface.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class SimpleCommand extends Command {
   static Class cachedClass;
   private static final String name = unmask(toChars(""));

   public SimpleCommand(Session session) {
      super(session);
   }

   public String getName() {
      return name;
   }

   public String getParametersString() {
      return "";
   }

   protected void accept(EventHandler handler) {
      ((ResponseEventHandler3) handler).onResponse(this);
   }

   // Loads a class by name, reporting a missing class as NoClassDefFoundError.
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * One-character literals get an extra XOR with 0x45 before unmask runs.
    */
   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x45;
      }
      return chars;
   }

   // Reverses the XOR mask applied to the string constants.
   private static String unmask(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         // Positions 0 and 1 share key 27. For example, index 7 (7 % 5 = 2) uses 61.
         switch (i % 5) {
            case 0:
               key = 27;
               break;
            case 1:
               key = 27;
               break;
            case 2:
               key = 61;
               break;
            case 3:
               key = 72;
               break;
            default:
               key = 69;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
