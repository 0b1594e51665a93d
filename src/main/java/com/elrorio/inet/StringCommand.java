/*
 * Command that carries one non-null string value, reports strings[1] as its name and strings[0]
 * plus the value as its parameters, and is delivered to a FileEventHandler through
 * handleStringCommand.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringCommand
  extends Command {
  public static final String PREFIX_A = xorDecode(toXorChars(""));
  public static final String PREFIX_B = xorDecode(toXorChars(""));
  private final String value;
  static Class cachedClass;

  public StringCommand(Session con, String value) {
    super(con);
    // Only null is rejected; an empty value is accepted.
    Assert.notNull(value);
    this.value = value;
  }


  public String getValue() {
    return value;
  }


  public String getName() {
    return strings[1];
  }


  public String getParametersString() {
    return strings[ 0 ] + value;
  }


  protected void accept(EventHandler handler) {

    ((FileEventHandler) handler).handleStringCommand(this);
  }

  static Class loadClass( String $className ) {
   Class c = null;
   try {
    c = Class.forName( $className );
   }
   catch ( ClassNotFoundException $e ) {
    // ClassNotFoundException becomes an unchecked NoClassDefFoundError with the original exception
    // as its cause.
    throw (NoClassDefFoundError)( new NoClassDefFoundError() ).initCause( $e );
   }
   return c;
  }

  // Restores a string constant masked with a repeating XOR key.
  private static String xorDecode( char ca[] ) {
   // Key index is i % 5, giving 65, 68, 11, 7, 16; index 9, for example, uses 16.
   for ( int i = 0, $length = ca.length; i < $length; i++ ) {
    char c = ca[ i ];
    int mask = 0;
    switch ( i % 5 ) {
     case 0:
      mask = 65;
      break;

     case 1:
      mask = 68;
      break;

     case 2:
      mask = 11;
      break;

     case 3:
      mask    = 7;
      break;

     default:
      mask = 16;
      break;
    }
    ca[ i ] = (char) ( c ^ mask );
   }

   return new String( ca ).intern();
  }

  private static char[] toXorChars( String s ) {
   char ca[] = s.toCharArray();
   if ( ca.length == 1 )
    ca[ 0 ] ^= 16;
   return ca;
  }

  private static final String[]  strings;
  static {
   strings =
    new String[] {
     xorDecode(toXorChars("")),
     xorDecode(toXorChars(""))
    };
  }

}
