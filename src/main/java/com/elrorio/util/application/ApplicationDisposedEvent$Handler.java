package com.elrorio.util.application;

import com.elrorio.util.event.EventHandler;

public interface ApplicationDisposedEvent$Handler extends EventHandler {
    void handle(ApplicationDisposedEvent applicationDisposedEvent);
}
