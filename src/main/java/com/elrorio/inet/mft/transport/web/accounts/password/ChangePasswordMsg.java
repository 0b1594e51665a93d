/*
 * Account message for a change-password request. The new password and its confirmation are read
 * from request parameters on each call. accept hands the message to a ChangePasswordMsg.Handler.
 * The parameter names and the message name are decoded once, during class initialization.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ChangePasswordMsg extends AccountMsg {

    private static final String PARAM_NEW_PASSWORD;
    private static final String PARAM_CONFIRM_PASSWORD;

    /**
     * Initialized at its declaration, before the static block below runs, using the same decode
     * methods.
     */
    private static final String name = decodeString(encodeChars(""));

    public ChangePasswordMsg(RequestContext requestContext,
            ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return name;
    }

    /**
     * No extra parameters are reported for this message.
     */
    public String getParametersString() {
        return "";
    }

    public String getPassword() {
        // Returns whatever the request holds for this parameter, including null when it is absent;
        // getPasswordConfirm behaves the same way.
        return requestContext.getParameter(PARAM_NEW_PASSWORD);
    }

    public String getPasswordConfirm() {
        return requestContext.getParameter(PARAM_CONFIRM_PASSWORD);
    }

    /**
     * The handler passed in must implement ChangePasswordMsg.Handler; any other handler type fails
     * with a ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ChangePasswordMsg.Handler)eventHandler).handle(this);
    }

    /**
     * Returns a fresh array for decodeString to overwrite. Only a one-character input is XORed
     * with an extra value first.
     */
    private static char[] encodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x4e;
        return chars;
    }

    // XOR each character with a key that cycles every five positions
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            int c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[index] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    static {
        PARAM_NEW_PASSWORD = decodeString(encodeChars(""));
        PARAM_CONFIRM_PASSWORD = decodeString(encodeChars(""));
    }

    /**
     * Implemented by ChangePasswordHandler, which binds itself to the session for this message
     * class.
     */
    public interface Handler extends EventHandler {
        void handle(ChangePasswordMsg msg);
    }
}
