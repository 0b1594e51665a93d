/*
 * Command carrying a non-null EncodedData target, which HostPortCodec.encode renders as text after
 * the STRINGS[0] label. The command dispatches itself to ResponseHandler4.handleResponse. The
 * static loadClass resolves classes by name and turns ClassNotFoundException into
 * NoClassDefFoundError. classRef and cachedClass are package-visible slots that this class never
 * assigns.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ParameterizedCommand2 extends Command {

    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars(""))
    };

    private final EncodedData target;
    static Class classRef;

    public ParameterizedCommand2(Session session, EncodedData target) {
        super(session);
        Assert.notNull(target);
        this.target = target;
    }

    public EncodedData getTarget() {
        return target;
    }

    public String getName() {
        // The name comes from STRINGS[1], while the parameter label uses STRINGS[0].
        return STRINGS[1];
    }

    public String getParametersString() {
        return new StringBuffer().append(STRINGS[0])
                .append(HostPortCodec.encode(target))
                .toString();
    }

    /**
     * The parameter named target hides the field, so inside this method target is the handler, not
     * the EncodedData.
     */
    protected void accept(EventHandler target) {
        ((ResponseHandler4) target).handleResponse(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // initCause returns Throwable, hence the cast; the missing-class exception is kept as
            // the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // The string constants are stored XOR-obfuscated.
    private static char[] toChars(String s) {
        // Only a one-character input gets this extra XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys picked by index modulo 5, then the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class cachedClass;
}
