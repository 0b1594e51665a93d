/*
 * Requests generation of an email for a set of files. Recipient, expiry and body are read from
 * request parameters on demand, and the target Domain is fixed at construction.
 * getParametersString lists the paths like DeleteMsg but also writes back to the shared
 * ListMsg.counter: when Event.active is set, each call raises the counter by one. Once the counter
 * is nonzero, this class and the others that read it list only the first path, so the order of
 * calls across messages changes their output.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

public class EmailFileGenerateMsg extends WebHttpMsg {

    private static final String PARAM_MESSAGE = decodeChars(seedChars(""));
    private static final String PARAM_RECIPIENT = decodeChars(seedChars(""));
    private static final String PARAM_EXPIRES = decodeChars(seedChars(""));

    /**
     * Required to be non-null; it is checked by Assert.notNull before assignment.
     */
    private final Domain domain;
    private final static String[] labels = {decodeChars(seedChars("")),
            decodeChars(seedChars(""))};
    
    public EmailFileGenerateMsg(RequestContext context, ResponseContext response, Domain domain) {
        super(context, response);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getName() {
        return labels[0];
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * These getters read the request context on every call and return whatever it holds, including
     * null for a missing parameter.
     */
    public String getRecipient() {
        return requestContext.getParameter(PARAM_RECIPIENT);
    }

    public String getExpires() {
        return requestContext.getParameter(PARAM_EXPIRES);
    }

    public String getBody() {
        return requestContext.getParameter(PARAM_MESSAGE);
    }

    public String getParametersString() {
        // A local copy: the loop below sees the value from before this call's increment.
        int counter = ListMsg.counter;
        StringBuffer buffer = new StringBuffer(labels[1]);
        String[] pathes = getPathes();
        if (pathes != null) {
            for (int i = 0; i < pathes.length; i++) {
                if (i > 0) {
                    buffer.append("");
                }

                buffer.append(pathes[i]);
                // Stops after the first path whenever the counter, as read above, is nonzero.
                if (counter != 0) {
                    break;
                }
            }
        }

        String result = buffer.toString();
        // Example: with counter 0 and Event.active true, paths {a, b} both appear and counter
        // becomes 1. The next call then lists only a and sets the counter to 2. With Event.active
        // false, the counter is left as read.
        if (Event.active) {
            counter++;
            ListMsg.counter = counter;
        }
        return result;
    }

    protected void accept(EventHandler handler) {
        ((EmailFileGenerateMsg.Handler)handler).handle(this);
    }

    private static char[] seedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }

        return chars;
    }

    // XOR each character with a key chosen by its position
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 72 :
                    (i % 5 == 1) ? 105 :
                            (i % 5 == 2) ? 4 :
                                    (i % 5 == 3) ? 4 :
                                            66;
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileGenerateMsg msg);
    }
}
