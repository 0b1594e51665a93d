/*
 * Event that collects the options a client can choose from, such as metrics, themes, locales and
 * the service and event classes. dispatch offers the event to the registered handlers through
 * iterateHandlers, and accept hands it to each one as a ClientRequestHandler. A handler answers by
 * calling populate, which stores the arrays and marks the event handled. assertHandled then checks
 * that some handler did so. The getters return null until populate has run.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

public class ClientOptionsEvent extends Event {

    private Metrics[] metrics;
    private ThemeInfo[] themes;
    private Locale[] locales;
    private Locale[] prefferedLocales;
    private Class[] serviceClasses;
    private Class[] eventClasses;


    public ClientOptionsEvent(EventContext eventContext) {
        super(eventContext);
    }


    public Metrics[] getMetrics() {
        return metrics;
    }

    public ThemeInfo[] getThemes() {
        return themes;
    }

    public Locale[] getLocales() {
        return locales;
    }

    /**
     * Returns the prefferedLocales array passed to populate.
     */
    public Locale[] getFallbackLocales() {
        return prefferedLocales;
    }

    public Class[] getServiceClasses() {
        return serviceClasses;
    }

    public Class[] getEventClasses() {
        return eventClasses;
    }


    /**
     * All six arrays must be non-null. The asserts run in argument order, so a null later argument
     * leaves the earlier fields already replaced and the event not marked handled.
     */
    public void populate(Metrics[] metrics, ThemeInfo[] themes, Locale[] locales, Locale[] prefferedLocales,
                         Class[] serviceClasses, Class[] eventClasses) {
        Assert.notNull(metrics);
        this.metrics = metrics;
        Assert.notNull(themes);
        this.themes = themes;
        Assert.notNull(locales);
        this.locales = locales;
        Assert.notNull(prefferedLocales);
        this.prefferedLocales = prefferedLocales;
        Assert.notNull(serviceClasses);
        this.serviceClasses = serviceClasses;
        Assert.notNull(eventClasses);
        this.eventClasses = eventClasses;
        // Called last, so the event counts as handled only once every array has been stored.
        setHandled();
    }


    public ClientOptionsEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * The cast throws ClassCastException if any handler reached here does not implement
     * ClientRequestHandler.
     */
    protected void accept(EventHandler eventHandler) {
        ((ClientRequestHandler)eventHandler).handle(this);
    }
}
