/*
 * A message carrying a key and a value as byte arrays, with string accessors that encode and
 * decode through StringTools using labels[0]. The string constructor takes its position from
 * nextId for the session and encodes both strings. accept passes the command to
 * CommandEventHandler4.onCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * A data event carrying a key and a value.
 */
public class KeyValueCommand extends Message2 {

    public KeyValueCommand( Session connection, long pos, byte[] key, byte[] value ) {
        super( connection, pos );

        Assert.notNull( key );
        // Key and value arrays are stored and later returned without copying, so they are shared
        // with callers.
        keyBytes = key;

        Assert.notNull( value );
        valueBytes = value;
    }

    public KeyValueCommand( Session connection, String key, String value ) {
        // Encoded with the same labels[0] that getKey and getValue decode with, so the strings
        // read back as given.
        this( connection, nextId( connection ), StringTools.encode( key, labels[0] ), StringTools.encode( value, labels[0] ) );
    }

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public String getKey() {
        return StringTools.decode( keyBytes, labels[0] );
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }

    public String getValue() {
        return StringTools.decode( valueBytes, labels[0] );
    }

    // overrides DataEvent
    public String getName() {
        return labels[1];
    }

    // overrides DataEvent
    public String getParametersString() {
        // For id 7, key "a" and value "b" this yields labels[2] + "7" + labels[4] + "a" +
        // labels[3] + "b"; labels[4] comes before labels[3].
        StringBuffer buffer = new StringBuffer();
        buffer.append( labels[2] );
        buffer.append( id );
        buffer.append( labels[4] );
        buffer.append( getKey() );
        buffer.append( labels[3] );
        buffer.append( getValue() );

        return buffer.toString();
    }

    // overrides com.elrorio.util.event.Event
    protected void accept( EventHandler handler ) {
        ( (CommandEventHandler4) handler ).onCommand(this);
    }

    // attributes

    private final byte[] keyBytes;
    /**
     * Nothing here checks the arrays' lengths, so empty keys or values are accepted.
     */
    private final byte[] valueBytes;

    private static final String[] labels = {

        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    /**
     * Only a one-char string is changed, XORed with 0x6e.
     */
    private static char[] toXorChars( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    /**
     * XORs each char with a key by position mod 5, e.g. position 1 uses key 7.
     */
    private static String decodeString( char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }
}
