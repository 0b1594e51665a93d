package com.elrorio.util.application;

import com.elrorio.util.event.EventHandler;

public interface StartApplicationRequest$Handler extends EventHandler {
    void handle(StartApplicationRequest request);
}
