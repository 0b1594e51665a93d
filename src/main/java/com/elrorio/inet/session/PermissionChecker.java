package com.elrorio.inet.session;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PathPermissionRequest} checks.
 */
public interface PermissionChecker extends EventHandler {

    /**
     * Receives the request being checked; path and flags are read from it.
     */
    void checkPathAccess(PathPermissionRequest request);
}
