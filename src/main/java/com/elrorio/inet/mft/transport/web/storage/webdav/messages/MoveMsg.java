/*
 * Carries the request and response contexts of a MOVE and routes itself to a MoveMsg.Handler
 * through accept, which casts the handler it is given.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

/**
 * WebDAV MOVE of a resource to the destination its request names.
 */
public class MoveMsg extends WebDavMsg {

    public MoveMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * A handler that does not implement Handler fails with a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(MoveMsg msg);
    }
}
