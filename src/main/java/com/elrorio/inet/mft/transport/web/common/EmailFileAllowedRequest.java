/*
 * A permission request: the caller fires it and then asks isDenied. Because fire returns this,
 * both calls fit in one expression.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether web users may send files by e-mail.
 */
public class EmailFileAllowedRequest extends PermissionRequest {

    public EmailFileAllowedRequest(EventContext context) {
        super(context);
    }

    public EmailFileAllowedRequest fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Declared public here; it returns the inherited answer unchanged.
     */
    public boolean isDenied() {
        return super.isDenied();
    }

    /**
     * Handlers must implement the nested Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileAllowedRequest request);
    }
}
