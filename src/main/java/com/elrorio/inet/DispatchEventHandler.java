package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DispatchEventHandler extends EventHandler {

    void handleDispatchEvent(DispatchEvent event);
}
