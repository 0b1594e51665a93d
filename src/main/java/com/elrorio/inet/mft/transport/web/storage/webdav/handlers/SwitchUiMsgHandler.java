/*
 * Ends the current HTTP session and redirects the browser to a decoded target, passing along the
 * login data of the request. The authentication token is read from the request context before the
 * servlet session is invalidated. Its domain, username and password, plus two fixed name and value
 * pairs, are then added to a RedirectView, which is rendered into the response. A session event
 * registers the class as the SwitchUiMsg handler under a decoded option key.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;

import javax.servlet.http.HttpSession;

public class SwitchUiMsgHandler extends AbstractMessageHandler
       implements SwitchUiMsg.Handler {

    /**
     * Decoded constants, picked by index below for the option key, the redirect target and the
     * names and values added to the redirect.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public void handle(SourceEvent e) {
        Session session;

        session = e.getSession();

        // STRINGS[1] is both the option key here and a fixed value added to the redirect in
        // handle.
        session.setOption(STRINGS[1], SwitchUiMsg.class);
        session.bind(SwitchUiMsg.class, this);
    }

    public void handle(SwitchUiMsg msg) {
        View rv;
        // The token is fetched before the invalidation below, and the redirect then uses this
        // object's domain, username and password.
        AuthToken auth = msg.getRequestContext().getAuthentication();
        // destroy the old session
        HttpSession currentSession = msg.getRequest().getSession();
        // getSession() with no argument returns the existing session or creates one, so invalidate
        // always has a session to end.
        currentSession.invalidate();

        String url = STRINGS[7];

        rv = new RedirectView(url);
        rv.addObject(STRINGS[4], auth.getDomain());
        rv.addObject(STRINGS[0], auth.getUsername());
        rv.addObject(STRINGS[2], auth.getPassword());
        // Two pairs are fixed constants, added after the three values taken from the token.
        rv.addObject(STRINGS[6], STRINGS[1]);
        rv.addObject(STRINGS[3], STRINGS[5]);

        // Rendering writes the redirect to the response; setHandled follows only if render returns
        // normally.
        rv.render(msg.getRequest(), msg.getResponse());

        msg.setHandled();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A single-character input is XORed with 0x7f before decode; other inputs are
            // unchanged.
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // Decodes a string constant that is stored in encoded form.
    private static String decode(char[] chars) {
        // Keys by index % 5 are 66, 25, 27, 13 and 127; for example index 8 gives 8 % 5 = 3 and
        // key 13.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
