/*
 * Declares checkPermission, the callback that receives a PermissionRequest2.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PermissionRequest2}.
 */
public interface PermissionRequestHandler extends EventHandler {

    void checkPermission(PermissionRequest2 request);
}
