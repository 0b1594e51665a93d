package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CharacterEncodingFilter extends OncePerRequestFilter {

    private static final String ENCODING_PARAM;
    private static final String FORCE_ENCODING_PARAM;

    static {
        ENCODING_PARAM = decodeString(decodeChars(""));
        FORCE_ENCODING_PARAM = decodeString(decodeChars(""));
    }

    private String encoding;
    private boolean forceEncoding;

    public void init(FilterConfig filterConfig) throws ServletException {
        this.encoding = filterConfig.getInitParameter(ENCODING_PARAM);
        this.forceEncoding = Boolean.valueOf(filterConfig.getInitParameter(FORCE_ENCODING_PARAM)).booleanValue();
    }

    public void destroy() {
        this.encoding = null;
        this.forceEncoding = false;
    }

    protected boolean isSkipFiltering(HttpServletRequest httpServletRequest) {
        return encoding == null || !forceEncoding;
    }

    protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain filterChain) throws IOException, ServletException {

        if (httpServletRequest.getCharacterEncoding() == null) {
            httpServletRequest.setCharacterEncoding(encoding);
        }

        httpServletResponse.setCharacterEncoding(encoding);
        filterChain.doFilter(httpServletRequest, httpServletResponse);
    }

    private static char[] decodeChars(String encodedCharacters) {

        char[] chars = encodedCharacters.toCharArray();

        if(chars.length !=1){
            return chars;
        }

        chars[0] ^= 80;

        return chars;
    }

    private static String decodeString(char[] encodedCharacters) {
        char[] chars;
        int length;
        int i;
        chars = encodedCharacters;

        for(i = 0, length = chars.length; i < length; i++){

            chars[i] ^= ( (i % 5) == 0 ? '\u0006' :
                          (i % 5) == 1 ? 'C' :
                          (i % 5) == 2 ? 'p' :
                          (i % 5) == 3 ? 'h' :
                          'P');
        }

        return new String(chars).intern();
    }
}
