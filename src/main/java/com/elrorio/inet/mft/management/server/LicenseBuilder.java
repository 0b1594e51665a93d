package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the license the server runs under; a {@link LicenseLoadHandler} that finds a valid license file sets it,
 * else the default license stays.
 */
public class LicenseBuilder extends Event {

    private License license;

    /**
     * The default license stays when no handler sets one, so getLicense never returns null.
     */
    public LicenseBuilder(EventContext context, License defaultLicense) {
        super(context);
        Assert.notNull(defaultLicense);
        this.license = defaultLicense;
    }

    public License getLicense() {
        return license;
    }

    public void setLicense(License license) {
        Assert.notNull(license);
        this.license = license;
        setHandled();
    }

    /**
     * Handling is not asserted, because falling back to the default license is allowed.
     */
    public LicenseBuilder build() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((LicenseLoadHandler) handler).loadLicense(this);
    }
}
