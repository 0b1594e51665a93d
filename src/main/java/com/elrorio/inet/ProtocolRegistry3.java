/*
 * Builds a SessionContext2 constructed with 3 and binds a fixed sequence of handler instances to
 * it, each under one class looked up by name. The lookup runs once, at the first bind of the first
 * call, and is stored in the static cachedClass; every later bind, in that call and in later
 * calls, reuses it. createRegistry is synchronized, so concurrent callers cannot race on that
 * cache. Each call returns a new registry holding new handler instances.
 */
package com.elrorio.inet;

public class ProtocolRegistry3 {
    /**
     * Filled by the first createRegistry call and never cleared.
     */
    static Class cachedClass;
    private static final String strings = decodeString(toObfuscatedChars(""));

    public ProtocolRegistry3() {}

    /**
     * The lock is the class object, which also guards the write to cachedClass. A
     * NoClassDefFoundError from the first lookup escapes before any handler is bound, because the
     * class argument is evaluated before the handler is created.
     */
    public static synchronized SessionContext2 createRegistry() {
        SessionContext2 rgst = new SessionContext2(3);
        // All 24 binds in this method pass the same class, so the handlers differ only by instance
        // and by position in this order. SessionBinder here, and ExtendedSessionBinder further
        // down, bind themselves again on a session when they later handle that session's event.
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new SessionBinder());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new BaseRequestHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new FileDeleteStatusHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new ConnectionStatusHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new PassiveStatusHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new FileSystemCommands());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new CommandBindingHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new ErrorReplyHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new ProbeHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new ErrorReportingHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new ConnectionHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new DefaultHandler2());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new SessionHandler4());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new RetryHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new ExtendedSessionBinder());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new StatusReportingHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new ErrorReplyHandler2());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new ProtocolStartupHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new SessionHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new StatusCodeResponseHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new AckHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new KeyValueRequestHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new ErrorResponseHandler());
        rgst.bind(cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass, new ActionHandler());
        // The registry is not cached; each call builds and returns a new one.
        return rgst;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so the
     * lookup can sit inside expressions without a checked exception.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x77; the array then goes through
     * decodeString.
     */
    private static char[] toObfuscatedChars(String str) {
        char chars[] = str.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x77;
        return chars;
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(char chars[]) {
        int l = chars.length;
        char deobf[] = chars;
        for(int i1 = 0; (l = l) > i1; i1++) {
            int key;
            // The index modulo 5 picks the key: index 3 uses 82, and indexes 4 and 9 both use 119.
            // The array is changed in place and the interned result is returned.
            switch(i1 % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 119;
                    break;
            }
            deobf[i1] = (char)(deobf[i1] ^ key);
        }

        return (new String(deobf)).intern();
    }
}
