package com.elrorio.util.application;

import com.elrorio.util.event.EventHandler;

public interface InitApplicationRequest$Handler extends EventHandler {
    void handle(InitApplicationRequest request);
}
