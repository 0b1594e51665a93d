/*
 * A command holding one string argument, which must pass Assert.isValidString. getParametersString
 * puts a fixed prefix before the argument, and accept hands the command to
 * SessionEventHandler3.handle. The static loadClass and cachedClass let other code look up a class
 * by name and keep it.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A command carrying a single string argument.
 */
public final class ParameterizedCommand3 extends Command {
    private final String argument;

    public ParameterizedCommand3( Session connection, String argument ) {
        super( connection );
        Assert.isValidString( argument );
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // For argument "x" this yields parametersPrefix + "x".
        return parametersPrefix + argument;
    }

    // overrides com.elrorio.inet.ftp2.Command
    protected void accept( EventHandler handler ) {
        ( (SessionEventHandler3) handler ).handle(this);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so callers need no try block.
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

    private static final String[] xordLabels  = {

        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    /**
     * Must stay below xordLabels, since static fields initialize in textual order.
     */
    private static final String name = xordLabels[0];
    private static final String parametersPrefix = xordLabels[1];

    private static char[] toXorChars( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    /**
     * XORs each char with a key by position mod 5, e.g. position 0 uses key 107.
     */
    private static String decodeString( char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

}  // end ParameterizedCommand3
