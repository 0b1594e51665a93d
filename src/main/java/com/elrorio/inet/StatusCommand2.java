/*
 * An event named by one fixed label whose parameters string is a second label followed by the
 * base-class id. Dispatch hands it to StatusCommand2Handler.handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An event whose parameters string shows the request id of its base class.
 */
public final class StatusCommand2 extends Message3 {

    public StatusCommand2( Session connection ) {
        super( connection );
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // For id 12 this yields xordLabels[1] + "12".
        return xordLabels[1] + id;
    }

    // overrides com.elrorio.util.event.Event
    protected void accept( EventHandler handler ) {
        ((StatusCommand2Handler) handler).handle(this);
    }

    // attributes

    private static final String[] xordLabels = {

        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    /**
     * Must stay below xordLabels, since static fields initialize in textual order; above it, the
     * array would still be null.
     */
    private static final String name = xordLabels[0];

    /**
     * Only a one-char string is changed, XORed with 0x48.
     */
    private static char[] toXorChars( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    /**
     * XORs each char with a key by position mod 5, e.g. position 3 uses key 48.
     */
    private static String decodeString( char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

} // end StatusCommand2
