/*
 * Request message for editing a user. It extends AddUserMsg with a list of resource paths read
 * from one request parameter, reports its own name and dispatches to an EditUserMsg.Handler. The
 * parameter name, split pattern and name are computed at class load by the private XOR routine.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.util.regex.Pattern;

public class EditUserMsg
        extends AddUserMsg {

    public static final String PARAM_RESOURCES = encodeString("");
    public static final String RESOURCE_DELIM = "";
    public static final Pattern DELIM_PATTERN = Pattern.compile(encodeString(""));

    private static final String nameText = encodeString("");

    public EditUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return nameText;
    }

    public String[] getPaths() {
        final String paths = requestContext.getParameter(PARAM_RESOURCES);

        // An absent parameter gives an empty array, while an empty value gives a one-element array
        // holding the empty string. Pattern.split drops trailing empty pieces, so input ending in
        // the delimiter yields no empty last path.
        return paths != null ? DELIM_PATTERN.split(paths) : new String[0];
    }

    /**
     * The cast requires an EditUserMsg.Handler; any other handler throws ClassCastException.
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
            toCharArray[0] ^= 0x37;
        }
        return toCharArray;
    }

    /**
     * Position keys cycle every five chars (006, 011, 076, 002, 067 in octal), and a one-char
     * input is first XORed with 0x37. Because XOR is its own inverse, running the routine on its
     * own output restores the input.
     */
    private static String encodeString(String plain) {
        char[] buffer = toCharArray(plain);

        for (int i = 0, L = buffer.length; i < L; ++i) {
            int key;
            switch (i % 5) {
                case 0 : key = 006;
                    break;
                case 1 : key = 011;
                    break;
                case 2 : key = 076;
                    break;
                case 3 : key = 002;
                    break;
                default : key = 067;
                    break;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EditUserMsg msg);
    }
}
