package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks the bound {@link LicenseCheckHandler}s whether a loaded license may be used (product, host, type...).
 */
public class LicenseCheckRequest extends PermissionRequest {

    // Shared switches read by loops of this package; all start at zero.
    public static int counter;
    public static int debugLevel;
    public static int controlFlag;

    private final License license;

    /**
     * The license must be non-null.
     */
    public LicenseCheckRequest(EventContext context, License license) {
        super(context);
        Assert.notNull(license);
        this.license = license;
    }

    public License getLicense() {
        return license;
    }

    /**
     * Every LicenseCheckHandler is asked first; then PermissionException is thrown if any of them
     * denied.
     */
    public LicenseCheckRequest apply() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((LicenseCheckHandler) handler).checkLicense(this);
    }
}
