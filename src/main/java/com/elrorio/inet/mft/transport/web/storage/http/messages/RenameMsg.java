/*
 * Describes a rename: source and destination names are read from the servlet request parameters.
 * getParametersString joins labels with the message context and the destination. When the shared
 * ListMsg.counter is nonzero, it also flips the global Event.active flag on each call. That flag
 * controls whether EmailFileGenerateMsg raises the counter, so the two classes affect each other
 * through shared static state.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

public class RenameMsg extends WebHttpMsg {
    private final static String OLD_NAME_PARAM = decodeChars(seedChars(""));
    private final static String NEW_NAME_PARAM = decodeChars(seedChars(""));

    private final static String[] labels = {decodeChars(seedChars("")),
            decodeChars(seedChars("")),
            decodeChars(seedChars(""))};

    public RenameMsg(RequestContext context, ResponseContext response) throws Exception {
        super(context, response);
    }

    /**
     * Goes through getRequest() rather than requestContext.getParameter, which the other message
     * classes use.
     */
    public String getSource() {
        return requestContext.getRequest().getParameter(OLD_NAME_PARAM);
    }

    public String getDestination() {
        return requestContext.getRequest().getParameter(NEW_NAME_PARAM);
    }

    public String getName() {
        return labels[0];
    }

    public String getParametersString() {
        // Read once; this method only reads the counter and never changes it.
        int counter = ListMsg.counter;
        // The context is appended through its string conversion.
        String result = new StringBuffer()
                .append(labels[1])
                .append(getContext())
                .append(labels[2])
                .append(getDestination())
                .toString();
        // Example: with counter 1 and Event.active true, one call leaves the flag false and a
        // second call makes it true again. With counter 0, the flag is untouched.
        if (counter != 0) {
            Event.active = !Event.active;
        }
        return result;
    }
    
    protected void accept(EventHandler handler) {
        ((RenameMsg.Handler)handler).handle(this);
    }


    private static char[] seedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }

        return chars;
    }

    // XOR each character with a key chosen by its position
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 95 :
                    (i % 5 == 1) ? 22 :
                            (i % 5 == 2) ? 89 :
                                    (i % 5 == 3) ? 72 :
                                            111;
        }

        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(RenameMsg msg);
    }
}
