/*
 * Answers a RefreshMsg by rendering an applet view built from a decoded constant and the message,
 * then marks the message handled. When a session event arrives, the handler stores the RefreshMsg
 * class under a decoded option key and binds itself as that class's handler.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshMsgHandler extends AbstractMessageHandler implements RefreshMsg.Handler {

    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public void handle(SourceEvent e) {
        Session session;

        session = e.getSession();

        // The option key here is STRINGS[1], while STRINGS[0] names the view in handle.
        session.setOption(STRINGS[1], RefreshMsg.class);
        session.bind(RefreshMsg.class, this);
    }

    public void handle(RefreshMsg msg) {
        HttpServletRequest request;
        HttpServletResponse response;
        View              v;

        request  = msg.getRequest();
        response = msg.getResponse();

        // createAppletView receives the whole message together with the name constant, and the
        // view then renders into this request's response.
        v = this.createAppletView(STRINGS[0], msg);
        v.render(request,response);
        // setHandled is reached only if render returns normally.
        msg.setHandled();
    }

    /**
     * A single-character input is XORed with 0x52 first, the same value decode uses as its default
     * key at indexes 4, 9, 14 and so on.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Decodes a string constant that is stored in encoded form.
    private static String decode(char[] chars) {
        // Keys by index % 5 are 94, 34, 51, 53 and 82; for example index 3 uses 53, and index 5
        // wraps back to 94.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() makes equal decoded constants share one pooled String.
        return new String(chars).intern();
    }

}
