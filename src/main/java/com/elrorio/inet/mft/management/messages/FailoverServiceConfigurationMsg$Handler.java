package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface FailoverServiceConfigurationMsg$Handler extends EventHandler {

    void handle(FailoverServiceConfigurationMsg failoverServiceConfigurationMsg);
}
