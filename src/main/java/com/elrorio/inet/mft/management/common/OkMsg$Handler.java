package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

public interface OkMsg$Handler extends EventHandler {

    void handle(OkMsg okMsg);
}
