/*
 * Callback contract for handlers that receive FiringEvent instances through onResultEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RequestHandler2 extends EventHandler {

    public void onResultEvent(FiringEvent event);

}
