package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreResourceMsg$Handler extends EventHandler {

    void handle(StoreResourceMsg storeResourceMsg);
}
