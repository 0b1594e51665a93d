/*
 * Command that carries a Date and a label, shows a formatted timestamp followed by the label, and
 * is delivered to a TimestampedCommandHandler. formatTimestamp uses the seconds-only pattern for
 * whole-second times and the millisecond pattern otherwise.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampedCommand
  extends Command {
  public static final String SECONDS_FORMAT_PATTERN = xorDecode(toXorChars(""));
  public static final String MILLIS_FORMAT_PATTERN = xorDecode(toXorChars(""));
  private final Date timestamp;
  private final String label;
  static Class cachedClass;

  public TimestampedCommand(Session con, Date timestamp, String label) {
    super(con);
    Assert.notNull(timestamp);
    // The Date is kept by reference, so later changes to it by the caller alter what
    // formatTimestamp prints.
    this.timestamp = timestamp;
    Assert.isValidString(label);
    this.label = label;
  }


  public Date getTimestamp() {
    return timestamp;
  }


  public String formatTimestamp() {
    // For example, 3000 ms has remainder 0 and uses SECONDS_FORMAT_PATTERN, while 1500 ms leaves
    // 500 and uses MILLIS_FORMAT_PATTERN; before the epoch the remainder is negative but is still
    // 0 only for whole seconds. A fresh SimpleDateFormat on each call avoids sharing that
    // non-thread-safe class, and it formats in the default time zone and locale.
    return ((timestamp.getTime() % 1000 == 0) ? new SimpleDateFormat(SECONDS_FORMAT_PATTERN) : new SimpleDateFormat(
        MILLIS_FORMAT_PATTERN)).format(timestamp);
  }


  public String getLabel() {
    return label;
  }


  public String getName() {
    return strings[2];
  }


  public String getParametersString() {
    return strings[ 0 ] + formatTimestamp() + strings[ 1 ] + label;
  }


  protected void accept(EventHandler handler) {

    ((TimestampedCommandHandler) handler).handleTimestampedCommand(this);
  }

  static Class loadClass( String $className ) {
   Class c = null;
   try {
    c = Class.forName( $className );
   }
   catch ( ClassNotFoundException $e ) {
    throw (NoClassDefFoundError)( new NoClassDefFoundError() ).initCause( $e );
   }
   return c;
  }


  // Restores a string constant masked with a repeating XOR key.
  private static String xorDecode( char ca[] ) {
   for ( int i = 0, $length = ca.length; i < $length; i++ ) {
    char c = ca[ i ];
    int mask = 0;
    switch ( i % 5 ) {
     case 0:
      mask = 105;
      break;

     case 1:
      mask = 22;
      break;

     case 2:
      mask = 119;
      break;

     case 3:
      mask    = 44;
      break;

     default:
      mask = 17;
      break;
    }
    ca[ i ] = (char) ( c ^ mask );
   }

   return new String( ca ).intern();
  }

  private static char[] toXorChars( String s ) {
   char ca[] = s.toCharArray();
   if ( ca.length == 1 )
    ca[ 0 ] ^= 17;
   return ca;
  }

  private static final String[]  strings;
  static {
   strings =
    new String[] {
     xorDecode(toXorChars("")),
     xorDecode(toXorChars("")),
     xorDecode(toXorChars(""))
    };
  }

}
