package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A handler callback through which a TextEvent2 is delivered.
 */
public interface PacketHandler extends EventHandler {

    void handlePacket(TextEvent2 event2);
}
