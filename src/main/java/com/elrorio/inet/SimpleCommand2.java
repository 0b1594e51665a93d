/*
 * A command without arguments. Its name comes from one fixed label, its parameters string is
 * empty, and accept hands it to ResponseHandler.handleResponse. The static loadClass and
 * cachedClass let other code look up a class by name and keep it.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

/**
 * A command without parameters.
 */
public final class SimpleCommand2 extends Command {

    public SimpleCommand2( Session connection ) {
        super( connection );
    }

    // overrides com.elrorio.inet.ftp2.Command
    public String getName() {
        return name;
    }

    // overrides com.elrorio.inet.ftp2.Command
    public String getParametersString() {
        // Always empty, since this command carries no arguments.
        return "";
    }

    // overrides com.elrorio.inet.ftp2.Command
    protected void accept( EventHandler handler ) {
        ( (ResponseHandler) handler ).handleResponse( this );
    }

    /**
     * The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError with the
     * original as its cause.
     */
    static Class loadClass( String className ) {
        try {
            return Class.forName( className );
        } catch ( ClassNotFoundException c ) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( c );
        }
    }

    /**
     * Package-visible and never written in this class; callers fill it.
     */
    static Class cachedClass;

    private static final String xordLabel = decodeString(toXorChars(""));

    /**
     * Must follow xordLabel, since static fields initialize in textual order.
     */
    private static final String name = xordLabel;

    /**
     * Only a one-char string is changed, XORed with 0x35.
     */
    private static char[] toXorChars( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    /**
     * XORs each char with a key by position mod 5, e.g. position 9 gives 9 % 5 = 4 and key 53.
     */
    private static String decodeString( char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

}  // end SimpleCommand2
