package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DefaultConfigurationsMsg$Handler extends EventHandler {

    void handle(DefaultConfigurationsMsg defaultConfigurationsMsg);
}
