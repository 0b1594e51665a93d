/*
 * Answers every ProppatchMsg with a 501 Not Implemented error. When a session event arrives, the
 * handler stores the ProppatchMsg class as a session option under a decoded key and binds itself
 * as that class's handler, which routes later messages of that type to handle(ProppatchMsg).
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.ProppatchMsg;

import javax.servlet.http.HttpServletResponse;

public class ProppatchMsgHandler extends AbstractMessageHandler implements ProppatchMsg.Handler {

    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public void handle(SourceEvent e) {
        Session session;

        session = e.getSession();

        session.setOption(STRINGS[0], ProppatchMsg.class);
        session.bind(ProppatchMsg.class, this);
    }

    public void handle(ProppatchMsg msg) {
        super.sendError(msg.getResponse(), HttpServletResponse.SC_NOT_IMPLEMENTED);
        // setHandled is called only after sendError, so the message is marked handled once the 501
        // has been sent.
        msg.setHandled();
    }

    /**
     * A single-character input gets an extra XOR with 0x54 before decode applies its positional
     * key, while longer or empty inputs pass through unchanged; toCharArray gives a fresh array,
     * so decode may change it in place.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // Decodes a string constant that is stored in encoded form.
    private static String decode(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5; for example index 7 gives 7
        // % 5 = 2 and key 34, and index 4 falls to the default key 84.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the pooled instance, so equal decoded constants share one String
        // object.
        return new String(chars).intern();
    }

}
