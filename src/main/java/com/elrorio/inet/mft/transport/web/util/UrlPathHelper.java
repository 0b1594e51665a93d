package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;

public class UrlPathHelper {

    /**
     * Request attribute holding the request URI of an include request
     */
    private static final String INCLUDE_REQUEST_URI_ATTR = xorDecode(toXorChars(""));

    /**
     * Request attribute holding the servlet path of an include request
     */
    private static final String INCLUDE_SERVLET_PATH_ATTR = xorDecode(toXorChars(""));

    /**
     * Request attribute holding the context path of an include request
     */
    private static final String INCLUDE_CONTEXT_PATH_ATTR = xorDecode(toXorChars(""));

    /**
     * Request attribute holding the path info of an include request
     */
    private static final String INCLUDE_PATH_INFO_ATTR = xorDecode(toXorChars(""));

    /**
     * The ';' path parameter separator.
     */
    private static final char SEMICOLON = ';';

    private HttpServletRequest request;

    public UrlPathHelper(HttpServletRequest request) {
        Assert.notNull(request);
        this.request = request;
    }

    public String getRequestUri() {
        String requestUri = (String) this.request.getAttribute(INCLUDE_REQUEST_URI_ATTR);
        if (requestUri == null) {
            requestUri = this.request.getRequestURI();
        }
        // Remove ";" part.
        int index = requestUri.indexOf(SEMICOLON);
        if (index != -1) {
            requestUri = requestUri.substring(0, index);
        }
        return requestUri;
    }

    /**
     * Returns the servlet path for the request. If the include servlet path attribute is not set,
     * the return value will be the same as the result of the <code>HttpServletRequest.getServletPath()</code>
     * method. Otherwise the value of that attribute will be returned.
     *
     * @return the servlet path for the request
     */
    public String getServletPath() {
        String servletPath = (String) this.request.getAttribute(INCLUDE_SERVLET_PATH_ATTR);
        if (servletPath == null) {
            servletPath = this.request.getServletPath();
        }
        return servletPath;
    }

    public String getContextPath() {
        String contextPath = (String) this.request.getAttribute(INCLUDE_CONTEXT_PATH_ATTR);
        if (contextPath == null) {
            contextPath = this.request.getContextPath();
        }
        return contextPath;
    }

    public String getPathInfo() {
        String pathInfo = (String) this.request.getAttribute(INCLUDE_PATH_INFO_ATTR);
        if (pathInfo == null) {
            pathInfo = this.request.getPathInfo();
        }
        return pathInfo;
    }

    /**
     * Return the path within the servlet mapping for the given request,
     * i.e. the part of the request's url beyond the part that called the servlet,
     * or "" if the whole path is used for matching.
     */
    public String getPathWithinServletMapping() {
        String pathWithinApp = getPathWithinApplication();
        String servletPath = getServletPath();
        if (pathWithinApp.startsWith(servletPath)) {
            return pathWithinApp.substring(servletPath.length());
        } else {
            return servletPath;
        }
    }

    /**
     * Return the path within the web application for the given request.
     * Detects include request URL if called within a RequestDispatcher include.
     *
     * @return the path within the web application, for matching
     */
    public String getPathWithinApplication() {
        String contextPath = getContextPath();
        String requestUri = getRequestUri();
        if (requestUri.toLowerCase().startsWith(contextPath.toLowerCase())) {
            // Normal case: URI contains context path.
            return requestUri.substring(contextPath.length());
        } else {
            // Special case: Probably forwarded with context path removed
            return requestUri;
        }
    }

    public String lookupPathForRequest() {
        String pathWithinServletMapping = getPathWithinServletMapping();
        return "".equals(pathWithinServletMapping) ? getPathWithinApplication() : pathWithinServletMapping;
    }

    private static char[] toXorChars(String encode) {
        char[] chars = encode.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '<';
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        for (int i = 0, n = encoded.length; i < n; i++) {
            encoded[i] = (char) (encoded[i] ^ (i % 5 == 0 ? '<' : i % 5 == 1 ? 'q' : i % 5 == 2 ? '\031' : i % 5 == 3 ? 'v' : '<'));
        }
        return new String(encoded).intern();
    }
}
