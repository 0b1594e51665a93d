package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventHandler;

public interface GetStringRequest$Handler extends EventHandler {

    void handle(GetStringRequest e);
}
