/*
 * A message that carries an int index and passes 0L as the base-class position. Its parameters
 * string joins two labels with the base-class id and the index. getEntries returns null and accept
 * is empty, so dispatching calls no handler method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.List;

/**
 * A data event carrying an index.
 */
public class IndexedCommand extends Message2 {

    public IndexedCommand( Session connection, int index ) {
        super( connection, 0L );
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // For id 5 and index 3 this yields Xlabels[0] + "5" + Xlabels[1] + "3".
        return Xlabels[0] + id + Xlabels[1] + index;
    }

    /**
     * Callers must expect null here, not an empty list.
     */
    protected List getEntries() {
        return null;
    }

    protected void accept( EventHandler eventHandler ) {
    }

    // attributes

    private final int index;

    private static final String[] Xlabels = {

        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    /**
     * Static fields initialize in textual order, so this must stay below Xlabels; moved above, it
     * would index a null array during class loading.
     */
    private static final String name = Xlabels[2];

    /**
     * Only a one-char string is changed, XORed with 0x59.
     */
    private static char[] toXorChars( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    /**
     * XORs each char with a key by position mod 5, e.g. position 2 uses key 92.
     */
    private static String decodeString( char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }
}
