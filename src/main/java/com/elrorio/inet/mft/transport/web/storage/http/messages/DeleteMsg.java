/*
 * Describes a delete request over one or more paths. getParametersString starts with a label and
 * appends the paths from getPathes(), but it reads the shared ListMsg.counter first. While that
 * counter is zero every path is listed; otherwise only the first is. Other message classes change
 * that counter, so the text depends on which of them ran earlier.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteMsg extends WebHttpMsg {

    
	private static final String[] labels = {decodeChars(seedChars("")),
    		  decodeChars(seedChars(""))};
			  
    public DeleteMsg(RequestContext context, ResponseContext response) throws Exception {
        super(context, response);
    }

    
    public String getName() {
        return labels[1];
    }

    public String getParametersString() {
        // The counter is read once up front, so a change to ListMsg.counter during the loop has no
        // effect on this call.
        int counter = ListMsg.counter;
        StringBuffer buffer = new StringBuffer(labels[0]);

        String[] pathes = getPathes();
        // A null path array yields just the label.
        if (pathes != null) {
            for (int i = 0; i < pathes.length; i++) {
                // The literal goes between paths, never before the first one.
                if (i > 0) {
                    buffer.append("");
                }

                buffer.append(pathes[i]);
                // Example: paths {a, b, c} are all listed when counter is 0, but only a is listed
                // when counter is 1.
                if (counter != 0) {
                    break;
                }
            }
        }

        return buffer.toString();
    }

    /**
     * A handler that is not a DeleteMsg.Handler causes a ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((DeleteMsg.Handler)handler).handle(this);
    }
    

    private static char[] seedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }

        return chars;
    }

    // XOR each character with a key chosen by its position
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 13 :
                    (i % 5 == 1) ? 53 :
                            (i % 5 == 2) ? 74 :
                                    (i % 5 == 3) ? 101 :
                                            109;
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(DeleteMsg msg);
    }
}
