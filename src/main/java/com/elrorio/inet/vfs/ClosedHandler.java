/*
 * Callback interface whose onSession method receives a SessionEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ClosedHandler extends EventHandler {

    void onSession(SessionEvent point);

}
