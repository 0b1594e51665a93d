/*
 * Base controller that writes HTTP caching headers and then lets the subclass's handleRequest
 * produce a View, which is rendered into the response. The cache policy is set by cacheSeconds: a
 * positive value writes expiry and max-age style headers, zero writes no-cache headers, and a
 * negative value writes nothing. The two boolean flags switch the expiry date header and the
 * cache-control header on or off separately. init looks up the application's EventContext from the
 * servlet context, and subclasses reach it through getApplicationContext between init and destroy.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.AbstractServlet;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractController extends AbstractServlet implements Controller {

    private static final String METHOD_GET = decode(toChars(""));
    private static final String METHOD_POST = decode(toChars(""));

    private static final String HEADER_CACHE_CONTROL = decode(toChars(""));
    private static final String HEADER_EXPIRES = decode(toChars(""));
    private static final String HEADER_PRAGMA = decode(toChars(""));

    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public static int toggleCounter;

    private EventContext applicationContext;
    private boolean useExpiresHeader;
    private boolean useCacheControlHeader;
    /**
     * Tri-state policy read by applyCacheSeconds: above 0 caches for that many seconds, 0 forbids
     * caching, below 0 leaves the headers alone.
     */
    private int cacheSeconds;

    protected AbstractController() {
        this(Logger.getLogger(AbstractController.class.getName()));
    }

    protected AbstractController(Logger logger) {
        super(logger);
        // Defaults: both header kinds are enabled, and cacheSeconds is -1, so no caching header is
        // written until a subclass or caller changes it.
        setUseExpiresHeader(true);
        setUseCacheControlHeader(true);
        setCacheSeconds(-1);
    }

    public void init(ServletConfig config) throws ServletException {
        // super.init runs first so that the inherited config accessors work before the context
        // lookup.
        super.init(config);
        this.applicationContext = WebTools.getWebAppContext(config.getServletContext()).getApplicationContext();
        // A missing context fails init, so the container never puts this servlet into service, and
        // doService never runs with a null context.
        if (applicationContext == null)
            throw new ServletException(STRINGS[3]);
    }

    public void destroy() {
        // After destroy, getApplicationContext returns null.
        this.applicationContext = null;
        super.destroy();
    }

    public boolean isUseExpiresHeader() {
        return useExpiresHeader;
    }

    public void setUseExpiresHeader(boolean useExpiresHeader) {
        this.useExpiresHeader = useExpiresHeader;
    }

    public boolean isUseCacheControlHeader() {
        return useCacheControlHeader;
    }

    public void setUseCacheControlHeader(boolean useCacheControlHeader) {
        this.useCacheControlHeader = useCacheControlHeader;
    }

    public void setCacheSeconds(int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

    protected EventContext getApplicationContext() {
        return applicationContext;
    }

    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Headers are set before handleRequest and render, because once the view writes body
        // output the response may be committed and later headers would be lost.
        applyCacheSeconds(response, this.cacheSeconds);
        // handleRequest must return a non-null View; a null one raises a NullPointerException,
        // which processRequest wraps in a ServletException.
        handleRequest(request, response).render(request, response);
    }

    /**
     * Negative values match neither branch and leave the response headers untouched.
     */
    protected final void applyCacheSeconds(HttpServletResponse response, int cacheSeconds) {
        if (cacheSeconds > 0) {
            cacheForSeconds(response, cacheSeconds);
        } else if (cacheSeconds == 0) {
            preventCaching(response);
        }
    }

    protected boolean isGetMethod(HttpServletRequest request) {
        // Exact, case-sensitive comparison with the method name the container reports.
        return METHOD_GET.equals(request.getMethod());
    }

    protected boolean isPostMethod(HttpServletRequest request) {
        return METHOD_POST.equals(request.getMethod());
    }

    private void cacheForSeconds(HttpServletResponse response, int cacheSeconds) {
        if (isUseExpiresHeader()) {
            // Example: cacheSeconds 300 gives an expiry of now plus 300000 ms; the 1000L keeps the
            // multiplication in long, so large second counts do not overflow int.
            response.setDateHeader(HEADER_EXPIRES, System.currentTimeMillis() + (cacheSeconds * 1000L));
        }
        if (isUseCacheControlHeader()) {
            // The value is the encoded prefix followed by the second count, for example the prefix
            // then 300.
            response.setHeader(HEADER_CACHE_CONTROL, STRINGS[4] + cacheSeconds);
        }
    }

    private void preventCaching(HttpServletResponse response) {
        // Unlike the other two headers, this one is written whatever the flags say.
        response.setHeader(HEADER_PRAGMA, STRINGS[0]);
        if (isUseExpiresHeader()) {
            // A date 1 ms after the epoch puts the expiry in the past, so the response counts as
            // already stale.
            response.setDateHeader(HEADER_EXPIRES, 1L);
        }
        if (isUseCacheControlHeader()) {
            // setHeader replaces any earlier value, then addHeader appends a second value, so the
            // response carries two entries for this header.
            response.setHeader(HEADER_CACHE_CONTROL, STRINGS[2]);
            response.addHeader(HEADER_CACHE_CONTROL, STRINGS[1]);
        }
    }

    // Decodes a string constant stored in encoded form.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    /**
     * Reverses the stored encoding by XOR-ing each character with one of five keys, cycled by
     * position, and interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
