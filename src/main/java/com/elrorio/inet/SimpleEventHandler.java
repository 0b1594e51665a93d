package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SimpleEventHandler extends EventHandler {

    void handleSimpleNamedCommand(SimpleNamedCommand command);
}
