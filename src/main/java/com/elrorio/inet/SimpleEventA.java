/*
 * A command with a fixed name and no parameter text. Dispatch casts the handler to
 * ConnectRequestListener and calls handle, so a handler of another type fails with
 * ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class SimpleEventA extends Command {

 private final static String name = xorDecode(toXorChars(""));

    static Class boundClass;

    public SimpleEventA(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }


    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((ConnectRequestListener)handler).handle(this);
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps the original exception
     * as its cause.
     */
    static Class loadClass(String s) { 
        try { return Class.forName(s); } 
        catch (ClassNotFoundException e) { 
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); } } 

 private static char[] toXorChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
   chars[0] ^= '\u0015';
  }
  return chars; }

 /**
  * Each char is XORed with a key chosen by its index modulo 5, so index 4 uses 21, and the result
  * is interned.
  */
 private static String xorDecode(char[] chars) {
  for (int i = 0, len = chars.length; i < len; i++) {
   chars[i] = (char) (chars[i] ^ switch (i % 5) {
    case 0 -> 93;
    case 1 -> 16;
    case 2 -> 53;
    case 3 -> 123;
    default -> 21;
   });
  }
  return new String(chars).intern(); }
}
