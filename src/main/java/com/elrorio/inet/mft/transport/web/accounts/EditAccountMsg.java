/*
 * Request message for editing an account. It passes its request and response contexts to
 * AccountMsg, reports a fixed name and a parameter string built from the login, username and
 * email, and dispatches itself to an EditAccountMsg.Handler. Its string constants are built once
 * at class load by the private XOR routine at the bottom, so every instance shares the same
 * interned results.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EditAccountMsg
        extends AccountMsg {

    /**
     * The labels are used in reverse order: getParametersString emits index 2, then 1, then 0, and
     * getName returns index 3.
     */
    private static final String[] labels = new String[]{encodeString(""),
                                                        encodeString(""),
                                                        encodeString(""),
                                                        encodeString("")};

    public EditAccountMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return labels[3];
    }

    public String getParametersString() {
        return new StringBuffer()
                .append(labels[2]).append(getLogin())
                .append(labels[1]).append(getUsername())
                .append(labels[0]).append(getEmail())
                .toString();
    }

    /**
     * This is double dispatch: the cast assumes the given handler implements
     * EditAccountMsg.Handler, and any other EventHandler throws ClassCastException.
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
            toCharArray[0] ^= 0x5e;
        }
        return toCharArray;
    }

    /**
     * Each char is XORed with a key chosen by its position modulo 5, so index 0 uses 12, index 1
     * uses 066 (octal, 54) and index 7 uses 66; a one-char input is also XORed with 0x5e by
     * toCharArray first. Interning lets equal results share one instance.
     */
    private static String encodeString(String plain) {
        char[] buffer = toCharArray(plain);

        for (int i = 0, L = buffer.length; i < L; ++i) {
            int key;
            switch (i % 5) {
                case 0 : key = 12;
                    break;
                case 1 : key = 066;
                    break;
                case 2 : key = 66;
                    break;
                case 3 : key = 53;
                    break;
                default : key = 94;
                    break;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EditAccountMsg msg);
    }
}
