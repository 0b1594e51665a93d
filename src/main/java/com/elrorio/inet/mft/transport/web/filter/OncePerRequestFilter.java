/*
 * Makes a subclass's filtering logic run at most once per request, even when the same filter is
 * entered again through a forward or include. doFilter casts to the HTTP types, then passes the
 * request straight down the chain if it already carries this class's marker attribute or if the
 * subclass's isSkipFiltering returns true. Otherwise it sets the marker and calls
 * doFilterInternal, which alone decides whether to continue the chain.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class OncePerRequestFilter implements Filter{

    /**
     * Appended to the runtime class name, so different filter subclasses keep separate markers,
     * while two instances of the same subclass share one.
     */
    protected static final String ALREADY_FILTERED_SUFFIX;

    static {
        ALREADY_FILTERED_SUFFIX = decodeString(decodeChars(""));
    }

    public static int filterBypassFlag = 0;

    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {

        // A non-HTTP request or response throws ClassCastException here.
        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;

        if (isAlreadyFiltered(httpRequest) || isSkipFiltering(httpRequest)) {
            filterChain.doFilter(request, response);
            return;
        }

        // Set before doFilterInternal so that a forward made from inside it, such as
        // MultipartFilter's error page, passes straight through if it reaches this filter again;
        // the attribute is never removed for the rest of the request.
        setAlreadyFiltered(httpRequest);

        doFilterInternal(httpRequest, httpResponse, filterChain);
    }

    protected String getAlreadyFilteredAttributeName() {
        // getClass returns the concrete subclass, so AdministrationFilter's marker name is its
        // fully qualified class name plus the suffix.
        String name = getClass().getName();
        return name + ALREADY_FILTERED_SUFFIX;
    }

    protected boolean isSkipFiltering(HttpServletRequest request) {
        // The default filters every request that is not already marked.
        return false;
    }

    protected abstract void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain filterChain) throws IOException, ServletException;

    private boolean isAlreadyFiltered(HttpServletRequest request) {
        return request.getAttribute(getAlreadyFilteredAttributeName()) != null;
    }

    private void setAlreadyFiltered(HttpServletRequest httpRequest) {
        httpRequest.setAttribute(getAlreadyFilteredAttributeName(), Boolean.TRUE);
    }

    private static char[] decodeChars(String encodedCharacters) {

        char[] chars = encodedCharacters.toCharArray();

        if(chars.length !=1){
            return chars;
        }

        // XORs the character with 123 only for one-character input; any other length is returned
        // unchanged.
        chars[0] ^= 123;

        return chars;
    }

    private static String decodeString(char[] encodedCharacters) {
        char[] chars;
        int length;
        int i;
        chars = encodedCharacters;

        for(i = 0, length = chars.length; i < length; i++){

            // XORs each character in place with a key picked by i % 5, so index 5 reuses the key
            // at position 0, and then interns the result.
            chars[i] ^= ( (i % 5) == 0 ? 30 :
                          (i % 5) == 1 ? 112 :
                          (i % 5) == 2 ? 49 :
                          (i % 5) == 3 ? 16 :
                          123);
        }

        return new String(chars).intern();
    }
}
