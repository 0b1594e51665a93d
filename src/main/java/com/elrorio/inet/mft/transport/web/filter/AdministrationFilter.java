/*
 * Blocks configured paths for anyone without administration rights. init reads a case-sensitivity
 * flag and a whitespace-separated list of path fragments into a synchronized set. For each
 * request, OncePerRequestFilter.doFilter first calls isSkipFiltering, which lets the request
 * through untouched unless its URI or its rebuilt context-plus-servlet-plus-pathInfo path contains
 * one of those fragments. For matching requests, doFilterInternal continues the chain only when
 * the session's stored Account has a non-null administration value, and otherwise answers 403.
 * init must run before any request, because the set it builds is what destroy clears and nulls.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdministrationFilter extends OncePerRequestFilter {

    /**
     * Names of the two init parameters, built once at class load by passing a literal through
     * decodeChars and then decodeString.
     */
    private static final String PROTECTS_PARAM;
    private static final String CASE_SENSITIVE;

    private boolean caseSensitive;
    private Set protects;

    /**
     * Key of the session option that holds the Account, built the same way as the parameter names.
     */
    private static final String accountOptionKey = decodeString(decodeChars(""));

    static {
        PROTECTS_PARAM = decodeString(decodeChars(""));
        CASE_SENSITIVE = decodeString(decodeChars(""));

    }

    public void init(FilterConfig config) throws ServletException {
        // Boolean.valueOf gives false for a missing value or anything other than "true" in any
        // case, so matching is case-insensitive unless the parameter says otherwise.
        this.caseSensitive = Boolean.valueOf(config.getInitParameter(CASE_SENSITIVE)).booleanValue();
        // Synchronized because isProtectedUri iterates it, and iterating a synchronized set still
        // needs the explicit lock taken there.
        this.protects = Collections.synchronizedSet(new HashSet());


        String protectsSequence = config.getInitParameter(PROTECTS_PARAM);
        if (protectsSequence != null) {
            // The default delimiters are space, tab, newline, carriage return and form feed; with
            // case-insensitive matching, "/admin /Config /admin" yields the set {"/admin",
            // "/config"}, since duplicates collapse.
            StringTokenizer st = new StringTokenizer(protectsSequence);

            do{
                if (!st.hasMoreTokens()) {
                    return;
                }


                String path = st.nextToken();
                // Stored lowercased when matching is case-insensitive, because isSkipFiltering
                // lowercases both request paths before comparing.
                protects.add(caseSensitive ? path : path.toLowerCase());
            }while(true);
        }
    }

    public void destroy() {
        protects.clear();
        protects = null;
    }

    protected boolean isSkipFiltering(HttpServletRequest httpServletRequest) {
        String pathUri = httpServletRequest.getRequestURI();
        String requestPath = getRequestPath(httpServletRequest);
        // Both forms are checked because getRequestURI is not URL-decoded while servlet path and
        // path info are, so a protected fragment is caught in either spelling; filtering is
        // skipped only when neither form matches.
        return !isProtectedUri(caseSensitive ? pathUri : pathUri.toLowerCase())
                && !isProtectedUri(caseSensitive ? requestPath : requestPath.toLowerCase());
    }

    private String getRequestPath(HttpServletRequest request) {
        String contextPath = request.getContextPath();
        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();
        // Missing parts become empty strings so the concatenation never contains "null".
        return (contextPath != null ? contextPath : "")
                + (servletPath != null ? servletPath : "")
                + (pathInfo != null ? pathInfo : "");
    }

    protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain filterChain) throws IOException, ServletException {

        Account account = getAccount(httpServletRequest);
        // No session, no Account, or an Account without administration all fall through to 403
        // without calling the rest of the chain.
        if (account != null && account.getAdministration() != null) {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
            return;
        }
        httpServletResponse.sendError(HttpServletResponse.SC_FORBIDDEN);

    }

    private boolean isProtectedUri(String pathUri) {
        synchronized (this.protects) {
            Iterator i = this.protects.iterator();
            while (i.hasNext()) {
                // Substring match anywhere in the path, not a prefix test: "/admin" matches
                // "/app/admin/users" and also "/administrator".
                if (pathUri.indexOf((String) i.next()) > -1) {
                    return true;
                }
            }
        }
        return false;
    }

    private Account getAccount(HttpServletRequest omitPath) {
        Session session = new RequestContext(omitPath).getSession();
        // A session option holding something other than an Account throws ClassCastException here.
        return session != null ? (Account)session.getOption(accountOptionKey) : null;
    }

    /**
     * XORs the character with 37 only when the input is exactly one character long; any other
     * length comes back unchanged.
     */
    private static char[] decodeChars(String encodedCharacters) {

        char[] chars = encodedCharacters.toCharArray();

        if(chars.length !=1){
            return chars;
        }

        chars[0] ^= 37;

        return chars;
    }

    private static String decodeString(char[] encodedCharacters) {
        char[] chars;
        int length;
        int i;
        chars = encodedCharacters;

        for(i = 0, length = chars.length; i < length; i++){

            // Each character is XORed in place with a five-character key chosen by i % 5, so index
            // 7 uses the key at position 2; the result is interned.
            chars[i] ^= ( (i % 5) == 0 ? 'h' :
                          (i % 5) == 1 ? 'C' :
                          (i % 5) == 2 ? 'f' :
                          (i % 5) == 3 ? 'b' :
                          '%');
        }

        return new String(chars).intern();
    }
}
