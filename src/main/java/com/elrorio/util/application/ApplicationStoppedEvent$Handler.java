package com.elrorio.util.application;

import com.elrorio.util.event.EventHandler;

public interface ApplicationStoppedEvent$Handler extends EventHandler {
    void handle(ApplicationStoppedEvent applicationStoppedEvent);
}
