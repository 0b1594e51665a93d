/*
 * Servlet filter that lets a request through when its in-application path starts with an excluded
 * prefix or its session carries a marker attribute, and otherwise redirects it. init reads the
 * login page and the exclude list from filter parameters, then builds an HttpRedirection. That
 * object loads the web configuration, binds itself in the application's event context, and
 * replaces its configuration when a WebConfigurationEvent arrives. doFilter tries the
 * secure-transport redirect first and falls back to the login-page redirect only when that does
 * not apply. init must run before doFilter, and destroy unbinds the handler and drops both fields.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.ConfigurationLoader;
import com.elrorio.inet.mft.management.server.ManagerEventHandler;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SecurityFilter implements Filter {

    /**
     * Init-parameter keys under which init reads the exclude list and the login page.
     */
    private static final String EXCLUDES_PARAM = decodeChars(toKeyedChars(""));
    private static final String LOGIN_PAGE_PARAM = decodeChars(toKeyedChars(""));
    /**
     * Login page as configured, possibly without a leading slash; getRedirectURL appends it after
     * the context path.
     */
    private String loginPage;
    /**
     * Built in init; it is the only source of the secure-redirect decision, host and port.
     */
    private SecurityFilter.HttpRedirection redirection;
    /**
     * Path prefixes that bypass the check, held in a synchronized set and matched by prefix in
     * isExcluded.
     */
    private Set excludes;

    public void init(FilterConfig config) throws ServletException {
        loginPage = config.getInitParameter(LOGIN_PAGE_PARAM);
        Assert.notNull(loginPage);
        excludes = parseExcludes(config.getInitParameter(EXCLUDES_PARAM));
        // The login page joins the excludes, so an unauthenticated request for it passes through
        // instead of redirecting to itself in a loop.
        excludes.add(loginPage);
        final WebApplicationContext webAppContext = WebTools.getWebAppContext(config.getServletContext());
        // Without a web application context there is no event context for HttpRedirection, so
        // initialisation stops with a ServletException.
        if(webAppContext==null) {
            throw new ServletException(strings[1]);
        }
        // The null second argument only selects the package-visible constructor, which ignores it.
        redirection = new SecurityFilter.HttpRedirection(webAppContext.getApplicationContext(), null);
    }

    public void destroy() {
        excludes.clear();
        redirection.destroy();
        excludes = null;
        redirection = null;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException {
        HttpServletRequest httpReq = (HttpServletRequest) request;
        HttpServletResponse httpResp = (HttpServletResponse) response;
        // Because || short-circuits, excluded paths never reach isAuthenticated and so never
        // create a session.
        if(isExcluded(httpReq) || isAuthenticated(httpReq)) {
            chain.doFilter(request, response);
        } else if(needsHttpsRedirection(httpReq)) {
            redirect2Https(httpReq, httpResp);
        } else {
            // encodeURL lets the container rewrite a session id into the login URL for clients
            // without cookies.
            httpResp.sendRedirect(httpResp.encodeURL(getRedirectURL(httpReq)));
        }
    }

    /**
     * Splits on StringTokenizer's default whitespace delimiters; null yields an empty set and
     * duplicates collapse, so "css/ img/ css/" gives two entries. The set must stay modifiable
     * because init adds the login page afterwards.
     */
    private Set parseExcludes(String sExcludes) {
        Set set = Collections.synchronizedSet(new HashSet());
        if(sExcludes!=null) {
            for(StringTokenizer tk = new StringTokenizer(sExcludes); tk.hasMoreTokens(); ) {
                set.add(tk.nextToken());
            }
        }
        return set;
    }

    private boolean needsHttpsRedirection(HttpServletRequest request) {
        // Requests that are already secure are never redirected, so a client that has arrived on
        // the secure port is not sent there again.
        return !request.isSecure() && redirection.redirectHttp();
    }

    private void redirect2Https(HttpServletRequest request, HttpServletResponse response) throws IOException {
        URL url = new URL(request.getRequestURL().toString());
        // The protocol comes from the string table, the host from getHost (which may keep the
        // request's own host) and the port from the live configuration.
        response.sendRedirect(response.encodeURL(new URL(strings[4], redirection.getHost(url.getHost()),
                redirection.getPort(), url.getFile() + (request.getQueryString() != null ? "?" + request.getQueryString() : "")).toString()));
    }

    private String getRedirectURL(HttpServletRequest request) {
        // Builds context path, login page, original query string, a fixed text and the URL-encoded
        // request URI, so the login target carries the page originally requested.
        UrlPathHelper pathHelper = new UrlPathHelper(request);
        StringBuffer buffer = new StringBuffer(pathHelper.getContextPath());
        if(!loginPage.startsWith("")) {
            buffer.append("");
        }
        buffer.append(loginPage);
        buffer.append("");
        String queryString = request.getQueryString();
        if(queryString!=null) {
            buffer.append(queryString);
            buffer.append("");
        }
        buffer.append(strings[3]);
        // Encoding keeps the URI's own slashes and special characters from breaking the
        // surrounding URL.
        buffer.append(encodeUrl(pathHelper.getRequestUri()));
        return buffer.toString();
    }

    private boolean isAuthenticated(HttpServletRequest request) {
        // getSession() creates a session when none exists, so every non-excluded request that
        // reaches this check ends up with one.
        HttpSession session = request.getSession();
        // The session key is the fully qualified name of a class loaded by name; if that class is
        // missing, loadClass throws NoClassDefFoundError and the request fails.
        return session.getAttribute(loadClass(strings[0]).getName())!=null;
    }

    private boolean isExcluded(HttpServletRequest request) {
        // Matching uses the path below the context path, so excludes are written relative to the
        // application.
        String requestUri = getPathWithinApplication(request);
        for(Iterator iter = excludes.iterator(); iter.hasNext();) {
            String exclude = (String)iter.next();
            // Each exclude is given a leading slash and matched as a plain prefix: login.jsp
            // matches /login.jsp and also /login.jspx.
            if(requestUri.startsWith(exclude.startsWith("/") ? exclude : "/" + exclude)) {
                return true;
            }
        }
        return false;
    }

    private String getPathWithinApplication(HttpServletRequest request) {
        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();
        // A null servlet path counts as empty; servlet path /app with path info /x gives /app/x.
        StringBuffer path = new StringBuffer(servletPath!=null ? servletPath : "");
        if(pathInfo!=null) {
            path.append(pathInfo);
        }
        return path.toString();
    }

    private String encodeUrl(String url) {
        try {
            // If the charset from the table is unsupported, null comes back and
            // StringBuffer.append writes the text null into the redirect URL.
            return URLEncoder.encode(url, strings[2]);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Shared by both classes to turn a class name into a key; a ClassNotFoundException is rethrown
     * as NoClassDefFoundError with the original as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    // Single-character strings get their first character pre-masked before decoding
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // XOR decoding with a repeating five-value key
    private static String decodeChars(char[] chars) {
        // The key index cycles with i % 5, so position 5 reuses the key of position 0.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * Indexes in use: 0 is the session-attribute class name, 1 the init failure message, 2 the
     * URL-encoding charset, 3 the text placed before the encoded URI, and 4 the protocol of the
     * secure redirect.
     */
    private static final String[] strings = {
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars("")),
        decodeChars(toKeyedChars(""))
    };

    /**
     * Holds the current web configuration for the filter and is registered as a
     * ManagerEventHandler in the event context.
     */
    static class HttpRedirection implements ManagerEventHandler {

        private final EventContext context;
        /**
         * Not final because handle swaps it on each WebConfigurationEvent, so later requests see
         * new settings without restarting the filter.
         */
        private WebConfiguration configuration;

        private HttpRedirection(EventContext context) {
            this.context = context;
            // The configuration is loaded at once so redirect decisions work before any event
            // arrives; the binding key is class-derived, and destroy must unbind with the same
            // key.
            this.configuration = new ConfigurationLoader(this.context).load().getWebConfiguration();
            this.context.bind(SecurityFilter.loadClass(strings[0]), this);
        }

        /**
         * The marker argument is ignored; it only selects this constructor.
         */
        HttpRedirection(EventContext context, SecurityFilter$1 marker) {
            this(context);
        }

        public void handle(WebConfigurationEvent event) {
            configuration = event.getWebConfiguration();
        }

        public boolean redirectHttp() {
            // Null-safe, and true only when both the HTTPS-enabled flag and the redirect flag are
            // set.
            return configuration!=null && configuration.getHttpsEnabled() &&
                    configuration.getRedirectHttp();
        }

        /**
         * Unlike redirectHttp, this reads the configuration with no null check, and the filter
         * calls it only after redirectHttp returned true. If the configured address equals either
         * of two table strings, the request's own host is kept; otherwise the configured address
         * replaces it.
         */
        public String getHost(String defaultHost) {
            String httpsAddress = configuration.getHttpsAddress();
            if(httpsAddress.equals(strings[1]) || httpsAddress.equals(strings[2])) {
                return defaultHost;
            } else {
                return httpsAddress;
            }
        }

        public int getPort() {
            return configuration.getHttpsPort();
        }

        public void destroy() {
            // Unbinds with the same class key used in the constructor, so the event context no
            // longer holds this handler once the filter is destroyed.
            context.unbind(SecurityFilter.loadClass(strings[0]), this);
        }

        // Single-character strings get their first character pre-masked before decoding
        private static char[] toKeyedChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0xc;
            }
            return chars;
        }

        // XOR decoding with a repeating five-value key
        private static String decodeChars(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 75;
                        break;
                    case 3:
                        key = 97;
                        break;
                    default:
                        key = 12;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        /**
         * Inside HttpRedirection this table shadows the outer one: index 0 is the binding-key
         * class name, and 1 and 2 are the addresses for which getHost keeps the request host.
         */
        private static final String[] strings = {
            decodeChars(toKeyedChars("")),
            decodeChars(toKeyedChars("")),
            decodeChars(toKeyedChars(""))
        };
    }
}
