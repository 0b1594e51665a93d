package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreAccountTemplateMsg$Handler extends EventHandler {

    void handle(StoreAccountTemplateMsg storeAccountTemplateMsg);
}
