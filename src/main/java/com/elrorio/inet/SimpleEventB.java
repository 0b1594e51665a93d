/*
 * A command with a fixed name and no parameter text. Dispatch casts the handler to
 * DescriptorRequest and calls handle, so a handler of another type fails with ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class SimpleEventB 
        extends Command {

    private final static String name = xorDecode(toXorChars(""));

    static Class boundClass;

    public SimpleEventB(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((DescriptorRequest)handler).handle(this);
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
   chars[0] ^= 'N';
  }
  return chars; }

 /**
  * Each char is XORed with a key chosen by its index modulo 5, so index 0 uses 86, and the result
  * is interned.
  */
 private static String xorDecode(char[] chars) {
  for (int i = 0, len = chars.length; i < len; i++) {
   chars[i] = (char) (chars[i] ^ switch (i % 5) {
    case 0 -> 86;
    case 1 -> 73;
    case 2 -> 13;
    case 3 -> 59;
    default -> 78;
   });
  }
  return new String(chars).intern(); }
}
