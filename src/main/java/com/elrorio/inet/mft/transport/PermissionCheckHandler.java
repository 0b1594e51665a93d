/*
 * Forwards permission checks from a Session to a Domain. handle binds this instance on the event's
 * Session for two handler types. After that, checkConnection and checkPathAccess each rebuild the
 * incoming request against the Domain, run the check, and turn a PermissionException into a denial
 * on the original request. Class names are decoded at class initialization, and the loaded classes
 * are cached in static fields.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.Connection2;
import com.elrorio.inet.ResourcePermissionHandler;
import com.elrorio.inet.ResourcePermissionRequest;
import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.session.PathPermissionRequest;
import com.elrorio.inet.session.PermissionChecker;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

public class PermissionCheckHandler implements CommandEventHandler2, ResourcePermissionHandler, PermissionChecker {
    /**
     * Protected, so subclasses can build their own requests against the same Domain; the
     * constructor asserts it is non-null.
     */
    protected final Domain session;

    public PermissionCheckHandler(Domain session) {
        Assert.notNull(session);
        this.session = session;
    }

    public void handle(SourceEvent event) {
        Session connection = event.getSource();
        // Entry 1 is bound before entry 0; each class is loaded once and cached in the static
        // fields below.
        connection.bind(cachedClassA == null ? (cachedClassA = loadClass(encodedNames[1])) : cachedClassA, this);
        connection.bind(cachedClassB == null ? (cachedClassB = loadClass(encodedNames[0])) : cachedClassB, this);
    }

    public void checkConnection(ResourcePermissionRequest event) {
        // Copies the resource name, flags and granted state, so the Domain-side check sees the
        // caller's current decision.
        ResourcePermissionRequest checkRequest = new ResourcePermissionRequest(session, event.getResourceName(),
                event.getPermissionFlags(), event.isGranted());
        try {
            // A check that returns normally leaves the original request untouched; the request
            // changes only when a PermissionException is thrown.
            checkRequest.iterateAndCheck();
        } catch (PermissionException e) {
            event.setDenied(e);
        }
    }

    public void checkPathAccess(PathPermissionRequest event) {
        // Only the path and flags are carried over; unlike checkConnection, there is no granted
        // state to copy.
        PathPermissionRequest checkRequest = new PathPermissionRequest(session, event.getPath(),
                event.getPermissionFlags());
        try {
            checkRequest.check();
        } catch (PermissionException e) {
            // The exception itself is handed to the original request as the reason for the denial.
            event.setDenied(e);
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        // Same in-place XOR as decodeString in the other handlers, but with keys 37, 93, 43, 62
        // and 2; for example, index 3 uses key 62.
        for(int index = 0; (length = length) > index; ++index) {
            char[] target = buffer;
            int position = index;
            char current = buffer[index];
            int key;
            switch(index % 5) {
            case 0:
                key = 37;
                break;
            case 1:
                key = 93;
                break;
            case 2:
                key = 43;
                break;
            case 3:
                key = 62;
                break;
            default:
                key = 2;
            }

            target[position] = (char)(current ^ key);
        }

        return (new String(buffer)).intern();
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // A one-char input gets XOR 2 here and then XOR 37 at index 0 in decodeString.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 2);
        }

        return chars;
    }

    // Fields
    private static final String[] encodedNames = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
    /**
     * Shared across instances and filled lazily by handle, from encodedNames[1] for the first
     * field and encodedNames[0] for the second.
     */
    static Class cachedClassA;
    static Class cachedClassB;
}
