package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.mft.transport.web.tokens.Token;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RequestContext {

    private static final String GET_METHOD = decodeString(toCharKey(""));
    private static final String POST_METHOD = decodeString(toCharKey(""));
    private static final String ACTION_PARAM = decodeString(toCharKey(""));
    private static final String PARAM_SORTED_COLUMN_INDEX = decodeString(toCharKey(""));
    private static final String PARAM_SORTED_ASCENDING = decodeString(toCharKey(""));
    private static final String SLASH = "";
    private static final Token DEFAULT_SORT_ORDER = new SortOrderToken(1, true);

    private final HttpServletRequest request;
    private final UrlPathHelper urlPathHelper;
    private final Map parameters;

    static Class sessionClass;
    static Class uiTokenClass;
    static Class authTokenClass;
    static Class sortOrderTokenClass;

    public static boolean contextInitialized = false;

    // Class names used as session attribute keys: session, auth token, ui token, sort order token.
    private static final String[] CLASS_NAMES = {
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey(""))
    };

    public RequestContext(HttpServletRequest request) {
        Assert.notNull(request);
        this.request = request;
        urlPathHelper = new UrlPathHelper(this.request);
        parameters = new HashMap();
        initSessionConnection();
        initSortOrder();
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public Object getHttpSessionAttribute(String sessionAttributeName) {
        HttpSession session = request.getSession();
        synchronized(session) {
            return session.getAttribute(sessionAttributeName);
        }
    }

    public void setHttpSessionAttribute(String sessionAttributeName, Object sessionAttributeValue) {
        HttpSession session = request.getSession();
        synchronized(session) {
            session.setAttribute(sessionAttributeName, sessionAttributeValue);
        }
    }

    public void removeHttpSessionAttribute(String sessionAttributeName) {
        HttpSession session = request.getSession();
        synchronized(session) {
            session.removeAttribute(sessionAttributeName);
        }
    }

    public Session getSession() {
        HttpSession session = request.getSession();
        synchronized(session) {
            return (Session)session.getAttribute(((sessionClass == null) ? (sessionClass = classForName(CLASS_NAMES[0])) : sessionClass).getName());
        }
    }

    public void setSession(Session session) {
        Assert.notNull(session);
        setHttpSessionAttribute(((sessionClass == null) ? (sessionClass = classForName(CLASS_NAMES[0])) : sessionClass).getName(), session);
    }

    public void closeSession() {
        Session session = getSession();
        if (session != null) {
            session.close();
            removeHttpSessionAttribute(((sessionClass == null) ? (sessionClass = classForName(CLASS_NAMES[0])) : sessionClass).getName());
        }
    }

    public String getCommandName() {
        String lookupPath = urlPathHelper.lookupPathForRequest();
        if (lookupPath.startsWith(SLASH)) {
            lookupPath = lookupPath.substring(SLASH.length());
        }
        int end = lookupPath.indexOf(SLASH);
        if (end != -1) {
            lookupPath = lookupPath.substring(0, end);
        }
        if (lookupPath.length() == 0) {
            String actionParam = getParameter(ACTION_PARAM);
            return actionParam != null ? actionParam : lookupPath;
        }
        return lookupPath;
    }

    public String getContextPath() {
        return urlPathHelper.getContextPath();
    }

    public String getParameter(String name) {
        String value = (String) parameters.get(name);
        return value != null ? value : getRequest().getParameter(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String[] getParameters(String name) {
        return getRequest().getParameterValues(name);
    }

    public String getMessage(String code) {
        return getDomainResources().getProperty(code);
    }

    public String getMessage(String code, Object arg) {
        return getMessage(code, new Object[]{arg});
    }

    public String getMessage(String code, Object[] args) {
        String pattern = getMessage(code);
        MessageFormat formatter = new MessageFormat(pattern);
        return formatter.format(args);
    }

    public boolean isGetMethod() {
        return GET_METHOD.equalsIgnoreCase(request.getMethod());
    }

    public boolean isPostMethod() {
        return POST_METHOD.equalsIgnoreCase(request.getMethod());
    }

    public TaggedProperties getDomainResources() {
        AuthToken authentication = getAuthentication();
        UiToken uiTokenFromSession = (UiToken) getHttpSessionAttribute(((uiTokenClass == null) ? (uiTokenClass = classForName(CLASS_NAMES[2])) : uiTokenClass).getName());
        if (authentication != null && uiTokenFromSession != null) {
            return new GetDomainResourcesRequest(FrontController.EVENT_CONTEXT,
                    authentication.getDomain(), request.getLocale(), uiTokenFromSession.isAppletUi()).fire().getResources();
        } else {
            return null;
        }
    }

    public AuthToken getAuthentication() {
        return (AuthToken) getHttpSessionAttribute(((authTokenClass == null) ? (authTokenClass = classForName(CLASS_NAMES[1])) : authTokenClass).getName());
    }

    public void setAuthentication(AuthToken authToken) {
        setHttpSessionAttribute(((authTokenClass == null) ? (authTokenClass = classForName(CLASS_NAMES[1])) : authTokenClass).getName(), authToken);
    }

    private void initSessionConnection() {
        Session session = getSession();
        if (session != null) {
            session.setConnection(new WebConnection(request, null, null));
        }
    }

    private void initSortOrder() {
        Token sortOrderToken;
        try {
            int columnIndex = Integer.parseInt(String.valueOf(getParameter(PARAM_SORTED_COLUMN_INDEX)));
            boolean ascending = Boolean.valueOf(String.valueOf(getParameter(PARAM_SORTED_ASCENDING))).booleanValue();
            sortOrderToken = new SortOrderToken(columnIndex, ascending);
        } catch (NumberFormatException e) {
            sortOrderToken = DEFAULT_SORT_ORDER;
        }
        setHttpSessionAttribute(((sortOrderTokenClass == null) ? (sortOrderTokenClass = classForName(CLASS_NAMES[3])) : sortOrderTokenClass).getName(), sortOrderToken);
    }

    // Loads a class by name, rethrowing any failure unchecked.
    static Class classForName(String string) {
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

    private static char[] toCharKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 22;
        }

        return chars;
    }

    // Decodes an obfuscated string with a repeating five-character XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            chars[i] ^= "&80\u0003\u0016".charAt(i % 5);
        }

        return (new String(chars)).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
