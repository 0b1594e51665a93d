/*
 * Defines a console event with no parameters. Its name is a constant computed once when the class
 * loads: each character of a literal is XOR-ed with a key chosen by its position. The event
 * dispatches to a CommandHandler. decodeChars copies the literal into a fresh array, and
 * decodeString then rewrites that array in place, so the two must run in that order.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.util.event.EventHandler;

public final class CommandEvent extends HandledEvent {
    
    /**
     * Computed during class initialization and shared by every instance.
     */
    private static final String name = decodeString(decodeChars(""));

    public CommandEvent(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // This event carries no parameter text.
        return "";
    }
    /**
     * A handler of any other type fails here with a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CommandHandler) handler).handleServerStatus(this);
    }

    //CHECKSTYLE:OFF
    // Prepares an obfuscated string constant; a single character gets an extra XOR.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // This is the same value as the default-case key below, so a one-character literal is
            // XOR-ed twice in total.
            chars[0] ^=2;
        }
        return chars;
    }
    
    // Reverses the XOR obfuscation with a five-character rotating key.
    private static String decodeString(char[] chars) {
        // Index i takes its key from i % 5, so indices 0 and 5 share the first key and index 7
        // uses the third.
        for (int i = 0, length = chars.length; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] ^= key;
        }
        
        // Interning returns the pooled instance, so equal decoded constants are also identical
        // under ==.
        return new String(chars).intern();
    }
    //CHECKSTYLE:ON
}
