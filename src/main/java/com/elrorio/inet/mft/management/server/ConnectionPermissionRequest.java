/*
 * A permission request that carries a connection limit and passes itself to each bound
 * ConnectionRequestHandler. Calling check runs those handlers and then throws PermissionException
 * if any of them denied the request.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * This request requires a {@link ConnectionRequestHandler} handler to be bound. Carries a non-negative limit.
 */
public class ConnectionPermissionRequest extends PermissionRequest {
    /**
     * Checked in the constructor and fixed after that, so handlers always see a value of 0 or
     * more.
     */
    private final int limit;
    private static final String failureMessage = decode(prepare(""));


    public ConnectionPermissionRequest(EventContext eventContext, int limit) {

        super(eventContext);
        // Zero is accepted, while a negative limit fails the assertion with failureMessage before
        // the field is set.
        Assert.greaterOrEqual(limit, 0L, failureMessage);
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * The handlers run first so any of them can deny; only then does assertNotDenied throw.
     * Returning this allows a chained call.
     */
    public ConnectionPermissionRequest check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * The cast requires every iterated handler to be a ConnectionRequestHandler; any other type
     * throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConnectionRequestHandler)handler).handle(this);
    }

    /**
     * A one-character value is XORed with 36 once before decode; other lengths pass through
     * unchanged.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 36;
        return chars;
    }

    // XOR-decodes the given characters in place with a five-value key
    private static String decode(char[] value) {
        {
            char chars[] = value;
            int length = chars.length;
            int i = 0;
            do {
                if (i >= length) break;
                char c;
                c = chars[i];
                // Positions 0 to 3 use keys 120, 94, 116 and 105, and position 4 uses 36; index 5
                // wraps back to 120.
                switch (i % 5) {
                    case 0:
                        c ^= 120;
                        break;

                    case 1:
                        c ^= 94;
                        break;

                    case 2:
                        c ^= 116;
                        break;

                    case 3:
                        c ^= 105;
                        break;

                    default:
                        c ^= 36;
                        break;
                }
                chars[i] = c;
                i++;
            } while (true);
        }
        return (new String(value)).intern();
    }
}
