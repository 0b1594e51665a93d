/*
 * Permission request about a path and an int of permission flags. check calls iterateHandlers,
 * then assertNotDenied, which may throw PermissionException, and returns this so the call can be
 * chained.
 */
package com.elrorio.inet.session;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether a path may be accessed with the given permission flags.
 */
public class PathPermissionRequest extends PermissionRequest {

    private final String path;
    private final int flags;

    public PathPermissionRequest(EventContext context, String path, int flags) {
        super(context);
        // Only the path is checked; the flags are kept as given, zero included.
        Assert.notNull(path);
        this.path = path;
        this.flags = flags;
    }

    public String getPath() {
        return path;
    }

    public int getPermissionFlags() {
        return flags;
    }

    public PathPermissionRequest check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Each handler is cast to PermissionChecker, so a handler of any other type makes this throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((PermissionChecker)handler).checkPathAccess(this);
    }
}
