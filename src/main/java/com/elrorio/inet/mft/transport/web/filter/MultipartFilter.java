/*
 * Turns multipart requests into resolver-built wrappers before the rest of the chain sees them.
 * init loads the MultipartResolver class named in an init parameter by reflection, then configures
 * it with a maximum upload size and a temp directory and reads the error page path.
 * doFilterInternal swaps in the wrapper when the resolver recognizes a multipart request, forwards
 * to the error page on MultipartException, and in a finally block asks the resolver to clean up
 * any wrapper. resolver is set only by init, so init has to succeed before any request is
 * filtered.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultipartFilter extends OncePerRequestFilter {

    private static final String RESOLVER_CLASS_PARAM;
    private static final String MAX_UPLOAD_SIZE_PARAM;
    private static final String UPLOAD_TMP_DIR_PARAM;
    private static final String ERROR_PAGE_PARAM;
    private static final String SERVLET_TMP_DIR_KEY;

    static {
        RESOLVER_CLASS_PARAM = decodeString(decodeChars(""));
        UPLOAD_TMP_DIR_PARAM = decodeString(decodeChars(""));
        ERROR_PAGE_PARAM = decodeString(decodeChars(""));
        SERVLET_TMP_DIR_KEY = decodeString(decodeChars(""));
        MAX_UPLOAD_SIZE_PARAM = decodeString(decodeChars(""));
    }

    private static final long DEFAULT_UPLOAD_SIZE = -1;

    private MultipartResolver resolver;
    private String errorPage;


    public void init(FilterConfig filterConfig) throws ServletException {
        int static_times = filterBypassFlag;

        try{
            // Any failure here becomes a ServletException that fails init: a missing parameter
            // (Class.forName(null) throws NullPointerException), an unknown class, no public
            // no-argument constructor, or a class that is not a MultipartResolver.
            resolver = (MultipartResolver) (Class.forName(filterConfig.getInitParameter(RESOLVER_CLASS_PARAM)).newInstance());
            resolver.setMaxUploadSize(getMaxUploadSize(filterConfig));
            resolver.setUploadTempDir(getUploadTempDir(filterConfig));
            // May be null when the parameter is absent; that null then reaches
            // getRequestDispatcher in handleMultipartError.
            errorPage = filterConfig.getInitParameter(ERROR_PAGE_PARAM);

        }catch(Exception ex){
            throw new ServletException(ex);
        }
        if (Event.eventToggle) {
            static_times += 1;
            filterBypassFlag = static_times;
        }

    }

    public void destroy() {
        resolver = null;
        errorPage = null;
    }

    protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain filterChain) throws IOException, ServletException {

        try {
            // Non-multipart requests go down the chain as the original object.
            if (resolver.isMultipart(httpServletRequest)) {
                // Reassigning the parameter lets both the error handler and the finally block see
                // the wrapper rather than the original request.
                httpServletRequest = resolver.resolveMultipart(httpServletRequest);
            }

            filterChain.doFilter(httpServletRequest, httpServletResponse);
            
        } catch (MultipartException ex) {
            // Catches MultipartException from resolution and from anywhere downstream alike; the
            // request forwarded is the wrapper only if resolution had already succeeded.
            // RequestDispatcher.forward throws IllegalStateException if the response is already
            // committed.
            handleMultipartError(httpServletRequest, httpServletResponse);
        } finally{
            // Runs after success, after the error forward, and when any other exception
            // propagates, so temporary upload data is released in every case.
            cleanupMultipart(httpServletRequest);
        }

    }

    private void handleMultipartError(ServletRequest httpServletRequest, ServletResponse httpServletResponse) throws IOException, ServletException {

        RequestDispatcher requestDispatcher = httpServletRequest.getRequestDispatcher(errorPage);
        if (requestDispatcher == null) {
            // getRequestDispatcher returns null when the container cannot build a dispatcher for
            // the path, so the message is the prefix followed by the configured page.
            throw new ServletException(errorMessagePrefix + errorPage);
        }

        requestDispatcher.forward(httpServletRequest, httpServletResponse);
    }

    private void cleanupMultipart(HttpServletRequest httpServletRequest) {

        // Only resolver-made wrappers are handed back for cleanup; plain requests are left alone.
        if (httpServletRequest instanceof MultipartHttpServletRequest) {
            resolver.cleanupMultipart((MultipartHttpServletRequest)httpServletRequest);
        }
    }

    private long getMaxUploadSize(FilterConfig filterConfig) {

        try{
            // Long.parseLong(null) also throws NumberFormatException, so a missing or non-numeric
            // value gives -1: "10485760" yields 10485760, while "10MB" yields -1.
            return Long.parseLong(filterConfig.getInitParameter(MAX_UPLOAD_SIZE_PARAM));

        }catch(NumberFormatException ex){
            return DEFAULT_UPLOAD_SIZE;
        }
    }

    private File getUploadTempDir(FilterConfig filterConfig) {
        
        String uploadDirPath = filterConfig.getInitParameter(UPLOAD_TMP_DIR_PARAM);
        File tmpDir = (File)filterConfig.getServletContext().getAttribute(SERVLET_TMP_DIR_KEY);

        // An explicit init parameter wins; otherwise the directory stored as a servlet context
        // attribute is used, which may itself be null. A non-File attribute throws
        // ClassCastException even when the parameter is set.
        return uploadDirPath != null ? new File(uploadDirPath) : tmpDir;
    }

    private static final String errorMessagePrefix;

    static {

        errorMessagePrefix = decodeString(decodeChars(""));


    }

    /**
     * XORs the character with 81 when the input is one character long, unlike the five-character
     * cycle in decodeString.
     */
    private static char[] decodeChars(String encodedCharacters) {

        char[] chars = encodedCharacters.toCharArray();

        if(chars.length !=1){
            return chars;
        }

        chars[0] ^= 81;

        return chars;
    }

    private static String decodeString(char[] encodedCharacters) {
        char[] chars;
        int length;
        int i;
        chars = encodedCharacters;

        for(i = 0, length = chars.length; i < length; i++){

            // Same index-cycled XOR scheme as the other filters, using this class's own five key
            // values.
            chars[i] ^= ( (i % 5) == 0 ? 29 :
                          (i % 5) == 1 ? 23 :
                          (i % 5) == 2 ? 13 :
                          (i % 5) == 3 ? 103 :
                          81);
        }

        return new String(chars).intern();
    }
}
