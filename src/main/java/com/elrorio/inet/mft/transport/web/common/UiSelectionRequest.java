package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether users may choose the web interface (HTML or applet) at login.
 */
public class UiSelectionRequest extends PermissionRequest {

    public UiSelectionRequest(EventContext context) {
        super(context);
    }

    /**
     * Runs every registered handler and returns this request, so isDenied can be read in the same
     * expression.
     */
    public UiSelectionRequest fire() {
        iterateHandlers();
        return this;
    }

    public boolean isDenied() {
        return super.isDenied();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UiSelectionRequest request);
    }
}
