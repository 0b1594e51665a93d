package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventHandler;

public interface GetLocaleRequest$Handler extends EventHandler {

    void handle(GetLocaleRequest e);
}
