package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RequestEvent} events.
 */
public interface RequestEventHandler extends EventHandler {

    void onRequest(RequestEvent request);
}
