/*
 * Request message for editing a virtual path. It reuses all request data of AddVirtualPathMsg and
 * changes only the reported name and the handler type it dispatches to.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EditVirtualPathMsg
        extends AddVirtualPathMsg {

    /**
     * This is built at class load, so getName returns the same interned string on every call.
     */
    private static final String nameText = encodeString("");

    public EditVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return nameText;
    }

    /**
     * The handler must implement EditVirtualPathMsg.Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Encoding methods
     */
    private static char[] toCharArray(String s) {
        char[] toCharArray = s.toCharArray();
        if (toCharArray.length == 1) {
            toCharArray[0] ^= 0x3b;
        }
        return toCharArray;
    }

    /**
     * Char i is XORed with the key for i % 5, so index 5 reuses key 69; one-char strings are XORed
     * with 0x3b beforehand, and the result is interned.
     */
    private static String encodeString(String plain) {
        char[] buffer = toCharArray(plain);

        for (int i = 0, L = buffer.length; i < L; ++i) {
            int key;
            switch (i % 5) {
                case 0 : key = 69;
                    break;
                case 1 : key = 014;
                    break;
                case 2 : key = 010;
                    break;
                case 3 : key = 67;
                    break;
                default : key = 073;
                    break;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EditVirtualPathMsg msg);
    }
}
