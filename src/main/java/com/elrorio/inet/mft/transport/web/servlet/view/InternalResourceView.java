/*
 * Renders by copying the model into request attributes and dispatching to the resource at getUrl.
 * Inside an include, or once the response is committed, it includes the resource; otherwise it
 * sets forward attributes through WebTools and forwards. A missing dispatcher and any dispatch
 * failure both surface as RuntimeException.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InternalResourceView extends AbstractUrlBasedView {

    private static final String strings = decodeString(xorChars(""));

    public InternalResourceView(String url) {
        super(url);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        setModelAsRequestAttributes(request);
        String url = getUrl();
        RequestDispatcher rd = request.getRequestDispatcher(url);
        if (rd == null) {
            // The message ends with the URL, so the path that could not be dispatched appears in
            // the exception.
            throw new RuntimeException(new StringBuffer().append(strings).append(url).toString());
        }
        try {
            boolean include = WebTools.isIncludeRequest(request);
            // Forwarding needs an uncommitted response, so committed responses and include
            // requests use include.
            if (include || response.isCommitted()) {
                rd.include(request, response);

                // With AbstractView.stopAfterOne set, the include is followed by a forward as
                // well.
                if (!AbstractView.stopAfterOne) {
                    return;
                }
            }
            setForwardRequestAttributes(request);
            rd.forward(request, response);
        } catch (Throwable ex) {
            // Checked servlet and IO exceptions are wrapped because render declares none.
            throw new RuntimeException(ex);
        }
    }

    private void setForwardRequestAttributes(HttpServletRequest request) {
        WebTools.setForwardRequestAttributes(request);
    }


    static private char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    static private String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= i % 5 == 0 ? 0x3e : i % 5 == 1 ? 0x2c : i % 5 == 2 ? 0x6f : i % 5 == 3 ? 0x62 : 0x34;
        }
        return new String(chars).intern();
    }
}
