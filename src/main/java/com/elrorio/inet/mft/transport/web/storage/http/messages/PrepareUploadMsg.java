/*
 * Marks the step before an upload. The class supplies only its message name and handler dispatch,
 * leaving paths and parameter text to WebHttpMsg.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class PrepareUploadMsg extends WebHttpMsg {

    /**
     * Resolved once at class load through seedChars, then decodeChars, and interned so equal names
     * share one String instance.
     */
    private final static String messageName = decodeChars(seedChars(""));

    public PrepareUploadMsg(RequestContext contex, ResponseContext response) throws Exception {
        super(contex, response);
    }

    public String getName() {
        return messageName;
    }

    /**
     * A handler that does not implement PrepareUploadMsg.Handler causes a ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((PrepareUploadMsg.Handler)handler).handle(this);
    }


    private static char[] seedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }

        return chars;
    }

    // XOR each character with a key chosen by its position
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 85 :
                    (i % 5 == 1) ? 94 :
                            (i % 5 == 2) ? 121 :
                                    (i % 5 == 3) ? 30 :
                                            41;
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(PrepareUploadMsg msg);
    }
}
