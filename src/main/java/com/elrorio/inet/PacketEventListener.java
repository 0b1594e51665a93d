/*
 * Event handler type whose one callback receives a `SessionEvent3`.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface PacketEventListener extends EventHandler {

    void onPacket(SessionEvent3 event);

}
