package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FileEventHandler extends EventHandler {
    void handle6(StringCommand event);
}
