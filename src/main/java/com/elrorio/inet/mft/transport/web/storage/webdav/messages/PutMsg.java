/*
 * Carries a WebDAV PUT to a PutMsg.Handler. Its name is the HTTP method and its parameter string
 * is the request's path info, both as WebDavMsg defines them.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

/**
 * WebDAV PUT of the content of a resource.
 */
public class PutMsg extends WebDavMsg {

    public PutMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * A bound handler that is not a PutMsg.Handler makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(PutMsg msg);
    }
}
