package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreAccountMsg$Handler extends EventHandler {

    void handle(StoreAccountMsg storeAccountMsg);
}
