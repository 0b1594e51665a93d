/*
 * Carries a refresh command of the applet interface to a RefreshMsg.Handler, named by the command
 * rather than by the HTTP method.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

/**
 * Command of a web session of the applet interface to show its page again.
 */
public class RefreshMsg extends WebDavMsg {

    public RefreshMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * Overrides WebDavMsg: the request context's command name replaces the request method as the
     * message name.
     */
    public String getName() {
        return requestContext.getCommandName();
    }

    /**
     * Always empty, in place of the path info that WebDavMsg would give.
     */
    public String getParametersString() {
        return "";
    }

    /**
     * A handler that is not a RefreshMsg.Handler makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(RefreshMsg msg);
    }
}
