/*
 * Denies license checks whose license names a different product from the one this service was
 * built with. The constructor binds the service on the event context for one event class, resolved
 * from the messages table. After that, each checkLicense call does a single string comparison and,
 * on a mismatch, sets a denial on the request.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class ProductCheckService implements LicenseCheckHandler {
    private final String productName;
    static Class cachedClass0;
    /**
     * The two entries are decoded once at class initialization: the first is used as a class name
     * for binding and the second as the denial text.
     */
    private static final String[] messages = {unscrambleString(scrambleChars("")), unscrambleString(scrambleChars(""))};

    public ProductCheckService(EventContext context, String productName) {
        Assert.notNull(productName);
        this.productName = productName;
        // Binding happens in the constructor, so the handler can receive events as soon as it
        // exists; the resolved class is cached for later instances.
        context.bind(cachedClass0 == null ? (cachedClass0 = loadClass(messages[0])) : cachedClass0, this);
    }

    public void checkLicense(LicenseCheckRequest constants) {
        String product = constants.getLicense().getProduct();
        // String.equals is case-sensitive, and a null product always leads to a denial because
        // equals(null) returns false.
        if (!productName.equals(product))
            constants.setDenied(new PermissionException(messages[1]));
    }

    // Resolves a class by name, rethrowing a lookup failure unchecked.
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static char[] scrambleChars(String in) {
        char out[] = in.toCharArray();
        // Only a one-character input gets an extra XOR with 0x75; longer inputs are returned
        // unchanged.
        if (out.length == 1)
            out[0] = (char) (out[0] ^ 0x75);
        return out;
    }

    // Reverses the position-dependent XOR scrambling of a string literal.
    private static String unscrambleString(char enc[]) {
        int c = enc.length;
        char chars[] = enc;
        // Keys cycle by i % 5 through 122, 23, 24, 59 and 117, for example index 7 uses 24. The
        // array is changed in place.
        for (int i = 0; i < c; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
