package com.elrorio.inet.mft.management.client.api;

import com.elrorio.util.event.EventHandler;

public interface ManagerConnectedEvent$Handler extends EventHandler {
    void handle(ManagerConnectedEvent event);
}
