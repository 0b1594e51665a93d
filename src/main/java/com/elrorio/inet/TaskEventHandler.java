package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TaskEventHandler extends EventHandler {
    void handle5(NamedValueEvent event);
}
