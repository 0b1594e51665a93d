/*
 * File event that carries a non-negative position, checked in the constructor; accept passes it to
 * FileEventHandler.handleSeek.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class SeekEvent extends FileEvent {

    private final long position;

    /**
     * Built once, at class initialization, by toChars and decode, and used as the message when the
     * position check fails.
     */
    private static final String errorMessage = decode(toChars(""));

    public SeekEvent(EventContext context, Account account, VirtualFile file, long position, boolean allowed) {
        super(context, account, file, allowed);

        // A position of 0 passes and any negative value, such as -1, fails before the field is
        // stored.
        Assert.greaterOrEqual(position, 0L, errorMessage);

        this.position = position;
    }


    public long getPosition() {
        return position;
    }


    protected void accept(EventHandler handler) {
        ((FileEventHandler)handler).handleSeek(this);
    }

    /**
     * A one-character input has that character XORed with a fixed value before decode; other
     * lengths are returned unchanged.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length==1) { cs[0] ^= 0x1b; }
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] cs) {
        // XORs each character with one of five keys, chosen by index modulo 5, mutating the array,
        // then interns the result.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 6; break;
                case 1: key = 45; break;
                case 2: key = 93; break;
                case 3: key = 62; break;
                default: key = 27; break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
