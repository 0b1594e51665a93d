/*
 * Declares applyLicense, the callback that receives a LicenseApplier request.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LicenseApplier}.
 */
public interface LicenseRequestHandler extends EventHandler {

    void applyLicense(LicenseApplier request);
}
