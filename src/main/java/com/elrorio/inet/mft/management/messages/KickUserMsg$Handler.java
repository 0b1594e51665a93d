package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface KickUserMsg$Handler extends EventHandler {

    void handle(KickUserMsg kickUserMsg);
}
