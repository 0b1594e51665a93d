/*
 * An event that asks the handlers in an event context for the current Locale. fire runs the
 * handlers, one of which answers through setLocale, which also marks the event handled. fire then
 * calls assertHandled and returns the event for chaining.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Locale;

public class GetLocaleRequest extends Event {

    private Locale locale;


    public GetLocaleRequest(EventContext context) {
        super(context);
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        Assert.notNull(locale);
        this.locale = locale;
        // setLocale is the only call in this class that marks the request handled.
        setHandled();
    }

    public GetLocaleRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler passed here is cast to Handler, so a handler of another type would throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((GetLocaleRequest.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetLocaleRequest e);
    }
}
