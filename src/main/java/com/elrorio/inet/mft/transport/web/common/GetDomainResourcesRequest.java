/*
 * Lookup request for the page texts of a domain in a locale; appletUi tells handlers whether the
 * texts are for the applet interface. The caller fires it and reads getResources, which is null
 * until a handler answers.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Locale;

/**
 * Asks the web service of a domain for the texts of its pages in a language.
 */
public class GetDomainResourcesRequest extends Event {

    private final String domain;
    private final Locale locale;
    private final boolean appletUi;
    private TaggedProperties resources;

    public GetDomainResourcesRequest(EventContext context, String domain, Locale locale, boolean appletUi) {
        super(context);
        // Domain and locale are required; appletUi is a primitive and needs no check.
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(locale);
        this.locale = locale;
        this.appletUi = appletUi;
    }

    public String getDomain() {
        return domain;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isAppletUi() {
        return appletUi;
    }

    public TaggedProperties getResources() {
        return resources;
    }

    /**
     * Accepts null and still calls setHandled, unlike GetDomainImageRequest.setImageData, which
     * rejects null.
     */
    public void setResources(TaggedProperties resources) {
        this.resources = resources;
        setHandled();
    }

    public GetDomainResourcesRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetDomainResourcesRequest request);
    }
}
