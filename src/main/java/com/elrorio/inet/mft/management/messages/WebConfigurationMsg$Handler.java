package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface WebConfigurationMsg$Handler extends EventHandler {

    void handle(WebConfigurationMsg webConfigurationMsg);
}
