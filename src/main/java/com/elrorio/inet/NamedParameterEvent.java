/*
 * A command that carries one parameter string, checked by Assert.isValidString. Its parameters
 * string is a fixed lead-in followed by the parameter. Dispatch casts the handler to
 * NamedParameterEventHandler and calls handle, so a handler of another type fails with
 * ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedParameterEvent 
        extends Command {

    public final static String namePrefix = 
        xorDecode(toXorChars(""));

    public final static String suffix = 
        xorDecode(toXorChars(""));

 private final static String[] strings = new String[] {
  xorDecode(toXorChars("")),
  xorDecode(toXorChars(""))
 };


    private final String parameter;

    /**
     * Class slot paired with loadClass, which turns a ClassNotFoundException into a
     * NoClassDefFoundError that keeps the original as its cause.
     */
    static Class boundClass;

    public NamedParameterEvent(Session session, String parameter) {
        super(session);

        Assert.isValidString(parameter);

        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }


    public String getName() {
        return strings[0];
    }


    public String getParametersString() {
        StringBuffer b = new StringBuffer();
        b.append(strings[1]);
        b.append(parameter);

        return b.toString();
    }

    protected void accept(EventHandler handler) {
        ((NamedParameterEventHandler)handler).handle(this);
    }

    static Class loadClass(String s) { 
        try { return Class.forName(s); } 
        catch (ClassNotFoundException e) { 
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); } } 

 private static char[] toXorChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
   chars[0] ^= ':';
  }
  return chars; }

 /**
  * Each char is XORed with a key chosen by its index modulo 5, so index 3 uses 18. The result is
  * interned, so equal constants share one instance.
  */
 private static String xorDecode(char[] chars) {
  for (int i = 0, len = chars.length; i < len; i++) {
   chars[i] = (char) (chars[i] ^ switch (i % 5) {
    case 0 -> 56;
    case 1 -> 73;
    case 2 -> 124;
    case 3 -> 18;
    default -> 58;
   });
  }
  return new String(chars).intern(); }
}
