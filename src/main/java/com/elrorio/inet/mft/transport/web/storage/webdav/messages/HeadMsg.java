/*
 * Carries the request and response contexts of a HEAD and routes itself to a HeadMsg.Handler
 * through accept, which casts the given handler.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

/**
 * WebDAV HEAD of a resource.
 */
public class HeadMsg extends WebDavMsg {

    public HeadMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * A handler that does not implement Handler fails with a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(HeadMsg msg);
    }
}
