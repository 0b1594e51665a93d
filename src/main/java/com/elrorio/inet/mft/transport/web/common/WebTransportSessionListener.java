package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.Session;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class WebTransportSessionListener implements HttpSessionListener {

    static Class sessionClass;

    public void sessionCreated(HttpSessionEvent se) {
    }

    public void sessionDestroyed(HttpSessionEvent se) {
        Session session = (Session)se.getSession().
                getAttribute(((sessionClass == null) ? (sessionClass = classForName(decodedString)) : sessionClass).getName());
        if (session != null) {
            session.close();
        }
    }

    // Loads a class by name, rethrowing any failure unchecked.
    static Class classForName(String string) {
        try {
            try {
                return Class.forName(string);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static char[] toCharKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }

        return chars;
    }

    // Decodes an obfuscated string with a repeating five-character XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            chars[i] ^= "rC?\f\u0006".charAt(i % 5);
        }

        return (new String(chars)).intern();
    }

    private static final String decodedString = decodeString(toCharKey(""));

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
