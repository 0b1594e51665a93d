/*
 * Handles logout. On a session event it registers itself with the session for the logout message
 * class. When a LogoutMsg arrives, it reads a redirect URL from the session options, closes the
 * application session, invalidates the servlet session and redirects. The option keys and the
 * class name are produced at class load by the XOR routine, and the message class is resolved
 * lazily and cached in a static field.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.util.StringTools;

public class LogoutHandler
        implements CommandEventHandler2, LogoutMsg.Handler {

    private static final String DEFAULT_URL = "";
    /**
     * Index 0 is the option read for the redirect target, index 1 is the class name passed to
     * Class.forName, and index 2 is the option under which that class is stored.
     */
    private static final String[] optionKeys = new String[]{decodeXorString(toCharArray("")),
                                                            decodeXorString(toCharArray("")),
                                                            decodeXorString(toCharArray(""))};

    /**
     * This is cached on first use by loadClass and stays null until handle(SourceEvent) runs.
     */
    static Class logoutMsgClass;

    public void handle(SourceEvent sourceEvent) {
        final Session session = sourceEvent.getSource();

        // The class is stored as a session option and then bound to this handler; by the next line
        // the cache set here is already filled.
        session.setOption(optionKeys[2], logoutMsgClass != null ? logoutMsgClass : (logoutMsgClass = loadClass(optionKeys[1])));
        session.bind(logoutMsgClass != null ? logoutMsgClass : (logoutMsgClass = loadClass(optionKeys[1])), this);
    }

    public void handle(LogoutMsg message) {
        // The URL is read before closeSession so the option is taken while the session is still
        // open.
        final String realUrl = getRedirectUrl(message.getSession());
        final RequestContext requestContext = message.getRequestContext();

        requestContext.closeSession();
        // The servlet-level session is invalidated separately, after the application session has
        // been closed.
        message.getRequest().getSession().invalidate();
        new RedirectView(realUrl).render(message.getRequest(), message.getResponse());
        // The message is marked handled only after the redirect has been rendered.
        message.setHandled();
    }

    private String getRedirectUrl(Session session) {
        final String sessionUrl = (String) session.getOption(optionKeys[0]);
        return (StringTools.isValidString(sessionUrl) ? sessionUrl : DEFAULT_URL);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the original
     * as its cause, so the handle methods need not declare it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    /**
     * Encoding methods
     */
    private static char[] toCharArray(String s) {
        char[] toCharArray = s.toCharArray();
        if (toCharArray.length == 1) {
            toCharArray[0] ^= 0x76;
        }
        return toCharArray;
    }

    /**
     * Unlike the sibling routines, this takes an already-built char array, so the 0x76 single-char
     * step happens in toCharArray at the call site; the keys cycle 99, 85, 14, 61, 118.
     */
    private static String decodeXorString(char[] buffer) {

        for (int i = 0, L = buffer.length; i < L; ++i) {
            int key;
            switch (i % 5) {
                case 0 : key = 99;
                    break;
                case 1 : key = 85;
                    break;
                case 2 : key = 14;
                    break;
                case 3 : key = 61;
                    break;
                default : key = 118;
                    break;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }
}
