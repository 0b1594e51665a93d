/*
 * Request message that asks for the account page. It passes its contexts to AccountMsg, has no
 * parameters to report, and dispatches itself to a ManageAccountMsg.Handler, which
 * ManageAccountHandler implements to render the account view.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageAccountMsg
        extends AccountMsg {

    /**
     * This is computed once at class load and interned, so every instance returns the same name
     * string.
     */
    private static final String nameText = encodeString("");

    public ManageAccountMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return nameText;
    }

    public String getParametersString() {
        // Viewing the page carries no form data, so no parameter text is produced.
        return "";
    }

    /**
     * The handler must implement ManageAccountMsg.Handler, or the cast throws ClassCastException.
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
            toCharArray[0] ^= 0x35;
        }
        return toCharArray;
    }

    /**
     * Char i is XORed with the key for i % 5 (86, 46, 30, 39, then 065 octal); a one-char input is
     * first XORed with 0x35 by toCharArray.
     */
    private static String encodeString(String plain) {
        char[] buffer = toCharArray(plain);

        for (int i = 0, L = buffer.length; i < L; ++i) {
            int key;
            switch (i % 5) {
                case 0 : key = 86;
                    break;
                case 1 : key = 46;
                    break;
                case 2 : key = 30;
                    break;
                case 3 : key = 39;
                    break;
                default : key = 065;
                    break;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ManageAccountMsg msg);
    }
}
