package com.elrorio.inet.mft.management.client.api;

import com.elrorio.util.event.EventHandler;

public interface ManagerDisconnectedEvent$Handler extends EventHandler {
    void handle(ManagerDisconnectedEvent event);
}
