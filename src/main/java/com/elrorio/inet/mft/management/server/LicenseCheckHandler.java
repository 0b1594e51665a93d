package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LicenseCheckRequest}: denies a license it finds unfit.
 */
public interface LicenseCheckHandler extends EventHandler {

    /**
     * Denies the request to reject the license; leaving it alone does not reject it.
     */
    void checkLicense(LicenseCheckRequest request);
}
