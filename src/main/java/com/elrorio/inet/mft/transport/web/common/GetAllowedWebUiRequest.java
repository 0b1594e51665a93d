/*
 * Collects, for one scheme, whether the HTML and applet interfaces are allowed. Handlers set the
 * two flags, and the caller reads them after fire, which returns this.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the services of a domain which web interfaces (HTML, applet) they offer over a scheme.
 */
public class GetAllowedWebUiRequest extends Event {

    private final String scheme;
    /**
     * Both flags start false, so a scheme that no handler answers allows neither interface.
     */
    private boolean htmlUiAllowed;
    private boolean appletUiAllowed;

    public GetAllowedWebUiRequest(EventContext context, String scheme) {
        super(context);
        Assert.notNull(scheme);
        this.scheme = scheme;
    }

    public String getScheme() {
        return scheme;
    }

    public boolean isHtmlUiAllowed() {
        return htmlUiAllowed;
    }

    /**
     * Unlike the lookup requests, these setters do not call setHandled. Each one overwrites its
     * flag, so a later call replaces an earlier one.
     */
    public void setHtmlUiAllowed(boolean htmlUiAllowed) {
        this.htmlUiAllowed = htmlUiAllowed;
    }

    public boolean isAppletUiAllowed() {
        return appletUiAllowed;
    }

    public void setAppletUiAllowed(boolean appletUiAllowed) {
        this.appletUiAllowed = appletUiAllowed;
    }

    public GetAllowedWebUiRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetAllowedWebUiRequest request);
    }
}
