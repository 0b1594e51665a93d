package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FlaggedMessage2Handler extends EventHandler {

    void handleFlaggedMessage2(FlaggedMessage2 event);
}
