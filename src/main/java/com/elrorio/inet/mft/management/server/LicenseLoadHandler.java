package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LicenseBuilder}: supplies the license it loads.
 */
public interface LicenseLoadHandler extends EventHandler {

    /**
     * Calls setLicense only with a license it loaded; otherwise the default stays.
     */
    void loadLicense(LicenseBuilder builder);
}
