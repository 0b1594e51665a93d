/*
 * File event that carries a non-negative offset into the file, checked in the constructor; accept
 * passes it to OffsetHandler.onDownloadComplete.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class OffsetEvent extends FileEvent {

    private final long   offset;

    /**
     * Built once, at class initialization, by the toChars and decode helpers below, and used as
     * the message when the offset check fails.
     */
    private static final String errorMessage = decode(toChars(""));


    public OffsetEvent(EventContext context, Account account, VirtualFile file, long offset, boolean allowed) {
        super(context, account, file, allowed);
        boolean flag = FileEvent.stateFlag;

        // An offset of 0 passes and any negative value, such as -1, fails this check before the
        // offset is stored.
        Assert.greaterOrEqual(offset, 0L, errorMessage);

        this.offset = offset;

        if (Event.eventToggle) {
            FileEvent.stateFlag = !flag;
        }
    }


    public long getOffset() {
        return offset;
    }


    protected void accept(EventHandler handler) {
        ((OffsetHandler)handler).onDownloadComplete(this);
    }


    /**
     * A one-character input has that character XORed with a fixed value before decode; any other
     * length is returned unchanged.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) { cs[0] ^= 0x3a; }
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] cs) {
        // XORs each character with one of five keys, chosen by index modulo 5, mutating the array,
        // then interns the resulting string.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 73; break;
                case 1: key = 36; break;
                case 2: key = 88; break;
                case 3: key = 91; break;
                default: key = 58; break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }

        return new String(cs).intern();
    }

}
