package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

public interface ErrorMsg$Handler extends EventHandler {

    void handle(ErrorMsg errorMsg);
}
