/*
 * Event asking handlers for the current license: accept passes a handler to
 * LicenseRequestHandler.applyLicense, and the handler answers through setLicense.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the license the server currently runs under.
 */
public class LicenseApplier extends Event {

    /**
     * Stays null until setLicense is called.
     */
    private License license;

    public LicenseApplier(EventContext context) {
        super(context);
    }

    public License getLicense() {
        return license;
    }

    public void setLicense(License license) {
        Assert.notNull(license);
        this.license = license;
        // The only place in this class that marks the event handled, so assertHandled in execute
        // depends on some handler calling setLicense.
        setHandled();
    }

    public LicenseApplier execute() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((LicenseRequestHandler) handler).applyLicense(this);
    }
}
