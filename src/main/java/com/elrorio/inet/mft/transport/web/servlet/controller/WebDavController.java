/*
 * Servlet entry point that wraps each request in a WebDavRequest and fires it through a context
 * shared by all instances. A request without both a login and a password gets status 401 and the
 * header from AUTHENTICATE_HEADER and AUTHENTICATE_BASIC, and its event is never fired. A failure
 * while firing is logged at WARNING and answered with status 501. All strings are built at class
 * load by xorChars and decodeString.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavController extends HttpServlet {

    /**
     * Instance field named in the constructor from strings[1]; the other constants are static.
     */
    private final Logger logger;

    private static final String AUTHENTICATE_HEADER = decodeString(xorChars(""));

    private static final String AUTHENTICATE_BASIC = decodeString(xorChars(""));

    private static final String[] strings = new String[]{
        decodeString(xorChars("")),
        decodeString(xorChars("")),
    };

    /**
     * One context for all instances of this servlet, distinct from FrontController's context.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();


    public WebDavController() {
        this.logger = Logger.getLogger(strings[1]);
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        WebDavRequest webDavRequest = new WebDavRequest(EVENT_CONTEXT, request, response);
        String login = webDavRequest.getLogin();
        String password = webDavRequest.getPassword();
        // Both credentials must be non-null before the event runs; the early return leaves the
        // response to the header and status set here.
        if (login == null || password == null) {
            webDavRequest.getResponse().setHeader(AUTHENTICATE_HEADER, AUTHENTICATE_BASIC);
            webDavRequest.getResponse().setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        try {
            // Any Throwable, errors included, becomes a 501 through sendError, which requires a
            // response that is not yet committed.
            webDavRequest.fire();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[0], e);
            response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
        }
    }

    /**
     * Alters only a one-character input by XOR; any other length is returned as is.
     */
    static private char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and interns the result.
     */
    static private String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= i % 5 == 0 ? 0x60 : i % 5 == 1 ? 0x2b : i % 5 == 2 ? 0x26 : i % 5 == 3 ? 0x64 : 0x2e;
        }
        return new String(chars).intern();
    }
}
