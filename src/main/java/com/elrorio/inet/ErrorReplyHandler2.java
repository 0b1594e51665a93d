/*
 * Session-level handler that, when handle runs, binds itself on the session under a class loaded
 * by name and registers two payload codecs. It answers with AckMessage replies. sendOk sends code
 * 0 with empty texts. sendError sends code 3 for a SecurityException and code 4 for any other
 * throwable, each with its own text entry plus the shared strings[0].
 */
package com.elrorio.inet;

public class ErrorReplyHandler2 extends RenameHandler {

    public void handle(SourceEvent event) {
        Session context = event.getSession();
        // The binding key is the class named by strings[3]; it is loaded once and then served from
        // the static cache.
        context.bind(cachedClass == null ? (cachedClass = loadClass(strings[3])) : cachedClass, this);
        registerAll(context, codecs);
    }

    protected void sendOk(Session context, long payloadId) {
        new AckMessage(context, payloadId, 0, "", "").send();
    }

    protected void sendError(Session context, long payloadId, Throwable throwable) {
        // Only SecurityException and its subclasses get code 3; for example, an IOException takes
        // the else branch and produces code 4.
        if (throwable instanceof SecurityException) {
            new AckMessage(context, payloadId, 3, strings[1], strings[0]).send();
        } else {
            new AckMessage(context, payloadId, 4, strings[2], strings[0]).send();
        }
    }

    /**
     * One static codec array is shared by every instance and every session this handler is
     * attached to.
     */
    private static final MessageCodec5 codecs[] = {new PayloadCodec(), new ExtendedBytesCodec()};

    static Class cachedClass = null;
    private static final String strings[] = {decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))};

    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static char[] encodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 2;
        }
        return ac;
    }

    // XOR-decodes a string table entry with a five-character key
    private static String decodeString(char ac[]) {
        int i = ac.length;
        for (int j = 0; j < i; j++) {
            char c = ac[j];
            ac[j] = (char) (c ^ "\030fU5\002".charAt(j % 5));
        }

        return (new String(ac)).intern();
    }

    // Throws the given throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }


}
