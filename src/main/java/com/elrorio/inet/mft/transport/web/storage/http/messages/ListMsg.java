/*
 * Defines the directory-listing message, which adds only a name and handler dispatch to
 * WebHttpMsg. It also holds the public static counter that other message classes read, and that
 * EmailFileGenerateMsg raises, to decide how many paths their parameter strings show.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ListMsg extends WebHttpMsg {

    private final static String messageName = decodeChars(seedChars(""));

    /**
     * Starts at 0 at class load. Zero means all paths are listed, and nonzero means only the first
     * path in DeleteMsg, EmailFileMsg and EmailFileGenerateMsg. A nonzero value also makes
     * RenameMsg flip Event.active.
     */
    public static int counter;

    public ListMsg(RequestContext context, ResponseContext response) throws Exception {
        super(context, response);
    }

    public String getName() {
        return messageName;
    }

    /**
     * The cast throws ClassCastException unless the handler implements ListMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((ListMsg.Handler)handler).handle(this);
    }

    private static char[] seedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }

        return chars;
    }

    // XOR each character with a key chosen by its position
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 123 :
                    (i % 5 == 1) ? 41 :
                            (i % 5 == 2) ? 63 :
                                    (i % 5 == 3) ? 40 :
                                            65;
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ListMsg msg);
    }
}
