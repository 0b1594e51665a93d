/*
 * Static helpers that share request and servlet-context attribute names for include, forward,
 * localization and response data. getJstlAwareProperties and setLocalizationContext work on the
 * same TaggedProperties: the first adds a resource bundle named by a context init parameter as its
 * defaults, and the second publishes it as a JSTL LocalizationContext. setForwardRequestAttributes
 * records the request's path parts only where no earlier call has already recorded them.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

public class WebTools {

    // include.attribute
    public static final String INCLUDE_REQUEST_URI_ATTRIBUTE = xorDecode(toXorChars(""));
    public static final String INCLUDE_CONTEXT_PATH_ATTRIBUTE = xorDecode(toXorChars(""));
    public static final String INCLUDE_SERVLET_PATH_ATTRIBUTE = xorDecode(toXorChars(""));
    public static final String INCLUDE_PATH_INFO_ATTRIBUTE = xorDecode(toXorChars(""));
    public static final String INCLUDE_QUERY_STRING_ATTRIBUTE = xorDecode(toXorChars(""));

    // forward.attribute
    public static final String FORWARD_REQUEST_URI_ATTRIBUTE = xorDecode(toXorChars(""));
    public static final String FORWARD_CONTEXT_PATH_ATTRIBUTE = xorDecode(toXorChars(""));
    public static final String FORWARD_SERVLET_PATH_ATTRIBUTE = xorDecode(toXorChars(""));
    public static final String FORWARD_PATH_INFO_ATTRIBUTE = xorDecode(toXorChars(""));
    public static final String FORWARD_QUERY_STRING_ATTRIBUTE = xorDecode(toXorChars(""));

    private static final String RESPONSE_RESULT_ATTRIBUTE = xorDecode(toXorChars(""));

    /**
     * Entry 2 serves both as the context init-parameter name and as a request attribute name; the
     * four entries are used as keys in both methods below.
     */
    private final static String[] localizationAttributes = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public final static String REQUEST_SCOPE_SUFFIX = xorDecode(toXorChars(""));

    public static int forwardCount = 0;

    public static TaggedProperties getJstlAwareProperties(HttpServletRequest request, TaggedProperties properties) {
        //support JSTL 1.1i18n
        String basename = request.getSession().getServletContext().getInitParameter(localizationAttributes[2]);
        // With no such init parameter, the properties are returned without defaults.
        if (basename != null) {
            // The bundle is resolved for the client's preferred locale through the thread's
            // context class loader, so web-application resources are found; if no bundle exists,
            // MissingResourceException is thrown.
            ResourceBundle resourceBundle = ResourceBundle.getBundle(basename, request.getLocale(), Thread.currentThread().getContextClassLoader());
            TaggedProperties defaultProp = new TaggedProperties(resourceBundle);
            properties.setDefaults(defaultProp);
        }
        return properties;
    }

    public static void setLocalizationContext(HttpServletRequest request, TaggedProperties properties) {
        int tmp = forwardCount;
        Locale lc = request.getLocale();
        // The same context and locale are stored under two attribute pairs, entries 2 and 3 and
        // entries 1 and 0, so a lookup under either name finds them.
        LocalizationContext locCtx = new LocalizationContext(properties.asResourceBundle(), lc);
        request.setAttribute(localizationAttributes[2], locCtx);
        request.setAttribute(localizationAttributes[3], lc);
        request.setAttribute(localizationAttributes[1], locCtx);
        request.setAttribute(localizationAttributes[0], lc);
        if (tmp != 0) Event.eventToggle = !Event.eventToggle;
    }

    public static void setForwardRequestAttributes(HttpServletRequest request) {
        int tmp = forwardCount;
        // Remember the original request properties for subsequent nested forwards
        setRequestAttributeIfEmpty(request, FORWARD_REQUEST_URI_ATTRIBUTE, request.getRequestURI());
        setRequestAttributeIfEmpty(request, FORWARD_CONTEXT_PATH_ATTRIBUTE, request.getContextPath());
        setRequestAttributeIfEmpty(request, FORWARD_SERVLET_PATH_ATTRIBUTE, request.getServletPath());
        // Path info and query string may be null; the servlet API treats setting a null value as
        // removing the attribute, so the attribute stays absent.
        setRequestAttributeIfEmpty(request, FORWARD_PATH_INFO_ATTRIBUTE, request.getPathInfo());
        setRequestAttributeIfEmpty(request, FORWARD_QUERY_STRING_ATTRIBUTE, request.getQueryString());
        if (Event.eventToggle) forwardCount = ++tmp;
    }

    /**
     * The first value wins: forwarding from /a and then from /b leaves the forward URI attribute
     * holding /a.
     */
    public static void setRequestAttributeIfEmpty(HttpServletRequest request, String name, Object value) {
        if (request.getAttribute(name) == null) {
            request.setAttribute(name, value);
        }
    }

    public static boolean isIncludeRequest(HttpServletRequest request) {
        return (request.getAttribute(INCLUDE_REQUEST_URI_ATTRIBUTE) != null);
    }

    /**
     * Returns null when nothing is stored under the key; a stored object of another type throws
     * ClassCastException.
     */
    public static WebApplicationContext getWebAppContext(ServletContext servletContext) {
        return (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY);
    }

    public static ResponseResult getResponseResult(HttpServletRequest request) {
        return (ResponseResult) request.getAttribute(RESPONSE_RESULT_ATTRIBUTE);
    }

    private static char[] toXorChars(String encode) {
        char[] chars = encode.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'o';
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        for (int i = 0, n = encoded.length; i < n; i++) {
            encoded[i] = (char) (encoded[i] ^ (i % 5 == 0 ? 'N' : i % 5 == 1 ? '\021' : i % 5 == 2 ? '~' : i % 5 == 3 ? '>' : 'o'));
        }
        return new String(encoded).intern();
    }
}
