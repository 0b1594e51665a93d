/*
 * Writes a string given at construction as the whole response body, with status 200 and this
 * class's own content type; the model plays no part in render.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlainTextView extends AbstractView {

    private final String data;

    private static final String strings = decodeString(xorChars(""));

    public PlainTextView(String data) {
        // Null is rejected at construction, so render always has text to write.
        Assert.notNull(data);
        this.data = data;
        setContentType(strings);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(getContentType());
        try {
            PrintWriter out = response.getWriter();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            // The cause's text becomes the message of the unchecked wrapper, and the cause is
            // kept.
            throw new RuntimeException(e.toString(), e);
        }
    }

    static private char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and interns the result.
     */
    static private String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= i % 5 == 0 ? 0x52 : i % 5 == 1 ? 0x7d : i % 5 == 2 ? 0x77 : i % 5 == 3 ? 0x54 : 0x35;
        }
        return new String(chars).intern();
    }
}
