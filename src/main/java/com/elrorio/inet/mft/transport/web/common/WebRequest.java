/*
 * Wraps one servlet request and response as an event for registered handlers, building a
 * RequestContext and a ResponseContext in the constructor. The login-form getters read values
 * through RequestContext.getParameter, which prefers a value stored with setParameter over the
 * request's own parameter. Domain and UI type fall back to the authentication token and the UI
 * token kept in the HTTP session. fire runs every handler through accept, then calls
 * assertHandled.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebRequest extends Event {

    private final HttpServletRequest request;
    private final RequestContext requestContext;
    private final HttpServletResponse response;
    private final ResponseContext responseContext;

    private static final String DOMAIN_PARAM = decodeString(toCharKey(""));
    private static final String LOGIN_PARAM = decodeString(toCharKey(""));
    private static final String PASSWORD_PARAM = decodeString(toCharKey(""));
    private static final String UI_PARAM = decodeString(toCharKey(""));
    private static final String URL_PARAM = decodeString(toCharKey(""));

    private static final String APPLET_UI = decodeString(toCharKey(""));

    // Ui token class name and scheme name.
    private static final String[] STRINGS = {
            decodeString(toCharKey("")),
            decodeString(toCharKey(""))
    };

    static Class uiTokenClass;

    /**
     * Building the RequestContext changes the HTTP session right away. It attaches a WebConnection
     * to any stored Session and stores a sort-order token. A missing sort column parameter becomes
     * the text "null" through String.valueOf, fails parseInt, and stores the default column 1,
     * ascending.
     */
    public WebRequest(EventContext eventContext, HttpServletRequest request, HttpServletResponse response) {
        super(eventContext);
        Assert.notNull(request);
        this.request = request;
        requestContext = new RequestContext(this.request);
        Assert.notNull(response);
        this.response = response;
        responseContext = new ResponseContext(this.response);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public ResponseResult getResponseResult() {
        return responseContext.getResult();
    }

    /**
     * A domain parameter wins. Without one, the AuthToken in the session supplies it: with no
     * parameter and a token domain "corp", the result is "corp". With neither, the result is null.
     */
    public String getDomain() {
        final String domainParam = requestContext.getParameter(DOMAIN_PARAM);
        if (domainParam != null) {
            return domainParam;
        } else {
            final AuthToken authentication = requestContext.getAuthentication();
            return authentication != null ? authentication.getDomain() : null;
        }
    }

    public String getLogin() {
        return requestContext.getParameter(LOGIN_PARAM);
    }

    /**
     * A missing password becomes an empty string, while getLogin returns null for a missing login.
     */
    public String getPassword() {
        final String password = requestContext.getParameter(PASSWORD_PARAM);
        return password != null ? password : "";
    }

    public String getUiType() {
        return requestContext.getParameter(UI_PARAM);
    }

    /**
     * An explicit UI parameter decides on its own. Any value other than APPLET_UI gives false even
     * when the session token says applet. Without the parameter, the session token decides, and no
     * token means false.
     */
    public boolean isAppletUi() {
        final String appletUi = getUiType();
        if (appletUi != null) {
            return APPLET_UI.equals(appletUi);
        } else {
            // request.getSession() with no argument creates an HTTP session if none exists. The
            // token class is loaded on first use and cached in uiTokenClass.
            final UiToken uiToken = (UiToken) request.getSession()
                    .getAttribute(((uiTokenClass == null) ? (uiTokenClass = classForName(STRINGS[0])) : uiTokenClass).getName());
            return uiToken != null && uiToken.isAppletUi();
        }
    }

    public String getUrl() {
        return requestContext.getParameter(URL_PARAM);
    }

    /**
     * The scheme compare ignores case.
     */
    public boolean isHttpScheme() {
        String scheme = request.getScheme();
        return STRINGS[1].equalsIgnoreCase(scheme);
    }

    public void setHandled() {
        super.setHandled();
    }

    public WebRequest fire() throws Exception {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    // Loads a class by name, rethrowing any failure unchecked.
    static Class classForName(String string) {
        // A ClassNotFoundException is wrapped in NoClassDefFoundError. Every Throwable is then
        // passed through rethrow, so checked failures leave this method unchecked.
        try {
            try {
                return Class.forName(string);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * A one-character key is XORed with 46 before decodeString runs.
     */
    private static char[] toCharKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 46;
        }

        return chars;
    }

    // Decodes an obfuscated string with a repeating five-character XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            chars[i] ^= ">l\n5.".charAt(i % 5);
        }

        return (new String(chars)).intern();
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface Handler extends EventHandler {
        void handle(WebRequest request);
    }
}
