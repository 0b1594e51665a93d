/*
 * Callback contract for handlers that receive ValueCommand events through onConnectionEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ListHandler2 extends EventHandler {

    public void onConnectionEvent(ValueCommand list);

}
