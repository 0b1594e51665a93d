package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetWebConfigurationMsg$Handler extends EventHandler {

    void handle(GetWebConfigurationMsg getWebConfigurationMsg);
}
