/*
 * Turns a failed request and its response into a `ProtocolException`. If the response's exact
 * class matches one loaded by name, it builds the error from the response's status and message;
 * any other response becomes a `RouteException`. The class is looked up once and kept in a static
 * field, and the name comes from a character-transforming decode step run at class initialization.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.ErrorFactory;
import com.elrorio.inet.message.Packet;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.RouteException;

public class ExceptionMapper extends RemoteFileQuery {

    static Class cachedClass;
    private final static String className = decodeString(decodeChars(""));

    protected ProtocolException createFailure(Packet request, Packet response) {
        // Compares exact classes, so a subclass of the loaded class takes the `RouteException`
        // path.
        Class clazz = cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass;
        if (response.getClass().equals(clazz)) {
            return ErrorFactory.fromStatus((ResponseMessage) response, ((ResponseMessage) response).getMessage());
        } else {
            return new RouteException(request, response);
        }
    }

    /**
     * A missing class surfaces as `NoClassDefFoundError` with the lookup failure as its cause; the
     * outer catch passes it on unchanged through `rethrow`.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    private static char[] decodeChars(String encodedText) {
        char[] chars = encodedText.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets this extra XOR before the positional pass in
            // `decodeString`.
            chars[0] = (char) (int) (chars[0] ^ 49);
        }
        return chars;
    }

    // XORs each char with a repeating five-value key.
    private static String decodeString(char[] encryptedChars) {
        char[] chars = encryptedChars;
        int cryptedLength = chars.length;

        for (int i = 0; i < cryptedLength; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] =
                            (char) (chars[i] ^ 83);
                    break;
                case 1:
                    chars[i] =
                            (char) (chars[i] ^ 33);
                    break;
                case 2:
                    chars[i] =
                            (char) (chars[i] ^ 117);
                    break;
                case 3:
                    chars[i] =
                            (char) (chars[i] ^ 41);
                    break;
                default:
                    chars[i] =
                            (char) (chars[i] ^ 49);
            }
        }

        // Interning makes each decoded value share the JVM's canonical string instance.
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

}
