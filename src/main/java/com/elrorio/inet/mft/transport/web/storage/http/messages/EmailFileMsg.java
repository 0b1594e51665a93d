/*
 * Collects the fields of an email about one or more files (to, from, subject, body and expiry)
 * straight from request parameters, read anew on every getter call. The Domain is not passed in
 * but is found two levels up the message's context chain. getParametersString follows the same
 * rule as DeleteMsg: a label, then every path while ListMsg.counter is zero, or just the first
 * path once it is nonzero.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EmailFileMsg extends WebHttpMsg {

    /**
     * Parameter names are resolved once at class load; the getters below pass them to
     * requestContext.getParameter.
     */
    private final static String PARAM_TO_ADDRESS = decodeChars(seedChars(""));
    private final static String PARAM_FROM_ADDRESS = decodeChars(seedChars(""));
    private final static String PARAM_SUBJECT = decodeChars(seedChars(""));
    private final static String PARAM_MESSAGE = decodeChars(seedChars(""));
    private final static String PARAM_EXPIRES = decodeChars(seedChars(""));


    private static final String[] labels = {decodeChars(seedChars("")),
            decodeChars(seedChars(""))};

    public EmailFileMsg(RequestContext contex, ResponseContext response) {
        super(contex, response);
    }

    public Domain getDomain() {
        // Walks two enclosing contexts up from getContext(). A missing level gives a
        // NullPointerException, and a context of another type gives a ClassCastException.
        return (Domain)getContext().getEnclosedContext().getEnclosedContext();
    }

    public String getName() {
        return labels[1];
    }

    public String getToAddress() {
        return requestContext.getParameter(PARAM_TO_ADDRESS);
    }

    public String getFromAddress() {
        return requestContext.getParameter(PARAM_FROM_ADDRESS);
    }

    public String getSubject() {
        return requestContext.getParameter(PARAM_SUBJECT);
    }

    public String getBody() {
        return requestContext.getParameter(PARAM_MESSAGE);
    }

    public String getExpires() {
        return requestContext.getParameter(PARAM_EXPIRES);
    }


    public String getParametersString() {
        int counter = ListMsg.counter;
        StringBuffer buffer = new StringBuffer(labels[0]);

        String[] pathes = getPathes();
        // A null path array leaves only the label.
        if (pathes != null) {
            for (int i = 0; i < pathes.length; i++) {
                if (i > 0) {
                    buffer.append("");
                }

                buffer.append(pathes[i]);
                // With counter nonzero, the loop stops after the first path, so {a, b} yields the
                // label plus a.
                if (counter != 0) {
                    break;
                }
            }
        }

        return buffer.toString();
    }

    /**
     * A handler of another type throws ClassCastException at this cast.
     */
    protected void accept(EventHandler handler) {
        ((EmailFileMsg.Handler)handler).handle(this);
    }

    private static char[] seedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    // XOR each character with a key chosen by its position
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 2 :
                    (i % 5 == 1) ? 20 :
                            (i % 5 == 2) ? 80 :
                                    (i % 5 == 3) ? 85 :
                                            2;
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileMsg msg);
    }
}
