/*
 * Copies the local and remote address, port and scheme of a servlet request into a Connection that
 * holds only values, plus two streams the caller may pass in. The copy happens once in the
 * constructor, so the getters never go back to the request. RequestContext builds one with both
 * streams null and attaches it to the stored Session, so on that path both stream getters throw.
 * Timeouts are not supported, close has no effect, and isProtected matches the scheme against a
 * fixed name.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

public class WebConnection implements Connection {

    private final String localAddress;
    private final int localPort;
    private final String remoteAddress;
    private final int remotePort;
    private final String scheme;
    private final InputStream in;
    private final OutputStream out;

    // Unsupported operation message and secure scheme name.
    private static final String[] STRINGS = {
            decodeString(toCharKey("")),
            decodeString(toCharKey(""))
    };

    /**
     * Either stream may be null. A null stream makes its getter throw IOException instead of
     * returning null.
     */
    public WebConnection(HttpServletRequest request, InputStream in, OutputStream out) {
        boolean flag = WebMsg.constructionFlag;
        localAddress = request.getLocalAddr();
        localPort = request.getLocalPort();
        remoteAddress = request.getRemoteAddr();
        remotePort = request.getRemotePort();
        scheme = request.getScheme();
        this.in = in;
        this.out = out;
        if (Event.stateFlag) {
            WebMsg.constructionFlag = !flag;
        }
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    /**
     * The timeout getter and setter both throw at once, with the same message as a missing stream.
     */
    public long getTimeout() throws IOException {
        throw new IOException(STRINGS[0]);
    }

    public void setTimeout(long timeout) throws IOException {
        throw new IOException(STRINGS[0]);
    }

    public InputStream getInputStream() throws IOException {
        if (in != null) {
            return in;
        }
        throw new IOException(STRINGS[0]);
    }

    public OutputStream getOutputStream() throws IOException {
        if (out != null) {
            return out;
        }
        throw new IOException(STRINGS[0]);
    }

    /**
     * The compare ignores case, so the scheme matches whatever case the request reports.
     */
    public boolean isProtected() {
        return STRINGS[1].equalsIgnoreCase(scheme);
    }

    /**
     * The streams passed in are left open, and isClosed stays false even after close.
     */
    public void close() {
    }

    public boolean isClosed() {
        return false;
    }

    /**
     * A one-character key has its char XORed with 58 before decodeString runs. Longer keys pass
     * through unchanged.
     */
    private static char[] toCharKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 58;
        }

        return chars;
    }

    // Decodes an obfuscated string with a repeating five-character XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            chars[i] ^= "uxJ&:".charAt(i % 5);
        }

        return (new String(chars)).intern();
    }

}
