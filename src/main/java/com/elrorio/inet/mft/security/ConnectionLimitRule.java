/*
 * Domain-bound handler that denies a counted action once its amount reaches a fixed limit. The
 * constructor checks that the limit is not negative, logs, and binds this handler to the domain
 * for an event class whose name comes from a decoded constant. unbindEvents removes that binding
 * before the superclass's own bindings. The class object is resolved on first bind or unbind and
 * cached in a static field shared by all instances.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.CountEvent;
import com.elrorio.inet.vfs.CountHandler;
import com.elrorio.inet.vfs.LimitExceededException;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class ConnectionLimitRule
    extends BindableEventHandler
    implements CountHandler {

    private final int limit;
    static Class eventClass;
    private static final String[] encodedStrings = {decodeString(toCharArray2("")),
            decodeString(toCharArray2("")),
            decodeString(toCharArray2(""))};

    public ConnectionLimitRule(Domain context, int limit) {
        super(context);

        // Rejects a negative limit through Assert before it is stored.
        Assert.greaterOrEqual(limit, 0L, encodedStrings[0]);
        this.limit = limit;

        logger.log(Level.INFO, encodedStrings[1] + this.context);

        // Binding comes last, so the handler is registered only after limit has been set.
        bindEvents();
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Uses >=, so with limit 3 an amount of 3 is already denied and only 0 to 2 pass; a limit of 0
     * denies every event with a non-negative amount.
     */
    public void denyAboveLimit(CountEvent event) {
        if (event.getAmount() >= limit) {
            event.setDenied(new LimitExceededException());
        }
    }

    protected synchronized void bindEvents() {
        super.bindEvents();

        // The ternary loads the class only when the static field is still null and stores it
        // there; later calls reuse the cached class.
        context.bind(eventClass == null ? (eventClass = classForName(encodedStrings[2])) : eventClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(eventClass == null ? (eventClass = classForName(encodedStrings[2])) : eventClass, this);

        super.unbindEvents();
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError carrying the original cause, then rethrows
     * any throwable unchecked so callers need no throws clause.
     */
    static Class classForName(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }
    
    // Single-character strings get an extra XOR before decoding.
    private static char[] toCharArray2(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 82;
		}
		return chars;
	}
    
    // Reverses the XOR scrambling of the string constants.
    private static String decodeString(char[] encoded) {
        char[] chars = encoded;
        for (int index = 0; chars.length > index; ++index) {
            char current = chars[index];
            char key;
            // The same five-position key cycle as the other decoders in this package, with its own
            // key values.
            switch (index % 5) {
            case 0:
                key = 59;
                break;
            case 1:
                key = 10;
                break;
            case 2:
                key = 1;
                break;
            case 3:
                key = 106;
                break;
            default:
                key = 82;
            }

            chars[index] = (char) (current ^ key);
        }

        return (new String(chars)).intern();
	}

	// Throws any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
