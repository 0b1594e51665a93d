package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ProtocolEventHandler
        extends EventHandler {

    void onEvent(ProtocolEvent event);

}
