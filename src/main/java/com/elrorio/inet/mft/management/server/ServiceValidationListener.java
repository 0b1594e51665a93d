/*
 * Declares checkPort, the callback that receives a ServicePermissionChecker.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ServicePermissionChecker}.
 */
public interface ServiceValidationListener extends EventHandler {

    void checkPort(ServicePermissionChecker checker);
}
