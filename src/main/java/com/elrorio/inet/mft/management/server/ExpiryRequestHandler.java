/*
 * Declares checkLicenseValid, the callback that receives a LicenseValidRequest.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LicenseValidRequest}.
 */
public interface ExpiryRequestHandler extends EventHandler {

    void checkLicenseValid(LicenseValidRequest request);
}
