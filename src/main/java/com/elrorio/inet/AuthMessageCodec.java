/*
 * Encodes and decodes one message class for a ProtocolHandler. getSupportedClasses and
 * writeMessage both resolve that class by name on first use and cache it in messageClass.
 * writeMessage only asserts that the outgoing message is exactly that class. readMessage does not
 * read from the stream; it wraps the session and the two byte arrays in a DefaultSession. The
 * handler name, the class name and the assertion message all come from the strings table, which is
 * built at class initialization.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AuthMessageCodec implements ProtocolHandler {
   /**
    * Starts null and is filled by whichever of getSupportedClasses or writeMessage runs first.
    * Access is unsynchronized, so two threads may both run the same lookup and assign its result.
    */
   static Class messageClass;
   /**
    * Index 0 is the handler name, 1 the fully qualified message class name and 2 the assertion
    * message. Each entry goes through toChars and then unmask once, when the class is initialized.
    */
   private static final String[] strings = {unmask(toChars("")), unmask(toChars("")),
         unmask(toChars(""))};

   public String getName() {
      return strings[0];
   }

   public Class[] getSupportedClasses() {
      return new Class[]{messageClass == null ? (messageClass = loadClass(strings[1])) : messageClass};
   }

   public void writeMessage(Message3 message, OutputStream out) throws IOException {
      // The comparison is on exact class identity, so a subclass of the supported message fails
      // the assertion.
      Assert.areEqual(message.getClass(), messageClass == null ? (messageClass = loadClass(strings[1])) : messageClass, strings[2]);
   }

   public Message3 readMessage(Session session, byte[] first, byte[] second, InputStream in) throws IOException {
      return new DefaultSession(session, first, second);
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
    * Returns a mutable copy of the literal. A one-character literal gets an extra XOR with 0x49
    * here, on top of the key that unmask applies.
    */
   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x49;
      }
      return chars;
   }

   // Reverses the XOR mask applied to the string constants.
   private static String unmask(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         // The key cycles through five values by position. For example, index 0 uses 89, and index
         // 6 (6 % 5 = 1) uses 59.
         switch (i % 5) {
            case 0:
               key = 89;
               break;
            case 1:
               key = 59;
               break;
            case 2:
               key = 74;
               break;
            case 3:
               key = 102;
               break;
            default:
               key = 73;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
