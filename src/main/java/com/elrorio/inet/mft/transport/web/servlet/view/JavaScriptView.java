/*
 * Writes a JavaScript response built from the model. Subclasses fill a JavaScriptWriter in
 * prepareWriter, and the text is buffered in memory. Status 200, the content type and a length
 * from the buffer are then set before the text is copied to the response writer. The default
 * prepareWriter writes nothing.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.util.event.Event;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JavaScriptView extends AbstractView {

    private static final String strings = decodeString(xorChars(""));

    public JavaScriptView() {
        setContentType(strings);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        // Read once before writing, and that value alone decides whether the toggle at the end
        // runs.
        boolean stop = AbstractView.stopAfterOne;
        // Buffering first gives the size for setContentLength before any output is sent.
        CharArrayWriter cw = new CharArrayWriter();
        JavaScriptWriter writer = new JavaScriptWriter(cw);
        prepareWriter(getModel(), request, writer);
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(getContentType());
        response.setContentLength(cw.size());
        try {
            PrintWriter out = response.getWriter();
            cw.writeTo(out);
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // When stopAfterOne is set, each render flips the static Event.eventToggle, which
        // SimpleFormController.showForm reads.
        if (stop) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
    }

    /**
     * Alters only a one-character input by XOR; any other length is returned as is.
     */
    static private char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and interns the result.
     */
    static private String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= i % 5 == 0 ? 0x6 : i % 5 == 1 ? 0x3f : i % 5 == 2 ? 0x7 : i % 5 == 3 ? 0x55 : 0x1;
        }
        return new String(chars).intern();
    }
}
