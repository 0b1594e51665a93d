/*
 * Wraps a request as a change-directory message. getName and getParametersString draw on two
 * strings built once at class load, and accept passes the message to a handler that implements the
 * nested Handler interface. The parameter text is the first label followed by getPath() from the
 * base class.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class CwdMsg extends WebHttpMsg {

    private static final String[] labels = {decodeChars(seedChars("")),
              decodeChars(seedChars(""))};

    public CwdMsg(RequestContext context, ResponseContext response) throws Exception {
        super(context, response);
    }

    public String getName() {
        return labels[1];
    }

    /**
     * getPath() is inherited from WebHttpMsg; a null path is appended as the text null.
     */
    public String getParametersString() {
        return new StringBuffer()
                .append(labels[0])
                .append(getPath())
                .toString();
    }

    /**
     * The cast throws ClassCastException if the handler does not implement CwdMsg.Handler; there
     * is no fallback.
     */
    protected void accept(EventHandler handler) {
        ((CwdMsg.Handler)handler).handle(this);
    }

    private static char[] seedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xc;
        }
        return chars;
    }

    // XOR each character with a key chosen by its position
    private static String decodeChars(char[] chars) {
        // The key slot repeats every five characters, so index 7 uses the same key as index 2 (7 %
        // 5 == 2).
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 54 :
                    (i % 5 == 1) ? 29 :
                            (i % 5 == 2) ? 127 :
                                    (i % 5 == 3) ? 77 :
                                            12;
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(CwdMsg msg);
    }
}
