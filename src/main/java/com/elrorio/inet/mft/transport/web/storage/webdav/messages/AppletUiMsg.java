/*
 * Reports the session's command name as its name and no parameters, and routes itself to an
 * AppletUiMsg.Handler through accept.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

/**
 * Command of a web session to show the applet interface.
 */
public class AppletUiMsg extends WebDavMsg {

    public AppletUiMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return requestContext.getCommandName();
    }

    /**
     * Always empty: the message carries no parameters of its own.
     */
    public String getParametersString() {
        return "";
    }

    /**
     * The handler must implement Handler; any other type fails with a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(AppletUiMsg msg);
    }
}
