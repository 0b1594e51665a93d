/*
 * Domain-bound handler that denies a size event with PermissionDeniedException once the event's
 * size reaches a fixed limit. Construction checks that the limit is not negative, logs, and binds
 * the handler for one event class named by a decoded constant. unbindEvents drops that binding
 * first and then the superclass's bindings. The class object is resolved on first use and cached
 * in a static field shared across instances.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.PermissionDeniedException;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.FileSystemChangeHandler;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class LoginLimitRule
    extends BindableEventHandler
    implements FileSystemChangeHandler {

    private final int limit;
    static Class eventClass;
    private static final String[] encodedStrings = {decodeString(toCharArray2("")),
            decodeString(toCharArray2("")),
            decodeString(toCharArray2(""))};

    public LoginLimitRule(Domain context, int limit) {
        super(context);

        // A negative limit fails the Assert before the field is set.
        Assert.greaterOrEqual(limit, 0L, encodedStrings[1]);
        this.limit = limit;

        logger.log(Level.INFO, encodedStrings[2] + this.context);

        // Called only after limit is assigned, so events never see an unset limit.
        bindEvents();
    }

    public int getLimit() {
        return limit;
    }

    /**
     * The boundary is inclusive: with limit 5 a size of 5 is denied and 4 passes; limit 0 denies
     * every size of zero or more.
     */
    public void handle(SizeEvent event) {
        if (event.getSize() >= limit) {
            event.setDenied(new PermissionDeniedException());
        }
    }
    
    protected synchronized void bindEvents() {
        super.bindEvents();

        // Loads the event class only while the static field is null, then reuses the cached value.
        context.bind(eventClass == null ? (eventClass = classForName(encodedStrings[0])) : eventClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(eventClass == null ? (eventClass = classForName(encodedStrings[0])) : eventClass, this);

        super.unbindEvents();
    }
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original cause and rethrows it
     * unchecked.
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
			chars[0] ^= 5;
		}
		return chars;
	}
    
    // Reverses the XOR scrambling of the string constants.
    private static String decodeString(char[] encoded) {
        char[] chars = encoded;
        for (int index = 0; chars.length > index; ++index) {
            char current = chars[index];
            char key;
            // The key depends on index % 5; positions 2 and 3 share one key in this decoder.
            switch (index % 5) {
            case 0:
                key = 30;
                break;
            case 1:
                key = 125;
                break;
            case 2:
                key = 98;
                break;
            case 3:
                key = 98;
                break;
            default:
                key = 5;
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
